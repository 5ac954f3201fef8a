package com.elrotro.eden.gdjanusclient.api;

import java.util.List;

import org.webrtc.EglBase;

/**
 * 获取janus所需要配置信息的数据接口
 */
public interface IJanusConfig {

    /**
     * 代表参与身份，主持人(HOST)  参与人(PARTICIPANT)
     *
     * @return
     */
    public String getDisplayRole();

    /**
     * 代表参与身份名称 如： 主持人
     *
     * @return
     */
    public String getDisplayRoleName();

    /**
     * 代表参与方式，主庭(COURT)  辅庭(SERVE_COURT)  旁听室(AUDIENCE_COURT)
     *
     * @return
     */
    public String getDisplayRoleScene();

    /**
     * eglbase配置
     *
     * @return
     */
    public EglBase getEglBase();

    /**
     * iceServers链接
     *
     * @return
     */
    public List<String> getIceServerUri();

    /**
     * 是否是试用版
     *
     * @return
     */
    public boolean isUseTrialHost();

    /**
     * 是否是加密试用版
     *
     * @return
     */
    public boolean isTrialHostExt();

    /**
     * janus  service ip
     *
     * @return
     */
    public String getJanusService();

    /**
     * 是否为试用版janus  service
     *
     * @return
     */
    public boolean isTrialHost();

    /**
     * 云端特殊版 ip配置
     *
     * @return
     */
    public String getAlinIp();

    /**
     * 云端特殊版 端口配置
     *
     * @return
     */
    public String getAlinPort();
    /**
     * 是否开启语音激励
     *
     * @return
     */
    public boolean useVad();

    /**
     * 判断是否进入房间并且启动janus服务成功
     *
     * @return
     */
    public boolean isOpenCourt();

    /**
     * 获取房间ID
     *
     * @return
     */
    public String getRoomId();

    /**
     * 获取yaser pin
     *
     * @return
     */
    public String getYasurPin();

    /**
     * 显示签章flag
     */
    public boolean canShowSignTableInfoBar();

    /**
     * 書記員是否進入房間時靜音方式
     *
     * @return
     */
    public boolean getIsMute();

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserId();

    /**
     * 获取token
     *
     * @return
     */
    public String getToken();

    /**
     * GD版janus网关
     *
     * @return
     */
    public boolean isGdGateWay();

    /**
     * 是否为定制版
     *
     * @return
     */
    public boolean isShangGZCustomize();

    /**
     * 获取视频编码分辨率
     *
     * @param videoConfig
     * @return
     */
    public String getVideoMode(IVideoConfig videoConfig);

    /**
     * 是否是observer类型
     *
     * @return
     */
    public boolean isObserver();

    /**
     * 是否是v2版本janus
     *
     * @return
     */
    public boolean isV2Janus();


    /**
     * 是否是隔离状态
     *
     * @return
     */
    public boolean needIsolateMe();
}
