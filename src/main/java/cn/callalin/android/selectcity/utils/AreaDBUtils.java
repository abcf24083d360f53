package cn.callalin.android.selectcity.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.selectcity.Area;

/**
 * The province and city table of the area picker, read from assets/areas.txt: a letter line opens
 * a section, a province line is "code name" ("*" after it: chosen directly), its cities follow on
 * tab-indented lines.
 */
public class AreaDBUtils {

    /** One row: a section header (province null), a province, or a city (area). */
    public static class AreaItem {
        public Area province;
        public Area area;
    }

    private static final String FILE = "areas.txt";

    /** The provinces in section order; with sectionHeaders, each section starts with a header row. */
    public static List<AreaItem> getProvinceSectionList(boolean sectionHeaders) {
        List<AreaItem> list = new ArrayList<>();
        for (String line : readLines()) {
            if (line.startsWith("\t")) continue;
            AreaItem item = new AreaItem();
            if (line.indexOf(' ') < 0) {
                if (sectionHeaders) list.add(item);
                continue;
            }
            String[] parts = line.split(" ");
            item.province = new Area(parts[0], parts[1]);
            item.province.isMunicipality = parts.length > 2 && "*".equals(parts[2]);
            list.add(item);
        }
        return list;
    }

    /** The cities listed under the province of that code; empty for a municipality. */
    public static List<AreaItem> getCityListByProvinceCode(String provinceCode) {
        List<AreaItem> list = new ArrayList<>();
        boolean inProvince = false;
        for (String line : readLines()) {
            if (!line.startsWith("\t")) {
                inProvince = line.startsWith(provinceCode + " ");
            } else if (inProvince) {
                String[] parts = line.trim().split(" ");
                AreaItem item = new AreaItem();
                item.area = new Area(parts[0], parts[1]);
                list.add(item);
            }
        }
        return list;
    }

    private static List<String> readLines() {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                CallalinConfig.getContext().getAssets().open(FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) lines.add(line);
            }
        } catch (Exception e) {
            LogUtils.error("AreaDBUtils", e.getMessage());
        }
        return lines;
    }
}
