/*
 * Fills the route-detail header item from a RouteHeaderViewModel. It shows the owner's avatar and
 * name, the title, the end time, and the total time, distance and maximum altitude. It also shows
 * an optional block with difficulty stars, recommended months and a description, and an optional
 * card for the route this one came from. bind runs the basic, extra and original-route binders in
 * that order, and bindBasicInfo starts by calling updateUser, which may write the logged-in
 * account into the shared route object. Every view is looked up by id each time it is used. Two
 * steps are posted to the view queue so they run after layout: selecting the months text and
 * checking the description's line count.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.account.data.AuthUser
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.message.view.RoundedImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RouteDetailHeaderHolder
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteHeaderViewModel
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.route.formatDistance
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.framework.widget.CenteredImageSpan
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import java.util.ArrayList

class RouteHeaderPresenter(view: RouteDetailHeaderHolder) : BaseItemPresenter<RouteDetailHeaderHolder, RouteHeaderViewModel>(view) {
    override fun bind(model: RouteHeaderViewModel, position: Int) {
        // Runs before the binders because updateUser and the more-data click handler read the
        // presenter's own model property, not this argument.
        super.bind(model, position)
        bindBasicInfo(model)
        bindExtraInfo(model)
        bindOriginalRoute(model)
    }

    /**
     * Used both on the first bind and again after a login completes, so it must be able to redraw
     * the avatar and name from either state.
     */
    fun updateUser() {
        // Fills a missing owner from the account and changes the route object itself, so later
        // binds of the same model see this user.
        if (model.route.user == null && AccountHelper.isLoggedIn()) {
            model.route.user = AccountHelper.getUserInfo()
        }

        // 用户信息
        if (model.route.user != null) {
            ui.view.findViewById<TextView>(R.id.routeUserNameTv).text = model.route.user.nickName
            ImageLoader.displayImage(ui.view.findViewById<ImageView>(R.id.routeUserAvatarIv), model.route.user?.avatar, R.drawable.vyg__user_avatar_default, 0, null)
            ui.view.findViewById<ImageView>(R.id.routeUserAvatarIv).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v : View?){
                    // Reads model.route.user when the tap happens, not when the listener is set.
                    Navigator.openGuestProfile(model.route.user.uid, model.route.user.wxToken)
                }
            })
        } else {
            // Placeholder shown when there is no owner and nobody is logged in; the avatar click
            // below starts a login instead of opening a profile.
            ui.view.findViewById<TextView>(R.id.routeUserNameTv).text = "登录后立即同步"
            ui.view.findViewById<ImageView>(R.id.routeUserAvatarIv).setImageResource(R.drawable.vyg__user_avatar_default)
            ui.view.findViewById<ImageView>(R.id.routeUserAvatarIv).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v : View? ){
                    AccountHelper.requireLogin("", object : AuthUserListenerAdapter(){
                        override fun onLogin(authUser: AuthUser) {
                            super.onLogin(authUser)
                            // The route's user is still null and the account is now logged in, so
                            // this call takes the first branch of updateUser and shows the
                            // account's name and avatar.
                            updateUser()
                        }
                    })
                }
            })
        }
    }

    // 基本信息
    private fun bindBasicInfo(model: RouteHeaderViewModel) {
        updateUser()
        // Clipped routes get the text "截取", two spaces and then the title; the span covers indexes
        // 0 to 2, so the icon replaces the two prefix characters and the spaces keep it apart from
        // the title.
        if (model.route.sourceType == VygRoute.SOURCE_TYPE_CLIP) {
            val span = CenteredImageSpan(context,  R.drawable.vyg__route_icon_clip)
            val titleText: CharSequence = "截取" + "  " + model.route.title
            val spanText = SpannableString(titleText)
            spanText.setSpan(span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ui.view.findViewById<TextView>(R.id.routeTitleTv).text = spanText
        }
        else
            ui.view.findViewById<TextView>(R.id.routeTitleTv).text = model.route.title

        // An endTime of zero or less shows the no-time text instead of a formatted date.
        if (model.route.endTime > 0) {
            ui.view.findViewById<TextView>(R.id.routeTimeTv).text = DateUtils.formatDateTime(model.route.endTime)
        } else {
            ui.view.findViewById<TextView>(R.id.routeTimeTv).text = "暂无时间"
        }
        ui.view.findViewById<DigitFontTextView>(R.id.routeTotalTimeTv).text = model.route.showTime
        // The value is divided by 1000.0 before formatting, so a distance of 12500 reaches
        // formatDistance as 12.5.
        ui.view.findViewById<DigitFontTextView>(R.id.routeDistanceTv).formatDistance(model.route.distance / 1000.0)
        // The "%.0f" pattern drops the decimals, so 1234.6 is shown as 1235.
        ui.view.findViewById<DigitFontTextView>(R.id.routeMaxAltTv).setFormattedText(model.route.maxAlt, "%.0f")
        // Must run after the text is set, because adjustTextSize chooses the size from the current
        // text.
        adjustTextSize(ui.view.findViewById<DigitFontTextView>(R.id.routeTotalTimeTv));
        adjustTextSize(ui.view.findViewById<DigitFontTextView>(R.id.routeMaxAltTv));
        ui.view.findViewById<LinearLayout>(R.id.moreDataLl).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v : View? ){
                // uses the currently bound model of the presenter
                PageNavigator.openRouteDetailMore(this@RouteHeaderPresenter.model.route)
            }
        })
    }

    /**
     * The placeholder text "一一" gets the smaller 16 size and any other text gets 24; setTextSize
     * with one float argument uses sp units.
     */
    private fun adjustTextSize(textView: TextView){
        if (textView.text == "一一")
            textView.setTextSize(16f)
        else
            textView.setTextSize(24f)
    }

    private fun bindTimeRange(timeView: TextView, startTime: Long, endTime: Long, timeRangeFmt: String) {
        // A single placeholder replaces the whole range only when both ends are zero.
        if (startTime == 0L && endTime == 0L) {
            timeView.text = "暂无时间"
        } else {
            // Each end is judged on its own, so start 0 with a positive end gives "暂无  ——  "
            // followed by the formatted end when the "%s  ——  %s" pattern is used.
            val start: String = if (startTime > 0x00L) DateUtils.formatDateTime(startTime) else "暂无"
            val end: String = if (endTime > 0x00L) DateUtils.formatDateTime(endTime) else "暂无"
            val timeString: String = String.format(timeRangeFmt, start, end)
            timeView.text = timeString
        }
    }

    private fun bindExtraInfo(model: RouteHeaderViewModel) {
        val extraInfo = model.route.extraInfo;
        // The block is hidden when extraInfo is null, or when difficulty and time are both null
        // and others is an empty string; a null others does not make that test true, so the block
        // stays visible.
        if(null ==extraInfo || (extraInfo.difficulty == null && extraInfo.time == null && extraInfo.others?.isEmpty() == true)){
            ui.view.findViewById<LinearLayout>(R.id.layoutRouteExtra).visibility = View.GONE
            return;
        }

        // Without a difficulty the level counts as 1, so one star is lit.
        var level = extraInfo.difficulty?.level ?: 1
        ui.view.findViewById<LinearLayout>(R.id.layoutRouteExtra).visibility = View.VISIBLE

        ui.view.findViewById<TextView>(R.id.tvRouteDetailLevel).text = String.format("路线难度(%d级)", level);
        val layoutLevel =ui.view.findViewById<LinearLayout>(R.id.levelLl)
        // Clears the stars from an earlier bind so that rebinding does not add seven more.
        layoutLevel.removeAllViews()
        var param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
        param.leftMargin = DisplayUtils.dpToPx(2f)
        // There are always seven stars and the first level of them are lit; level 3 gives three
        // lit and four unlit, and any level of 7 or more lights all of them.
        for( index in 1..7){
            val ivStar = ImageView(context)
            if(index <= level){
                ivStar.setImageResource(R.drawable.vyg__route_icon_level_selected)
            }else{
                ivStar.setImageResource(R.drawable.vyg__route_icon_level_select)
            }
            // The first star gets no left margin; every later star shares the one params object
            // with its 2 dp left margin.
            if(index > 1){
                ivStar.setLayoutParams(param)
            }

            ui.view.findViewById<LinearLayout>(R.id.levelLl).addView(ivStar)
        }

        val time = extraInfo.time;
        // anytime is only checked when months is non-empty; a null time or empty months list shows
        // the all-time label.
        if(null != time && CollectionUtils.isNotEmpty(time.months)){
            if(time.anytime){
                ui.view.findViewById<DigitFontTextView>(R.id.tvRouteTime).visibility = View.GONE
                ui.view.findViewById<TextView>(R.id.tvAllTime).visibility = View.VISIBLE
            }else {
                ui.view.findViewById<DigitFontTextView>(R.id.tvRouteTime).visibility = View.VISIBLE
                ui.view.findViewById<TextView>(R.id.tvAllTime).visibility = View.GONE

                val months = time.months
                if (months != null) {
                    val strs: MutableList<String> = ArrayList()
                    // Months 3, 4 and 5 become "3/", "4/" and "5/"; the list's toString gives
                    // "[3/, 4/, 5/]", which the replaces strip to "3/4/5/".
                    for (month: Int in months) {
                        strs.add("$month/")
                    }
                    var monthStr = strs.toString()
                    monthStr = monthStr.replace("[", "").replace("]", "").replace(" ", "").replace(",", "")

                    // drop the trailing "/"
                    if (monthStr.isNotEmpty()) {
                        // Removing the last character turns "3/4/5/" into "3/4/5".
                        monthStr = monthStr.substring(0, monthStr.length - 1)
                    }
                    var timeView = ui.view.findViewById<DigitFontTextView>(R.id.tvRouteTime)
                    timeView.text = monthStr

                    // Selection is posted so it is applied after the view has been laid out with
                    // its new text.
                    ui.view.findViewById<DigitFontTextView>(R.id.tvRouteTime).post(object : Runnable{
                        override fun run() {
                            ui.view.findViewById<DigitFontTextView>(R.id.tvRouteTime).isSelected = true
                        }
                    })
                }
            }
        }else{
            ui.view.findViewById<DigitFontTextView>(R.id.tvRouteTime).visibility = View.GONE
            ui.view.findViewById<TextView>(R.id.tvAllTime).visibility = View.VISIBLE
        }

        // When the difficulty content is empty, others is used alone; otherwise the content comes
        // first, followed by CRLF and others if others is not empty.
        var routeInfo: String?
        if(StringUtils.isEmpty(extraInfo.difficulty?.content))
        {
            routeInfo = extraInfo.others
        }else {
            routeInfo = extraInfo.difficulty?.content
            if(StringUtils.isNotEmpty(extraInfo.others)) {
                routeInfo = routeInfo + ("\r\n" + extraInfo.others)
            }
        }
        // With nothing to show, both the description block and its toggle are hidden.
        if(StringUtils.isEmpty(routeInfo)) {
            ui.view.findViewById<LinearLayout>(R.id.layoutRouteDes).visibility = View.GONE
            ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.GONE
        }
        else
        {
            ui.view.findViewById<LinearLayout>(R.id.layoutRouteDes).visibility = View.VISIBLE
            ui.view.findViewById<TextView>(R.id.tvRouteDetailDes).text = routeInfo


            // lineCount is read in a posted task so it reflects the text after layout; more than 4
            // lines shows the toggle, otherwise the toggle is hidden.
            ui.view.findViewById<TextView>(R.id.tvRouteDetailDes).post(object : Runnable{
                override fun run() {
                    var des = ui.view.findViewById<TextView>(R.id.tvRouteDetailDes)
                    var count = des.lineCount;
                    if(count > 4) {
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.VISIBLE
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v : View? ){
                                var des = ui.view.findViewById<TextView>(R.id.tvRouteDetailDes)
                                // The toggle decides by maxLines: at 4 it expands to 10000 lines
                                // and shows the up icon, and at any other value it collapses back
                                // to 4 and shows the down icon.
                                if( des.maxLines == 4 ){
                                    ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).text = "点击收起"
                                    ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vyg__route_icon_up,0)
                                    ui.view.findViewById<TextView>(R.id.tvRouteDetailDes).maxLines = 10000
                                }else{
                                    ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).text = "查看全部"
                                    ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.vyg__route_icon_down,0)
                                    ui.view.findViewById<TextView>(R.id.tvRouteDetailDes).maxLines = 4
                                }

                            }
                        })
                    }else{
                        ui.view.findViewById<TextView>(R.id.tvRouteDetailDesMore).visibility = View.GONE
                    }
                }
            })
        }
    }

    // 原路线信息
    private fun bindOriginalRoute(model: RouteHeaderViewModel) {
        // A route with no source route hides the whole original-route card.
        if( null == model.route.sourceRoute){
            ui.view.findViewById<LinearLayout>(R.id.layout_original_route_info).visibility = View.GONE
        }else {
            ui.view.findViewById<LinearLayout>(R.id.layout_original_route_info).visibility = View.VISIBLE
            // The listener keeps the model passed to this bind and uses it on click, unlike the
            // more-data listener, which reads the current model.
            ui.view.findViewById<LinearLayout>(R.id.layout_original_route_info).setOnClickListener(OriginalRouteClickListener(model))

            // 标题
            ui.view.findViewById<TextView>(R.id.tv_original_route_name).text = model.route.sourceRoute.title

            // 时间范围
            bindTimeRange(ui.view.findViewById(R.id.tv_original_route_time), model.route.sourceRoute.startTime, model.route.sourceRoute.endTime, "%s  ——  %s")

            //用户
            ImageLoader.displayImage(ui.view.findViewById<ImageView>(R.id.img_original_usr_avatar), model.route.sourceRoute.user?.avatar, 0, 0, null)
            // A null user on the source route gives a null name here.
            ui.view.findViewById<TextView>(R.id.tv_original_usr_name).text = model.route.sourceRoute.user?.nickName

            //封面
            val image = AsImage.ofBitmap(model.route.sourceRoute.cover).setPlaceholder(R.drawable.vyg__route_cover_default)
            image.into(ui.view.findViewById<RoundedImageView>(R.id.iv_origin_route_cover))
        }
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the presenter, only the model
     * it was created with.
     */
    private class OriginalRouteClickListener(private val model: RouteHeaderViewModel): View.OnClickListener {
        override fun onClick(v: View?) {
            // Opens the source route's detail page with both its rid and its localId.
            Navigator.openRouteDetail(model.route.sourceRoute.rid, model.route.sourceRoute.localId)
        }
    }
}
