/*
 * Manages the player's account. A login dialog posts the credentials to the server and stores the
 * returned user in SdkEnvironment. Account names are cached, separated by newlines, in private
 * SharedPreferences, and further dialogs handle quitting and phone binding. Every server call goes
 * through HttpTask, whose callbacks arrive on the main thread, so dialogs and listeners are
 * touched there. The switching flag, set by callers before login, makes the login outcome also
 * reach the global switch-account listener. The server name is static, so RechargeCenter can read
 * it without an instance.
 */
package cn.m4399.operate.control.accountcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.common.Result;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.ResultCodeTable;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帐号中心：登录、切换帐号、缓存帐号、退出确认、绑定手机、论坛
 */
public class AccountCenter {

    /**
     * Static and shared by all instances; RechargeCenter sends it with every order, and it stays
     * empty until setServer is called.
     */
    private static String server = "";

    private final SharedPreferences prefs;
    /**
     * When true, login success or cancel is also reported to the global switch-account listener;
     * it keeps its value until setSwitching is called again.
     */
    private boolean switching;

    public AccountCenter(Context context) {
        prefs = context.getSharedPreferences("m4399_ope_accounts", Context.MODE_PRIVATE);
    }

    /**
     * Logged in means SdkEnvironment currently holds a UserInfo, which a successful login sets.
     */
    public static boolean isLogin() {
        return SdkEnvironment.getInstance().getUserInfo() != null;
    }

    /* 游戏设置的区服，充值订单会带上 */
    public static String getServer() {
        return server;
    }

