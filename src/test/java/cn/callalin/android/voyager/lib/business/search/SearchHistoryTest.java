package cn.callalin.android.voyager.lib.business.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.business.search.fragment.SearchHistoryFragment;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.business.search.presenter.SearchPoiHistoryPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The POI history panel: a picked POI goes to the top once, at most ten are kept, and an unknown
 * position is never stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Before
    public void setUp() {
        if (CallalinConfig.getContext() == null) {
            CallalinConfig.init(RuntimeEnvironment.getApplication());
        }
        SearchPoiHistoryPresenter.clearHistory();
    }

    private static PoiAddress poi(String name, double lat) {
        PoiAddress poi = new PoiAddress();
        poi.name = name;
        poi.lat = lat;
        poi.lng = 116.0;
        return poi;
    }

    @Test
    public void pickedPoisAreKeptNewestFirstWithoutRepeats() {
        SearchHistoryFragment panel = SearchHistoryFragment.Companion.newInstance(true);
        for (int i = 0; i < 12; i++) {
            panel.onPoiPicked(poi("点" + i, 39.0 + i));
        }
        panel.onPoiPicked(poi("点5", 44.0));

        List<SearchPoiHistoryPresenter.PoiHistoryData> history = SearchPoiHistoryPresenter.loadHistory();
        assertEquals(10, history.size());
        assertEquals("点5", history.get(0).getPoi().name);
        assertEquals("点11", history.get(1).getPoi().name);
        assertEquals("点2", history.get(9).getPoi().name);
    }

    @Test
    public void unknownPositionIsNotStored() {
        assertFalse(SearchPoiHistoryPresenter.addPoi(poi("未知位置", 39.0)));
        assertEquals(0, SearchPoiHistoryPresenter.loadHistory().size());
    }
}
