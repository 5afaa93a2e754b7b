package cn.m4399.operate;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * A class for storing the apk upgrade information from response of
 * {@link OperateCenter#doCheck(android.content.Context, OperateCenter.OnCheckFinishedListener)}.
 * 
 * @see OperateCenter#doCheck(android.content.Context, OperateCenter.OnCheckFinishedListener)
 */
public final class UpgradeInfo {

    /** Result code determined as no update. */
    public static final int APK_CHECK_NO_UPDATE = 0;
    /** Result code determined as an update availability. */
    public static final int APK_CHECK_NEED_UPDATE = 1;
    /** Result code determined as an upgrade failure. */
    public static final int APK_CHECK_PARAM_ERROR = 2;
    /** Result code determined as an upgrade failure. */
    public static final int APK_CHECK_STORAGE_ERROR = 3;
    /** Result code determined as an upgrade failure. */
    public static final int APK_CHECK_APK_MD5 = 4;
    /** Result code determined as an upgrade failure. */
    public static final int APK_CHECK_ERROR = 5;
    /** Result code determined as an upgrade failure. */
    public static final int APK_CHECK_UNKNOWN_ERROR = 6;
    /** Result code determined as an upgrade failure. */
    public static final int APK_CHECK_INVALID_CHECK = 7;

    /** Apk downloading mode as {@value #UPGRADE_TYPE_APK}. */
    public static final int UPGRADE_TYPE_APK = 0;
    /** Patch downloading mode as {@value #UPGRADE_TYPE_PATCH}. */
    public static final int UPGRADE_TYPE_PATCH = 1;

    /** Invalid check. */
    public static UpgradeInfo InvalidUpgrade = new UpgradeInfo(APK_CHECK_INVALID_CHECK,
            ResourceUtils.getString("m4399_ope_update_invlid_check"));

    /** Result code indicates the type of check state. */
    private int resultCode;
    /** Contain the message of check state. */
    private String resultMsg;
    /** Upgrade type of response server. */
    private int upgradeType;
    /** Target version of upgrade. */
    private String versionName;
    /** Target version code of upgrade. */
    private String versionCode;
    /** Contains the description of current upgrading. */
    private String upgradeMsg;
    /** Time of the upgrade. */
    private String upgradeTime;
    /** Size of upgrade package. */
    private String upgradeSize;
    /** Size of the new apk. */
    private String newApkSize;
    /** Whether the upgrade is compulsory. */
    private boolean isCompel;
    /** Whether the upgrade source is already present locally. */
    private boolean haveLocalSrc;

    /**
     * This is used for results without package details, such as InvalidUpgrade. The other fields
     * keep their defaults: upgradeType 0, which equals UPGRADE_TYPE_APK, null strings and false
     * flags. Check the result code before reading them.
     */
    public UpgradeInfo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    /**
     * @param resultCode Result code indicates the type of check state.
     *                   Returns <br/>
     *                   {@code 0}, if it's on the latest;<br/>
     *                   {@code 1}, if update available;<br/>
     *                   {@code 2}, request parameters error;<br/>
     *                   {@code 3}, storage error;<br/>
     *                   {@code 4}, the MD5 of new package differs from server's;<br/>
     *                   {@code 5}, check error;<br/>
     *                   {@code 6}, other unknown error;<br/>
     *                   {@code 7}, invalid upgrade checking process.
     * @param resultMsg Contain the message of check state.
     * @param upgradeType Upgrade type of response server.
     * @param versionName Target version of upgrade.
     * @param versionCode Target version code of upgrade.
     * @param upgradeMsg Contains the description of current upgrading.
     * @param upgradeTime Time of the upgrade.
     * @param upgradeSize Size of upgrade package.
     * @param newApkSize Size of the new apk.
     * @param isCompel Whether the upgrade is compulsory.
     * @param haveLocalSrc Whether the upgrade source is already present locally.
     */
    public UpgradeInfo(int resultCode, String resultMsg, int upgradeType, String versionName, String versionCode,
                       String upgradeMsg, String upgradeTime, String upgradeSize, String newApkSize,
                       boolean isCompel, boolean haveLocalSrc) {
        // This delegates so that both constructors set the result code and message the same way.
        this(resultCode, resultMsg);
        this.upgradeType = upgradeType;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.upgradeMsg = upgradeMsg;
        this.upgradeTime = upgradeTime;
        this.upgradeSize = upgradeSize;
        this.newApkSize = newApkSize;
        this.isCompel = isCompel;
        this.haveLocalSrc = haveLocalSrc;
    }

    /**
     * @return Result code indicates the type of check state.
     */
    public int getResultCode() {
        // 0 means no update and 1 means an update is available. 2 to 7 are failures, with 7 being
        // what doCheck returns when auto update is adapted.
        return resultCode;
    }

    /**
     * @return Contain the message of check state.
     */
    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * @return Upgrade type of response server.
     */
    public int getUpgradeType() {
        // Only UPGRADE_TYPE_PATCH (1) counts as a patch. toString shows every other value,
        // including the default 0, as apk.
        return upgradeType;
    }


    /**
     * @return Target version of upgrade.
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * @return Target version code of upgrade.
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * @return Contains the description of current upgrading.
     */
    public String getUpgradeMsg() {
        return upgradeMsg;
    }

    /**
     * @return Time of the upgrade.
     */
    public String getUpgradeTime() {
        return upgradeTime;
    }

    /**
     * @return Size of upgrade package.
     */
    public String getUpgradeSize() {
        // The size is kept as the string received and is not parsed here; toString labels it in
        // megabytes.
        return upgradeSize;
    }

    /**
     * @return Size of the new apk.
     */
    public String getNewApkSize() {
        return newApkSize;
    }

    /**
     * @return Whether the upgrade is compulsory.
     */
    public boolean isCompel() {
        return isCompel;
    }

    /**
     * @return Whether the upgrade source is already present locally.
     */
    public boolean haveLocalSrc() {
        return haveLocalSrc;
    }

    /**
     * Output formatted upgrading information.
     *
     * @return Formatted upgrading information.
     */
    @Override
    public String toString() {
        // Result code and message are not included, and fields that were never set print as null.
        return "Upgrade info : {" + "\n" +
                "upgradeType: " + (upgradeType == UPGRADE_TYPE_PATCH ? "patch" : "apk") + "\n" +
                "versionName: " + versionName + "\n" +
                "versionCode: " + versionCode + "\n" +
                "upgradeMsg: " + upgradeMsg + "\n" +
                "upgradeTime: " + upgradeTime + "\n" +
                "upgradeSize(M): " + upgradeSize + "\n" +
                "newApkSize(M): " + newApkSize + "\n" +
                "isCompel: " + isCompel + "\n" +
                "haveLocalApk(Patch)" + haveLocalSrc + "}";
    }
}
