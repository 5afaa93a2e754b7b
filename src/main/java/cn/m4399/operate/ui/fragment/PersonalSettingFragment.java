package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * 个人信息页：帐号、昵称、UID
 */
public class PersonalSettingFragment extends Fragment {

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    UserInfo user = SdkEnvironment.getInstance().getUserInfo();
    TextView info = new TextView(getActivity());
    info.setText(String.format(ResourceUtils.getString("m4399_ope_personal_info"), user.getName(),
        user.getNick(), user.getUid()));
    return info;
  }
}
