/*
 * Fragment base that calls super and then forwards each lifecycle callback to a FragmentDelegate.
 * onCreateView returns the view the delegate inflates. The fragment serves as its own
 * StatInfoProvider, so subclasses supply getStatName and may override getProperties.
 */
package cn.callalin.android.core.config;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements StatInfoProvider {

    private FragmentDelegate delegate;

    public BaseFragment() {
        // Built in the constructor so it exists before any lifecycle call. Passing this twice
        // makes the fragment both the injection target and the stat source.
        this.delegate = new FragmentDelegate(this, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.onViewCreated(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super is not called here; the layout comes from the injector through the delegate, which
        // keeps a weak reference for findView.
        return delegate.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        delegate.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Map<String, Object> getProperties() {
        // Null default; subclasses override this to attach properties to page start and end
        // statistics.
        return null;
    }
}
