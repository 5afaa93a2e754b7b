/*
 * Gives a game one entry point for initialising the SDK and reaching its account, recharge, update
 * and data collection modules. init stores the context and listener, then loads base info
 * asynchronously. Only when that succeeds does initModules build the modules and attach an
 * InitController callback; that callback applies server config, starts the lifecycle and finally
 * forwards the result to the stored init listener. Most public methods first call
 * isSdkUnavailable, which treats a missing config or missing base info as a dead SDK process and
 * returns a fallback value or failure instead of touching the modules. setConfig must therefore be
 * called before any guarded method does real work.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.m4399.common.Result;
import cn.m4399.common.ResultCallback;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.init.InitController;
import cn.m4399.operate.control.recharge.RechargeCenter;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.core.ResultCodeTable;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.stats.LaunchStats;
import com.welvaren.xutils.log.Logger;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONObject;

public class OperateCenter {

    /**
     * 初始化及帐号状态变化的全局回调接口
     */
    public interface OnInitGloabListener {
        /**
         * 初始化结束回调接口
         * 
         * @param result
         *            {@code true}为成功;{@code false}为失败
         * @param user
         *            当前用户信息
         */
        void onInitFinished(boolean result, User user);

        /**
         * 注销登录后通知游戏
         * 
         * @param result
         *            注销结果
         * @param msgCode
         *            结果码
         */
        void onUserAccountLogout(boolean result, int msgCode);

        /**
         * 在调用switchAccount切换帐号界面关闭时返回结果
         * 
         * @param result
         *            {@code true}为成功;{@code false}为失败
         * @param user
         *            切换后的用户信息
         */
        void onSwitchUserAccountFinished(boolean result, User user);
    }

    /**
     * 调用login方法之后的响应
     */
    public interface OnLoginFinishedListener {

        /**
         * 登录完成的回调函数
         * 
         * @param result
         *            {@code true}为登录成功;{@code false}为登录失败
         * @param msgCode
         *            错误码
         * @param user
         *            登录的用户信息，可能为null
         */
        void onLoginFinished(boolean result, int msgCode, User user);
    }

    /**
     * 在调用shouldQuitGame的时候使用该接口，用于接收结果
     */
    public interface OnQuitGameListener {

        /**
         * 调用shouldQuitGame方法之后的回调函数
         * 
         * @param willLogout
         *            true为游戏响应退出，返回false为取消退出
         */
        void onQuitGame(boolean willLogout);
    }

    /**
     * 在调用 doCheck 方法之后使用该接口，用于接收检查更新的结果
     */
    public interface OnCheckFinishedListener {

        /**
         * 检查升级完成
         * 
         * @param response
         *            服务器上所需升级包的相关信息
         */
        void onCheckResponse(UpgradeInfo response);
    }

    /**
     * 在调用 doDownload 方法之后使用该接口，用于接收下载结果
     */
    public interface OnDownloadListener {
        /** 开始下载 */
        void onDownloadStart();

        /**
         * 当前升级包的下载进度
         * 
         * @param current
         *            已经下载的进度
         * @param total
         *            升级包的总大小
         */
        void onDownloadProgress(long current, long total);

        /** 下载失败 */
        void onDownloadFail(int code, String content);

        /** 下载成功 */
        void onDownloadSuccess();
    }

    /**
     * 截取图像使用的接口，用于返回结果
     */
    public interface OnScreenshotListener {
        /**
         * 截图回调接口
         * 
         * @param resultCode
         *            结果代码
         * @param data
         *            返回的数据
         */
        void onGetData(int resultCode, Intent data);
    }

    /**
     * 在调用recharge方法之后使用的用于得到充值结果的接口
     */
    public interface OnRechargeFinishedListener {
        /**
         * 
         * @param success
         *            true为支付成功，false为失败
         * @param statusCode
         *            状态码，通过OperateCenter.getResultMsg(statusCode)获取statusCode的信息
         * @param msg
         *            抛出的相关信息
         */
        void onRechargeFinished(boolean success, int statusCode, String msg);
    }

    /**
     * 在调用 bindPhone 的时候使用的接口，用于获取绑定手机的结果
     */
    public interface OnPhoneBindResultListener {
        /**
         * 
         * @param result_code
         *            返回值代码
         * @param msg
         *            结果信息
         */
        void onPhoneBindResult(int result_code, String msg);
    }

    /**
     * 在调用 checkBindPhoneState 的时候使用的接口，用于获取当前账号的绑定情况
     */
    public interface OnCheckPhoneBindStateListener {
        /**
         * 
         * @param status_code
         *            绑定状态代码
         * @param msg
         *            结果信息
         */
        void onCheckPhoneBindState(int status_code, String msg);
    }

    /**
     * Created lazily by getInstance under the class lock and never set back to null, so the same
     * object and its module fields last for the whole process, even after destroy.
     */
    private static OperateCenter instance = null;
    /**
     * Assigned only in initModules; login treats null here as not yet initialised.
     */
    private InitController initController;
    /**
     * Set by init before base info starts loading, so both the failure branch in init and
     * InitController's final callback can reach it; null if init was never called.
     */
    private OnInitGloabListener initListener;
    private AccountCenter accountCenter;
    private RechargeCenter rechargeCenter;
    /**
     * Null until setConfig is called; isSdkUnavailable treats null as an unavailable SDK, so every
     * guarded method takes its early return until the game sets it.
     */
    private OperateCenterConfig config;
    private DataCollector dataCollector;

    /* 未设置配置或基础信息丢失时，视为SDK进程已被杀 */
    private boolean isSdkUnavailable() {
        // Config is held on this object while base info lives in SdkEnvironment, so the two are
        // checked separately; a null from either one sends the caller down its fallback path.
        return null == config
                || null == SdkEnvironment.getInstance().getBaseInfo();
    }

    /**
     * 初始化SDK,该方法需要在登录前调用。
     * 
     * @param context
     *            SDK运行上下文
     * @param listener
     *            初始化结束回调接口
     */
    public void init(final Context context, OnInitGloabListener listener) {
        // Stats are reset before anything else, so a repeated init starts from a cleared state.
        LaunchStats.getInstance().reset();

        // The listener is stored before initBaseInfo runs because the result callback reports
        // through initListener.
        initListener = listener;
        SdkEnvironment.getInstance().setContext(context);

        SdkEnvironment.getInstance().initBaseInfo(context, new ResultCallback() {
            @Override
            public void onResult(Result state) {
                // Modules are created only on success. On failure the listener hears of it at once
                // and the module fields stay null.
                if (state.isSuccess()) {
                    Logger.debug("Init base info success: %s", state.toString());
                    initModules(context);
                } else {
                    Log.v("m4399SDK", "Init SDK Environment Failed...");
                    // An empty User is passed rather than null, so the listener can read its
                    // fields; User() sets uid, name, nick and state to empty strings.
                    initListener.onInitFinished(false, new User());
                }
            }
        });
    }

    /**
     * 销毁整个SDK。
     */
    public void destroy() {
        Logger.debug("DESTROY SDK...");
        // Tears down the data collector, the lifecycle and the update manager in that order. Any
        // Throwable is caught and printed, so a failure in one step skips the later ones but never
        // reaches the caller. The singleton and its module fields are left as they are.
        try {
            // dataCollector is still null if init never got past loading base info.
            if (dataCollector != null) {
                dataCollector.destroy();
            }
            SdkEnvironment.getInstance().getLifecycle().destroy();

            UpdateManager.getInstance().destroy();

            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private OperateCenter() {
    }

    /**
     * 获取SDK操作类的单例
     * 
     * @return 返回OperateCenter实例
     */
    public static OperateCenter getInstance() {
        // Creating the object under the class lock keeps two concurrent first calls from building
        // two instances.
        synchronized (OperateCenter.class) {
            if (null == instance) {
                instance = new OperateCenter();
            }
        }
        return instance;
    }

    /**
     * 设置SDK的配置类
     * 
     * @param config
     *            SDK运行时的配置类
     */
    public void setConfig(OperateCenterConfig config) {
        // Only stores the reference and does not validate it; guarded methods start working once
        // this is non-null and base info is present.
        this.config = config;
    }

    /**
     * 返回SDK运行时配置类
     * 
     * @return SDK运行配置类OperateCenterConfig的实例
     */
    public OperateCenterConfig getConfig() {
        return config;
    }

    /* 初始化四个核心模块 */
    private void initModules(final Context context) {

        // All four modules share the same context. They are rebuilt on every successful base info
        // load, which replaces any earlier modules.
        initController = new InitController(context);
        dataCollector = new DataCollector(context);
        accountCenter = new AccountCenter(context);
        rechargeCenter = new RechargeCenter(context);

        // Init the upgrade manager.
        UpdateManager.getInstance().init(context);

        // The callback reads dataCollector and rechargeCenter, so it is attached only after both
        // have been constructed.
        initController.setCallback(new InitController.InitCallback() {

            @Override
            public void onConfigLoaded(JSONObject config) {
                // optJSONObject returns null when the key is absent, so applyOperateConfig and
                // applyPayConfig may each receive null.
                dataCollector.applyOperateConfig(config
                        .optJSONObject("operate_config"));

                rechargeCenter.applyPayConfig(config
                        .optJSONObject("pay_config"));

                // The lifecycle is created only after both configs have been applied, and
                // UpdateManager is told that init succeeded as the last step.
                SdkEnvironment.getInstance().getLifecycle().create();

                UpdateManager.getInstance().onInitSuccess();
            }

            @Override
            public void onInitFinished(boolean isSuccess, User user) {
                // The listener is read at callback time through getInstance, so if init has been
                // called again since, the most recently stored listener gets this result.
                getInstance().getOnInitGloabListener().onInitFinished(isSuccess,
                        user);
            }
        });
    }

    /**
     * 检查是否有可用的升级；已适配自动更新时直接返回无效检查的结果。
     *
     * @param context
     *            SDK运行上下文
     * @param mAppContext
     *            检查结果回调接口
     */
    public void doCheck(Context context, OnCheckFinishedListener listener) {
        // When the SDK is unavailable this returns without calling the listener, so the game gets
        // no response at all.
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:doCheck()");
            return;
        }
        // The context is stored only after the guard passes, whereas login and recharge store it
        // before their guard.
        SdkEnvironment.getInstance().setContext(context);
        // With auto update adapted, the listener receives the shared UpgradeInfo.InvalidUpgrade
        // object, whose result code is APK_CHECK_INVALID_CHECK (7), and UpdateManager is not
        // consulted.
        if (SdkEnvironment.getInstance().getSwitches().isAutoUpdateAdapted()) {
            Logger.warn("Autoupdae has been adapted, and manual locate is forbit.");
            listener.onCheckResponse(UpgradeInfo.InvalidUpgrade);
            return;
        }
        UpdateManager.getInstance().checkUpdate(listener);
    }

    /**
     * 下载服务器端的升级包。
     * 
     * @param context
     *            SDK运行上下文
     * @param mAppContext
     *            下载结果回调接口
     */
    public void doDownload(Context context, OnDownloadListener listener) {
        // Goes straight to UpdateManager, with no availability guard and no use of the context.
        UpdateManager.getInstance().download(listener);
    }

    /**
     * 安装已下载完成的升级包，在doDownload()下载完成后调用
     * 
     * @param context
     *            SDK运行上下文
     */
    public void doInstall(Context context) {
        UpdateManager.getInstance().install();
    }

    /**
     * 调用登录SDK登录界面
     * 
     * @param context
     *            SDK运行上下文
     * @param listener
     *            登录结束回调接口
     */
    public void login(Context context, OnLoginFinishedListener listener) {
        // The context is stored before the guard, so SdkEnvironment holds it even when the call
        // fails.
        SdkEnvironment.getInstance().setContext(context);

        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:login");
            // When the SDK is unavailable the result is -153 with a null user, whereas the
            // not-initialised path below passes an empty User.
            listener.onLoginFinished(false, -153, null);
            return;
        }

        // initController is null until base info has loaded, and isInited covers the rest of
        // initialisation; any earlier call ends with code 21.
        if (initController != null && initController.isInited()) {
            // Login is started first and the lifecycle is notified afterwards. The cast means
            // context must be an Activity here, or a ClassCastException is thrown.
            accountCenter.login(context, listener);
            SdkEnvironment.getInstance().getLifecycle()
                    .onLoginStart((Activity) context);
        } else {
            listener.onLoginFinished(false, ResultCodeTable.NOT_INITED, new User());
        }
    }

    /**
     * 切换账号，调用登录SDK登录界面。
     * 
     * @param context
     *            SDK运行上下文
     * @param listener
     *            登录回调结束接口
     */
    public void switchAccount(Context context, OnLoginFinishedListener listener) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:switchAccount");
            listener.onLoginFinished(false, -153, null);
            return;
        }
        // The switching flag is raised before the shared login path runs; logout sets it back to
        // false.
        accountCenter.setSwitching(true);
        login(context, listener);
    }

    /**
     * 设置登录的区服
     * 
     * @param serverName
     *            游戏登录的区服
     */
    public void setServer(String serverName) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:setServer()");
            return;
        }
        accountCenter.setServer(serverName);
    }

    /**
     * 注销登录
     */
    public void logout() {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:logout");
            return;
        }
        // Only clears the switching flag raised by switchAccount.
        accountCenter.setSwitching(false);
    }

    /**
     * 调用SDK退出界面
     * 
     * @param context
     *            SDK运行上下文
     * @param listener
     *            游戏退出结束回调接口
     */
    public void shouldQuitGame(Context context, OnQuitGameListener listener) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:shouldQuitGame()");
            return;
        }
        SdkEnvironment.getInstance().setContext(context);
        // accountCenter receives the listener and decides when onQuitGame is called; on the
        // unavailable path above the listener is never called.
        accountCenter.checkQuit(context, listener);
    }

    /**
     * 获取当前登录的账号
     * 
     * @return User 当前登录的用户信息
     */
    public User getCurrentAccount() {
        User user;
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:getCurrentAccount()");
            // An empty User is returned rather than null, so callers can read its fields, which
            // are all empty strings.
            user = new User();
        } else {
            user = accountCenter.getCurrentAccount();
        }
        return user;
    }

    /**
     * 移除缓存列表中的某个帐号的登录信息
     * 
     * @param uname
     *            帐号的名字
     * @return {@code true} 移除成功; {@code false} 失败
     */
    public boolean removeCacheAccount(String uname) {
        boolean status;
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:removeCacheAccount()");
            status = false;
        } else {
            status = accountCenter.removeCacheAccount(uname);
        }
        return status;
    }

    /**
     * 获取当前缓存的账号列表
     * 
     * @return 返回缓存帐号的列表
     */
    public String[] getCacheAccounts() {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:getCacheAccounts()");
            // An empty array rather than null, so callers can iterate without a null check.
            return new String[0];
        }
        return accountCenter.getCacheAccounts();
    }

    /**
     * 查询当前的SDK是否已经完成用户帐号的登录；
     * 
     * @return {@code true}为已登录; {@code false}为未登录
     */
    public boolean isLogin() {
        boolean status;
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:isLogin()");
            status = false;
        } else {
            // isLogin is static on AccountCenter, so this path does not use the accountCenter
            // field.
            status = AccountCenter.isLogin();
        }
        return status;
    }

    /**
     * 显示游戏论坛
     * 
     * @param context
     *            SDK运行上下文
     */
    public void showGameForum(Activity context) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:showGameForum()");
            return;
        }
        accountCenter.showGameForum(context);
    }

    /**
     * 调用充值界面，发起充值的操作
     * 
     * @param context
     *            SDK运行上下文
     * @param amount
     *            充值的金额
     * @param orderId
     *            订单参数
     * @param ext
     *            透传参数
     * @param listener
     *            充值回调结束接口
     */
    public void recharge(Context context, int amount, String orderId, String ext,
            OnRechargeFinishedListener listener) {
        // The context is stored first. When the SDK is unavailable, the listener gets -153 with a
        // localized message looked up by its resource name.
        SdkEnvironment.getInstance().setContext(context);
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:recharge()");
            listener.onRechargeFinished(false, -153,
                    ResourceUtils.getString("m4399_ope_process_killed"));
            return;
        }

        rechargeCenter.recharge(context, amount, orderId, ext, listener);
    }

    /**
     * 传入statusCode获取相应的错误码信息
     * 
     * @param statusCode
     *            结果状态代码
     * @return 返回结果状态代码对应的信息
     */
    public static String getResultMsg(int statusCode) {
        // Any code missing from ResultCodeTable.messages falls back to the localized
        // unknown-circumstance string, so this never depends on the caller passing a known code.
        return ResultCodeTable.messages.get(statusCode, ResourceUtils
                .getString("m4399_ope_sdk_unknown_circumstance"));

    }

    /**
     * 设置是否支持A币到B币自行兑换
     * 
     * @param supportExcess
     *            {@code true} 表示支持A币到B币兑换; {@code false} 表示不支持A币到B币兑换
     */
    public void setSupportExcess(boolean supportExcess) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:setSupportExcess()");
            return;
        }
        // Changes only the recharge center's setting; the supportExcess value in
        // OperateCenterConfig keeps the value it was built with.
        rechargeCenter.setSupportExcess(supportExcess);
    }

    /**
     * 获取SDK 的版本号
     * 
     * @return 版本号返回
     */
    public final static String getVersion() {
        return "2.15.0.7";
    }

    /**
     * 返回初始化时传入的OnInitGloabListener接口对象
     * 
     * @return OnInitGloabListener接口对象返回
     */
    public final OnInitGloabListener getOnInitGloabListener() {
        // Null until init has been called.
        return initListener;
    }

    /**
     * 调用API绑定手机界面，用户去绑定手机
     *
     * @param context
     *            SDK运行上下文
     * @param listener
     *            绑定手机结束回调接口
     */
    public void bindPhone(Context context, OnPhoneBindResultListener listener) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:bindPhone()");
            // When the SDK is unavailable, the listener gets -4 with a fixed message written in
            // the code, not a resource string as in recharge.
            listener.onPhoneBindResult(-4, "SDK进程被杀");
            return;
        }
        accountCenter.bindPhone(context, listener);
    }

    /**
     * 检查账号是否绑定手机
     *
     * @param listener
     *            检查绑定手机结果回调接口
     */
    public void checkBindPhoneState(OnCheckPhoneBindStateListener listener) {
        if (isSdkUnavailable()) {
            Logger.warn("sdk process is killed,method:checkBindPhoneState()");
            listener.onCheckPhoneBindState(-4, "SDK进程被杀");
            return;
        }
        accountCenter.checkBindPhoneState(listener);
    }

    /**
     * 设置是否使用测试服
     * 
     * @param debug
     *            {@code true} 表示使用测试服; {@code false} 表示不使用
     */
    public void setTestServer(boolean debug) {
        // Has no availability guard, so it runs even before setConfig or init.
        TestServerSwitch.init(debug);
    }
}
