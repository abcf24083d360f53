package cn.callalin.android.voyager.lib.business.ucenter.collection;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;

import android.support.v4.view.ViewPager;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A moment I liked is in my collections' moments page, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Test
    public void aLikedMomentIsInMyCollections() throws Exception {
        Server server = AccountTestSupport.server();
        String bob = AccountTestSupport.login(server, "13900001251").getCallalinId();
        Moment moment = new MomentApi().createMoment(JSON.parseObject("{\"author\":{\"uid\":\"" + bob
                + "\"},\"images\":[{\"url\":\"http://img/1.jpg\"}],\"description\":\"湖边露营\"}", Moment.class));
        AccountTestSupport.login(server, "13900001252");
        new LikeApi().addLike(3, moment.momentId);

        FragmentContainerActivity me = UcenterTestSupport.open(UserCenterFragment.class);
        me.findViewById(R.id.layout_collect).performClick();
        FragmentContainerActivity collections = UcenterTestSupport.next();
        ((ViewPager) collections.findViewById(R.id.collectionVp)).setCurrentItem(2);
        text(collections, "湖边露营");
    }
}
