/*
 * Inflates getLayoutId() into contentView, then in onActivityCreated passes it to initViews and
 * sets viewReady, which the lazy-loading subclass checks before loading. On detach, it uses
 * reflection to set the support Fragment's private child manager field to null, and turns a
 * missing field or an access failure into a RuntimeException.
 */
package cn.callalin.android.ui.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 标准UI框架的基类Fragment
 */
public abstract class BaseFragment extends cn.callalin.android.core.config.BaseFragment {
    protected View contentView;
    protected boolean viewReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If onCreateView produced no view, initViews is skipped and viewReady stays false.
        if (contentView != null) {
            initViews(contentView, savedInstanceState);
            viewReady = true;
        }
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Unchecked cast: the caller's expected type decides T, and a mismatch fails with
     * ClassCastException at the call site.
     */
    protected <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    /**
     * 通过反射将 mChildFragmentManager 置空
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void handleIntent(Intent intent) {
    }

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected abstract int getLayoutId();

    @Override
    public String getStatName() {
        // Uses the runtime class name, so each subclass reports its own name.
        return getClass().getName();
    }
}
