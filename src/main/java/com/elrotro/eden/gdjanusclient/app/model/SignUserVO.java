/*
 * Holds one signer's record: security and user ids, displayed role, signing state, seal number,
 * signer name and ID document, signing type and target object, a QR-code token, the signature or
 * seal image, and whether signing is needed. It is a plain getter/setter holder whose only logic
 * is trimming some string inputs, and any value may be null.
 */
package com.elrotro.eden.gdjanusclient.app.model;

/**
 * 签名 用户model
 */
public class SignUserVO {
    /**
     * id and userId are two separate Long fields, and nothing here links them; either may be null.
     */
    private Long id;

    /**
     * 用户安全标识
     */
    private String userSecurityId;

    /**
     * 显示角色(displayRole)
     */
    private String displayRole;

    private Long userId;

    /**
     * 是否已经签名
     */
    private String isSigned;

    /**
     * 印章编号
     */
    private String signSealNum;

    /**
     * 签字人
     */
    private String signName;

    /**
     * 证件号
     */
    private String signCardNum;

    /**
     * 证件类型
     */
    private String signCardType;

    /**
     * 签名类型
     */
    private String signType;

    /**
     * 签名对象id
     */
    private Long signObjectId;

    /**
     * 签名二维码token
     */
    private String qrcodeToken;

    /**
     * 签名或者印章图片
     */
    private String signSealResource;

    /**
     * 是否需要签章
     */
    private String needSign;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserSecurityId() {
        return userSecurityId;
    }

    public void setUserSecurityId(String userSecurityId) {
        this.userSecurityId = userSecurityId;
    }

    public String getDisplayRole() {
        return displayRole;
    }

    public void setDisplayRole(String displayRole) {
        this.displayRole = displayRole;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getIsSigned() {
        return isSigned;
    }

    /**
     * The isSigned, signSealNum, signName, signCardNum, signCardType and signType setters strip
     * leading and trailing whitespace, so " 1 " is stored as "1" and an all-blank input becomes an
     * empty string; null stays null instead of being trimmed.
     */
    public void setIsSigned(String isSigned) {
        this.isSigned = isSigned == null ? null : isSigned.trim();
    }

    public String getSignSealNum() {
        return signSealNum;
    }

    public void setSignSealNum(String signSealNum) {
        this.signSealNum = signSealNum == null ? null : signSealNum.trim();
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName == null ? null : signName.trim();
    }

    public String getSignCardNum() {
        return signCardNum;
    }

    public void setSignCardNum(String signCardNum) {
        this.signCardNum = signCardNum == null ? null : signCardNum.trim();
    }

    public String getSignCardType() {
        return signCardType;
    }

    public void setSignCardType(String signCardType) {
        this.signCardType = signCardType == null ? null : signCardType.trim();
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType == null ? null : signType.trim();
    }

    public Long getSignObjectId() {
        return signObjectId;
    }

    public void setSignObjectId(Long signObjectId) {
        this.signObjectId = signObjectId;
    }

    public String getQrcodeToken() {
        return qrcodeToken;
    }

    /**
     * qrcodeToken, signSealResource, needSign, userSecurityId and displayRole are stored exactly
     * as passed, without trimming, so surrounding spaces survive and comparisons with trimmed
     * values can differ.
     */
    public void setQrcodeToken(String qrcodeToken) {
        this.qrcodeToken = qrcodeToken;
    }

    public String getSignSealResource() {
        return signSealResource;
    }

    public void setSignSealResource(String signSealResource) {
        this.signSealResource = signSealResource;
    }

    public String getNeedSign() {
        return needSign;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }
}
