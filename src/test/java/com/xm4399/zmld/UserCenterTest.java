/*
 * Drives the user centre end to end under Robolectric. ball() finds the assist view on the game's
 * content frame, and open() taps it and builds UserCenterActivity from the intent the game
 * started. The other helpers read views by id, or return Runnables that click buttons, grid tiles
 * or nav children, so tests can keep actions in tables. Each test signs in its own account name
 * and checks several things: index content, offline and server-error pages, balance refresh, ping
 * colours, the URL and title each web handler opens, and settings pages. It also checks a
 * configured ball with screenshot sharing, and refusals for an inactive account. Some tests change
 * TestServerSwitch's static URLs before opening.
 */
package com.xm4399.zmld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.accountcenter.AccountCenterNavigator;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.screenshot.ScreenshotStore;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.fragment.IndexFragment;
import cn.m4399.operate.ui.fragment.PersonalSettingFragment;
import cn.m4399.operate.ui.fragment.SettingsFragment;
import cn.m4399.operate.ui.widget.ball.AssistView;

import com.xm4399.zmld.taptap.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The user centre opened from the assist ball on the game: IndexFragment's content and handlers. */
public class UserCenterTest extends GameTestBase {
    /**
     * SHOWN is View.VISIBLE, which is 0. INVISIBLE is a separate third state, which the
     * message-dot check relies on.
     */
    static final int GONE = View.GONE, SHOWN = View.VISIBLE;
    /**
     * Replaced by each open(); every view helper reads from it, so they only work after open().
     */
    UserCenterActivity uc;

