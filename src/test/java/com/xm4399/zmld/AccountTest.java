/*
 * Drives account features the way the game does, through AppActivity's static entry points and
 * OperateCenter. It checks the answers in the scripts sent to JS and in the dialogs shown. Each
 * test starts from a fresh AppActivity built by GameTestBase, inits or signs in as it needs, then
 * fills in and clicks the latest AlertDialog. Every step waits for its script or result before the
 * next call, because answers arrive through the main looper.
 */
package com.xm4399.zmld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.ball.AssistView;

import com.xm4399.zmld.taptap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/** Sign-in, cached accounts, switching, logout, the quit dialog, phone binding and the forum. */
public class AccountTest extends GameTestBase {
    static final OperateCenter OC = OperateCenter.getInstance();
    /**
     * The JS payload that names "login" as the callback; every answer to it starts with
     * channel.callBack("login".
     */
    static final String LOGIN = "{\"fnBack\":\"login\"}";

    static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /**
     * Fills one field of the latest dialog and presses OK; the first idle lets a dialog opened by
     * the previous call appear.
     */
    static AlertDialog submit(int field, String value) {
        idle();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(field)).setText(value);
        click(d, AlertDialog.BUTTON_POSITIVE);
        return d;
    }

    /**
     * Counts scripts with the given start, to check that a callback fired an exact number of
     * times.
     */
    static long count(String prefix) {
        return js().stream().filter(s -> s.startsWith(prefix)).count();
    }

    @Test
    public void loginAnswersJsAndTheDialogRefusesWrongOrEmptyPasswords() throws Exception {
        signIn("ann");
        User u = OC.getCurrentAccount();
        awaitJs("channel.callBack(\"login\",\"" + u.getUid() + "\",\"ann\",\"" + u.getState() + "\")");
        AppActivity.login(LOGIN);
        // A wrong password keeps the same dialog open, with the account name prefilled and an
        // error message shown.
        AlertDialog d = submit(R.id.login_password, "bad");
        assertEquals("ann", text(d, R.id.login_account));
        await(() -> text(d, R.id.login_message).equals("wrong password"));
        submit(R.id.login_password, "");
        await(() -> text(d, R.id.login_message).equals("name and password are required"));
        assertTrue(d.isShowing());
        click(d, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling answers login with three empty fields, so JS sees two login answers in all:
        // the sign-in and the cancel.
        awaitJs("channel.callBack(\"login\",\"\",\"\",\"\")");
        assertEquals(2, count("channel.callBack(\"login\""));
    }

    @Test
    public void cachedAccountsListSignInsUntilRemoved() throws Exception {
        initSdk();
        assertFalse(OC.isLogin());
        assertEquals("", OC.getCurrentAccount().getName());
        login("bob", "pw");
        await(OC::isLogin);
        login("cat", "pw");
        await(() -> OC.getCurrentAccount().getName().equals("cat"));
        assertArrayEquals(new String[] {"bob", "cat"}, OC.getCacheAccounts());
        assertTrue(OC.removeCacheAccount("bob"));
        assertFalse(OC.removeCacheAccount("nobody"));
        assertArrayEquals(new String[] {"cat"}, OC.getCacheAccounts());
    }

    @Test
    public void switchAccountReachesJsUntilLogout() throws Exception {
        signIn("dan");
        // The switch listener does nothing; the test follows the answer only through the switch
        // callback named at init.
        OC.switchAccount(activity, (r, c, u) -> {});
        submit(R.id.login_password, "pw");
        awaitJs("channel.callBack(\"switch\")");
        OC.switchAccount(activity, (r, c, u) -> {});
        idle();
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // A cancelled switch answers gen_fail with switch_fail instead of the switch callback.
        awaitJs("channel.callBack(\"gen_fail\", \"switch_fail\")");
        OC.logout();
        AppActivity.login(LOGIN);
        submit(R.id.login_password, "pw");
        await(() -> count("channel.callBack(\"login\"") == 2);
        // After logout, a new sign-in answers the login callback, not switch, so switch stays at
        // one.
        assertEquals(1, count("channel.callBack(\"switch\")"));
    }

    @Test
    public void userCenterSettingsLogOutAndTellJs() throws Exception {
        signIn("eve");
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((AssistView) content.getChildAt(content.getChildCount() - 1)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FragmentActivity center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        ((ViewGroup) center.findViewById(R.id.index_nav)).getChildAt(1).performClick();
        idle();
        ((ViewGroup) center.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getChildAt(0)
                .performClick();
        awaitJs("channel.callBack(\"logout\")");
        assertFalse(OC.isLogin());
        assertTrue(center.isFinishing());
    }

    @Test
    public void backKeyQuitsOnlyWhenConfirmed() throws Exception {
        initSdk();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // onKeyUp must consume the back key and show the quit dialog rather than let the activity
        // close.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void bindPhoneSendsTheNumberAndTheStateFollows() throws Exception {
        signIn("fay");
        List<String> r = new ArrayList<>();
        OC.checkBindPhoneState((c, m) -> r.add("state " + c));
        await(() -> r.size() == 1);
        OC.bindPhone(activity, (c, m) -> r.add(c + " " + m));
        submit(R.id.phone_number, "123");
        await(() -> r.size() == 2);
        OC.bindPhone(activity, (c, m) -> r.add(c + " " + m));
        submit(R.id.phone_number, "13800000000");
        await(() -> r.size() == 3);
        OC.checkBindPhoneState((c, m) -> r.add("state " + c));
        await(() -> r.size() == 4);
        // A short number is refused with code 1 and leaves the state at 0; a valid one binds with
        // code 0, and the state turns to 1.
        assertEquals(Arrays.asList("state 0", "1 bad phone number", "0 bound", "state 1"), r);
    }

    @Test
    public void gameForumOpensTheForumPage() throws Exception {
        initSdk();
        OC.showGameForum(activity);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), i.getComponent().getClassName());
        // The forum page URL is the server address plus "forum", passed in the custom.web.url
        // extra.
        assertEquals(server.getUrl() + "forum", i.getStringExtra("custom.web.url"));
        assertEquals(activity.getString(R.string.m4399_ope_forum), i.getStringExtra("custom.web.title"));
    }
}
