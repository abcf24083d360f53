/*
 * Imports route or point files, either from a URI handed in through newInstance or from a file the
 * user picks with the system content picker. Both sources meet in parseImportedUri, which resolves
 * the URI to a local path and passes it to TraceImporter together with parseListener. The importer
 * reports back through that callback's onSuccess, onPoints, onError and onFinished methods. A
 * successful route import sets RESULT_OK on the host activity and leaves it. A point import first
 * stamps and saves every point through PointDao, then opens the last point's detail page.
 */
package cn.callalin.android.voyager.lib.business.trace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment;
import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController;
import cn.callalin.android.voyager.lib.business.trace.paser.TraceImporter;
import cn.callalin.android.voyager.lib.business.trace.paser.TraceParser;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.event.RouteAddedEvent;
import cn.callalin.android.voyager.lib.framework.event.ResumeEvent;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.Navigator;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import de.greenrobot.event.EventBus;

public class ImportRouteFragment extends BaseLayoutFragment {

    private CommonToolBar toolBar;
    private FrameLayout mapLayout;
    private TextView importMethodHint;
    private TextView useAppHint1;
    private TextView useAppHint2;
    /**
     * Draws the map into mapLayout; it is created in initView and released in onDestroy, which
     * checks for null in case the view was never built.
     */
    private TextureMapController mapController;

    /**
     * Stores the URI in the arguments bundle under "import_uri", where loadData reads it back; a
     * null URI is stored as is and just skips the automatic import.
     */
    public static ImportRouteFragment newInstance(Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("import_uri", uri);

        ImportRouteFragment fragment = new ImportRouteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__import_route_fragment;
    }

    @Override
    public void initView(View view) {
        mapLayout = (FrameLayout) view.findViewById(R.id.texture_map_view_layout);
        toolBar = (CommonToolBar) view.findViewById(R.id.common_toolbar);
        importMethodHint = (TextView) view.findViewById(R.id.tv_import_router);
        useAppHint1 = (TextView) view.findViewById(R.id.tv_use_app_open_1);
        useAppHint2 = (TextView) view.findViewById(R.id.tv_use_app_open_2);

        mapController = new TextureMapController(mapLayout);

        toolBar.setTitle("导入路线");
        toolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        useAppHint1.setText(Html.fromHtml(getString(R.string.vyg__import_method_2_2)));
        // The second hint is a format string that takes the app's name as its argument; both hint
        // strings are parsed with Html.fromHtml, so any markup they hold is rendered instead of
        // shown as text.
        useAppHint2.setText(Html.fromHtml(getString(R.string.vyg__import_method_2_3, getString(R.string.app_name))));
    }

