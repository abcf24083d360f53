/*
 * Serializable data shape holding a title and a list of HotAreaItem entries, each carrying its own
 * title, a tag and a city filter code.
 */
package cn.callalin.android.voyager.lib.business.route.list.model;

import java.io.Serializable;
import java.util.List;

/**
 * @服务接口：热门目的地
 */
public class HotAreaModel implements Serializable {

    public String title;

    public List<HotAreaItem> itemList;

    public class HotAreaItem implements Serializable {

        public String title;

        public String tag;

        /**
         * 筛选的城市标记码
         */
        public String cityFilterCode;

    }

}
