package cn.callalin.android.core.webview;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The buttons of a web page's menu, as the page names them (a JSON array or a comma list). */
public class MenuOptions implements Serializable {

    private final ArrayList<String> options = new ArrayList<>();

    public static MenuOptions form(String menu) {
        MenuOptions menuOptions = new MenuOptions();
        if (menu != null && !menu.trim().isEmpty()) {
            String text = menu.trim();
            if (text.startsWith("[")) {
                menuOptions.options.addAll(JSON.parseArray(text, String.class));
            } else {
                for (String option : text.split(",")) {
                    if (!option.trim().isEmpty()) {
                        menuOptions.options.add(option.trim());
                    }
                }
            }
        }
        return menuOptions;
    }

    public List<String> getOptions() {
        return options;
    }
}
