package cn.callalin.android.voyager.lib.business.video.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.server.UcenterEndpoints;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.video.edit.VideoPreviewActivity;
import cn.callalin.android.voyager.lib.business.video.template.Template;
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateListFragment;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Using a template from the template list: pick a photo for its segment, then on to the preview; a too short video is refused. */
@RunWith(RobolectricTestRunner.class)
public class MaterialSelectTest {

    /** The device's media store, holding a photo or a video of 1 s. */
    public static class MediaStoreProvider extends ContentProvider {
        static String photo;
        static String video;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).equals(args[0]) ? photo : video;
            if (path != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("_data") ? path : projection[i].contains("count") ? 1
                            : projection[i].startsWith("bucket") ? "1" : projection[i].equals("_display_name") ? "sea" : 1000;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the material page of the template as the template list's "use" button does. */
    private static FragmentContainerActivity useTemplate(String template) throws Exception {
        Server server = TestSupport.startServer();
        AccountTestSupport.login(server, "13900001201");
        UcenterEndpoints.of(server).put("template", JSON.parseObject(template));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(TemplateListFragment.class.getName()).stateName("模板列表页"));
        FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        TestSupport.await(() -> list.findViewById(R.id.userTv) != null);
        list.findViewById(R.id.userTv).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity select = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        TestSupport.await(() -> select.findViewById(R.id.selectFl) != null);
        assertFalse(select.findViewById(R.id.chooseCompleteTv).isClickable());
        return select;
    }

    @Test
    public void pickAPhotoForTheTemplate() throws Exception {
        MediaStoreProvider.photo = File.createTempFile("sea", ".jpg").getPath();
        MediaStoreProvider.video = null;
        FragmentContainerActivity select = useTemplate("{\"templateId\":31,\"categoryId\":1,\"description\":\"海边\","
                + "\"templateData\":{\"version\":1,\"type\":1,\"photo\":{\"segments\":[{\"duration\":2.0}]}}}");
        select.findViewById(R.id.selectFl).performClick();
        TestSupport.await(() -> select.findViewById(R.id.chooseCompleteTv).isClickable());
        assertTrue(select.findViewById(R.id.selectedView).isShown());

        select.findViewById(R.id.chooseCompleteTv).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        Template template = (Template) preview.getSerializableExtra(VideoPreviewActivity.KEY_TEMPLATE);
        assertEquals(31, template.getTemplateId());
        assertEquals(MediaStoreProvider.photo, template.getMaterialSegment().get(0).getMediaDataItem().getPath());
    }

    @Test
    public void aPhotoForTheLastButOneSegmentMovesOnToTheLastEmptyOne() throws Exception {
        MediaStoreProvider.photo = File.createTempFile("sea", ".jpg").getPath();
        MediaStoreProvider.video = null;
        FragmentContainerActivity select = useTemplate("{\"templateId\":33,\"categoryId\":1,\"description\":\"海边\","
                + "\"templateData\":{\"version\":1,\"type\":1,\"photo\":{\"segments\":[{\"duration\":2.0},{\"duration\":3.0},{\"duration\":4.0}]}}}");
        RecyclerView segments = select.findViewById(R.id.segmentRv);
        TestSupport.await(() -> segments.findViewHolderForAdapterPosition(2) != null);
        segments.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.selectFl).performClick();
        TestSupport.await(() -> segments.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selectedView).isShown());
        assertFalse(segments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectedView).isShown());
        assertFalse(select.findViewById(R.id.chooseCompleteTv).isClickable());
    }

    @Test
    public void aVideoShorterThanTheSegmentIsRefused() throws Exception {
        MediaStoreProvider.photo = null;
        MediaStoreProvider.video = File.createTempFile("sea", ".mp4").getPath();
        FragmentContainerActivity select = useTemplate("{\"templateId\":32,\"categoryId\":1,\"description\":\"越野\","
                + "\"templateData\":{\"version\":1,\"video\":{\"segments\":[{\"duration\":2.0}]}}}");
        select.findViewById(R.id.selectFl).performClick();
        assertEquals("视频不能少于2.0秒", ShadowToast.getTextOfLatestToast());
        assertFalse(select.findViewById(R.id.selectedView).isShown());
        assertFalse(select.findViewById(R.id.chooseCompleteTv).isClickable());
    }
}
