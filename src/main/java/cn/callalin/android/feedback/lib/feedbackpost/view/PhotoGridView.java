/*
 * Wraps the RecyclerView that shows the feedback photo grid and finds it by id once inflation
 * ends. PhotoGridPresenter reads it in its constructor, so that presenter must be built after this
 * view is inflated.
 */
package cn.callalin.android.feedback.lib.feedbackpost.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class PhotoGridView extends LinearLayout implements ViewProvider{
	
	private RecyclerView recycleView;
	
	public PhotoGridView(Context context) {
		super(context);
	}
	
	public PhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	public RecyclerView getRecycleView() {
		// Returns null until onFinishInflate has run.
		return recycleView;
	}
	
	private void initViews(){
		recycleView = (RecyclerView) findViewById(R.id.recycle_view);
	}

	@Override
	public View getView() {
		return this;
	}

}
