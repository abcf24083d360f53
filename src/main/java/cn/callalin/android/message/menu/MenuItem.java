package cn.callalin.android.message.menu;

/**
 * One entry of the chat tab's menu: icon, title and the URL it opens.
 */
public class MenuItem {
    private int icon;
    private String title;
    private String url;

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
