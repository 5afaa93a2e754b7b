/*
 * Holds the logged-in account's details handed to games. The no-argument constructor sets uid,
 * name, nick and state to empty strings and leaves the other fields at zero, false or null; the
 * full constructor fills every field. getUid decides at call time, from a switch in
 * SdkEnvironment, whether to return suid or uid, and toString uses that same choice.
 */
package cn.m4399.operate;

import cn.m4399.operate.core.SdkEnvironment;

/**
 * 这个类是当前登录账号的基本信息，有需要的时候通过
 * {@link OperateCenter#getCurrentAccount()}获取。
 */
public final class User {

    private boolean activated;
    private String name;
    private String nick;
    private String state;
    private String uid;

    /**
     * Returned by getUid instead of uid when the suid switch is on. It is null for a User built
     * with the no-argument constructor, so getUid can return null then.
     */
    private String suid;

    private int phoneBound;
    private String phoneNumber;
    private boolean idChecked;
    private int vipState;

    public User() {
        this.uid = "";
        this.name = "";
        this.nick = "";
        this.state = "";
    }

    public User(String uid, String suid, String name, String nick,
            String state, boolean activated, int phoneBound,
            boolean isIdChecked, String phoneNumber, int vipState) {

        this.uid = uid;
        this.suid = suid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.activated = activated;
        this.phoneBound = phoneBound;
        this.idChecked = isIdChecked;
        this.phoneNumber = phoneNumber;
        this.vipState = vipState;
    }

    /**
     * 重写toString()方法
     */
    @Override
    public String toString() {
        // Uses getUid, so the printed id follows the suid switch.
        return "User: " + "[" + getUid() + "," + name + ", " + nick + ", "
                + state + "]";
    }

    /**
     * 获取Uid, 是当前用户在游戏中的唯一标示；开关开启时返回suid
     * 
     * @return 返回当前用户的uid
     */
    public String getUid() {
        // The switch is read on every call, so the same User can report different ids if the
        // switch changes between calls.
        return SdkEnvironment.getInstance().getSwitches().isSuidEnabled() ? suid
                : uid;
    }

    protected String getSuid() {
        return this.suid;
    }

    /**
     * 用户的登录名
     * 
     * @return 返回当前用户的名字
     */
    public String getName() {
        return name;
    }

    /**
     * 用户登录昵称
     * 
     * @return 返回当前用户的昵称
     */
    public String getNick() {
        return nick;
    }

    /**
     * 账号登录密钥
     * 
     * @return 返回当前用户的状态
     */
    public String getState() {
        return state;
    }

    /**
     * 当前用户是否已激活
     * @return 返回true表示当前用户已激活
     */
    public boolean isActivated() {
        return this.activated;
    }

    /**
     * 当前用户使用身份信息实名认证
     * @return 返回true表示当前用户使用了实名认证
     */
    public boolean isIdChecked() {
        return idChecked;
    }

    /**
     * 当前用户的手机绑定状态
     * @return 返回手机绑定状态
     */
    public int getPhoneBound() {
        return phoneBound;
    }

    /**
     * 返回当前登录用户的VIP类别
     * @return VIP类别
     */
    public int getVipState() {
        return vipState;
    }
}
