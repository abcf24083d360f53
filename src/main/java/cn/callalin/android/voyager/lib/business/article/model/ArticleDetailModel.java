/*
 * Mutable data holder for one article's detail. It holds the id, title, cover, author and like
 * state, related places and routes, an HTML body, images, a nested index, and content blocks kept
 * both as raw JSON objects and as parsed typed items. Every field has a plain getter and setter
 * with no validation or conversion. The list accessors pass the same reference in and out, so
 * callers share the stored lists and can mutate them. Reference fields start null and primitives
 * start at 0 or false until set.
 */
package cn.callalin.android.voyager.lib.business.article.model;

import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.framework.model.DataCount;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ArticleDetailModel extends DataCount {

    /**
     * Reads 0 until setArticleId is called.
     */
    private long articleId;
    @Nullable
    private String title;
    @Nullable
    private String cover;
    private long createTime;
    @Nullable
    private VygUserInfo author;
    private boolean liked;
    @Nullable
    private List<VygUserInfo> likedUsers;
    @Nullable
    private List<PlaceModel> relatedSites;
    @Nullable
    private List<ArticleContentRoute> relatedRoutes;
    @Nullable
    private String htmlContent;
    @Nullable
    private List<ImageItem> imageList;
    /**
     * The top level of a SubList tree; each entry can hold nested entries in its own subList.
     */
    @Nullable
    private List<SubList> index;
    @Nullable
    private String description;
    /**
     * Stores content blocks as raw fastjson JSONObject values. parsedContentList is set separately
     * and nothing here links the two, so they can differ in size or order unless whoever fills
     * them keeps them in step.
     */
    @Nullable
    private List<JSONObject> contentList;
    @Nullable
    private List<ArticleTypeContentItem> parsedContentList;
    /**
     * The transient modifier keeps provinceCode and selected out of default Java serialization, so
     * a deserialized copy has them as null and false.
     */
    @Nullable
    private transient String provinceCode;
    private transient boolean selected;

    public final long getArticleId() {
        return articleId;
    }

    public final void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public final String getCover() {
        return cover;
    }

    public final void setCover(@Nullable String cover) {
        this.cover = cover;
    }

    public final long getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Nullable
    public final VygUserInfo getAuthor() {
        return author;
    }

    public final void setAuthor(@Nullable VygUserInfo author) {
        this.author = author;
    }

    public final boolean getLiked() {
        return liked;
    }

    public final void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Nullable
    public final List<VygUserInfo> getLikedUsers() {
        return likedUsers;
    }

    public final void setLikedUsers(@Nullable List<VygUserInfo> likedUsers) {
        this.likedUsers = likedUsers;
    }

    @Nullable
    public final List<PlaceModel> getRelatedSites() {
        return relatedSites;
    }

    public final void setRelatedSites(@Nullable List<PlaceModel> relatedSites) {
        this.relatedSites = relatedSites;
    }

    @Nullable
    public final List<ArticleContentRoute> getRelatedRoutes() {
        return relatedRoutes;
    }

    public final void setRelatedRoutes(@Nullable List<ArticleContentRoute> relatedRoutes) {
        this.relatedRoutes = relatedRoutes;
    }

    @Nullable
    public final String getHtmlContent() {
        return htmlContent;
    }

    public final void setHtmlContent(@Nullable String htmlContent) {
        this.htmlContent = htmlContent;
    }

    @Nullable
    public final List<ImageItem> getImageList() {
        return imageList;
    }

    public final void setImageList(@Nullable List<ImageItem> imageList) {
        this.imageList = imageList;
    }

    @Nullable
    public final List<SubList> getIndex() {
        return index;
    }

    public final void setIndex(@Nullable List<SubList> index) {
        this.index = index;
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    @Nullable
    public final List<JSONObject> getContentList() {
        return contentList;
    }

    public final void setContentList(@Nullable List<JSONObject> contentList) {
        this.contentList = contentList;
    }

    @Nullable
    public final List<ArticleTypeContentItem> getParsedContentList() {
        return parsedContentList;
    }

    public final void setParsedContentList(@Nullable List<ArticleTypeContentItem> parsedContentList) {
        this.parsedContentList = parsedContentList;
    }

    public final boolean getSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Nullable
    public final String getProvinceCode() {
        return provinceCode;
    }

    public final void setProvinceCode(@Nullable String provinceCode) {
        this.provinceCode = provinceCode;
    }
}
