/*
 * Shows one guide page from the GuideModel passed in its arguments. Title and description are
 * hidden when empty, the finishing button appears only when the model asks for it, and the cover
 * image is loaded on demand through loadCover. The pager calls loadCover when a page is selected.
 * The first page (index 0) loads its own cover in initViews, since it starts out selected without
 * any page change.
 */
package cn.callalin.android.voyager.splash.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.glide.Glide;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.framework.imageload.target.ImageLoopTarget;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

public class GuideItemFragment extends SafeFragment {
    private GuideModel model;
    private ImageView coverView;

    public static GuideItemFragment newInstance(GuideModel model) {
        GuideItemFragment fragment = new GuideItemFragment();
        Bundle bundle = new Bundle();
        // The model travels through the argument Bundle, which is why GuideModel is Serializable;
        // initViews reads it back under the same key.
        bundle.putSerializable("key_model", model);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        model = (GuideModel) getArguments().getSerializable("key_model");
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
        TextView descView = (TextView) rootView.findViewById(R.id.tv_desc);
        TextView button = (TextView) rootView.findViewById(R.id.btn_go);
        coverView = (ImageView) rootView.findViewById(R.id.iv_cover);

        if (StringUtils.isEmpty(model.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(model.title);
        }

        if (StringUtils.isEmpty(model.desc)) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(model.desc);
        }

        if (model.showBtn) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> {
                // Remember that the guide was shown, then open the main screen
                PrefsUtils.putBoolean("key_launch_guide_show", true);
                startActivity(new Intent(getActivity(), MainActivity.class));
                finishActivity();
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so pages with and without the
            // button lay out alike.
            button.setVisibility(View.INVISIBLE);
        }

        if (model.index == 0) {
            loadCover();
        }
    }

    public void loadCover() {
        FragmentActivity activity = getActivity();
        // Loading is skipped when the fragment is not attached to an activity.
        if (activity != null) {
            Glide.with(activity).asDrawable()
                    .load(Integer.valueOf(model.imageId))
                    .into(new ImageLoopTarget(coverView, 1));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vyg__guide_item;
    }
}
