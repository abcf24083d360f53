/*
 * Base fragment that tracks created, paused and destroyed flags from its lifecycle callbacks, and
 * uses them to drop posted work once the fragment is gone. Runnables are queued through
 * ToastUtils' post methods and run only if, at the moment they fire, the fragment is neither
 * destroyed nor without an activity or context. It also provides back-press and finish helpers,
 * clears its saved state by default, and ignores errors raised while restoring view state.
 */
package cn.callalin.android.voyager.lib.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

public abstract class SafeFragment extends BaseFragment {

    protected boolean paused;
    protected boolean created;
    private boolean destroyed;

    /** The fragment's view; throws while it has none (the support library's Fragment lacks this). */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    /**
     * The liveness check happens when the task runs, not when it is posted. Work queued before
     * onDestroyView is therefore skipped if it fires later.
     */
    public void runIfAlive(final Runnable runnable) {
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedOrDetached()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Same check as runIfAlive, applied after the given delay.
     */
    public void runIfAliveDelayed(final Runnable runnable, long delayInMillis) {
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedOrDetached()) {
                    runnable.run();
                }
            }
        }, delayInMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming clears the destroyed flag again, so posted work runs once more after the view
        // has been recreated.
        this.destroyed = false;
        this.paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.created = true;
        this.destroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is set as soon as the view is destroyed, not only in onDestroy, so pending
        // tasks stop once there is no view.
        this.destroyed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    /**
     * Returns false by default, meaning this fragment does not consume the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Clears a selection the page shows; true when there was one, so a back press stops here.
     */
    public boolean clearItems() {
        return false;
    }

    public void goBack() {
        Activity activity = getActivity();
        // The back press goes to the hosting activity only while it exists and isn't destroyed.
        if (activity != null && !activity.isDestroyed()) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the default shouldClearStateOnSave of true, the saved fragments entry and every
        // other key are removed. Nothing from this bundle is then restored into the page.
        if (outState != null && shouldClearStateOnSave()) {
            outState.remove("android:support:fragments");
            outState.clear();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Any throwable raised while restoring view state is swallowed, leaving the views as they
        // are.
        try {
            super.onViewStateRestored(savedInstanceState);
        } catch (Throwable e) {
            // Ignore.
        }
    }

    public boolean shouldClearStateOnSave() {
        return true;
    }

    public void finishActivity() {
        // Finishes the activity only while the fragment is added and still has one.
        if (isAdded() && getActivity() != null) {
            getActivity().finish();
        }
    }

    public boolean isDestroyedOrDetached() {
        // True once either destroy callback has run, or whenever the fragment has no activity or
        // no context.
        return destroyed || getActivity() == null || getContext() == null;
    }
}
