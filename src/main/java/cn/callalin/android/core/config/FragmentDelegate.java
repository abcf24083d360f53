/*
 * Gives fragments the same annotation-driven setup as activities. createView inflates the layout
 * through ViewInjector and keeps it weakly. For PageLayout classes, onActivityCreated injects
 * fields from the host activity's intent extras, binds views and click listeners, and runs init
 * methods. onResume and onPause report page start and end to StatUtils, under a name prefixed with
 * the host's name. Saved state goes through the injector only for annotated fragments.
 */
package cn.callalin.android.core.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.inject.ViewFinder;
import cn.callalin.android.core.inject.ViewInjector;
import cn.callalin.android.core.utils.LeakMonitor;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.ref.WeakReference;

public class FragmentDelegate implements ViewFinder {

    private boolean annotated;
    private Fragment fragment;
    private ViewInjector helper;
    /**
     * Weak, so the delegate does not keep the inflated view alive; findView returns null once the
     * view has been collected.
     */
    private WeakReference<View> viewRef;
    private StatInfoProvider statProvider;

    public FragmentDelegate(Fragment fragment, StatInfoProvider statProvider) {
        this.fragment = fragment;
        this.statProvider = statProvider;
        this.helper = new ViewInjector(fragment, Fragment.class, this);

        // Tracking starts at construction, not in onCreate.
        LeakMonitor.track(fragment);
    }

    @Override
    public View findView(int id) {
        View contentView = viewRef.get();
        // The weak reference only decides whether to search; the search itself runs in
        // fragment.getView().
        return contentView != null ? fragment.getView().findViewById(id) : null;
    }

    public void onViewCreated(View view) {
        // do nothing
    }

    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 2. 设置contentView
        View contentView = helper.inflateView(inflater, container, savedInstanceState);
        viewRef = new WeakReference<View>(contentView);
        return contentView;
    }

    /**
     * Binding happens here rather than in createView: by now the view exists and the host activity
     * is attached, so its intent can be read.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        if (fragment.getClass().isAnnotationPresent(PageLayout.class)) {
            annotated = true;

            // 注册Fragment上的注入字段
            Intent intent = fragment.getActivity().getIntent();
            // A host without an intent passes null to injectFields.
            Bundle params = intent != null ? intent.getExtras() : null;
            helper.injectFields(params);

            // 3. 绑定View和点击事件
            helper.bindViews();
            helper.bindClickListeners();

            // 4. 调用初始化方法
            helper.callInitMethods();
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        String pageName = resolveStatName();
        // The reported name is a fixed prefix followed by resolveStatName's result. A host named
        // "Home" holding a fragment named "List" gives the prefix plus "Home-List".
        StatUtils.onStartWithParams(fragment.getActivity(), "片段-" + pageName, statProvider.getProperties());
    }

    public void onPause() {
        String pageName = resolveStatName();
        StatUtils.onEndWithParams(fragment.getActivity(), "片段-" + pageName, statProvider.getProperties());
    }

    /**
     * Never throws, unlike the activity version; an empty fragment name is logged and replaced by
     * a placeholder. The parent part is the host's stat name if the host implements
     * StatInfoProvider, otherwise its simple class name, or empty when detached. Each parent part
     * ends with a dash.
     */
    private String resolveStatName() {
        String parentName = "";
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof StatInfoProvider) {
            StatInfoProvider activityStatProvider = (StatInfoProvider) activity;

            parentName = activityStatProvider.getStatName() + "-";
        } else if (activity != null) {
            parentName = activity.getClass().getSimpleName() + "-";
        }

        String statName = statProvider.getStatName();

        if (StringUtils.isEmpty(statName)) {
            LogUtils.error("jdoe",  "此片段没有设置名字:" + parentName);
            statName = "空";
        }

        return parentName + statName;
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (annotated) {
            helper.restoreState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (annotated) {
            helper.saveState(outState);
        }
    }
}
