/*
 * Developer screen that lists every route stored in the local database by title and opens a detail
 * screen for the tapped one. onCreate sets up the toolbar and list, loads routes from RouteDao in
 * a background task, and hands building the adapter to ToastUtils.post. The routes field carries
 * the list between those two steps. RouteAdapter binds one row per route through RouteViewHolder.
 */
package cn.callalin.android.voyager.lib.business.dev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import java.util.Collection;
import java.util.List;

public class DevAllRouteListActivity extends BaseActivity {
    private RouteAdapter adapter;
    private RecyclerView routeList;
    private List<VygRoute> routes;
    private CommonToolBar toolbar;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as an application
     * context, because Android refuses to start an activity from such a context without it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DevAllRouteListActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__dev_all_route_list_activity);
        this.toolbar = (CommonToolBar) findViewById(R.id.common_toolbar);
        this.toolbar.setTitle("数据库中所有路线记录");
        this.routeList = (RecyclerView) findViewById(R.id.all_route_recycler_view);
        // Vertical linear layout; the list shows nothing until the adapter is attached after
        // loading.
        this.routeList.setLayoutManager(new LinearLayoutManager(this));
        this.toolbar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevAllRouteListActivity.this.finish();
            }
        });
        // Routes are read off the main thread, and the adapter is set through post. Both steps
        // are skipped if the screen was destroyed meanwhile.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                if (!DevAllRouteListActivity.this.isDestroyed()) {
                    DevAllRouteListActivity.this.routes = RouteDao.getInstance().getAllRoutes();
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!DevAllRouteListActivity.this.isDestroyed()) {
                                DevAllRouteListActivity.this.adapter = new RouteAdapter(DevAllRouteListActivity.this.routes);
                                DevAllRouteListActivity.this.routeList.setAdapter(DevAllRouteListActivity.this.adapter);
                                // The adapter is attached even when the list is empty or null, so
                                // the screen shows no rows and this toast.
                                if (CollectionUtils.isEmpty((Collection) DevAllRouteListActivity.this.routes)) {
                                    cn.callalin.android.voyager.lib.util.ToastUtils.showToast("数据库中没有任何路线记录");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getStatName() {
        return "开发者页面-所有路线列表";
    }

    /**
     * Holds the title view, looked up once per inflated row, so binding does not search the view
     * tree again.
     */
    private static class RouteViewHolder extends RecyclerView.ViewHolder {
        public TextView routeName;

        public RouteViewHolder(View view) {
            super(view);
            this.routeName = (TextView) view.findViewById(R.id.tv_route_name);
        }
    }

    /**
     * Keeps the list it is given by reference without copying it, so later changes to that list
     * only appear after a notify call.
     */
    private static class RouteAdapter extends RecyclerView.Adapter<RouteViewHolder> {
        private List<VygRoute> routes;

        public RouteAdapter(List<VygRoute> list) {
            this.routes = list;
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vyg__dev_route_item, parent, false);
            return new RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            // Captured as final so the click listener opens the route bound at this moment;
            // rebinding the holder replaces the listener.
            final VygRoute vygRoute = this.routes.get(position);
            holder.routeName.setText(vygRoute.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevRouteDetailActivity.start(view.getContext(), vygRoute);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so an adapter built from a null result shows
            // nothing instead of throwing.
            if (this.routes == null) {
                return 0;
            }
            return this.routes.size();
        }
    }
}
