/*
 * Process-wide entry point of the feedback library. It holds the application name and category
 * settings and turns them into PostExtraModel or presenter objects that start the post page, post
 * dialog, list and detail activities. init must run once with the BaseApplication context before
 * any open or post call, since each one checks the initialized flag. setApplicationName must also
 * receive a non-empty value, or the launches throw IllegalArgumentException. The three router URLs
 * registered by init parse query parameters and call the same open methods, so route-driven and
 * direct calls share the stored category.
 */
package cn.callalin.android.feedback.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.callalin.android.core.config.BaseApplication;
import cn.callalin.android.core.config.BaseFragment;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.route.UrlRouter;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.feedback.lib.exceptions.ApplicationException;
import cn.callalin.android.feedback.lib.exceptions.InitializeException;
import cn.callalin.android.feedback.lib.feedbackdetail.FeedbackDetailActivity;
import cn.callalin.android.feedback.lib.feedbacklist.FeedbackListActivity;
import cn.callalin.android.feedback.lib.feedbacklist.FeedbackListPagePresenter;
import cn.callalin.android.feedback.lib.feedbackpost.FeedbackPostActivity;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.feedback.lib.feedbackpostdialog.FeedbackPostDialogActivity;
import cn.callalin.android.feedback.lib.utils.DialogUIParam;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 反馈系统管理类
 */
