package cn.m4399.recharge.thirdparty.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 个人中心的加载进度条（0到100），样式由布局给出
 */
public class SmoothProgressBar extends ProgressBar {

  public SmoothProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
