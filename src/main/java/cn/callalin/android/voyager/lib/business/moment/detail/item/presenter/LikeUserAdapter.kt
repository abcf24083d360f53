/*
 * Binds a row of overlapping liker avatars, each drawn inside a stroke drawable chosen by the
 * caller.
 */
package cn.callalin.android.voyager.lib.business.moment.detail.item.presenter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.DisplayUtils

class LikeUserAdapter(
    users: List<VygUserInfo>?,
    private val strokeResId: Int = R.drawable.vyg__shape_o_r100_s2_ffffff
) : RecyclerView.Adapter<LikeUserViewHolder>() {
    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not affect it.
     */
    private val users = mutableListOf<VygUserInfo>()

    init {
        if (users != null) {
            // Keeps at most the first 8 users and then reverses them: with 10 users, users 1 to 8
            // are kept and shown as 8, 7, ..., 1.
            this.users.addAll(users.subList(0, Math.min(users.size, 8)))
            this.users.reverse()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LikeUserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vyg__moment_like_user_item, parent, false)
        return LikeUserViewHolder(view)

    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: LikeUserViewHolder, position: Int) {
        // A negative left margin makes each avatar overlap its neighbour: 8dp with the default
        // white stroke and 12dp with any other stroke.
        if (strokeResId != R.drawable.vyg__shape_o_r100_s2_ffffff) {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DisplayUtils.dpToPx(-12f)
        } else {
            (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DisplayUtils.dpToPx(-8f)
        }
        holder.itemView.findViewById<View>(R.id.strokeView).setBackgroundResource(strokeResId)
        // Loads the avatar and passes the default avatar drawable for both fallback image slots.
        ImageLoader.displayImage(
            holder.itemView.findViewById<ImageView>(R.id.userAvatarIv),
            users[position].avatar,
            R.drawable.vyg__user_avatar_default,
            R.drawable.vyg__user_avatar_default,
            null
        )
    }
}
