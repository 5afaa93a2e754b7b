package cn.m4399.operate.core;

/**
 * 记录个人中心的点击事件，由DataCollector上传
 */
public class Statistics {

    private static final StringBuilder events = new StringBuilder();

    public static synchronized void onEvent(int event) {
        events.append(events.length() == 0 ? "" : ",").append(event);
    }

    /* 取出已记录的事件并清空 */
    public static synchronized String drain() {
        String recorded = events.toString();
        events.setLength(0);
        return recorded;
    }
}
