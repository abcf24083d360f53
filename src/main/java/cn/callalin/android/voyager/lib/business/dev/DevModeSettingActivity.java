/*
 * Developer settings screen. Check boxes and text fields show the current debug switches and
 * filter values, and the toolbar's save action writes them all through one DevConfig.saveSwitches
 * call. Other rows run tools directly: deleting all routes or points on the server and locally,
 * dumping the last location to external storage, opening the route list or a map test page, and
 * playing a timed voice prompt sequence. While the screen lives, a background thread counts
 * seconds into a text view and a keep-alive named BUSINESS_NAME_TEST is held. onDestroy ends both.
 */
package cn.callalin.android.voyager.lib.business.dev;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;
import cn.callalin.android.voyager.lib.business.point.api.PointApi;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.stat.EventTracker;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import java.util.Collection;
import java.util.List;

public class DevModeSettingActivity extends BaseActivity {
    /**
     * These widgets mirror DevConfig values, and saveSettings reads them all at once.
     */
    private CheckBox continueCheckBox;
    /**
     * Seconds since onCreate, raised by the timer thread and read when its posted update runs.
     */
    private int elapsedSeconds;
    private TextView mapTestText;
    private CheckBox navEmulatorCheckBox;
    private CheckBox recordRandomCheckBox;
    private CheckBox satellitesCountFilterCheckBox;
    private EditText minSatellitesCountEdit;
    private CheckBox accuracyFilterCheckBox;
    private EditText maxAccuracyEdit;
    private CheckBox minDistanceNearPointCheckBox;
    private EditText minDistanceNearPointRuleEdit;
    private CheckBox showDebugInfoCheckBox;
    private RelativeLayout routeListLayout;
    private CheckBox shareFilterCheckBox;
    private CheckBox testLogCheckBox;
    private RelativeLayout testLayout;
    private TextView timerText;
    /**
     * Worker started by startTimer; nothing interrupts or joins it, and it stops only by seeing
     * timerStopped.
     */
    private Thread timerThread;
    /**
     * Written on the main thread by stopTimer and read by the timer thread; volatile makes that
     * write visible to the other thread.
     */
    private volatile boolean timerStopped;
    private CommonToolBar toolbar;
    private TextView clearRouteText;
    private TextView clearPointText;
    private TextView writeSdcardText;

