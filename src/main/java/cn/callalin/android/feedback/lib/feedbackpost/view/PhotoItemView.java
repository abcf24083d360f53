/*
 * Holds one grid tile, made of a photo image and a delete button, and finds both by id once
 * inflated from the tile layout. PhotoItemPresenter reads these two widgets to show the picture
 * and to wire taps.
 */
package cn.callalin.android.feedback.lib.feedbackpost.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.feedback.lib.R;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class PhotoItemView extends FrameLayout implements ViewProvider{
	
	private CallalinImageView photoView;
	private ImageView deleteView;
	
	public PhotoItemView(Context context) {
		super(context);
	}
	
	public PhotoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The cast needs the root of the item layout to be this class. The tile is created with the
	 * parent so its layout params suit that parent.
	 */
	public static PhotoItemView inflate(ViewGroup parent) {
		return (PhotoItemView) ViewUtils.inflate(parent, R.layout.feedback__item_photo);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * Both getters return null for a tile built in code rather than inflated, because initViews
	 * only runs from onFinishInflate.
	 */
	public CallalinImageView getPhoto() {
		return photoView;
	}
	
	public ImageView getDelete() {
		return deleteView;
	}
	
	private void initViews(){		
		photoView = (CallalinImageView) findViewById(R.id.photo);
		deleteView = (ImageView) findViewById(R.id.delete);
	}

	@Override
	public View getView() {
		return this;
	}

}
