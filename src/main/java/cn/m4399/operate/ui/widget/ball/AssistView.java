package cn.m4399.operate.ui.widget.ball;

import android.content.Context;
import android.widget.ImageView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 游戏界面上的悬浮球
 */
public class AssistView extends ImageView {

  /**
   * 接收到服务器的往返时间（毫秒），0或以下表示测量失败
   */
  public interface PingListener {
    void onPing(int ping);
  }

  public AssistView(Context context) {
    super(context);
    // 配置的浮标风格（0到3）决定悬浮球的图案
    setImageResource(ResourceUtils.getDrawableId("m4399_ope_assist_ball_"
        + OperateCenter.getInstance().getConfig().getPopLogoStyle()));
  }
}
