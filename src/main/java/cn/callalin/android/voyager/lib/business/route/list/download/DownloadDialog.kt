/*
 * Presents a dialog where the user picks which map tiles of a route to download and whether to
 * include media, then queues a RouteDownloadTask. The tile choice is either zoom levels up to 15
 * or levels up to 19. onCreate sizes the window, then derives the downloaded and selected flags
 * from the route's stored status, then wires the views. bindViews depends on those flags and on
 * the size texts. onClick changes the shared selection flags and redraws them through the three
 * update methods. On download, the chosen zoom range filters the route's map levels into a tile
 * list for TaskManager, and a Waiting progress event is posted on EventBus.
 */
package cn.callalin.android.voyager.lib.business.route.list.download

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.tile.TileKey
import cn.callalin.android.voyager.lib.business.route.list.RouteDownloadLauncher
import cn.callalin.android.voyager.lib.business.route.list.model.RouteRecord
import cn.callalin.android.voyager.lib.framework.event.TaskProgressEvent
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.download.RouteDownloadTask
import cn.callalin.android.voyager.lib.framework.task.core.TaskProgress
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import de.greenrobot.event.EventBus

internal class DownloadDialog(context: Context, private val downloadInfo: RouteRecord)
    : Dialog(context, R.style.vyg_dialog_style), View.OnClickListener {

    /**
     * Zoom bounds of the two options. When 1..15 is already on disk, the big option covers only
     * 16..19, so the two ranges never overlap.
     */
    private val smallTileLevel = 15
    private val bigTileLevel = 19
    /**
     * Set once from the stored route status. A downloaded option is shown with a fixed label and
     * gets no click listener.
     */
    private var smallLevelDownloaded: Boolean = false
    private var bigLevelDownloaded: Boolean = false
    /**
     * At most one tile option is selected at a time. Both can be false, which means a media-only
     * download.
     */
    private var smallSelected: Boolean = true
    private var bigSelected: Boolean = false
    private var mediaSelected: Boolean = false

    /**
     * Stays empty for an option that is already downloaded, because that option shows a fixed
     * label instead of a size.
     */
    private var smallSizeText: String = ""
    private var bigSizeText: String = ""

    private fun adjustWindowLayout() {
        window!!.setGravity(Gravity.CENTER)
        val margin = DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal)
        // Width is the screen width minus the margin on both sides. For example, 1080 px with a 40
        // px margin gives 1000 px.
        val w = context.resources.displayMetrics.widthPixels - margin * 2
        window!!.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__route_dialog_download)
        // The layout must exist before window sizing and view lookups. The state must be loaded
        // before bindViews reads the flags.
        adjustWindowLayout()
        loadDownloadState()
        bindViews()
    }

    private fun loadDownloadState() {
        // Only a Complete status counts. A stored level of 19 marks both levels done, since that
        // download reached 19 after 1..15. Any stored level other than 15 or 19 marks nothing.
        if (downloadInfo.route.downloadStatus === TaskStatus.Complete) {
            if (downloadInfo.route.downloadTileLevel == bigTileLevel) {
                bigLevelDownloaded = true
                smallLevelDownloaded = true
            } else if (downloadInfo.route.downloadTileLevel == smallTileLevel) {
                smallLevelDownloaded = true
            }
            // Media that is already downloaded counts as selected, and bindViews then hides the
            // media option.
            if (downloadInfo.route.downloadMedia) {
                mediaSelected = true
            }
        }

        // An already-downloaded small level cannot stay preselected, so no tile option starts
        // selected.
        if (smallLevelDownloaded) {
            smallSelected = false
        }

        if (!bigLevelDownloaded) {
            if (smallLevelDownloaded) {
                // The big option's size counts only what is still missing: levels 16..19 when
                // 1..15 is on disk, otherwise 1..19.
                bigSizeText = getSizeText((smallTileLevel + 1), bigTileLevel)
            } else {
                bigSizeText = getSizeText(1, bigTileLevel)
            }
        }

        if (!smallLevelDownloaded) {
            smallSizeText = getSizeText(1, smallTileLevel)
        }
    }

    private fun bindViews() {
        // Replaces the title text when the device is on a mobile data connection.
        if (NetworkUtils.isMobileConnected()) {
            val tv: TextView = findViewById(R.id.downloadTitleTv)
            tv.text = "是否使用手机流量下载路线"
        }

        // Listeners are registered only for options not yet downloaded, so onClick never receives
        // a finished option.
        if (!smallLevelDownloaded) {
            findViewById<TextView>(R.id.smallTileLevelTv).setOnClickListener(this)
        }
        if (!bigLevelDownloaded) {
            findViewById<TextView>(R.id.bigTileLevelTv).setOnClickListener(this)
        }
        findViewById<TextView>(R.id.downloadTv).setOnClickListener(this)
        findViewById<TextView>(R.id.downloadManagerTv).setOnClickListener(this)
        // When media is not downloaded, the option is shown and preselected only on Wi-Fi.
        if (!mediaSelected) {
            findViewById<TextView>(R.id.mediaDownloadTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mediaDownloadTv).setOnClickListener(this)
            if (NetworkUtils.isWifiConnected()) {
                mediaSelected = true
            }
            updateMediaCheckbox()
        } else {
            findViewById<TextView>(R.id.mediaDownloadTv).visibility = View.GONE
        }

        updateTileLevelViews()
        updateDownloadButton()
    }

    private fun updateTileLevelViews() {
        if (smallLevelDownloaded) {
            findViewById<TextView>(R.id.smallTileLevelTv).text = "已下载"
            findViewById<TextView>(R.id.smallTileLevelTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__white))
            findViewById<TextView>(R.id.smallTileLevelTv).setBackgroundResource(R.drawable.vyg__shape_aaaaaa_r100)
        } else {
            findViewById<TextView>(R.id.smallTileLevelTv).text = smallSizeText
            if (smallSelected) {
                findViewById<TextView>(R.id.smallTileLevelTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__white))
                findViewById<TextView>(R.id.smallTileLevelTv).setBackgroundResource(R.drawable.vyg__shape_3f414e_r100)
            } else {
                findViewById<TextView>(R.id.smallTileLevelTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__3F414E))
                findViewById<TextView>(R.id.smallTileLevelTv).setBackgroundResource(R.drawable.vyg__shape_r100_s1_3f414e)
            }
        }

        if (bigLevelDownloaded) {
            findViewById<TextView>(R.id.bigTileLevelTv).text = "已下载"
            findViewById<TextView>(R.id.bigTileLevelTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__white))
            findViewById<TextView>(R.id.bigTileLevelTv).setBackgroundResource(R.drawable.vyg__shape_aaaaaa_r100)
        } else {
            findViewById<TextView>(R.id.bigTileLevelTv).text = bigSizeText
            if (bigSelected) {
                findViewById<TextView>(R.id.bigTileLevelTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__white))
                findViewById<TextView>(R.id.bigTileLevelTv).setBackgroundResource(R.drawable.vyg__shape_3f414e_r100)
            } else {
                findViewById<TextView>(R.id.bigTileLevelTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__3F414E))
                findViewById<TextView>(R.id.bigTileLevelTv).setBackgroundResource(R.drawable.vyg__shape_r100_s1_3f414e)
            }
        }
    }

    private fun updateMediaCheckbox() {
        if (mediaSelected) {
            findViewById<TextView>(R.id.mediaDownloadTv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__check_box_yes, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.mediaDownloadTv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__check_box_no, 0, 0, 0)
        }
    }

    private fun updateDownloadButton() {
        // The button is active when a tile level is chosen or media is newly requested. If both
        // levels and the media are already done, it stays grey and its listener is cleared, so
        // taps do nothing.
        if ((smallSelected || bigSelected) || (!downloadInfo.route.downloadMedia && mediaSelected)) {
            findViewById<TextView>(R.id.downloadTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__font_orange))
            findViewById<TextView>(R.id.downloadTv).setOnClickListener(this)
        } else {
            findViewById<TextView>(R.id.downloadTv).setTextColor(ContextCompat.getColor(context, R.color.vyg__font_999))
            findViewById<TextView>(R.id.downloadTv).setOnClickListener(null)
        }
    }

    override fun onClick(v: View) {
        // Each branch matches the clicked view by identity against a fresh lookup of one layout
        // id.
        if (v === findViewById<TextView>(R.id.downloadTv)) {
            onDownloadClick()
        } else if (v === findViewById<TextView>(R.id.downloadManagerTv)) {
            RouteDownloadLauncher.openDownloadPage()
            dismiss()
        } else if (v === findViewById<TextView>(R.id.smallTileLevelTv)) {
            if (!smallSelected) {
                smallSelected = true
                bigSelected = false
                updateTileLevelViews()
                updateDownloadButton()
            }
        } else if (v === findViewById<TextView>(R.id.bigTileLevelTv)) {
            // A first tap selects big. A second tap clears it only if the small level is
            // downloaded, leaving a media-only choice. Otherwise one tile option always stays
            // selected.
            if (!bigSelected) {
                bigSelected = true
                smallSelected = false
                updateTileLevelViews()
                updateDownloadButton()
            } else if (smallLevelDownloaded) {
                bigSelected = false
                smallSelected = false
                updateTileLevelViews()
                updateDownloadButton()
            }
        } else if (v === findViewById<TextView>(R.id.mediaDownloadTv)) {
            mediaSelected = !mediaSelected
            updateMediaCheckbox()
            updateDownloadButton()
        }
    }

    private fun onDownloadClick() {
        // The dialog closes before the network check, so an offline tap shows a toast and the
        // selection is lost.
        dismiss()
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(context.getString(R.string.vyg__network_action_error))
        } else {
            requestDownload()
        }
    }

    private fun requestDownload() {
        // Big takes precedence over small, and its range skips 1..15 when those levels are already
        // on disk.
        if (bigSelected) {
            if (smallLevelDownloaded) {
                enqueueDownload(smallTileLevel + 1, bigTileLevel)
            } else {
                enqueueDownload(1, bigTileLevel)
            }
        } else if (smallSelected) {
            enqueueDownload(1, smallTileLevel)
        } else {
            /** 不下载地图瓦片，只下载媒体。*/
            enqueueDownload(0, 0)
        }
    }

    private fun enqueueDownload(levelMin: Int, levelMax: Int) {
        // The media choice is written onto the shared route object before the task is built.
        downloadInfo.route.downloadMedia = mediaSelected

        val tiles = mutableListOf<TileKey>()
        // An empty range such as 0..0 adds no tiles and leaves the stored tile level unchanged,
        // which produces a media-only task.
        if (levelMin < levelMax) {
            // loadDownloadState later reads this top zoom to decide which options are done.
            downloadInfo.route.downloadTileLevel = levelMax
            for (level in downloadInfo.mapInfo.levels) {
                val zoom = level.zoom
                if (levelMin <= zoom && levelMax >= zoom) {
                    // Levels whose tile list is null add nothing.
                    level.tiles?.let { tiles.addAll(it) }
                }
            }
        }
        // The route timestamp identifies the task and is reused in the progress event below.
        val rdt = RouteDownloadTask(downloadInfo.timestamp, null, downloadInfo.route, tiles)
        TaskManager.getInstance().addTask(rdt)
        // Announces the Waiting status as soon as the task is queued, so listeners can show the
        // route as pending.
        EventBus.getDefault().post(
                TaskProgressEvent(
                        TaskProgress(downloadInfo.timestamp, true, TaskStatus.Waiting)))
    }

    /**
     * Sums level.size over zooms in the inclusive range and formats the total. For example, levels
     * 14, 15 and 16 with sizes 100, 200 and 400 under range 1..15 give 300.
     */
    private fun getSizeText(levelMin: Int, levelMax: Int): String {
        var size: Long = 0
        for (level in downloadInfo.mapInfo.levels) {
            val zoom = level.zoom
            if (levelMin <= zoom && levelMax >= zoom) {
                size += level.size
            }
        }
        return FormatUtils.formatKiloByteSize(size)
    }
}
