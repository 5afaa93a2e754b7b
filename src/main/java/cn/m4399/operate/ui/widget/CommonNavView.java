package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 顶部导航栏：左侧返回文字，右侧按钮
 */
public class CommonNavView extends LinearLayout {

  public interface NavListener {
    void onLeftClick();

    void onRightClick();
  }

  private final TextView leftView;
  private final Button rightView;

  public CommonNavView(Context context, AttributeSet attrs) {
    super(context, attrs);
    leftView = new TextView(context);
    rightView = new Button(context);
    rightView.setText(ResourceUtils.getString("m4399_ope_settings"));
    addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    addView(rightView);
  }

  public void setLeftText(String text) {
    leftView.setText(text);
  }

  public void setINavListener(final NavListener listener) {
    leftView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onLeftClick();
      }
    });
    rightView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        listener.onRightClick();
      }
    });
  }
}
