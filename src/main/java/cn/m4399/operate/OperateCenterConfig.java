/*
 * Holds the settings a game hands to OperateCenter.setConfig: the application context, the debug
 * flag, screen orientation, the A-to-B coin exchange flag, the game key, and the float icon's
 * style and docking position. Values are set on the nested Builder, which starts from defaults and
 * turns into a config with build. The config's constructor copies the builder's fields, and the
 * config has no setters.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * 这里存储OperateCenter在运行时需要的一些配置信息
 */
public class OperateCenterConfig {

    private boolean debugEnabled;

    /**
     * 获取SDK运行时是否使用debug状态
     * 
     * @return 返回SDK运行时是使用debug状态或release状态
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    private Context mAppContext;

    /**
     * 获取SDK运行上下文
     * 
     * @return 返回SDK运行上下文
     */
    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * 构造函数 这里的AppContext是必需数据项: 他的获取方式为（context.getApplicationContext()）
     * 
     * @param builder
     *            Builder实例
     */
    public OperateCenterConfig(Builder builder) {
        // Copies every builder field at construction, so later changes to the builder do not
        // affect this config.
        this.mAppContext = builder.appContext;
        this.debugEnabled = builder.debugEnabled;
        this.mOrientation = builder.orientation;
        this.supportExcess = builder.supportExcess;
        this.gameKey = builder.gameKey;
        this.popLogoStyle = builder.popLogoStyle;
        this.popWinPosition = builder.popWinPosition;
    }

    /**
     * Holds one of the four ActivityInfo values accepted by setOrientation, and is landscape
     * unless changed.
     */
    private int mOrientation;

    /**
     * 获取SDK运行时显示模式，该属性默认为{@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE}
     * 
     * @return 返回显示模式
     */
    public int getOrientation() {
        return mOrientation;
    }

    private boolean supportExcess;

    /**
     * 查询SDK运行时A币是否支持兑B币
     * 
     * @return 返回SDK在支持A币是否兑换B币
     */
    public boolean isSupporExcess() {
        return supportExcess;
    }

    /**
     * enum类型的弹出浮标的停靠方式
     */
    public enum PopWinPosition {
        POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP
    }

    private PopWinPosition popWinPosition;

    /**
     * 获取SDK运行时浮标的停靠方式
     * 
     * @return 获取SDK运行时浮标的停靠方式
     */
    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    /**
     * enum类型定义了浮标logo的风格
     */
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    private PopLogoStyle popLogoStyle;

    /**
     * 获取SDK浮标的风格编号
     * @return 风格可以返回一个整形值，同时定义了0,1,2,3四种不同的风格
     */
    public int getPopLogoStyle() {
        int res = 0;
        // Maps the enum to 0–3 in declaration order: ONE and the default branch give 0, TWO gives
        // 1, THREE gives 2 and FOUR gives 3. A null style, left by setPopLogoStyle(null), throws
        // NullPointerException at the switch.
        switch (popLogoStyle) {
        case POPLOGOSTYLE_TWO:
            res = 1;
            break;
        case POPLOGOSTYLE_THREE:
            res = 2;
            break;
        case POPLOGOSTYLE_FOUR:
            res = 3;
            break;
        default:
            break;
        }
        return res;
    }

    private String gameKey;

    /**
     * 获取当前游戏在SDK中的gameKey
     * 
     * @return 获取当前游戏的gameKey
     */
    public String getGameKey() {
        return gameKey;
    }

    /**
     * 重写的toString方法用于显示当前游戏在SDK中的配置信息
     */
    @Override
    public String toString() {
        return "OperateCenterConfig [mDebugEnabled=" + debugEnabled
                + ", mOrientation=" + mOrientation + ", mSupportExcess="
                + supportExcess + ", mGameKey=" + gameKey + ", mPopLogoStyle="
                + popLogoStyle + ", mPopWinPosition=" + popWinPosition + "]";
    }

    /**
     * 用于构造OperateCenterConfig的Builder类，是OperateCenterConfig的内部类
     */
    public static class Builder {
        /**
         * These start from initDefaultValues and change only through the setters the caller uses.
         */
        boolean debugEnabled;
        int orientation;
        boolean supportExcess;
        String gameKey;
        PopLogoStyle popLogoStyle;
        PopWinPosition popWinPosition;
        Context appContext;

        /**
         * 设置是否启用debug状态，默认为false
         * 
         * @param debugEnabled
         *            是否启用debug状态
         * @return 返回Builder构造器以便继续设置其他参数
         */
        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * 设置对应横屏还是竖屏的方向，只接受LANDSCAPE、PORTRAIT、SENSOR_LANDSCAPE、SENSOR_PORTRAIT，其余值被忽略
         * 
         * @param orientation
         *            屏幕方向
         * @return Builder
         */
        public Builder setOrientation(int orientation) {
            // Any other value, such as SCREEN_ORIENTATION_UNSPECIFIED, leaves the earlier
            // orientation in place, and the builder is still returned for chaining.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.orientation = orientation;
            }
            return this;
        }

        /**
         * 设置支持额外特性：A币兑换B币，如果是true支持，false为不支持
         * 
         * @param supportExcess
         *            是否支持兑换
         * @return Builder
         */
        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }

        /**
         * 设置logo的展示风格
         * 
         * @param popLogoStyle
         *            logo展示风格
         * @return Builder
         */
        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        /**
         * 设置SDK的gameKey
         * 
         * @param gameKey
         *            表示游戏在SDK中的Key
         * @return Builder
         */
        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        /**
         * 设置浮标的停靠位置
         * 
         * @param popWinPosition
         *            停靠位置
         * @return Builder
         */
        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            this.popWinPosition = popWinPosition;
            return this;
        }

        /**
         * Defaults are set before the context is taken; a null context throws NullPointerException
         * at getApplicationContext.
         */
        public Builder(Context context) {
            initDefaultValues();
            // The application context is stored instead of the one passed in, so an Activity
            // passed here is not kept by the config.
            this.appContext = context.getApplicationContext();
        }

        public OperateCenterConfig build() {
            // Each call makes a new config from the builder's current state, so one builder can
            // produce several configs.
            return new OperateCenterConfig(this);
        }

        /* 初始化默认值，如果用户设置了值则会把默认的值覆盖 */
        private void initDefaultValues() {
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            // 默认不支持兑换A币
            supportExcess = false;

            // 默认的gameKey，需通过setGameKey设置
            gameKey = "YOUR_GAME_KEY";

            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;

            popWinPosition = PopWinPosition.POS_LEFT;
        }
    }
}
