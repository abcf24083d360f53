package cn.callalin.android.voyager.lib.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao;
import cn.callalin.android.voyager.lib.framework.model.VygLoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The local database: saved locations are stored in t_vyg_loc through VygDatabaseManager, read back
 * newest first, found by their coordinates, listed while unsynced, updated in place and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VygDatabaseTest {

    private static VygLoc loc(String title, double lat, double lng, long createTime) {
        VygLoc loc = new VygLoc();
        loc.title = title;
        loc.lat = lat;
        loc.lng = lng;
        loc.createTime = createTime;
        return loc;
    }

    @Test
    public void savedLocationsComeBackAndChange() {
        VygLoc older = loc("营地", 39.9, 116.3, 1000L);
        VygLoc newer = loc("垭口", 40.1, 116.5, 2000L);
        VygLocDao.save(older);
        VygLocDao.save(newer);
        assertTrue(older.id > 0 && newer.id > older.id);

        List<VygLoc> all = VygLocDao.INSTANCE.listAll();
        assertEquals(2, all.size());
        assertEquals("垭口", all.get(0).title);
        assertEquals("营地", VygLocDao.INSTANCE.findByLatLng(39.9, 116.3).title);
        assertNull(VygLocDao.INSTANCE.findByLatLng(39.91, 116.3));

        // A location the server has (locId set) is no longer unsynced, until it changes locally.
        newer.locId = 77L;
        VygLocDao.save(newer);
        assertEquals(1, VygLocDao.INSTANCE.listUnsynced().size());
        newer.localHighVersion = true;
        newer.title = "垭口2";
        VygLocDao.save(newer);
        assertEquals(2, VygLocDao.INSTANCE.listUnsynced().size());
        assertEquals("垭口2", VygLocDao.findById(newer.id).title);
        assertEquals(2000L, VygLocDao.findById(newer.id).createTime);

        assertTrue(VygLocDao.deleteById(older.id));
        assertFalse(VygLocDao.deleteById(older.id));
        assertNull(VygLocDao.findById(older.id));
        assertEquals(1, VygLocDao.INSTANCE.listAll().size());
    }

    @Test
    public void aLocationSouthAndWestOfZeroIsFoundByItsCoordinates() {
        VygLocDao.save(loc("山屋", -33.9, -70.6, 1000L));
        assertEquals("山屋", VygLocDao.INSTANCE.findByLatLng(-33.9, -70.6).title);
    }
}
