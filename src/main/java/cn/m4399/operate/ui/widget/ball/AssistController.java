package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.operate.ui.activity.UserCenterActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 悬浮球的生命周期：初始化后创建，登录开始时显示在游戏界面上，点击打开个人中心
 */
public class AssistController {
  private boolean created;
  private Activity activity;
  private AssistView ball;

  public void create() {
    created = true;
  }

  public void onLoginStart(Activity activity) {
    if (!created) {
      return;
    }
    if (ball == null || ball.getContext() != activity) {
      this.activity = activity;
      ball = new AssistView(activity);
      ball.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          openUserCenter();
        }
      });
      activity.addContentView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, gravity(OperateCenter.getInstance().getConfig().getPopWinPosition())));
    }
    ball.setVisibility(View.VISIBLE);
  }

  // 停靠在配置的一边
  private static int gravity(OperateCenterConfig.PopWinPosition position) {
    switch (position) {
      case POS_RIGHT:
        return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      case POS_TOP:
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      case POS_BOTTOM:
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      default:
        return Gravity.LEFT | Gravity.CENTER_VERTICAL;
    }
  }

  // 已登录时打开个人中心并隐藏悬浮球
  private void openUserCenter() {
    if (!AccountCenter.isLogin()) {
      return;
    }
    ball.setVisibility(View.GONE);
    activity.startActivity(new Intent(activity, UserCenterActivity.class));
  }

  public void onUserCenterClosed() {
    if (ball != null) {
      ball.setVisibility(View.VISIBLE);
    }
  }

  /** 悬浮球所在的游戏界面 */
  public Activity getActivity() {
    return activity;
  }

  public void destroy() {
    if (ball != null && ball.getParent() != null) {
      ((ViewGroup) ball.getParent()).removeView(ball);
    }
    ball = null;
    activity = null;
    created = false;
  }

  /* 游戏配置开启ping时测量到服务器的往返时间，在主线程交给监听 */
  public void setPingListener(final AssistView.PingListener listener) {
    if (!SdkEnvironment.getInstance().getGameConfig().isPingEnabled()) {
      return;
    }
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override public void run() {
        final int ping = measurePing();
        main.post(new Runnable() {
          @Override public void run() {
            listener.onPing(ping);
          }
        });
      }
    }).start();
  }

  private static int measurePing() {
    long start = System.nanoTime();
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(TestServerSwitch.BASE_URL + "ping").openConnection();
      connection.setConnectTimeout(3000);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return -1;
      }
      connection.disconnect();
    } catch (IOException e) {
      return -1;
    }
    return (int) Math.max(1, (System.nanoTime() - start) / 1000000);
  }
}
