package cn.m4399.operate.core;

import cn.m4399.common.Result;
import cn.m4399.operate.model.MessageInfo;

import org.json.JSONObject;

/**
 * 查询当前用户是否有未读消息
 */
public class MessageChecker {

    public interface Callback {
        void onResult(boolean hasMessage, MessageInfo message);
    }

    public void check(final Callback callback) {
        new HttpTask(SdkEnvironment.getInstance().getContext(), TestServerSwitch.BASE_URL + "message",
                new HttpTask.Callback() {
                    @Override
                    public void onResult(Result result) {
                        JSONObject data = result.getData();
                        boolean hasMessage = result.isSuccess() && data != null && data.optBoolean("unread");
                        callback.onResult(hasMessage, hasMessage ? new MessageInfo(data) : null);
                    }
                }).prepare().execute();
    }
}
