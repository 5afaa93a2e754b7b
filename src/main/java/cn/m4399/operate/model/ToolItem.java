package cn.m4399.operate.model;

/**
 * 个人中心工具区的一项：名称与图标都是资源名
 */
public class ToolItem {

    private final String name;
    private final String icon;

    public ToolItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
