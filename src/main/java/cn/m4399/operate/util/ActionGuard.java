package cn.m4399.operate.util;

import android.content.Context;
import android.widget.Toast;

import cn.m4399.operate.core.SdkEnvironment;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class ActionGuard {

    /* 当前用户未激活时拦截操作并提示，返回true */
    public static boolean intercept(Context context) {
        UserInfo user = SdkEnvironment.getInstance().getUserInfo();
        if (user != null && user.isActivated()) {
            return false;
        }
        Toast.makeText(context, ResourceUtils.getString("m4399_ope_account_not_activated"), Toast.LENGTH_SHORT).show();
        return true;
    }
}
