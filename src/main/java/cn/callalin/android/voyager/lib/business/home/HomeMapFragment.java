/*
 * Hosts the home map inside a frame that is shown and hidden with a circular reveal. It passes
 * lifecycle and visibility changes to a HomePresenter built from the views gathered in initView.
 * enterMap starts the presenter's keep-alive and reveals the frame, then resumes the map, moves it
 * to the given location and may show one-time tips; exitMap runs the reverse and pauses the map.
 * The entered and revealing flags decide what the back key does. A status set through
 * setHandleStatus waits until initView or onResume applies it.
 */
package cn.callalin.android.voyager.lib.business.home;

import android.animation.Animator;
import android.content.res.Resources;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment;
import cn.callalin.android.voyager.lib.business.home.handler.HandleOptions;
import cn.callalin.android.voyager.lib.business.home.handler.MapHandleStatus;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

public class HomeMapFragment extends MapBaseFragment {
    /**
     * Filled in initView and handed to the presenter; exitMap, the tips and the reveal center on
     * its mapFrame.
     */
    private HomePresenter.HomeViews views;
    public HomeMapCallback callback;
    private HomePresenter presenter;

    /**
     * The pending status and its handler are applied once, at the next initView or onResume, and
     * then cleared so they are not applied again.
     */
    private MapHandleStatus handleStatus;
    private HandleOptions handler;

