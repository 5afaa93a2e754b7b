/*
 * A TextView that shows a balance fetched from the server or, on failure, a tappable refresh
 * prompt. inquire sends uid, sign and app_key to BASE_URL plus "youbi" through HttpTask and
 * reports through InquiryCallback. The caller then picks setYoubiBalance or setRefreshText from
 * that answer. Each of these replaces both the text and the click listener, so the bar is only
 * ever in one of the two states.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.m4399.common.Result;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 游币余额栏：向服务器查询余额，显示为 前缀 余额 后缀；失败时显示可点击的刷新文字
 */
public class InquiryBar extends TextView {

  public interface InquiryCallback {
    void onResult(boolean isOk, String errMsg, String balance);
  }

  public interface RefreshListener {
    void onRefresh();
  }

  private String prefix = "";
  private String suffix = "";

  public InquiryBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setInquiryPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setInquirySuffix(String suffix) {
    this.suffix = suffix;
  }

  public void inquire(String uid, String sign, String appKey, final InquiryCallback callback) {
    new HttpTask(getContext(), TestServerSwitch.BASE_URL + "youbi", new HttpTask.Callback() {
      @Override public void onResult(Result result) {
        // A success with no data counts as failure, so balance is null whenever isOk is false.
        boolean ok = result.isSuccess() && result.getData() != null;
        callback.onResult(ok, result.getMessage(), ok ? result.getData().optString("balance") : null);
      }
    }).param("uid", uid).param("sign", sign).param("app_key", appKey).execute();
  }

  public void setYoubiBalance(String balance) {
    setOnClickListener(null);
    // prefix and suffix start as empty strings, so an unset one adds nothing.
    setText(prefix + balance + suffix);
  }

  public void setRefreshText(final RefreshListener listener) {
    setText(ResourceUtils.getString("m4399_ope_usercenter_youbi_refresh"));
    setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onRefresh();
      }
    });
  }
}
