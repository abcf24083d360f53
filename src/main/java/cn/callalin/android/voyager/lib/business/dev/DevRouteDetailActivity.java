/*
 * Shows a route's fields as text and can toggle a DevMapFragment for the same route. start passes
 * the route as a serializable extra, onCreate reads it back and prints its JSON form, and the
 * toolbar's right button creates the map fragment on first tap and afterwards flips it between
 * shown and hidden, keeping the button label in step.
 */
package cn.callalin.android.voyager.lib.business.dev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.alibaba.fastjson.JSON;

public class DevRouteDetailActivity extends BaseActivity {

    private CommonToolBar toolBar;

    private TextView routeDetailView;
    private DevMapFragment mapFragment;

    private VygRoute route;

    public static void start(Context context, VygRoute route) {
        Intent intent = new Intent(context, DevRouteDetailActivity.class);
        intent.putExtra("entity", route);
        // Starting an activity from a non-Activity context needs a new task, so the flag is added
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__dev_route_detail);

        toolBar = (CommonToolBar) findViewById(R.id.common_toolbar);
        toolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setRightText("显示到地图", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is built lazily on first tap; route is already read from the intent
                // in onCreate before any tap can happen.
                if (mapFragment == null) {
                    mapFragment = new DevMapFragment();
                    mapFragment.setRoute(route);
                    toolBar.getRightTextView().setText("隐藏地图");
                    getSupportFragmentManager().beginTransaction().replace(R.id.map_frame_layout, mapFragment).commit();
                } else {
                    if (mapFragment.isHidden()) {
                        toolBar.getRightTextView().setText("隐藏地图");
                        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();
                    } else {
                        toolBar.getRightTextView().setText("显示到地图");
                        getSupportFragmentManager().beginTransaction().hide(mapFragment).commit();
                    }
                }
            }
        });

        routeDetailView = (TextView) findViewById(R.id.tv_route_detail);

        route = (VygRoute) getIntent().getSerializableExtra("entity");
        if (route != null) {
            // Every comma becomes a line break, including commas inside string values, so long
            // text fields may be split across lines.
            routeDetailView.setText(JSON.toJSONString(route).replace(",", "\n"));
            toolBar.setTitle(route.title);
        }
    }

    @Override
    public String getStatName() {
        return "开发者-路线详情";
    }
}
