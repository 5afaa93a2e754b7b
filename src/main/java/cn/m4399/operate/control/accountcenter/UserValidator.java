/*
 * Asks the server's validate endpoint whether the current login still holds. It reports a User on
 * success, or the code, message and data text on failure; the login parameters come from
 * HttpTask.prepare.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.widget.Toast;

import cn.m4399.common.Result;
import cn.m4399.operate.User;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.model.UserInfo;

/**
 * 向服务器重新校验当前用户的登录状态
 */
public class UserValidator {

    public interface Callback {
        void onSuccess(User user);

        void onFailure(int code, String message, String data);
    }

    /* silent为false时，失败会提示服务器的信息 */
    public void validate(final Context context, final boolean silent, final Callback callback) {
        new HttpTask(context, TestServerSwitch.BASE_URL + "validate", new HttpTask.Callback() {
            @Override
            public void onResult(Result result) {
                // Success needs both code 0 and data, and the User is built from that data.
                if (result.isSuccess() && result.getData() != null) {
                    callback.onSuccess(new UserInfo(result.getData()).toUser());
                    return;
                }
                if (!silent) {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Data is passed on as text; when there is no data, String.valueOf gives the
                // string null.
                callback.onFailure(result.getCode(), result.getMessage(), String.valueOf(result.getData()));
            }
        }).prepare().execute();
    }
}