public final class FeedbackManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile FeedbackManager instance = null;

    private boolean initialized = false;
    /**
     * Starts empty, which makes the URL handlers return false and makes requireNonEmpty throw on
     * every launch until setApplicationName supplies a value.
     */
    private String applicationName = "";
    /**
     * Insertion-ordered, so setCategoryMap can take its first entry as the default category. It is
     * handed to the post page only when non-empty.
     */
    private LinkedHashMap<String, String> categoryMap = new LinkedHashMap<>();
    private String category;
    private String subject;
    private Class<? extends BaseFragment> entryClass;
    private Bundle extras;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Later calls are no-ops, so the handlers are registered once. A context that is not a
     * BaseApplication raises ApplicationException.
     */
    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            if (context instanceof BaseApplication) {
                registerUrlHandlers();
            } else {
                throw new ApplicationException("错误的Application上下文");
            }
        }
    }

    private void registerUrlHandlers() {
        RouterFacade.register("http://feedback.nav.callalin.cn/send-feedback", new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                // Any exception while parsing or launching, including a failed initialization
                // check, is printed and reported as not handled by returning false.
                boolean result = false;
                try {
                    final Uri uri = Uri.parse(url);
                    final String category = uri.getQueryParameter("category");
                    final String dataId = uri.getQueryParameter("dataId");
                    final String otherInfo = uri.getQueryParameter("otherInfo");
                    // A category in the URL replaces the stored one for this request and for all
                    // later posts.
                    if (StringUtils.isNotEmpty(category)) {
                        setCategory(category);
                    }
                    if (!TextUtils.isEmpty(applicationName)) {
                        long id = (!TextUtils.isEmpty(dataId)) ? NumberUtils.toLong(dataId, 0) : 0;
                        openPostPage(id, otherInfo);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        RouterFacade.register("http://feedback.nav.callalin.cn/dialog/send-feedback", new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                boolean result = false;
                try {
                    final Uri uri = Uri.parse(url);
                    final String category = uri.getQueryParameter("category");
                    final String dataId = uri.getQueryParameter("dataId");
                    final String otherInfo = uri.getQueryParameter("otherInfo");
                    if (StringUtils.isNotEmpty(category)) {
                        setCategory(category);
                    }
                    if (!TextUtils.isEmpty(applicationName)) {
                        // Long.parseLong throws on a non-numeric dataId, and the catch below turns
                        // that into a false result.
                        long id = (!TextUtils.isEmpty(dataId)) ? Long.parseLong(dataId) : 0;
                        showPostDialog(id, otherInfo, new DialogUIParam(context));
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        RouterFacade.register("http://feedback.nav.callalin.cn/reply", new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                boolean result = false;
                try {
                    final Uri uri = Uri.parse(url);
                    final String feedbackId = uri.getQueryParameter("feedbackId");
                    final String replyId = uri.getQueryParameter("replyId");
                    final String otherInfo = uri.getQueryParameter("otherInfo");
                    if (!TextUtils.isEmpty(applicationName)) {
                        // Both ids are required. A missing parameter passes null to
                        // Long.parseLong, which throws NumberFormatException, so the handler
                        // returns false.
                        long feedback = Long.parseLong(feedbackId);
                        long reply = Long.parseLong(replyId);
                        openFeedbackReply(feedback, reply, otherInfo);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * 打开新增反馈的界面
     * 需要先设置{{#setApplicationName}}
     *
     * @param dataId 业务数据ID
     * @param params 其他参数
     */
    public void postFeedback(long dataId, String params) {
        openPostPage(dataId, params);
    }

    /**
     * 打开新增反馈的界面
     * 需要先设置{{#setApplicationName}}
     */
    public void postFeedbackDefault() {
        // Posts with data id 0 and empty extra info.
        postFeedback(0, "");
    }

    /**
     * 打开提交反馈的页面
     *
     * @param params 其他参数
     */
    public void openPostPage(long dataId, String params) {
        checkInitialized();
        final PostExtraModel extraModel = new PostExtraModel();
        extraModel.setDataId(dataId)
                .setOtherInfo(params)
                .setFromFeedbackList(false);
        launchPostPage(extraModel);
    }

    /**
     * 打开提交反馈的页面
     *
     * @param extraModel 传递的参数集合
     */
    public void launchPostPage(PostExtraModel extraModel) {
        // Also reachable with a caller-built model. An explicit category on the model takes
        // precedence over the stored one, while the application name is always overwritten and the
        // category map is attached only when non-empty.
        checkInitialized();
        extraModel.setApplication(requireNonEmpty(applicationName));
        if (extraModel.getCategory() == null) {
            extraModel.setCategory(getCategory());
        }
        if (CollectionUtils.isNotEmpty(categoryMap)) {
            extraModel.setCategoryMap(categoryMap);
        }
        FeedbackPostActivity.start(CallalinConfig.getContext(), extraModel);
    }

    /**
     * 弹出提交反馈的Dialog对话框
     *
     * @param dataId           数据ID
     * @param otherInfo        其他信息
     * @param dialogUIParam    UI参数
     */
    public void showPostDialog(long dataId, String otherInfo, @NotNull DialogUIParam dialogUIParam) {
        // Unlike launchPostPage, the stored category is always used and no category map is
        // attached.
        checkInitialized();
        PostExtraModel extraModel = new PostExtraModel();
        extraModel.setApplication(requireNonEmpty(applicationName));
        extraModel.setDataId(dataId);
        extraModel.setCategory(getCategory());
        extraModel.setOtherInfo(otherInfo);
        FeedbackPostDialogActivity.start(CallalinConfig.getContext(), extraModel);
    }

    /**
     * 打开用户的全部反馈列表
     *
     * @param dataId    数据ID
     * @param otherInfo 其他信息
     */
    public void openFeedbackList(long dataId, String otherInfo) {
        checkInitialized();
        Activity context = CallalinConfig.getCurrentActivity();
        context.startActivity(new Intent(context, FeedbackListActivity.class));
    }

    /**
     * 打开用户的反馈回复列表
     *
     * @param feedbackId 反馈ID
     * @param replyId    回复ID
     * @param otherInfo  其他信息
     */
    protected void openFeedbackReply(
            long feedbackId,
            long replyId,
            String otherInfo
    ) {
        // Builds the list page's presenter with data id 0 and the feedback and reply ids from the
        // route, then passes it under the presenter extra.
        checkInitialized();
        FeedbackListPagePresenter presenter = new FeedbackListPagePresenter();
        presenter.setApplication(requireNonEmpty(applicationName));
        presenter.setDataId(0L);
        presenter.setFeedbackId(feedbackId);
        presenter.setReplyId(replyId);
        presenter.setOtherInfo(otherInfo);
        Activity context = CallalinConfig.getCurrentActivity();
        Intent intent = new Intent(context, FeedbackListActivity.class);
        intent.putExtra("presenter", presenter);
        context.startActivity(intent);
    }

    public void openFeedbackDetail(long feedbackId) {
        checkInitialized();
        Activity context = CallalinConfig.getCurrentActivity();
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.putExtra("feedbackId", feedbackId);
        context.startActivity(intent);
    }

    /**
     * 使用前检查是否已经初始化
     */
    private void checkInitialized() throws InitializeException {
        if (!initialized) {
            throw new InitializeException("使用前需要调用初始化方法在Application中");
        }
    }

    /**
     * 检查参数是否为空
     * 如果为空则抛出IllegalArgumentException
     *
     * @param args param
     */
    private <T> T requireNonEmpty(T args) {
        // Rejects null, empty character sequences and empty collections. Any other type passes
        // whenever it is non-null. Returns the argument so callers can use it inline.
        if (args == null
                || (args instanceof CharSequence && TextUtils.isEmpty((CharSequence) args))
                || (args instanceof Collection && ((Collection) args).isEmpty())) {
            throw new IllegalArgumentException("参数不能为空");
        }
        return args;
    }

    /**
     * Rejects an empty map. The first entry's value, not its key, becomes the current category:
     * for a map filled with a→x then b→y, the category becomes x.
     */
    public void setCategoryMap(LinkedHashMap<String, String> categoryMap) {
        if (CollectionUtils.isEmpty(categoryMap)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        this.categoryMap = categoryMap;
        Iterator<String> iterator = categoryMap.keySet().iterator();
        if (iterator.hasNext()) {
            setCategory(categoryMap.get(iterator.next()));
        }
    }

    /**
     * Rejects empty text, so once set, the category cannot be cleared back to null through this
     * setter.
     */
    public void setCategory(String category) {
        if (StringUtils.isEmpty(category)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        this.category = category;
    }

    /**
     * 设置应用的应用名称
     *
     * @param applicationName 应用英文名称
     */
    public void setApplicationName(String applicationName) {
        // Not validated here. An empty name is only caught later, when a launch calls
        // requireNonEmpty or a URL handler checks it.
        this.applicationName = applicationName;
    }

    public String getCategory() {
        return category;
    }

    public String getSubject() {
        return subject;
    }

    public Class<? extends BaseFragment> getEntryClass() {
        return entryClass;
    }

    public Bundle getExtras() {
        return extras;
    }

}