    @Override
    public void loadData() {
        // Tapping the import hint opens the system picker for any openable file of any MIME type;
        // request code 1 is what onActivityResult matches before it parses the picked file.
        importMethodHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent target = new Intent(Intent.ACTION_GET_CONTENT);
                target.setType("*/*");
                target.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(target, 1);
            }
        });

        // When the fragment was launched with a file, the import starts as soon as data loads,
        // without waiting for the user to touch the picker.
        Bundle args = getArguments();
        if (args != null) {
            Uri uri = args.getParcelable("import_uri");
            if (uri != null) {
                parseImportedUri(uri);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored, so the page stays
        // as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            parseImportedUri(data.getData());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapController != null) {
            mapController.onDestroy();
        }
    }

    @Override
    public String getStatName() {
        return "路线导入页";
    }

    /**
     * A null URI shows a "file is gone" toast and stops. Otherwise path resolution and the import
     * run inside a task handed to CallalinConfig.executeTask. A URI that resolves to an empty path
     * is reported as error code 3, the unsupported-format case, before any loading dialog is
     * shown.
     */
    private void parseImportedUri(final Uri uri) {
        if (uri == null) {
            ToastUtils.showToast("文件不见了，再试一次吧");
            return;
        }
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                String path = new UriPathResolver().resolvePath(getContext(), uri);
                if (StringUtils.isEmpty(path)) {
                    // unsupported file format
                    parseListener.onError(3);
                } else {
                    File file = new File(path);
                    // The dialog names only the file, so a path ending in /tracks/a.gpx shows
                    // a.gpx; it stays up until one of the callbacks below dismisses it.
                    showLoadingDialogWithText("正在解析\"" + file.getName() + "\"，请稍候");
                    TraceImporter.importFile(path, parseListener);
                }
            }
        });
    }

    /**
     * One callback is shared by every import, whether it started from the arguments or from the
     * picker; UI work that needs the fragment is wrapped in runIfAlive.
     */
    private TraceParser.ParseCallback parseListener = new TraceParser.ParseCallback() {
        @Override
        public void onSuccess(final List<VygRoute> routes) {
            LogUtils.error("ImportRouteFragment", "onParseRouteSuccess");
            // A null or empty route list counts as a failed import.
            if (CollectionUtils.isEmpty(routes)) {
                ToastUtils.showToast("导入失败");
                dismissLoadingDialog();
            } else {
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        ToastUtils.showToast("导入成功");
                        if (getActivity() != null) {
                            // RESULT_OK is what TraceListFragment's result callback checks before
                            // it refreshes its route list; onBackPressed on ImportRouteActivity
                            // then finishes with an animation.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().onBackPressed();
                        }
                        if (CollectionUtils.isNotEmpty(routes)) {
                            // Only the first route's detail page is opened. Every route still gets
                            // its own RouteAddedEvent below.
                            Navigator.openRouteDetail(routes.get(0).rid,routes.get(0).localId, "", false, false);
                        }
                        // Events are posted in list order, one per route, after the detail page
                        // for the first route has been opened.
                        for (int i = 0 ; i < routes.size(); i++) {
                            EventBus.getDefault().post(new RouteAddedEvent(routes.get(i)));
                        }
                    }
                });
            }
        }

        @Override
        public void onPoints(final List<VygPoint> points) {
            // No points means nothing is saved; only the dialog is closed.
            if (CollectionUtils.isEmpty(points)) {
                ToastUtils.showToast("导入打点失败");
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            } else {
                // Saving runs in a task through CallalinConfig.executeTask, and the outcome is
                // shown afterwards through runIfAlive.
                CallalinConfig.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < points.size(); i++) {
                            VygPoint point = points.get(i);
                            // Both timestamps are read from the clock separately, so they can
                            // differ by a millisecond; they overwrite whatever times the parsed
                            // point carried.
                            point.createTime = System.currentTimeMillis();
                            point.saveTime = System.currentTimeMillis();
                            PointDao.getInstance().save(point);
                        }
                        runIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                // ResumeEvent is posted only after every point in the list has
                                // been saved.
                                EventBus.getDefault().post(new ResumeEvent());
                                if (CollectionUtils.isEmpty(points)) {
                                    ToastUtils.showToast("导入失败，文件内找不到有效的点数据");
                                } else {
                                    ToastUtils.showToast("成功导入" + points.size() + "个点");
                                    // Only the last point in the list gets its detail page, so
                                    // importing 12 points shows "成功导入12个点" and opens the twelfth.
                                    VygPoint point = points.get(points.size() - 1);
                                    if (point != null) {
                                        Navigator.openPointDetail(point.rid, point.localId, "导入打点");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onError(int errorCode) {
            // The dialog is closed first, and then the code picks the toast; any code outside 1 to
            // 6 just closes the dialog with no message.
            runIfAlive(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
            switch (errorCode) {
                case 1:
                    ToastUtils.showToast("解析失败，路线文件不存在~");
                    break;
                case 2:
                    ToastUtils.showToast("解析失败，文件内部数据异常");
                    break;
                case 3:
                    ToastUtils.showToast("解析失败，不支持这种格式的路线文件");
                    break;
                case 4:
                    ToastUtils.showToast("解析失败，文件中没有有效路线");
                    break;
                // Code 5 is a cancellation, so its toast says the import was cancelled instead of
                // reporting a failure.
                case 5:
                    ToastUtils.showToast("取消导入");
                    break;
                case 6:
                    ToastUtils.showToast("导入失败");
                    break;
                default:
            }
        }

        @Override
        public void onFinished(boolean showDialog) {
            // The importer drives the dialog here: true shows a generic "解析中" dialog and false
            // dismisses it.
            if (showDialog) {
                showLoadingDialogWithText("解析中");
            } else {
                dismissLoadingDialog();
            }
        }
    };
}