    /**
     * Starts from the activity CallalinConfig reports as current, which must be non-null here;
     * unlike DevAllRouteListActivity.start, there is no context parameter.
     */
    public static void start() {
        CallalinConfig.getCurrentActivity().startActivity(new Intent(CallalinConfig.getCurrentActivity(), DevModeSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__dev_mode_setting);
        this.toolbar = (CommonToolBar) findViewById(R.id.common_toolbar);
        this.toolbar.setTitle("开发者模式");
        this.toolbar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevModeSettingActivity.this.finish();
            }
        });
        // Save is the only path that stores the boxes and fields below, apart from the statistics
        // box; leaving by the back icon drops any edits.
        this.toolbar.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevModeSettingActivity.this.saveSettings();
            }
        });
        this.continueCheckBox = (CheckBox) findView(R.id.r_c_continue);
        // Each check box starts from the matching static DevConfig flag, while the numeric fields
        // below read SharedPreferences directly.
        this.continueCheckBox.setChecked(DevConfig.continueAnyRoute);
        this.recordRandomCheckBox = (CheckBox) findView(R.id.r1_c);
        this.recordRandomCheckBox.setChecked(DevConfig.recordRandom);
        this.satellitesCountFilterCheckBox = (CheckBox) findView(R.id.r2_c);
        this.satellitesCountFilterCheckBox.setChecked(DevConfig.satellitesCountFilter);
        this.minSatellitesCountEdit = (EditText) findView(R.id.r3_e);
        // Falls back to 3 when the key has never been saved; the int becomes text by concatenation
        // with an empty string.
        this.minSatellitesCountEdit.setText(PrefsUtils.getContextPreferences().getInt("KEY_NUM_MIN_SATELLITES_COUNT_FILTER", 3) + "");
        // Puts the cursor after the last character, so typing appends to the shown value.
        this.minSatellitesCountEdit.setSelection(this.minSatellitesCountEdit.getText().length());
        this.accuracyFilterCheckBox = (CheckBox) findView(R.id.r4_c);
        this.accuracyFilterCheckBox.setChecked(DevConfig.accuracyFilter);
        this.maxAccuracyEdit = (EditText) findView(R.id.r5_e);
        // The maximum accuracy defaults to 50 when unset.
        this.maxAccuracyEdit.setText(PrefsUtils.getContextPreferences().getInt("KEY_NUM_MAX_ACCURACY_FILTER", 50) + "");
        this.maxAccuracyEdit.setSelection(this.maxAccuracyEdit.getText().length());
        this.minDistanceNearPointCheckBox = (CheckBox) findView(R.id.r6_c);
        this.minDistanceNearPointCheckBox.setChecked(DevConfig.minDistanceNearPoint);
        this.minDistanceNearPointRuleEdit = (EditText) findView(R.id.r7_e);
        // Kept as a free-form string; it is shown as stored and saved back without parsing.
        this.minDistanceNearPointRuleEdit.setText(PrefsUtils.getContextPreferences().getString("KEY_NUM_MIN_DISTANCE_NEAR_POINT", "50 80,10 25 50"));
        this.minDistanceNearPointRuleEdit.setSelection(this.minDistanceNearPointRuleEdit.getText().length());
        this.showDebugInfoCheckBox = (CheckBox) findView(R.id.r8_c);
        this.showDebugInfoCheckBox.setChecked(DevConfig.showDebugInfo);
        this.timerText = (TextView) findView(R.id.r9_tv);
        this.routeListLayout = (RelativeLayout) findView(R.id.r10);
        this.testLayout = (RelativeLayout) findView(R.id.r11);
        this.navEmulatorCheckBox = (CheckBox) findView(R.id.cb_nav_emulator);
        this.navEmulatorCheckBox.setChecked(DevConfig.showNavEmulator);
        this.testLogCheckBox = (CheckBox) findView(R.id.cb_test_log_record);
        this.testLogCheckBox.setChecked(DevConfig.testLogRecord);
        // The timer starts before the remaining views are looked up; it only touches timerText,
        // which is already assigned at this point.
        startTimer();
        this.clearRouteText = (TextView) findView(R.id.clear_route_tv);
        this.clearPointText = (TextView) findView(R.id.clear_point_tv);
        this.writeSdcardText = (TextView) findView(R.id.writeEnoughSdcard);
        this.mapTestText = (TextView) findView(R.id.devMapTest);
        this.shareFilterCheckBox = (CheckBox) findView(R.id.shareFilterCb);
        this.shareFilterCheckBox.setChecked(DevConfig.imageShareFilter);
        // A final local so the listener can use it. The one-element array lets a listener change
        // the count.
        final int[] clickCount = {0};
        this.writeSdcardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount[0] = clickCount[0] + 1;
                // Building the large string runs through CallalinConfig.executeTask, so the tap
                // handler returns at once.
                CallalinConfig.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        VygLocation lastLocation = LocationService.getInstance().getLastLocation();
                        // With no known location nothing is written, though the tap has already
                        // raised the count.
                        if (lastLocation != null) {
                            StringBuilder sb = new StringBuilder();
                            // Each tap builds one string of a million "lat,lng " copies. At 20
                            // characters per copy, that is 20 million characters, written to a
                            // file of its own in external storage.
                            for (int i = 0; i < 1000000; i++) {
                                sb.append(lastLocation.lat + "," + lastLocation.lng + " ");
                            }
                            // The tap count is prepended to the coordinates, so the third tap's
                            // file begins with 3 directly followed by the first lat,lng pair.
                            FileUtils.writeStringToFile(clickCount[0] + sb.toString(), FileUtils.getExternalFile("location_dump_" + System.currentTimeMillis()));
                        }
                    }
                });
            }
        });
        this.clearRouteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion waits for confirmation; the negative button has no listener and only
                // closes the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DevModeSettingActivity.this);
                dialogBuilder.setMessage("确定删除数据库中的所有路线吗? 删除后不可恢复");
                dialogBuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevModeSettingActivity.this.clearRoutes();
                    }
                });
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.create().show();
            }
        });
        this.clearPointText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same confirm flow as for routes, but the positive button runs clearPoints.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DevModeSettingActivity.this);
                dialogBuilder.setMessage("确定删除数据库中的所有打点吗? 删除后不可恢复");
                dialogBuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevModeSettingActivity.this.clearPoints();
                    }
                });
                dialogBuilder.setNegativeButton("取消", null);
                dialogBuilder.create().show();
            }
        });
        // Passing this activity as the context means no new-task flag is added.
        this.routeListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevAllRouteListActivity.start(DevModeSettingActivity.this);
            }
        });
        // Held for the screen's whole life under this name; onDestroy releases the same name, so
        // the two strings must stay equal.
        KeepAliveManager.getInstance().startKeepAlive("BUSINESS_NAME_TEST");
        this.testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevModeSettingActivity.this.playVoiceTests();
            }
        });
        this.mapTestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is named by its class name, and launch takes only the PageParam,
                // with no context.
                FragmentContainerActivity.PageParam pageParam = new FragmentContainerActivity.PageParam();
                pageParam.fragmentClass(DevMapTestFragment.class.getName());
                FragmentContainerActivity.launch(pageParam);
            }
        });
        // Unlike the other boxes, this one writes EventTracker.debugEnabled on every change and is
        // not part of saveSwitches.
        CheckBox checkBox = (CheckBox) findView(R.id.statisticsCb);
        checkBox.setChecked(EventTracker.debugEnabled);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EventTracker.debugEnabled = isChecked;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Returns without waiting for the timer thread, so one more tick and text update can still
        // arrive after this.
        stopTimer();
        KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_TEST");
    }

    /** Deletes all of the user's routes on the server, then clears the local route table. */
    private void clearRoutes() {
        // Runs inside a LoadingDialogManager task, with an empty string as the message argument.
        new LoadingDialogManager(this).show(new LoadingDialogManager.Task() {
            @Override
            public void run() {
                try {
                    // Declared locally because only this task needs the mine-route request; it
                    // reuses ApiConfig's getList to parse a list of VygRoute.
                    class MineRouteApi extends ApiConfig {
                        private List<VygRoute> fetchMyRoutes() throws InternalException, ApiException, HttpException {
                            Uri.Builder builder = Uri.parse("/api/open/route/mine.htm").buildUpon();
                            // Asks for page 1 with limit 1000, so one call returns at most 1000
                            // routes and no later page is requested.
                            builder.appendQueryParameter("page", "1");
                            builder.appendQueryParameter("limit", "1000");
                            return getList(builder.build().toString(), VygRoute.class);
                        }
                    }
                    List<VygRoute> routes = new MineRouteApi().fetchMyRoutes();
                    if (CollectionUtils.isNotEmpty((Collection) routes)) {
                        for (VygRoute vygRoute : routes) {
                            // Each delete has its own try, so one failure skips only that route
                            // and the loop goes on.
                            try {
                                new RouteApi().deleteRoute(vygRoute.rid, true);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached whether or not the server calls succeeded, since every exception above
                // is caught; the local table is cleared in every case.
                RouteDao.getInstance().clearAll();
            }
        }, "");
    }

    /** Deletes all of the user's points on the server, then clears the local point table. */
    private void clearPoints() {
        new LoadingDialogManager(this).show(new LoadingDialogManager.Task() {
            @Override
            public void run() {
                try {
                    class MinePointApi extends ApiConfig {
                        private List<VygPoint> fetchMinePoints() throws InternalException, ApiException, HttpException {
                            Uri.Builder builder = Uri.parse("/api/open/point/mine.htm").buildUpon();
                            builder.appendQueryParameter("page", "1");
                            builder.appendQueryParameter("limit", "1000");
                            // Same shape as the route request, with withRoute=true added; each
                            // point is then deleted by its pid.
                            builder.appendQueryParameter("withRoute", "true");
                            return getList(builder.build().toString(), VygPoint.class);
                        }
                    }
                    List<VygPoint> points = new MinePointApi().fetchMinePoints();
                    if (CollectionUtils.isNotEmpty((Collection) points)) {
                        for (VygPoint vygPoint : points) {
                            try {
                                new PointApi().deletePoint(vygPoint.pid);
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Runs after any server outcome, like the route version, but calls clearTable
                // rather than clearAll.
                PointDao.getInstance().clearTable();
            }
        }, "");
    }

    /**
     * Counts whole seconds: each loop sleeps 1000 ms, increments elapsedSeconds and posts the new
     * value, so after 5 loops the text reads 5.
     */
    private void startTimer() {
        this.timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked before each sleep, so after stopTimer the loop still finishes the tick
                // already in progress.
                while (!DevModeSettingActivity.this.timerStopped) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace; the loop still counts that
                        // second and continues.
                        e.printStackTrace();
                    }
                    DevModeSettingActivity.this.elapsedSeconds++;
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            // The view update goes through ToastUtils.post instead of touching
                            // timerText from this thread.
                            DevModeSettingActivity.this.timerText.setText(DevModeSettingActivity.this.elapsedSeconds + "");
                        }
                    });
                }
            }
        });
        this.timerThread.start();
    }

    private void stopTimer() {
        this.timerStopped = true;
    }

    @Override
    public String getStatName() {
        return "开发者模式页面";
    }

    private void saveSettings() {
        // Integer.parseInt throws on empty or non-numeric text, such as an empty satellite field
        // or 12a. The arguments are evaluated first, so saveSwitches is not called, the failure
        // toast shows and the screen stays open.
        try {
            // Twelve values in a fixed order that must match saveSwitches: three switches,
            // satellite count, accuracy switch, max accuracy, near-point switch, rule string, then
            // debug info, nav emulator, test log and share filter.
            DevConfig.saveSwitches(this.continueCheckBox.isChecked(), this.recordRandomCheckBox.isChecked(), this.satellitesCountFilterCheckBox.isChecked(), Integer.parseInt(this.minSatellitesCountEdit.getText().toString()), this.accuracyFilterCheckBox.isChecked(), Integer.parseInt(this.maxAccuracyEdit.getText().toString()), this.minDistanceNearPointCheckBox.isChecked(), this.minDistanceNearPointRuleEdit.getText().toString(), this.showDebugInfoCheckBox.isChecked(), this.navEmulatorCheckBox.isChecked(), this.testLogCheckBox.isChecked(), this.shareFilterCheckBox.isChecked());
            cn.callalin.android.voyager.lib.util.ToastUtils.showToast("保存成功，下一次录轨迹时生效");
            // Closes only after a successful save; the toast says the values apply to the next
            // track recording.
            finish();
        } catch (Exception e) {
            cn.callalin.android.voyager.lib.util.ToastUtils.showToast("保存失败");
        }
    }

    /** Plays a timed sequence of voice prompts to test how they overlap. */
    private void playVoiceTests() {
        // Each step is scheduled from inside the previous one, so the delays add up: speech at 0
        // s, 3 s and 11 s, navigation hints at 20 s and 23 s, and the last speech at 26 s.
        VoicePromptManager.getInstance().enqueueSpeech("重复，重量, 123, hello word", false);
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoicePromptManager.getInstance().enqueueSpeech("距离目的地还有1805公里。", false);
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This text is long so the prompt is still playing when the navigation
                        // hint arrives, which shows whether the hint cuts it off.
                        VoicePromptManager.getInstance().enqueueSpeech("第三条语音覆盖测试，要保证第三条预警时长足够大，才能知道有没有被打点语音覆盖。", false);
                        ToastUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A throwaway point with only a road sign name and a description
                                // is enough for enqueueNavigationHint; the number passed with it
                                // is 204 here and 135 for the next hint.
                                VygPoint vygPoint = new VygPoint();
                                vygPoint.routeSign = new VygRoadCondition();
                                vygPoint.routeSign.setSignName(", 左转弯");
                                vygPoint.description = "这里左转弯有山体滑坡";
                                VoicePromptManager.getInstance().enqueueNavigationHint(vygPoint, 204L);
                                ToastUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VygPoint nextPoint = new VygPoint();
                                        nextPoint.routeSign = new VygRoadCondition();
                                        nextPoint.routeSign.setSignName(", 商场");
                                        nextPoint.description = "这里有个大超市";
                                        VoicePromptManager.getInstance().enqueueNavigationHint(nextPoint, 135L);
                                        ToastUtils.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                VoicePromptManager.getInstance().enqueueSpeech("第四条预警覆盖测试", false);
                                            }
                                        }, 3000L);
                                    }
                                }, 3000L);
                            }
                        }, 9000L);
                    }
                }, 8000L);
            }
        }, 3000L);
    }
}
