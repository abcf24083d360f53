package cn.callalin.android.voyager.lib.business.media.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.media.ShowPhotoActivity;
import cn.callalin.android.voyager.lib.business.media.list.repository.MediaListUrlRepository;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A place's media list, as the place header opens it: the site's images in a grid; tapping the
 * second opens the full-screen viewer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void placeImagesOpenInTheViewer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        PlaceEndpoints.of(server).put("site", JSON.parseObject(
                "{\"siteId\":7,\"title\":\"老君山\",\"images\":[{\"url\":\"http://img/a.jpg\"},{\"url\":\"http://img/b.jpg\"}]}"));

        Bundle extras = new Bundle();
        extras.putSerializable("key_repository", MediaListUrlRepository.createPlaceImageRepository(7, "老君山"));
        Intent next = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(MediaListFragment.class.getName()).extras(extras));
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        RecyclerView grid = page.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3 && grid.getChildCount() >= 3);

        View second = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.coverIv) != null && grid.getChildAdapterPosition(grid.getChildAt(i)) == 2) {
                second = grid.getChildAt(i);
            }
        }
        second.performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        ShowPhotoActivity photos = Robolectric.buildActivity(ShowPhotoActivity.class, viewer).setup().get();
        TestSupport.await(() -> "2/2".contentEquals(((TextView) photos.findViewById(R.id.tv_index)).getText()));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.image_download).getVisibility());
    }
}
