package cn.callalin.android.voyager.lib.business.video.template.list;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.server.UcenterEndpoints;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video template list as the publish page opens it: every template, then one category's. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    private static int rows(FragmentContainerActivity page) {
        return ((ViewGroup) page.findViewById(R.id.base_x_recycler_view)).getChildCount();
    }

    @Test
    public void categoryTagFiltersTheTemplates() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        UcenterEndpoints templates = UcenterEndpoints.of(server);
        templates.put("templateCategory", JSON.parseObject("{\"categoryId\":1,\"name\":\"旅行\"}"));
        templates.put("templateCategory", JSON.parseObject("{\"categoryId\":2,\"name\":\"越野\"}"));
        templates.put("template", JSON.parseObject("{\"templateId\":11,\"categoryId\":1,\"description\":\"海边\"}"));
        templates.put("template", JSON.parseObject("{\"templateId\":12,\"categoryId\":2,\"description\":\"沙漠\"}"));
        templates.put("template", JSON.parseObject("{\"templateId\":13,\"categoryId\":2,\"description\":\"雪山\"}"));

        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(TemplateListFragment.class.getName()).stateName("模板列表页"));
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        ViewGroup tags = page.findViewById(R.id.tags);
        TestSupport.await(() -> tags.getChildCount() == 2 && page.findViewById(R.id.descriptionTv) != null);
        assertEquals("海边", ((TextView) page.findViewById(R.id.descriptionTv)).getText().toString());

        tags.getChildAt(1).performClick();
        TestSupport.await(() -> page.findViewById(R.id.descriptionTv) != null
                && "沙漠".contentEquals(((TextView) page.findViewById(R.id.descriptionTv)).getText()));
    }
}
