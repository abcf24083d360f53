/*
 * Compound settings row that inflates its own layout into this FrameLayout. It has setters for the
 * title and description, the visibility of the right icon, arrow and divider, a remote image for
 * the right icon, and an optional extra view. Both constructors go through initView, which binds
 * the child views first and then applies the vyg__SettingItem XML attributes. Because of that, the
 * setters can be used as soon as construction returns.
 */
package cn.callalin.android.voyager.lib.business.ucenter.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.imageload.AsImage;

public class SettingItem extends FrameLayout {

    ImageView icon;
    TextView title;
    TextView desc;
    FrameLayout extraContainer;
    ImageView rightIcon;
    ImageView arrow;
    View divider;
    View redDot;

    public SettingItem(Context context) {
        super(context);
        initView(null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet att) {
        // Attaches the inflated row to this view, so the findViewById calls below search its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.vyg__user_profile_setting_item, this);
        icon = findViewById(R.id.setting_item_icon);
        title = findViewById(R.id.setting_item_title);
        desc = findViewById(R.id.setting_item_desc);
        extraContainer = findViewById(R.id.setting_item_extra);
        rightIcon = findViewById(R.id.setting_item_right_icon);
        arrow = findViewById(R.id.setting_item_arrow);
        divider = findViewById(R.id.setting_item_divider);
        redDot = findViewById(R.id.setting_item_red_dot);

        // With the null attributes passed by the one-argument constructor, every attribute falls
        // back to the default given in its read below.
        TypedArray typedArray = getContext().obtainStyledAttributes(att, R.styleable.vyg__SettingItem, 0, 0);
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.vyg__SettingItem_icon);
        String titleStr = typedArray.getString(R.styleable.vyg__SettingItem_title);
        String descStr = typedArray.getString(R.styleable.vyg__SettingItem_desc);
        // Defaults: right icon hidden, arrow shown, divider hidden, and one description line.
        boolean rightIconVisible = typedArray.getBoolean(R.styleable.vyg__SettingItem_show_right_icon, false);
        boolean arrowVisible = typedArray.getBoolean(R.styleable.vyg__SettingItem_show_arrow, true);
        boolean dividerVisible = typedArray.getBoolean(R.styleable.vyg__SettingItem_show_divider, false);
        int descMaxLines = typedArray.getInt(R.styleable.vyg__SettingItem_desc_max_lines, 1);

        if (iconDrawable != null) {
            icon.setImageDrawable(iconDrawable);
        } else {
            // Without an icon attribute, the icon is removed from the layout entirely rather than
            // left as an empty slot.
            icon.setVisibility(GONE);
        }

        title.setText(titleStr);
        desc.setText(descStr);
        desc.setMaxLines(descMaxLines);

        setRightIconVisible(rightIconVisible);
        setArrowVisible(arrowVisible);
        setDividerVisible(dividerVisible);

        // Recycled only after every attribute above has been read, since a TypedArray must not be
        // read once recycled.
        typedArray.recycle();
    }

    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setTitle(int strId) {
        setTitle(getResources().getString(strId));
    }

    public void setDesc(CharSequence desc) {
        this.desc.setText(desc);
    }

    public void setDesc(int strId) {
        setDesc(getResources().getString(strId));
    }

    public void setArrowVisible(boolean arrowVisible) {
        arrow.setVisibility(arrowVisible ? VISIBLE : GONE);
    }

    public void setDividerVisible(boolean dividerVisible) {
        // Unlike the arrow and right icon, a hidden divider becomes INVISIBLE, so it keeps its
        // height and the row size does not change.
        divider.setVisibility(dividerVisible ? VISIBLE : INVISIBLE);
    }

    public void setRightIconVisible(boolean rightIconVisible) {
        this.rightIcon.setVisibility(rightIconVisible ? VISIBLE : GONE);
    }

    public void setRightIconImage(String rightIconUrl, int placeHolder, int radius) {
        // An empty or null URL leaves the current image as it is. The placeholder and radius are
        // only set when positive, so 0 means none.
        if (!TextUtils.isEmpty(rightIconUrl)) {
            AsImage<Bitmap> asImage = AsImage.ofBitmap(rightIconUrl);
            if (placeHolder > 0) {
                asImage.setPlaceholder(placeHolder);
            }
            if (radius > 0) {
                asImage.setRadius(radius);
            }
            asImage.into(rightIcon);
        }
    }

    public void setExtraView(View extraView) {
        // A view that already has a parent is treated like null: the container is hidden and
        // emptied. Otherwise the view is appended, and views added by earlier calls stay in the
        // container.
        if (extraView != null && extraView.getParent() == null) {
            extraContainer.setVisibility(VISIBLE);
            extraContainer.addView(extraView);
        } else {
            extraContainer.setVisibility(GONE);
            extraContainer.removeAllViews();
        }
    }
}
