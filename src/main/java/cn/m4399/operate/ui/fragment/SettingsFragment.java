package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.core.ResultCodeTable;
import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 个人中心设置页：注销登录
 */
public class SettingsFragment extends Fragment {

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Button logout = new Button(getActivity());
    logout.setText(ResourceUtils.getString("m4399_ope_logout"));
    logout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // 结束会话，关闭个人中心并通知游戏
        SdkEnvironment.getInstance().setUserInfo(null);
        getActivity().finish();
        OperateCenter.getInstance().getOnInitGloabListener().onUserAccountLogout(true, ResultCodeTable.LOGOUT);
      }
    });
    return logout;
  }
}