    /**
     * Can be called before the view exists; the pair is only stored here and applied later.
     */
    public void setHandleStatus(MapHandleStatus handleStatus, HandleOptions handler) {
        this.handleStatus = handleStatus;
        this.handler = handler;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__home_map_fragment;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        hideLayerLayout();

        views = new HomePresenter.HomeViews();
        views.mapFrame = (FrameLayout) findChildView(R.id.home_map_frame_layout);
        views.mapView = getMapView();
        views.actionLayout = (ViewGroup) findChildView(R.id.actionLayout);
        // The back icon leaves the map and clears entered, because exitMap itself leaves that flag
        // alone.
        views.actionLayout.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitMap();
                entered = false;
            }
        });
        views.extraLayout = (FrameLayout) findChildView(R.id.layout_extra);
        views.articleRoot = (ConstraintLayout) findChildView(R.id.articleRoot);

        // Must come after the views are filled, since the presenter receives this views object.
        presenter = new HomePresenter(views, getMapController());
        // A status set before the view existed wins; otherwise the presenter starts in DEFAULT.
        if (handleStatus != null) {
            presenter.switchStatusWithHandler(handleStatus, handler);
            handleStatus = null;
            handler = null;
        } else {
            presenter.switchStatus(MapHandleStatus.DEFAULT);
        }
    }

    /**
     * True from enterMap until the back icon or back key runs exitMap; onBackPressed reads it to
     * choose between leaving the map and normal back handling.
     */
    private boolean entered = false;

    /**
     * Does nothing before initView has created the presenter. On Lollipop and later, the frame
     * grows from a point to a circle 1.1 times its longer side, so a 1080 by 1920 frame ends at a
     * radius of 2112. finishEnter runs when the reveal ends. On older systems finishEnter runs at
     * once.
     */
    public void enterMap(final VygLatLng location) {
        if (presenter != null) {
            presenter.startKeepAlive();
            entered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                float finalRadius = (float) (Math.max(views.mapFrame.getWidth(), views.mapFrame.getHeight()) * 1.1);
                // The center is half the screen width and 50 dp above the screen bottom, taken
                // from the system display metrics rather than from the frame.
                int x = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
                int y = Resources.getSystem().getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(50.0F);
                Animator animator = ViewAnimationUtils.createCircularReveal(views.mapFrame, x, y, 0, finalRadius);
                animator.setDuration(400L);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    public void onRevealFinished(Animator animation) {
                        finishEnter(location);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // On the main thread the finish runs directly; otherwise it is passed to
                        // runIfAlive.
                        if (ToastUtils.isMainThread()) {
                            onRevealFinished(animation);
                        } else {
                            runIfAlive(new Runnable() {
                                @Override
                                public void run() {
                                    onRevealFinished(animation);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
                // Stays true until finishEnter, and while it is set the back key is swallowed.
                revealing = true;
            } else {
                finishEnter(location);
            }
        }
    }

    /**
     * Notifies the host, clears revealing, resumes the map at the location, then offers the
     * first-use tip.
     */
    private void finishEnter(final VygLatLng location) {
        if (callback != null) {
            callback.onMapEntered();
        }

        revealing = false;
        resumeMap(location);
        showPointTip();
    }

    // 判断当前是否有动画在进行
    public boolean revealing = false;

    /**
     * Needs initView to have run, because views and presenter are used without null checks. The
     * circle shrinks from the same radius and center to zero. onMapExitStarted fires right after
     * the animation starts, while onMapExited and pauseMap wait for it to end; on older systems
     * all three happen at once.
     */
    public void exitMap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = (float) (Math.max(views.mapFrame.getWidth(), views.mapFrame.getHeight()) * 1.1);
            int x = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int y = Resources.getSystem().getDisplayMetrics().heightPixels - DisplayUtils.dpToPx(50.0F);
            Animator animator = ViewAnimationUtils.createCircularReveal(views.mapFrame, x, y, finalRadius, 0);
            animator.setDuration(400L);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                public void onHideFinished(Animator animation) {
                    if (callback != null) {
                        callback.onMapExited();
                    }

                    pauseMap();
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (ToastUtils.isMainThread()) {
                        onHideFinished(animation);
                    } else {
                        runIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                onHideFinished(animation);
                            }
                        });
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();

            if (callback != null) {
                callback.onMapExitStarted();
            }
        } else {
            if (callback != null) {
                callback.onMapExitStarted();
                callback.onMapExited();
            }
            pauseMap();
        }

        // Keep-alive stops at once, without waiting for the hide animation to end.
        presenter.stopKeepAlive();
    }

    @Override
    public void loadContent() {
        // If the offline voice package is missing, its download is scheduled 10 000 ms later
        // instead of starting during content loading.
        if (!VoicePromptManager.getInstance().isOfflinePackageReady()) {
            runIfAliveDelayed(new Runnable() {
                @Override
                public void run() {
                    VoicePromptManager.getInstance().downloadOfflinePackage();
                }
            }, 10 * 1000L);
        }
    }

    protected void enableMapController() {
        if (getMapController() != null) {
            getMapController().notifyMapStateChanged(true);
        }
    }

    /**
     * Applies a status that was set while the fragment was paused, then tells the presenter the
     * activity is ready.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (handleStatus != null) {
            presenter.switchStatusWithHandler(handleStatus, handler);
            handleStatus = null;
            handler = null;
        }
        presenter.onActivityReady();
    }

    /**
     * The fragment's pause maps to the presenter's onStop, and the fragment's stop maps to
     * onBackground.
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onBackground();
    }

    /**
     * Resumes the map view, keeps the screen on while the map is shown, resumes the presenter and
     * centers on the given location.
     */
    private void resumeMap(VygLatLng location) {
        getMapView().onResume();
        if (views != null) {
            views.mapFrame.setKeepScreenOn(true);
        }

        presenter.onResume();
        presenter.moveToLocation(location);
    }

    /**
     * Undoes resumeMap: it pauses the map view, lets the screen turn off and pauses the presenter.
     */
    private void pauseMap() {
        getMapView().onPause();
        if (views != null) {
            views.mapFrame.setKeepScreenOn(false);
        }

        presenter.onPause();
    }

    /**
     * Time in ms of the last back press during navigation that showed the warning toast.
     */
    private long lastBackTime;

    /**
     * During navigation, two presses within 2000 ms call restoreNavigation. For example, a press
     * at t=0 shows the toast, a press at t=1500 restores, and a press at t=2500 shows the toast
     * again. Because lastBackTime starts at 0, the first press always shows the toast. Outside
     * navigation, an entered map is exited, and super decides otherwise.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = true;
        if (NavRunChecker.isNavigating()) { // 如果在导航中，第一次点击物理返回键给提示，第二次点击结束导航
            long now = System.currentTimeMillis();
            if (now - lastBackTime < 2000) {
                if (presenter != null) {
                    presenter.restoreNavigation();
                }
            } else {
                lastBackTime = now;
                ToastUtils.showToast("再次点击结束本次导航");
            }
        } else {
            // While a reveal runs, the key is consumed and ignored.
            if (!revealing) {
                if (entered) {
                    exitMap();
                    entered = false;
                } else {
                    consumed = super.onBackPressed();
                }
            }
        }

        return consumed;
    }

    /**
     * On entry, onMapEntered fires after the reveal. On exit, onMapExitStarted comes first and
     * onMapExited follows once the hide ends.
     */
    public interface HomeMapCallback {
        void onMapEntered();

        void onMapExited();

        void onMapExitStarted();
    }

    /**
     * Kept so the point tip is not added a second time while it is still attached.
     */
    private View pointTipView;

    /**
     * The tip is skipped while recording or once it has been dismissed before. Tapping it removes
     * it, stores the dismissed flag and chains to the continue tip.
     */
    private void showPointTip() {
        if (RecordEngine.getInstance().isRecording()) return;

        if (PrefsUtils.getBoolean("key_show_point_tip", false))
            return;

        if (pointTipView != null && pointTipView.getParent() != null)
            return;

        final View tipsLayout = LayoutInflater.from(getContext())
                .inflate(R.layout.vyg__home_map_tips2, views.mapFrame, false);
        pointTipView = tipsLayout;
        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.mapFrame.removeView(tipsLayout);
                PrefsUtils.putBoolean("key_show_point_tip", true);
                showContinueTip();
            }
        });

        views.mapFrame.addView(tipsLayout);
    }

    /**
     * Reached only from the point tip's click, so it appears right after that tip is dismissed
     * unless recording is on or it was dismissed earlier.
     */
    private void showContinueTip() {
        if (RecordEngine.getInstance().isRecording()) return;

        if (PrefsUtils.getBoolean("key_show_continue_tip1", false))
            return;

        final View tips1Layout = LayoutInflater.from(getContext())
                .inflate(R.layout.vyg__home_map_tips3, views.mapFrame, false);
        tips1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.mapFrame.removeView(tips1Layout);
                PrefsUtils.putBoolean("key_show_continue_tip1", true);
            }
        });

        views.mapFrame.addView(tips1Layout);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter after the base cleanup; it relies on initView having created the
        // presenter.
        super.onDestroy();
        presenter.release();
    }

    @Override
    public String getStatName() {
        // Name under which this screen is reported for statistics.
        return "首页地图";
    }
}
