package cn.m4399.operate.core;

import android.util.SparseArray;

/**
 * SDK上报的结果码及其说明
 */
public class ResultCodeTable {

    public static final int SUCCESS = 0;
    public static final int REFUSED = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int BASE_INFO_ERROR = 3;
    public static final int SERVER_ERROR = 5;
    public static final int LOGOUT = 16;
    public static final int CANCELLED = 18;
    public static final int NOT_INITED = 21;
    public static final int UNPAID = 31;

    public static final SparseArray<String> messages = new SparseArray<String>();

    static {
        messages.put(-153, "SDK进程被杀");
        messages.put(-4, "SDK进程被杀");
        messages.put(SUCCESS, "操作成功");
        messages.put(REFUSED, "请求被服务器拒绝");
        messages.put(NETWORK_ERROR, "网络连接失败");
        messages.put(BASE_INFO_ERROR, "无法读取基础信息");
        messages.put(SERVER_ERROR, "服务器响应异常");
        messages.put(LOGOUT, "已注销登录");
        messages.put(CANCELLED, "用户取消");
        messages.put(NOT_INITED, "SDK尚未初始化完成");
        messages.put(UNPAID, "订单未支付");
    }
}
