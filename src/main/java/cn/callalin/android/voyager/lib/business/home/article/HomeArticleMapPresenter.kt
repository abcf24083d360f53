/*
 * Watches the AMap camera and, whenever it stops moving, looks up the article list for the
 * province under the map center on a dedicated background thread. Camera-stop events go to
 * CameraRefreshHandler, which throttles them and posts a delayed query message to that thread's
 * looper. The query reverse-geocodes the center, reads HomeArticleCache or fetches and caches,
 * then hands the result to onDataReturn. init sets up the thread, handler and listener, and
 * release() must tear all three down together.
 */
package cn.callalin.android.voyager.lib.business.home.article

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper

import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition

class HomeArticleMapPresenter(
    val mapController: AMapController,
    val onDataReturn: (data: HomeArticleModel?) -> Unit
) : AMap.OnCameraChangeListener {

    private val articleThread = HandlerThread("HomeArticleThread")
    private val context = mapController.mapView.context
    /**
     * When false, camera stops schedule nothing, but a query already queued still runs.
     */
    private var listening = true

    private var cameraHandler: CameraRefreshHandler

    init {
        //开启地图缩放回调
        articleThread.start()
        cameraHandler = CameraRefreshHandler(articleThread.looper)
        // Registered last, so the handler exists before the first camera callback can arrive.
        mapController.addCameraChangeListener(this)
    }

    fun setListening(listening: Boolean) {
        this.listening = listening
    }

    override fun onCameraChangeFinish(position: CameraPosition) {
        //发送地图滑动停止的消息给cameraHandler
        if (listening) {
            cameraHandler.requestRefresh()
        }
    }

    override fun onCameraChange(position: CameraPosition) {
    }

    fun release() {
        // Quitting the looper discards any queued query, and removing the listener stops later
        // camera stops from reaching the handler.
        articleThread.quit()
        cameraHandler.removeCallbacksAndMessages(null)
        mapController.removeCameraChangeListener(this)
    }

    private inner class CameraRefreshHandler(looper: Looper) : Handler(looper) {

        private var lastRefreshTime = 0L

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_QUERY_ARTICLE -> {
                    queryArticle()
                }
            }
        }

        fun requestRefresh() {
            val nowTime = System.currentTimeMillis()
            // Throttle: a stop within INTERVAL of the last accepted one is dropped, not
            // rescheduled. E.g. stops at 0 ms and 300 ms give one query at 500 ms; a stop at 600
            // ms queues another for 1100 ms.
            if (nowTime - lastRefreshTime >= INTERVAL) {
                lastRefreshTime = nowTime
                removeCallbacksAndMessages(null)
                sendEmptyMessageDelayed(MSG_QUERY_ARTICLE, INTERVAL)
            }
        }

        private fun queryArticle() {
            val mapViewX = mapController.mapView
            val aMap = mapController.amap
            val center = MapHelper.getCenterLatLng(mapViewX, aMap, false)
            //通过地理逆编码获取地图中心的地址信息
            val regeocode = PoiSearchHelper.reverseGeocode(
                context,
                center.longitude,
                center.latitude,
                true
            )
            // With no province code nothing is delivered, so the receiver keeps whatever it had
            // before.
            if (StringUtils.isNotEmpty(regeocode?.provinceCode)) {
                //优先读取缓存，没有缓存时请求文章列表并写入缓存
                val provinceCode = regeocode?.provinceCode!!
                val data = HomeArticleCache.getArticles()[provinceCode]
                    ?: try {
                        HomeArticleApi().createRequest(provinceCode).apply {
                            HomeArticleCache.getArticles()[provinceCode] = this
                        }
                    } catch (e: Exception) {
                        null
                    }
                // The result goes through ToastUtils.post rather than being invoked directly on
                // this worker thread.
                ToastUtils.post {
                    onDataReturn.invoke(data)
                }
            }
        }
    }

    companion object {
        private const val INTERVAL = 500L

        private const val MSG_QUERY_ARTICLE: Int = 0x01
    }
}
