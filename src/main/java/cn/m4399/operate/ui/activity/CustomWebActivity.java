package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.OperateCenter;

/**
 * 显示网页，地址与标题来自 custom.web.url 与 custom.web.title
 */
public class CustomWebActivity extends Activity {

  public static void open(Context context, String url, String title) {
    Intent intent = new Intent(context, CustomWebActivity.class);
    intent.putExtra("custom.web.url", url);
    intent.putExtra("custom.web.title", title);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
    setTitle(getIntent().getStringExtra("custom.web.title"));
    WebView webView = new WebView(this);
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("custom.web.url"));
  }
}
