package cn.callalin.android.voyager.lib.business.theme;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;

import android.app.Activity;

import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.challenge.detail.ChallengeDetailActivity;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * All themes: the themes stored on the server, each opening what its link names.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeListTest {

    @Test
    public void listsThemesAndOpensTheOneTapped() throws Exception {
        Server server = PlaceTestSupport.startServer();
        JSONObject theme = new JSONObject();
        theme.put("title", "秋季越野");
        theme.put("description", "十条赏秋路线");
        theme.put("navProtocol", "https://voyager.nav.callalin.cn/challenge/detail?id=3");
        PlaceEndpoints.of(server).put("theme", theme);

        Activity page = PlaceTestSupport.page(ThemeListFragment.class, null);
        text(page, "十条赏秋路线");
        click(page, "秋季越野");
        started(ChallengeDetailActivity.class);
        server.stop();
    }
}
