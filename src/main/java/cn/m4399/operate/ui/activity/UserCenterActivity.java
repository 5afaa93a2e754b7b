package cn.m4399.operate.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.screenshot.ShareDialog;
import cn.m4399.operate.ui.fragment.IndexFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 个人中心，显示IndexFragment
 */
public class UserCenterActivity extends FragmentActivity {
  /** 关闭时在游戏界面上截图并打开分享对话框 */
  public static boolean shareAfterFinish;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(OperateCenter.getInstance().getConfig().getOrientation());
    if (!ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
    }
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndexFragment()).commit();
    }
  }

  @Override public void finish() {
    super.finish();
    // 无论怎样关闭（返回键、导航返回、分享），悬浮球都重新显示
    SdkEnvironment.getInstance().getAssistController().onUserCenterClosed();
    if (shareAfterFinish) {
      shareAfterFinish = false;
      ShareDialog.open(SdkEnvironment.getInstance().getAssistController().getActivity());
    }
  }
}
