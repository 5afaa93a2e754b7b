/*
 * Starts the game-config request as soon as it is constructed. When the reply arrives on the main
 * thread, a successful config is applied to SdkEnvironment and the callback learns of the config
 * and the current account; otherwise the callback learns of the failure. setCallback must
 * therefore run before the reply arrives.
 */
package cn.m4399.operate.control.init;

import android.content.Context;

import cn.m4399.common.Result;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;

import com.welvaren.xutils.log.Logger;

import org.json.JSONObject;

/**
 * 初始化：创建时立即向服务器请求游戏配置
 */
public class InitController {

    public interface InitCallback {
        void onConfigLoaded(JSONObject config);

        void onInitFinished(boolean success, User user);
    }

    /**
     * Must be non-null by the time the reply arrives, since both branches call it.
     */
    private InitCallback callback;
    private boolean inited;

    public InitController(Context context) {
        new HttpTask(context, TestServerSwitch.BASE_URL + "config", new HttpTask.Callback() {
            @Override
            public void onResult(Result result) {
                if (result.isSuccess() && result.getData() != null) {
                    SdkEnvironment.getInstance().applyConfig(result.getData());
                    // Set before the callbacks run, so isInited is already true inside them.
                    inited = true;
                    callback.onConfigLoaded(result.getData());
                    callback.onInitFinished(true, OperateCenter.getInstance().getCurrentAccount());
                } else {
                    Logger.warn("Load game config failed: " + result);
                    callback.onInitFinished(false, new User());
                }
            }
        }).prepare().execute();
    }

    public void setCallback(InitCallback callback) {
        this.callback = callback;
    }

    public boolean isInited() {
        return inited;
    }
}
