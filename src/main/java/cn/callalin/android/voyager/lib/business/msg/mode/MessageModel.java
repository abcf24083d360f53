/*
 * Serializable, mutable record of one message: the sending user, remind and content text, creation
 * time, a replyable flag, an obj cover, title, id and type, a cmt id and a navigation protocol
 * string. Every property has a plain getter and setter with no validation. Apart from replyable,
 * each field is a nullable reference that starts as null, so callers check for null before
 * unboxing createTime, objId, cmtId or objType.
 */
package cn.callalin.android.voyager.lib.business.msg.mode;

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class MessageModel implements Serializable {
    @Nullable
    private VygUserInfo fromUser;
    @Nullable
    private String remind;
    @Nullable
    private String content;
    /**
     * Boxed Long rather than long, so an absent time stays null instead of defaulting to 0;
     * unboxing a null here throws NullPointerException.
     */
    @Nullable
    private Long createTime;

    /**
     * Primitive, so it reads false until setReplyable is called.
     */
    private boolean replyable;

    @Nullable
    private String objCover;
    @Nullable
    private String objTitle;

    @Nullable
    private String navProtocol;

    /**
     * objId, cmtId and objType are boxed, so each can be null independently of the others.
     */
    @Nullable
    private Long objId;
    @Nullable
    private Long cmtId;
    @Nullable
    private Integer objType;

    @Nullable
    public final VygUserInfo getFromUser() {
        return fromUser;
    }

    public final void setFromUser(@Nullable VygUserInfo vygUserInfo) {
        fromUser = vygUserInfo;
    }

    @Nullable
    public final String getRemind() {
        return remind;
    }

    public final void setRemind(@Nullable String remind) {
        this.remind = remind;
    }

    @Nullable
    public final String getContent() {
        return content;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    @Nullable
    public final Long getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(@Nullable Long createTime) {
        this.createTime = createTime;
    }


    @Nullable
    public final String getObjCover() {
        return objCover;
    }

    public final void setObjCover(@Nullable String objCover) {
        this.objCover = objCover;
    }

    @Nullable
    public final String getObjTitle() {
        return objTitle;
    }

    public final void setObjTitle(@Nullable String objTitle) {
        this.objTitle = objTitle;
    }

    @Nullable
    public final String getNavProtocol() {
        return navProtocol;
    }

    public final void setNavProtocol(@Nullable String navProtocol) {
        this.navProtocol = navProtocol;
    }

    @Nullable
    public final Long getObjId() {
        return objId;
    }

    public final void setObjId(@Nullable Long objId) {
        this.objId = objId;
    }

    @Nullable
    public final Long getCmtId() {
        return cmtId;
    }

    public final void setCmtId(@Nullable Long cmtId) {
        this.cmtId = cmtId;
    }

    @Nullable
    public final Integer getObjType() {
        return objType;
    }

    public final void setObjType(@Nullable Integer objType) {
        this.objType = objType;
    }

    public final boolean getReplyable() {
        return replyable;
    }

    public final void setReplyable(boolean replyable) {
        this.replyable = replyable;
    }
}
