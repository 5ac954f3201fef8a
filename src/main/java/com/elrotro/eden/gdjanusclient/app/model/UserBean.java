/*
 * Bean for a participant, filled and read through its accessors. isObserver and isClerk compare
 * the role's code with fixed strings.
 */
package com.elrotro.eden.gdjanusclient.app.model;

/**
 * A participant of the trial. Observer and clerk follow from the code of the role.
 */
public class UserBean {

    private String userId;
    private String displayName;
    private String displayRole;
    private String displayRoleEn;
    /**
     * May be null, in which case both role checks return false.
     */
    private RoleBean role;
    private String entryType;
    private String idCard;
    private String cardType;
    private String userType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayRole() {
        return displayRole;
    }

    public void setDisplayRole(String displayRole) {
        this.displayRole = displayRole;
    }

    public String getDisplayRoleEn() {
        return displayRoleEn;
    }

    public void setDisplayRoleEn(String displayRoleEn) {
        this.displayRoleEn = displayRoleEn;
    }

    public RoleBean getRole() {
        return role;
    }

    public void setRole(RoleBean role) {
        this.role = role;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Exact, case-sensitive match: a role whose code is "Observer" returns false.
     */
    public boolean isObserver() {
        return role != null && "observer".equals(role.getCode());
    }

    /**
     * Same rule as isObserver, but for the code "clerk".
     */
    public boolean isClerk() {
        return role != null && "clerk".equals(role.getCode());
    }

}
