/*
 * Drives the browser title bar. bindModel wires click listeners and applies the model's title,
 * button visibility, progress setting and URL editing flag. onClick handles the URL editor's own
 * controls locally and forwards back, close and option clicks to a TitleBarActionListener. When
 * URL editing is on, the Go or Enter key normalizes the typed URL and hands it to a
 * UrlSubmitListener. bindModel must run before updateProgress, since it loads the dismiss
 * animation and sets showProgressBar.
 */
package cn.callalin.android.core.webview.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.model.TitleBarModel;
import cn.callalin.android.core.webview.view.TitleBarView;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;

public class TitleBarPresenter extends BasePresenter2<TitleBarView, TitleBarModel> implements View.OnClickListener {

    /**
     * False until bindModel copies it from the model; while false, updateProgress does nothing.
     */
    private boolean showProgressBar;
    /**
     * Attached to the progress bar as it is hidden at 100 percent.
     */
    private AlphaAnimation progressDismissAnim;
    /**
     * Controls whether setUrl writes the URL into the title and editor; title clicks open the
     * editor only when editing was enabled at bind time.
     */
    private boolean urlEditable;
    /**
     * 标题栏各按钮监听
     */
    private TitleBarActionListener actionListener;
    private UrlSubmitListener urlListener;

    public TitleBarPresenter(TitleBarView view) {
        super(view);
    }

    @Override
    public void bindModel(TitleBarModel model) {
        progressDismissAnim = (AlphaAnimation) AnimationUtils.loadAnimation(view.getContext(), R.anim.core__webview_progress_dismiss);
        view.getBtnBrowserOption().setOnClickListener(this);
        view.getBtnBrowserBack().setOnClickListener(this);
        view.getBtnBrowserClose().setOnClickListener(this);
        view.getDelContent().setOnClickListener(this);
        view.getBtnCancel().setOnClickListener(this);
        // With a null model the buttons keep their layout defaults and URL editing stays off.
        if (model != null) {
            showProgressBar = model.isShowProgressBar();
            if (model.getTitle() != null) {
                view.getTitleTextView().setText(model.getTitle());
            }
            // The option button is only made visible here; hiding it later needs
            // setOptionVisible(false).
            if (!model.isHideRightButton()) {
                view.getBtnBrowserOption().setVisibility(View.VISIBLE);
            }
            if (!model.isShowBackButton()) {
                // INVISIBLE keeps the button's space in the layout, so the title does not shift.
                view.getBtnBrowserBack().setVisibility(View.INVISIBLE);
            }
            this.urlEditable = model.isUrlEditable();
            if (urlEditable) {
                view.getUrlContentEditText().setText(model.getUrl());
                // The title click listener is registered only in this branch, so the editor cannot
                // open when URL editing is off.
                view.getTitleTextView().setOnClickListener(this);
                view.getUrlContentEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        String url = view.getUrlContentEditText().getText().toString();
                        // Empty input consumes the action, so nothing is submitted and the editor
                        // stays open.
                        if (StringUtils.isEmpty(url)) return true;
                        else if (isSubmitKey(actionId, event)) {
                            if (!url.startsWith("file:///") && !URLUtil.isNetworkUrl(url)) {
                                url = "http://" + url;
                            }
                            if (urlListener != null) {
                                urlListener.onSubmit(url);
                            }
                            hideUrlEditor();
                            hideKeyboard();
                        }
                        // Returning false lets the editor run its default handling for the action.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Accepts the Go action, or the Enter key only on key down, so one Enter press submits once
     * rather than on both down and up.
     */
    private boolean isSubmitKey(int actionId, KeyEvent event) {
        return actionId == EditorInfo.IME_ACTION_GO
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Keyboard hiding is best effort; any failure is only logged.
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            LogUtils.debug("exception", e.getMessage());
        }
    }

    public void setUrlListener(UrlSubmitListener urlListener) {
        this.urlListener = urlListener;
    }

    public void showCloseButton() {
        view.getBtnBrowserClose().setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        view.getBtnBrowserClose().setVisibility(View.INVISIBLE);
    }

    public void setUrl(String url) {
        // Ignored when URL editing is off, so the page title is not replaced by the URL.
        if (urlEditable) {
            setTitle(url);
            view.getUrlContentEditText().setText(url);
        }
    }

    private void showUrlEditor() {
        view.getUrlEditorView().setVisibility(View.VISIBLE);
        // Moves the cursor to the end of the current text.
        view.getUrlContentEditText().setSelection(view.getUrlContentEditText().length());
    }

    private void hideUrlEditor() {
        view.getUrlEditorView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity. The editor controls work whether or not an action
        // listener is set, while back, close and option clicks are dropped without one.
        if (v == view.getDelContent()) {
            view.getUrlContentEditText().setText("");
        } else if (v == view.getTitleTextView()) {
            showUrlEditor();
        } else if (v == view.getBtnCancel()) {
            hideUrlEditor();
        } else if (actionListener != null) {
            if (v == view.getBtnBrowserBack()) {
                actionListener.onBack();
            } else if (v == view.getBtnBrowserClose()) {
                actionListener.onClose();
            } else if (v == view.getBtnBrowserOption()) {
                actionListener.onOption();
            }
        }
    }

    public void setTitle(CharSequence title) {
        view.getTitleTextView().setText(title);
    }

    public void updateProgress(int newProgress) {
        if (showProgressBar) {
            // At 100 the fade animation is attached and the bar hidden; any lower value shows it
            // again, so 30 displays a bar at 30 and a later 100 hides it.
            if (newProgress == 100) {
                view.getProgressBar().setAnimation(progressDismissAnim);
                view.getProgressBar().setVisibility(View.INVISIBLE);
            } else {
                view.getProgressBar().setVisibility(View.VISIBLE);
            }
            // The value is recorded even as the bar hides, so it shows 100 until the next load
            // reports progress.
            view.getProgressBar().setProgress(newProgress);
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the whole bar from layout, unlike the INVISIBLE used for individual
            // buttons.
            view.setVisibility(View.GONE);
        }
    }

    public void setOptionVisible(boolean visible) {
        if (visible) {
            view.getBtnBrowserOption().setVisibility(View.VISIBLE);
        } else {
            view.getBtnBrowserOption().setVisibility(View.INVISIBLE);
        }
    }

    public void setActionListener(TitleBarActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 标题栏行为监听接口
     */
    public interface TitleBarActionListener {
        void onBack();

        void onClose();

        void onOption();
    }

    /**
     * Receives the normalized URL once the user submits it from the editor.
     */
    public interface UrlSubmitListener {
        void onSubmit(String url);
    }

}