    public void setServer(String serverName) {
        server = serverName;
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public User getCurrentAccount() {
        UserInfo user = SdkEnvironment.getInstance().getUserInfo();
        // Returns an empty User rather than null when nobody is logged in, so callers need no null
        // check.
        return user == null ? new User() : user.toUser();
    }

    /* 登录对话框：帐号与密码，预填最近缓存的帐号；服务器拒绝时在对话框中显示原因 */
    public void login(final Context context, final OperateCenter.OnLoginFinishedListener listener) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_login_dialog"), null);
        final EditText account = (EditText) view.findViewById(ResourceUtils.getId("login_account"));
        final EditText password = (EditText) view.findViewById(ResourceUtils.getId("login_password"));
        final TextView message = (TextView) view.findViewById(ResourceUtils.getId("login_message"));
        // The newest account is last in the cache, so the last entry is prefilled; on first use
        // the split yields no entries and the field stays empty.
        String[] cached = getCacheAccounts();
        if (cached.length > 0) {
            account.setText(cached[cached.length - 1]);
        }
        // The positive listener is null here and is attached after show(), since getButton only
        // returns the button once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(ResourceUtils.getString("m4399_ope_login_title"))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString("m4399_ope_login"), null)
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports failure with the CANCELLED code and an empty User, then
                        // also tells the switch-account listener when a switch is in progress.
                        listener.onLoginFinished(false, ResultCodeTable.CANCELLED, new User());
                        if (switching) {
                            OperateCenter.getInstance().getOnInitGloabListener().onSwitchUserAccountFinished(false, null);
                        }
                    }
                })
                .show();
        // 登录按钮不自动关闭对话框，等待服务器应答
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click sends a new request with the current field values, so the player can
                // retry as often as needed.
                new HttpTask(context, TestServerSwitch.BASE_URL + "login", new HttpTask.Callback() {
                    @Override
                    public void onResult(Result result) {
                        // A rejected login leaves the dialog open and shows the server's message
                        // in it.
                        if (!result.isSuccess()) {
                            message.setText(result.getMessage());
                            return;
                        }
                        // The user is stored before the listener runs, so isLogin and
                        // getCurrentAccount already see the new account inside onLoginFinished.
                        UserInfo info = new UserInfo(result.getData());
                        SdkEnvironment.getInstance().setUserInfo(info);
                        // Moves the name to the end of the cache so that the next dialog prefills
                        // it.
                        cacheAccount(info.getName());
                        dialog.dismiss();
                        User user = info.toUser();
                        listener.onLoginFinished(true, result.getCode(), user);
                        if (switching) {
                            OperateCenter.getInstance().getOnInitGloabListener().onSwitchUserAccountFinished(true, user);
                        }
                    }
                }).prepare()
                        .param("name", account.getText().toString())
                        .param("password", password.getText().toString())
                        .execute();
            }
        });
    }

    public String[] getCacheAccounts() {
        // An empty preference splits to an empty array, never to one empty name.
        return TextUtils.split(prefs.getString("names", ""), "\n");
    }

    public boolean removeCacheAccount(String name) {
        // The names are copied into an ArrayList because Arrays.asList returns a fixed-size list
        // that rejects remove.
        List<String> names = new ArrayList<String>(Arrays.asList(getCacheAccounts()));
        // Only the first match is removed; the list is written back even when nothing was removed,
        // and the return value tells whether the name was there.
        boolean removed = names.remove(name);
        prefs.edit().putString("names", TextUtils.join("\n", names)).apply();
        return removed;
    }

    /* 最近登录的帐号排在最后 */
    private void cacheAccount(String name) {
        // Removing before adding keeps each name once and moves it to the end: with cache a, b,
        // caching a gives b, a.
        List<String> names = new ArrayList<String>(Arrays.asList(getCacheAccounts()));
        names.remove(name);
        names.add(name);
        prefs.edit().putString("names", TextUtils.join("\n", names)).apply();
    }

    public void checkQuit(Context context, final OperateCenter.OnQuitGameListener listener) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button reports true; cancel reports false, and
                // setCancelable(false) leaves no other way to close the dialog.
                listener.onQuitGame(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(context)
                .setMessage(ResourceUtils.getString("m4399_ope_quit_message"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString("m4399_ope_confirm"), answer)
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), answer)
                .show();
    }

    /* 绑定手机对话框：号码发往服务器，应答的结果码与信息交给监听 */
    public void bindPhone(final Context context, final OperateCenter.OnPhoneBindResultListener listener) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_phone_dialog"), null);
        final EditText phone = (EditText) view.findViewById(ResourceUtils.getId("phone_number"));
        new AlertDialog.Builder(context)
                .setTitle(ResourceUtils.getString("m4399_ope_bind_phone_title"))
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whatever the server answers, failure codes included, goes straight to
                        // the listener.
                        new HttpTask(context, TestServerSwitch.BASE_URL + "phone/bind", new HttpTask.Callback() {
                            @Override
                            public void onResult(Result result) {
                                listener.onPhoneBindResult(result.getCode(), result.getMessage());
                            }
                        }).prepare().param("phone", phone.getText().toString()).execute();
                    }
                })
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports the CANCELLED code with its text from ResultCodeTable,
                        // without contacting the server.
                        listener.onPhoneBindResult(ResultCodeTable.CANCELLED,
                                ResultCodeTable.messages.get(ResultCodeTable.CANCELLED));
                    }
                })
                .show();
    }

    /* 绑定状态：1为已绑定，0为未绑定；请求失败时为失败的结果码 */
    public void checkBindPhoneState(final OperateCenter.OnCheckPhoneBindStateListener listener) {
        // Uses the context held by SdkEnvironment because this method is given none.
        new HttpTask(SdkEnvironment.getInstance().getContext(), TestServerSwitch.BASE_URL + "phone/state",
                new HttpTask.Callback() {
                    @Override
                    public void onResult(Result result) {
                        // On success the listener gets the data's bound value, which is 0 when the
                        // key is absent; on failure it gets the failure code, for example the
                        // network error code.
                        listener.onCheckPhoneBindState(result.isSuccess() ? result.getData().optInt("bound")
                                : result.getCode(), result.getMessage());
                    }
                }).prepare().execute();
    }

    public void showGameForum(Activity activity) {
        // Opens the forum page at the server's base URL in the SDK's web activity under a
        // localised title.
        CustomWebActivity.open(activity, TestServerSwitch.BASE_URL + "forum",
                ResourceUtils.getString("m4399_ope_forum"));
    }
}
