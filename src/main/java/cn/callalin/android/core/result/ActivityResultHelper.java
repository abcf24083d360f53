package cn.callalin.android.core.result;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an Activity for a result and hands the result to a callback instead of the caller's
 * onActivityResult: a headless fragment added to the activity does the start and receives it.
 */
public class ActivityResultHelper {

    private static final String TAG = "__core_activity_result__";

    private final Activity activity;

    private ActivityResultHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityResultHelper from(Activity activity) {
        return new ActivityResultHelper(activity);
    }

    public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback callback) {
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.callbacks.put(requestCode, callback);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ActivityResultCallback callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
