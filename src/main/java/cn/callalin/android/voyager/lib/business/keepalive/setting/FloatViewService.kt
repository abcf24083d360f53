/*
 * Shows a floating overlay window above other apps that carries the text from the starting
 * intent's "msg" extra. onCreate prepares one shared WindowManager.LayoutParams. Each show method
 * rewrites the size and offset of those params before adding its own view, so the small bubble and
 * the larger card take turns on screen. Every onStartCommand clears whatever is showing and puts
 * up the 64dp bubble. Tapping the bubble swaps it for the card with the message, the card's close
 * icon swaps back, and onDestroy removes whichever view remains.
 */
package cn.callalin.android.voyager.lib.business.keepalive.setting

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class FloatViewService : Service() {
    /**
     * Shared by both views; it is set in onCreate, which runs before onStartCommand, so the show
     * methods can rely on it.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams
    private var windowManager: WindowManager? = null
    /**
     * Holds the latest "msg" extra; it is null when the extra is absent, and the card's TextView
     * then shows no text.
     */
    private var message: String? = null
    private var fullView: View? = null
    private var miniView: View? = null
    override fun onCreate() {
        super.onCreate()
        //获取WindowManager对象
        windowManager = this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        layoutParams = WindowManager.LayoutParams()
        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        //以下都是WindowManager.LayoutParams的相关属性
        //设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888

        //设置对齐的方法
        layoutParams.gravity = Gravity.RIGHT or Gravity.BOTTOM

        // NOT_TOUCH_MODAL passes touches outside the view to the windows behind it; NOT_FOCUSABLE
        // keeps key input away from the overlay.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Both views are removed before showing the bubble, so repeated starts do not stack
        // windows.
        message = intent?.getStringExtra("msg")
        removeView(fullView)
        fullView = null
        removeView(miniView)
        miniView = null
        showMiniView()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun showFullView() {
        //指定浮动窗口位置
        layoutParams.width = DisplayUtils.dpToPx(226f)
        layoutParams.height = DisplayUtils.dpToPx(127f)
        layoutParams.x = DisplayUtils.dpToPx(20f)
        layoutParams.y = DisplayUtils.dpToPx(60f)
        // With a null root, the layout's own root params are dropped and the window size comes
        // from layoutParams.
        fullView = LayoutInflater
            .from(this)
            .inflate(R.layout.vyg__alive_float_view, null)
        fullView?.alpha = 0.9f
        fullView?.findViewById<ImageView>(R.id.imgColse)?.setOnClickListener {
            removeView(fullView)
            // The field is cleared so later removeView calls skip this detached view.
            fullView = null
            showMiniView()
        }
        fullView?.findViewById<TextView>(R.id.tvMsg)?.text = message
        addView(fullView, layoutParams)
    }

    private fun showMiniView() {
        //指定浮动窗口位置
        layoutParams.width = DisplayUtils.dpToPx(64f)
        layoutParams.height = DisplayUtils.dpToPx(64f)
        layoutParams.x = DisplayUtils.dpToPx(20f)
        layoutParams.y = DisplayUtils.dpToPx(88f)
        miniView = LayoutInflater
            .from(this)
            .inflate(R.layout.vyg__alive_float_view_mini, null)
        miniView?.alpha = 0.9f
        miniView?.findViewById<FrameLayout>(R.id.layoutFloatMini)?.setOnClickListener {
            removeView(miniView)
            miniView = null
            showFullView()
        }
        addView(miniView, layoutParams)
    }

    /**
     * removeView skips nulls, so it is enough to pass both fields whatever is showing.
     */
    override fun onDestroy() {
        removeView(fullView)
        removeView(miniView)
        super.onDestroy()
    }

    private fun removeView(view: View?) {
        if (view != null) {
            // WindowManager throws if the view is not attached; the exception is logged instead of
            // crashing the service.
            try {
                windowManager?.removeView(view)
            } catch (e: Exception) {
                LogUtils.error("FloatViewService", e.toString())
            }
        }
    }

    private fun addView(view: View?, params: WindowManager.LayoutParams?) {
        if (view != null && params != null) {
            // Failures such as a missing overlay permission are logged, and the view simply does
            // not appear.
            try {
                windowManager?.addView(view, params)
            } catch (e: Exception) {
                LogUtils.error("FloatViewService", e.toString())
            }
        }
    }
}
