/*
 * Routes the personal center's navigation from one host fragment. Pages replace the activity's
 * content view and join the back stack, while plain links open in CustomWebActivity. The coupon
 * and dynamic pages first ask the server's sign endpoint for a URL and then open it. Server
 * requests go through HttpTask, so their results arrive on the main thread and are dropped if the
 * fragment has lost its activity.
 */
package cn.m4399.operate.control.accountcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.common.Result;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.SettingsFragment;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 个人中心的页面跳转：替换页面、打开网页、请求带签名的页面地址、错误页
 */
public class AccountCenterNavigator {

    /**
     * Receives the page URL and the error-page URL returned by the sign endpoint; either is empty
     * when the server omits it.
     */
    public interface UrlCallback {
        void onUrlReady(String url, String errorUrl);
    }

    private final Fragment fragment;

    public AccountCenterNavigator(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces whatever fills android.R.id.content and adds the change to the back stack, so the
     * back key returns to the previous page.
     */
    public void showFragment(Fragment page) {
        fragment.getFragmentManager().beginTransaction()
                .replace(android.R.id.content, page)
                .addToBackStack(null)
                .commit();
    }

    public void openWebPage(String url, String title) {
        CustomWebActivity.open(fragment.getActivity(), url, title);
    }

    public void openMessages(String url) {
        openWebPage(url, ResourceUtils.getString("m4399_ope_index_message"));
    }

    public void openFeedback(String url, String title) {
        openWebPage(url, title);
    }

    public void openProblems(String url, String title) {
        openWebPage(url, title);
    }

    /**
     * Takes the title before the URL, the reverse order of openWebPage.
     */
    public void openGame(String title, String url) {
        openWebPage(url, title);
    }

    public void openCouponCenter() {
        openSignedPage("coupon", ResourceUtils.getString("m4399_ope_usercenter_coupon_center"));
    }

    public void openDynamic() {
        openSignedPage("dynamic", ResourceUtils.getString("m4399_ope_index_dynamic"));
    }

    public void openSettings() {
        showFragment(new SettingsFragment());
    }

    /**
     * Requests a signed URL for path and opens it with title; only the url field is used, and the
     * error URL is ignored.
     */
    private void openSignedPage(String path, final String title) {
        requestUrl(TestServerSwitch.BASE_URL, path, new UrlCallback() {
            @Override
            public void onUrlReady(String url, String errorUrl) {
                openWebPage(url, title);
            }
        });
    }

    /* 向服务器请求带签名的页面地址；失败时提示服务器的信息 */
    public void requestUrl(String baseUrl, String path, final UrlCallback callback) {
        new HttpTask(fragment.getActivity(), baseUrl + "sign", new HttpTask.Callback() {
            @Override
            public void onResult(Result result) {
                // The reply arrives later on the main thread; if the fragment has been detached
                // there is no activity for a toast or a web page, so the reply is dropped.
                if (fragment.getActivity() == null) {
                    return;
                }
                // Success also needs data: a zero code with no data falls to the toast branch with
                // the server's message.
                if (result.isSuccess() && result.getData() != null) {
                    callback.onUrlReady(result.getData().optString("url"), result.getData().optString("error_url"));
                } else {
                    Toast.makeText(fragment.getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }).prepare().param("path", path).execute();
    }

    /* 错误页：1无网络，2服务器错误 */
    public void showErrorPage(Fragment from, int type) {
        Bundle args = new Bundle();
        // Type 1 picks the no-network text; any other value picks the server-error text.
        args.putString("text", ResourceUtils.getString(type == 1 ? "m4399_ope_error_no_network" : "m4399_ope_error_server"));
        ErrorPage page = new ErrorPage();
        page.setArguments(args);
        // A navigator for from is used so that the transaction runs on that fragment's own
        // fragment manager.
        new AccountCenterNavigator(from).showFragment(page);
    }

    public static class ErrorPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds a bare TextView showing the text argument, so it expects the arguments bundle
            // that showErrorPage sets.
            TextView text = new TextView(getActivity());
            text.setText(getArguments().getString("text"));
            return text;
        }
    }
}
