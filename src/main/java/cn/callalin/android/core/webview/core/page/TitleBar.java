package cn.callalin.android.core.webview.core.page;

import java.io.Serializable;

/** The title bar a mini-app page asks for (parsed from its JSON): colour, height, title and back button. */
public class TitleBar implements Serializable {

    private String background;
    private int height;
    private Item title;
    private Item back;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Item getTitle() {
        return title;
    }

    public void setTitle(Item title) {
        this.title = title;
    }

    public Item getBack() {
        return back;
    }

    public void setBack(Item back) {
        this.back = back;
    }

    /** A text and its colour. */
    public static class Item implements Serializable {
        private String text;
        private String color;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