    /**
     * Scans only the direct children of the game's content frame and returns null when no
     * AssistView is attached there.
     */
    View ball() {
        ViewGroup c = activity.findViewById(android.R.id.content);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof AssistView) {
                return c.getChildAt(i);
            }
        }
        return null;
    }

    View v(int id) {
        return uc.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    int shown(int id) {
        return v(id).getVisibility();
    }

    /**
     * The adapter's item count, which is the number of tiles the grid shows.
     */
    int count(int grid) {
        return ((GridView) v(grid)).getAdapter().getCount();
    }

    /**
     * Calls idle() before the lookup so that a page change a click has just requested is in place,
     * then returns the fragment filling the centre's content frame.
     */
    Fragment page() {
        idle();
        return uc.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Assumes the page's root is a ViewGroup whose first child is a TextView, as on the error
     * pages and the personal settings page checked here.
     */
    String pageText() {
        return ((TextView) ((ViewGroup) page().getView()).getChildAt(0)).getText().toString();
    }

    /**
     * Returns a Runnable instead of clicking so actions can be listed in arrays; the view is
     * looked up when it runs, in the centre the latest open() made.
     */
    Runnable click(int id) {
        return () -> v(id).performClick();
    }

    Runnable item(int grid, int pos) {
        // Clicks a grid tile with a null view, passing pos as both position and id.
        return () -> ((GridView) v(grid)).performItemClick(null, pos, pos);
    }

    /**
     * Clicks the i-th child of index_nav; in these tests 0 closes the centre and 1 opens settings.
     */
    Runnable nav(int i) {
        return () -> ((ViewGroup) v(R.id.index_nav)).getChildAt(i).performClick();
    }

    /**
     * Tapping the ball must hide it before the centre is built and set up from the intent the game
     * just started. With load true, it waits until the progress bar is gone, that is, until the
     * index content has loaded. Callers pass false when the page will stop at an error or no
     * content is read.
     */
    void open(boolean load) throws Exception {
        ball().performClick();
        assertEquals(GONE, ball().getVisibility());
        uc = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        if (load) {
            await(() -> shown(R.id.smooth_progressbar) == GONE);
        }
    }

    /**
     * Each started intent is handed out once, so a second call waits for a newer one.
     */
    Intent started() throws Exception {
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(uc).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void ballOpensIndexWithUserBalanceAndServerContentBackTextAndBackKeyShowBall() throws Exception {
        signIn("fresh");
        open(true);
        // A new account shows the default avatar and the server's balance of 12.
        assertEquals("fresh", text(R.id.index_user_name));
        assertEquals(R.drawable.m4399_ope_avatar_default,
                shadowOf(((ImageView) v(R.id.index_user_avater)).getDrawable()).getCreatedFromResId());
        assertEquals("游币余额：12个", text(R.id.inquiry_bar));
        assertEquals("Players of this game also like these", text(R.id.index_recommend_reason_tv));
        assertEquals(100, ((ProgressBar) v(R.id.smooth_progressbar)).getProgress());
        assertEquals(3, count(R.id.index_vedio_gv));
        assertEquals(5, count(R.id.index_game_gv));
        assertEquals(5, count(R.id.index_gv));
        assertEquals(GONE, shown(R.id.index_client_qq));
        // The unread dot comes from a separate message request, so it is awaited rather than read
        // once.
        await(() -> shown(R.id.index_msg_dot) == SHOWN);
        // Both the first nav item and the back key finish the centre and bring the ball back; the
        // second open needs no loading because nothing is read.
        nav(0).run();
        assertTrue(uc.isFinishing());
        assertEquals(SHOWN, ball().getVisibility());
        open(false);
        uc.onBackPressed();
        assertTrue(uc.isFinishing());
        assertEquals(SHOWN, ball().getVisibility());
    }

    @Test
    public void indexAnswersOfflineFailedAndWithoutLinks() throws Exception {
        signIn("pages");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the offline text appears without loading, so open(false) is
        // enough.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(false);
        assertEquals("网络不可用，请检查网络", pageText());
        shadowOf(cm).setActiveNetworkInfo(online);
        // A path the server doesn't know answers 404 and gives the server-error text. Port 1 takes
        // no connection and gives the same text as being offline.
        String[] urls = {server.getUrl() + "missing", "http://127.0.0.1:1/"};
        String[] texts = {"服务器出错了，请稍后再试", "网络不可用，请检查网络"};
        for (int i = 0; i < 2; i++) {
            TestServerSwitch.INDEX_URL = urls[i];
            open(false);
            await(() -> page() instanceof AccountCenterNavigator.ErrorPage);
            assertEquals(texts[i], pageText());
        }
        // The stats path answers code 0 with no data, so the index gets no gift or site links and
        // those clicks start nothing.
        TestServerSwitch.INDEX_URL = server.getUrl() + "stats";
        open(true);
        click(R.id.index_gift).run();
        click(R.id.index_site).run();
        assertEquals(null, shadowOf(uc).getNextStartedActivity());
        // The message path answers only an unread flag and a title. index_gv keeps 3 of its 5
        // items, and the video section, the game section and the divider line are hidden.
        TestServerSwitch.INDEX_URL = server.getUrl() + "message";
        open(true);
        assertEquals(3, count(R.id.index_gv));
        assertEquals(GONE, shown(R.id.index_vedio_re));
        assertEquals(GONE, shown(R.id.index_game_re));
        assertEquals(GONE, shown(R.id.index_line_one));
    }

    @Test
    public void failedBalanceShowsRefreshAndATapAsksAgain() throws Exception {
        signIn("poor");
        // Port 1 makes the balance request fail and leaves the tap-to-refresh text; once BASE_URL
        // is restored, a tap on the bar queries again and shows 12.
        TestServerSwitch.BASE_URL = "http://127.0.0.1:1/";
        open(true);
        assertEquals("余额查询失败，点击刷新", text(R.id.inquiry_bar));
        TestServerSwitch.BASE_URL = server.getUrl();
        v(R.id.inquiry_bar).performClick();
        await(() -> text(R.id.inquiry_bar).equals("游币余额：12个"));
    }

    @Test
    public void pingColoursFollowThresholdsAndGameConfigHidesPingShareDynamic() throws Exception {
        signIn("pinger");
        open(false);
        // Waits for the first real ping to write a word, a space and a number with ms, so it can't
        // overwrite the values fed by hand below.
        await(() -> text(R.id.ping_value_tv).matches("\\S+ \\d+ms"));
        IndexFragment index = (IndexFragment) page();
        // The values sit on the step edges: 99 is green while 100 is already orange, 200 is red,
        // and 0 shows no number on grey.
        int[] pings = {99, 100, 200, 0};
        String[] texts = {"流畅 99ms", "一般 100ms", "卡顿 200ms", "-- ms"};
        int[] colours = {R.drawable.m4399_ope_ping_green_bg, R.drawable.m4399_ope_ping_orange_bg,
                R.drawable.m4399_ope_ping_red_bg, R.drawable.m4399_ope_ping_gray_bg};
        for (int i = 0; i < 4; i++) {
            index.onPing(pings[i]);
            assertEquals(texts[i], text(R.id.ping_value_tv));
            assertEquals(colours[i], shadowOf(v(R.id.ping_view).getBackground()).getCreatedFromResId());
        }
        // View.VISIBLE is 0 and the other states are positive, so the sum equals SHOWN only when
        // both views are visible.
        assertEquals(SHOWN, shown(R.id.index_share) + shown(R.id.index_dynamic));
        OperateCenter oc = OperateCenter.getInstance();
        // The SUID_GAME_KEY game config turns sharing off. The test waits until the fetched config
        // says so, then reopens to find the ping, share and dynamic views gone.
        oc.setConfig(new OperateCenterConfig.Builder(activity).setGameKey("SUID_GAME_KEY").build());
        oc.init(activity, oc.getOnInitGloabListener());
        await(() -> !SdkEnvironment.getInstance().getGameConfig().isShareEnabled());
        open(false);
        for (int id : new int[] {R.id.ping_view, R.id.index_share, R.id.index_dynamic}) {
            assertEquals(GONE, shown(id));
        }
    }

    @Test
    public void webHandlersOpenTheirPagesAndMessagesClearTheDot() throws Exception {
        signIn("reader");
        open(true);
        await(() -> shown(R.id.index_msg_dot) == SHOWN);
        String s = server.getUrl();
        // Pairs each click by index with its page, written as a URL prefix, one space and the
        // title; split(" ", 2) keeps titles such as "Video 2" whole.
        Runnable[] clicks = {click(R.id.index_gift), click(R.id.index_site), click(R.id.index_more_vedio),
            click(R.id.index_more_game), click(R.id.index_dynamic), click(R.id.index_msg_view),
            item(R.id.index_gv, 0), item(R.id.index_gv, 1), item(R.id.index_gv, 2), item(R.id.index_gv, 3),
            item(R.id.index_gv, 4), item(R.id.index_vedio_gv, 1), item(R.id.index_game_gv, 2)};
        String[] pages = {"http://gift 礼包", "http://site 官网", "http://videos 更多视频", "http://games 更多游戏",
            s + "dynamic?uid= 动态", s + "message?uid= 消息", s + "coupon?uid= 优惠券中心", s + "help?uid= 常见问题",
            s + "help?uid= 意见反馈", "http://circle 热门圈子", "http://strategy 游戏攻略", "http://video/2 Video 2",
            "http://game/3 Game 3"};
        for (int i = 0; i < clicks.length; i++) {
            clicks[i].run();
            Intent web = started();
            String[] page = pages[i].split(" ", 2);
            assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
            // Prefix match because the server-signed URLs go on with the uid and a session sign;
            // the row text names the failing row.
            assertTrue(pages[i], web.getStringExtra("custom.web.url").startsWith(page[0]));
            assertEquals(page[1], web.getStringExtra("custom.web.title"));
        }
        // After the message page has been opened the dot is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, shown(R.id.index_msg_dot));
    }

    @Test
    public void settingsAvatarAndVipQqPages() throws Exception {
        signIn("vip");
        open(true);
        // This account shows its nickname, where the fresh account showed its login name.
        assertEquals("VIP player", text(R.id.index_user_name));
        nav(1).run();
        assertTrue(page() instanceof SettingsFragment);
        // Back returns from settings to the index, so the avatar view is there to click.
        uc.onBackPressed();
        click(R.id.index_head_avater_view).run();
        assertTrue(page() instanceof PersonalSettingFragment);
        // The page lists account, nickname and the UID the SDK holds for the signed-in user, one
        // per line.
        assertEquals("帐号：vip\n昵称：VIP player\nUID：" + SdkEnvironment.getInstance().getUserInfo().getUid(), pageText());
        uc.onBackPressed();
        // Called only so idle() runs and the index is back before its views are read.
        page();
        assertEquals(SHOWN, shown(R.id.index_vip_arrow));
        // Tapping the client QQ entry opens a QQ chat URI and hides the VIP arrow; after
        // reopening, the entry is still shown and the arrow stays hidden.
        click(R.id.index_client_qq).run();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", started().getDataString());
        assertEquals(GONE, shown(R.id.index_vip_arrow));
        open(true);
        assertEquals(SHOWN, shown(R.id.index_client_qq));
        assertEquals(GONE, shown(R.id.index_vip_arrow));
    }

    @Test
    public void configuredBallAndPortraitCentreShareClosesItShowsBallAndSharesAGameScreenshot() throws Exception {
        initSdk();
        // The config is set before signIn. The ball checked afterwards has right-hand gravity and
        // the style-three drawable, and the centre requests portrait.
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(activity)
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_RIGHT)
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_THREE)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).build());
        signIn("sharer");
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) ball().getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(R.drawable.m4399_ope_assist_ball_2, shadowOf(((ImageView) ball()).getDrawable()).getCreatedFromResId());
        open(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, uc.getRequestedOrientation());
        // In portrait the video and game grids hold 2 and 4 items, against 3 and 5 in the first
        // test.
        assertEquals(2, count(R.id.index_vedio_gv));
        assertEquals(4, count(R.id.index_game_gv));
        // Share finishes the centre, brings the ball back and keeps a non-empty screenshot of the
        // game. Confirming the dialog then starts a chooser around an image/png SEND. That
        // intent's content URI grants read access and yields at least one byte.
        click(R.id.index_share).run();
        assertTrue(uc.isFinishing());
        assertEquals(SHOWN, ball().getVisibility());
        assertTrue(ScreenshotStore.getScreenshot().getWidth() > 0);
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.getContentResolver().openInputStream(stream).read() != -1);
    }

    @Test
    public void inactiveUserIsRefusedGuardedPages() throws Exception {
        signIn("inactive");
        open(true);
        Runnable[] guarded = {nav(1), click(R.id.index_head_avater_view), click(R.id.index_msg_view),
            click(R.id.index_more_vedio), click(R.id.index_more_game), item(R.id.index_gv, 0),
            item(R.id.index_gv, 1), item(R.id.index_gv, 2)};
        for (Runnable r : guarded) {
            r.run();
        }
        // Eight guarded actions give eight toasts, each the not-activated message; the index stays
        // and nothing is started.
        assertEquals(8, ShadowToast.shownToastCount());
        assertEquals("帐号尚未激活", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof IndexFragment);
        assertEquals(null, shadowOf(uc).getNextStartedActivity());
    }
}
