/*
 * Title bar for the in-app browser that looks up its child views once inflation finishes and
 * exposes them through getters. It holds no behaviour itself, so code that gets it as a
 * ViewProvider attaches listeners to the returned views. The children come from the layout it is
 * inflated with, so they exist only after onFinishInflate.
 */
package cn.callalin.android.core.webview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class TitleBarView extends RelativeLayout implements ViewProvider {

    private RelativeLayout titleBar;
    private ImageView btnBrowserBack;
    private TextView btnBrowserClose;
    private ImageButton btnBrowserOption;

    private TextView titleTextView;
    private RelativeLayout urlEditorView;
    private EditText urlContentEditText;
    private Button btnCancel;
    private ImageView delContent;

    private ProgressBar progressBar;

    /**
     * Created this way, without inflation, onFinishInflate is not called and all child fields stay
     * null.
     */
    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after the XML children are attached, which is the earliest point at which
        // findViewById can find them.
        initViews();
    }

    private void initViews() {
        // Each lookup casts to a fixed widget type, so a layout that uses a different type for one
        // of these ids throws ClassCastException here; a missing id leaves the field null.
        titleBar = (RelativeLayout) findViewById(R.id.top_panel);

        btnBrowserBack = (ImageView) findViewById(R.id.btn_browser_back);
        btnBrowserClose = (TextView) findViewById(R.id.btn_browser_close);
        btnBrowserOption = (ImageButton) findViewById(R.id.btn_browser_option);

        titleTextView = (TextView) findViewById(R.id.top_title);

        urlEditorView = (RelativeLayout) findViewById(R.id.url_editor);
        urlContentEditText = (EditText) findViewById(R.id.url_content);
        btnCancel = (Button) findViewById(R.id.cancel);
        delContent = (ImageView) findViewById(R.id.del_content);

        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
    }

    @Override
    public View getView() {
        // The bar is its own view, so a provider's caller can add it directly.
        return this;
    }

    public RelativeLayout getTitleBar() {
        return titleBar;
    }

    public ImageView getBtnBrowserBack() {
        return btnBrowserBack;
    }

    public TextView getBtnBrowserClose() {
        return btnBrowserClose;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public RelativeLayout getUrlEditorView() {
        return urlEditorView;
    }

    public ImageView getDelContent() {
        return delContent;
    }

    public ImageButton getBtnBrowserOption() {
        return btnBrowserOption;
    }

    public Button getBtnCancel() {
        return btnCancel;
    }

    public EditText getUrlContentEditText() {
        return urlContentEditText;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
