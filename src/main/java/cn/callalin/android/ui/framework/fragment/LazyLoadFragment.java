/*
 * Delays inflating the view stub and making the first data request until the fragment is attached,
 * its views are ready and loading is allowed. onActivityCreated posts this work to the content
 * view; setAllowLoad can start it later, and tryLoad repeats it on demand. allowLoad survives
 * recreation through the saved bundle, while initialized and dataRequested make sure the stub is
 * inflated once and the automatic first load runs once.
 */
package cn.callalin.android.ui.framework.fragment;

import android.os.Bundle;
import android.view.ViewStub;

import cn.callalin.android.framework.core.R;

/**
 * 懒加载的 Fragment
 */
public abstract class LazyLoadFragment extends BaseFragment {
    private ViewStub viewStub = null;
    private boolean allowLoad = true;
    private boolean initialized = false;
    private boolean dataRequested = false;
    private Bundle savedBundle = null;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedBundle = savedInstanceState;
        if (savedInstanceState != null) {
            allowLoad = savedInstanceState.getBoolean("allow-load");
        }

        if (canLoad()) {
            // Posted so the work runs later on the UI thread; isAdded is checked again because the
            // fragment may be removed before the runnable executes.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (!initialized && allowLoad) {
                            initialized = true;
                            inflateViewStub(savedBundle);
                        }

                        if (!dataRequested) {
                            // onPreLoad runs even when loading is not allowed, so a loading view
                            // can show until setAllowLoad(true) starts the request.
                            onPreLoad();
                            if (allowLoad) {
                                dataRequested = true;
                                loadData();
                            }
                        }
                    }
                }
            });
        }
    }

    protected boolean canLoad() {
        return viewReady && isAdded();
    }

    /**
     * 展开布局中的 ViewStub
     */
    protected void inflateViewStub(Bundle savedInstanceState) {
        viewStub = (ViewStub) contentView.findViewById(R.id.view_stub);
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

    protected void onPreLoad() {
    }

    protected abstract void loadData();

    protected void tryLoad() {
        if (canLoad()) {
            onPreLoad();
            if (allowLoad) {
                dataRequested = true;
                loadData();
            }
        }
    }

    public final void setAllowLoad(boolean allowLoad) {
        this.allowLoad = allowLoad;
        // Only enabling before any request has been made starts work; enabling again after data
        // was requested does nothing.
        if (allowLoad && !dataRequested && viewReady) {
            initOnce();
            tryLoad();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("allow-load", allowLoad);
    }

    private void initOnce() {
        if (!initialized) {
            initialized = true;
            inflateViewStub(savedBundle);
        }
    }

}
