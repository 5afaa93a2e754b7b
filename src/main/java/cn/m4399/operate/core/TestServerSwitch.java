package cn.m4399.operate.core;

/**
 * 正式服与测试服的地址。两个地址都是设置（系统属性 operate.server 与 operate.test.server），默认指向本机。
 */
public class TestServerSwitch {

    public static String BASE_URL;
    public static String INDEX_URL;
    public static String MESSAGE_PATH;
    public static String HELP_PATH;

    static {
        init(false);
    }

    public static void init(boolean debug) {
        BASE_URL = debug ? System.getProperty("operate.test.server", "http://127.0.0.1:8398/")
                : System.getProperty("operate.server", "http://127.0.0.1:8399/");
        INDEX_URL = BASE_URL + "index";
        MESSAGE_PATH = "message";
        HELP_PATH = "help";
    }
}
