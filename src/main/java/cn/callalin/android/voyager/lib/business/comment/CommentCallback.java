/*
 * Abstract hook whose one method receives an id and two boolean states.
 */
package cn.callalin.android.voyager.lib.business.comment;

import kotlin.Metadata;

@Metadata
public abstract class CommentCallback {
    public abstract void onCommentUpdated(long id, boolean firstState, boolean secondState);
}
