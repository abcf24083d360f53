/*
 * Builds a VygPoint from a GPS fix, a POI, a ride-drag position or a map tap, then lets the user
 * pick how to fill it: camera photo, gallery images, album video, recorded audio or text. The
 * create methods set the shared mutable state `point` and `pointType`, so one of them must run
 * before any dialog or result callback touches `point`. Each later create call replaces the
 * pending point. Photo and gallery results arrive in onActivityResult by request code, and video
 * results arrive in their own callback. These flows fill imageList or videoUrl and then open
 * MakePointActivity. The point returned from that page, or a text or audio point saved in place,
 * goes to callback.onPoint.
 */
package cn.callalin.android.voyager.lib.business.point

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView

import cn.callalin.android.album.library.activity.SelectImageActivity
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.permission.model.PermissionsResult
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.album.config.AlbumBundleFactory
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentFragment
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.framework.audio.record.AudioFileFactory
import cn.callalin.android.voyager.lib.framework.audio.record.AudioRecordResult
import cn.callalin.android.voyager.lib.framework.audio.record.AudioRecorder
import cn.callalin.android.voyager.lib.framework.audio.record.RecorderCallback
import cn.callalin.android.voyager.lib.framework.audio.view.AudioWaveView
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.setRouteSign
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.model.LatLng

import java.io.File
import java.io.Serializable

/**
 * 打点相关类,调用后会跳转到编辑点的详情页面,最后会保存点
 */
class PointCreator(val callback: PointListener? = null) : ActivityResultCallback {
	/**
	 * Camera output file chosen in takePhoto. onActivityResult reads it for takePhotoRequestCode,
	 * and while it is null a photo result is ignored.
	 */
	private var imageFile: File? = null
	/**
	 * Assigned by every create method. Reading it before any create call throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var point: VygPoint
	/**
	 * Used both for the video picker, which has its own result callback, and for
	 * MakePointActivity, whose result comes back to this class's onActivityResult.
	 */
	private val makePointRequestCode = 1000
	private val takePhotoRequestCode = 1001
	private val pickImageRequestCode = 1002
	/**
	 * Scene passed to MakePointActivity as key.pointScene. Only the values 1 and 2 make audio
	 * record inside a dialog here.
	 */
	private var pointType: Int = 0


	/**
	 * Uses whatever activity CallalinConfig reports as current. It throws TypeCastException when
	 * there is none and ClassCastException when that activity is not a BaseActivity.
	 */
	private fun resolveHostActivity(): BaseActivity {
		return CallalinConfig.getCurrentActivity() as BaseActivity?
						?: throw TypeCastException("null cannot be cast to non-null type cn.callalin.android.voyager.lib.base.BaseActivity")
	}


	/**
	 * 以gps地点打点的方式创建点
	 * @param type 创建点的场景
	 * */
	fun createPointFromGps(type: Int) {
		// The scene is stored before the GPS check, so it changes even when no point gets created.
		pointType = type
		val location = LocationService.getInstance().lastLocation
		// With no fix the method returns early and the previous point is left as it was.
		if (location == null) {
			ToastUtils.showToast("无法获取GPS,请打开后打点")
			return
		}
		point = locationToPoint(location)
		showPointTypeDialog()
	}

	/**
	 * 以poi地点打点的方式创建点
	 */
	fun createPointFromPoi(address: PoiAddress?) {
		if (address == null) return
		pointType = 1
		point = poiToPoint(address)
		showPointTypeDialog()
	}

	/**
	 * 以骑行拖动地图选点打点的方式创建点
	 */
	fun createPointFromLatLng(latLng: VygLatLng, route: VygRoute?) {
		pointType = 0
		point = vygLatLngToPoint(latLng)
		// A non-null route marks the point as appended to that route.
		if (route != null) {
			point.isAppend = true
			point.route = route
		}
		showPointTypeDialog()
	}

	/**
	 * 地图点击直接打点创建点
	 */
	fun createPointFromMapLatLng(latLng: LatLng?) {
		latLng ?: run {
			ToastUtils.showToast("无法获取点信息")
			return
		}
		pointType = 3
		point = latLngToPoint(latLng)
		showPointTypeDialog()
	}

	private fun locationToPoint(location: VygLocation): VygPoint {
		return VygPoint().apply {
			alt = location.alt
			lat = location.lat
			lng = location.lng
			cityName = location.city
		}
	}


	private fun latLngToPoint(latLng: LatLng): VygPoint {
		return VygPoint().apply {
			lat = latLng.latitude
			this.lng = latLng.longitude
		}
	}

	private fun vygLatLngToPoint(latLng: VygLatLng): VygPoint {
		return VygPoint().apply {
			lat = latLng.lat
			this.lng = latLng.lng
			alt = latLng.alt
			// For example, 1500000000 s becomes 1500000000000 ms. This non-zero value is kept
			// later by savePointToCallback.
			saveTime = latLng.time * 1000L // 骑行点时间单位为秒(骑行实体中的时间单位)，点的时间单位为毫秒
		}
	}

	private fun poiToPoint(address: PoiAddress): VygPoint {
		return VygPoint().apply {
			lat = address.lat
			lng = address.lng
			alt = address.alt
			cityName = address.cityName
			this.address = address.address
		}
	}

	/**
	 * 根据显示样式创建点
	 *
	 * @param type 创建点的场景
	 * @param style 点的样式
	 */
	fun createPointWithStyle(type: Int, style: Int) {
		pointType = type
		val location = LocationService.getInstance().lastLocation
		if (location == null) {
			ToastUtils.showToast("无法获取GPS,请打开后打点")
			return
		}
		point = locationToPoint(location)
		// The style skips the type dialog and goes straight to one flow. Any other style value
		// builds the point but shows nothing.
		if (style == VygPoint.TYPE_AUDIO) {
			point.style = VygPoint.TYPE_AUDIO
			showRecordAudioDialog()
		} else if (style == VygPoint.TYPE_PIC) {
			point.style = VygPoint.TYPE_PIC
			takePhoto()
		} else if (style == VygPoint.TYPE_TEXT) {
			point.style = VygPoint.TYPE_TEXT
			showTextPointDialog()
		}
	}

	fun showPointSavedDialog() {
		MainThreadUtils.post {
			// The preference defaults to true. Only when the user has turned map points off does a
			// dialog offer to turn them back on, and otherwise a toast is shown.
			if (!PrefsUtils.getBoolean("key_map_show_my_point", true)) {
				val builder = AlertDialog.Builder(resolveHostActivity())
				builder.setCancelable(false)
				builder.setMessage("打点成功，您已关闭地图上打点的展示，是否开启查看?")
				builder.setPositiveButton("确定", PointDialogConfirmListener)
				builder.setNegativeButton("取消", null)
				builder.create().show()
			} else {
				ToastUtils.showToast("打点成功")
			}
		}
	}

	private fun showPointTypeDialog() {
		val list = ArrayList<ListDialog.ListItem>()
		// Each item sets point.style before its flow starts. Camera and gallery both use TYPE_PIC.
		list.add(ListDialog.ListItem("拍摄", R.drawable.vyg__point_icon_camera, object : ListDialog.ItemClickListener {
			override fun onItemClick(position: Int) {
				point.style = VygPoint.TYPE_PIC
				takePhoto()
				EventTracker.track("打点-图片-点击")
			}
		}))
		list.add(ListDialog.ListItem("上传图片", R.drawable.vyg__point_icon_pic, object : ListDialog.ItemClickListener {
			override fun onItemClick(position: Int) {
				point.style = VygPoint.TYPE_PIC
				pickImagesFromGallery()
				EventTracker.track("打点-图片-点击")
			}
		}))
		list.add(ListDialog.ListItem("上传视频", R.drawable.vyg__point_icon_video, object : ListDialog.ItemClickListener {
			override fun onItemClick(position: Int) {
				point.style = VygPoint.TYPE_VIDEO
				pickVideoFromAlbum()
				EventTracker.track("打点-视频-点击")
			}
		}))
		list.add(ListDialog.ListItem("发语音", R.drawable.vyg__point_icon_audio, object : ListDialog.ItemClickListener {
			override fun onItemClick(position: Int) {
				point.style = VygPoint.TYPE_AUDIO
				showRecordAudioDialog()
				EventTracker.track("打点-语音-点击")
			}
		}))
		list.add(ListDialog.ListItem("发文字", R.drawable.vyg__point_icon_text, object : ListDialog.ItemClickListener {
			override fun onItemClick(position: Int) {
				point.style = VygPoint.TYPE_TEXT
				showTextPointDialog()
				EventTracker.track("打点-文字-点击")
			}
		}))
		val options = ListDialog.DialogOptions()
		options.gravity = ListDialog.ListGravity.CENTER
		options.showCancel = false
		val dialog = ListDialog(resolveHostActivity(), options, list)
		// The transparent window background leaves only the list's own layout visible.
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.setCancelable(true)
		dialog.setCanceledOnTouchOutside(true)
		dialog.show()
	}


	private fun showTextPointDialog() {
		val dialog = ConditionDialog()
		// The text point is saved straight to the callback with its description and road sign,
		// without opening MakePointActivity.
		dialog.listener = { description: String?, condition: VygRoadCondition? ->
			point.description = description
			point.setRouteSign(condition)
			savePointToCallback()
		}
		dialog.show(resolveHostActivity().supportFragmentManager, "MakeTextPointDialog")
	}

	private fun takePhoto() {
		PermissionUtils.requestPermissions(resolveHostActivity(), object : PermissionCallback {
			override fun onPermissionsResult(result: PermissionsResult) {
				// Both camera and storage permission are required. An empty generated path ends
				// the flow silently.
				if (result.grantedAll) {
					val path = PhotoHelper.generateCameraFilePath()
					if (StringUtils.isNotEmpty(path)) {
						imageFile = File(path)
						// Passing this@PointCreator routes the camera result to onActivityResult
						// under takePhotoRequestCode.
						PhotoHelper.openCameraWithCallback(resolveHostActivity(), imageFile, takePhotoRequestCode, this@PointCreator)
					}
				} else {
					ToastUtils.showToast("需要拍照和存储权限")
				}
			}
		}, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	}


	private fun pickImagesFromGallery() {
		val intent = Intent(resolveHostActivity(), SelectImageActivity::class.java)
		// Lets the user select at most 9 images.
		intent.putExtra("image_select_count", 9)
		ActivityResultHelper.from(resolveHostActivity())
						.startActivityForResult(intent, pickImageRequestCode, this)
	}

	private fun pickVideoFromAlbum() {
		val bundle = AlbumBundleFactory.createVideoBundleWithDuration(10)
		val param = FragmentContainerActivity.PageParam().apply {
			fragmentClass(AlbumContentFragment::class.java.name)
			stateName("发表视频打点")
			extras(bundle)
		}
		val intent = FragmentContainerActivity.createIntent(resolveHostActivity(), param)
		ActivityResultHelper.from(resolveHostActivity())
						.startActivityForResult(intent, makePointRequestCode, object : ActivityResultCallback {
							override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
								// A missing AlbumSelectVideo extra on an OK result throws
								// TypeCastException.
								if (resultCode == Activity.RESULT_OK && requestCode == makePointRequestCode) {
									val model = data?.getSerializableExtra("AlbumSelectVideo") as RichVideoViewModel?
											?: throw TypeCastException("null cannot be cast to non-null type cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel")
									point.videoUrl = model.richVideo.url
									point.duration = model.richVideo.duration
									launchMakePointPage()
								}
							}
						})
	}

	private fun showRecordAudioDialog() {
		// For scenes other than 1 and 2, choosing audio opens MakePointActivity directly with no
		// recording.
		if (pointType != 2 && pointType != 1) {
			// 场景 1 和 2 直接录音，其他场景先跳转详情页面
			launchMakePointPage()
			return
		}
		PermissionUtils.requestPermissions(resolveHostActivity(), object : PermissionCallback {
			override fun onPermissionsResult(result: PermissionsResult) {
				if (result.grantedAll) {
					val headerView = View.inflate(resolveHostActivity(), R.layout.vyg__dialog_header_record_audio, null)
					// Recording starts as soon as permission is granted, before the dialog is
					// shown.
					val recorder = AudioRecorder(AudioFileFactory().createOutputFile(), object : RecorderCallback {
						override fun onStart(recorder: MediaRecorder?) {
							headerView.findViewById<AudioWaveView>(R.id.waveView).start()
						}

						override fun onFinish(result: AudioRecordResult) {
							point.audioUrl = result.filePath
							// Milliseconds become whole seconds. For example, 42500 ms gives 42,
							// which displays as "00:42/01:00".
							point.duration = result.duration / 1000
							headerView.findViewById<AudioWaveView>(R.id.waveView).stop()
							val progressView = headerView.findViewById<TextView>(R.id.progressTv)
							progressView?.text = String.format("%02d:%02d/01:00", point.duration / 60 % 60, point.duration % 60)
						}

						override fun onError(message: String?) {
							ToastUtils.showToast(message)
							headerView.findViewById<AudioWaveView>(R.id.waveView).stop()
						}

						override fun onProgress(recorder: MediaRecorder?, progress: Long, elapsedMillis: Long) {
							val seconds = elapsedMillis / 1000
							val progressView = headerView.findViewById<TextView>(R.id.progressTv)
							progressView?.text = String.format("%02d:%02d/01:00", seconds / 60 % 60, seconds % 60)
						}

						override fun onDiscard() {
							headerView.findViewById<AudioWaveView>(R.id.waveView).stop()
						}
					})
					recorder.start()
					val dialog = CommonDialog(resolveHostActivity(), CommonDialog.Params("录音", "重新录制", "完成", object : CommonDialog.ButtonListener() {
						// Re-record cancels the current take and starts again on the same
						// recorder.
						override fun onLeftClick() {
							recorder.cancel()
							recorder.start()
						}

						override fun onRightClick() {
							recorder.stop()
							// The point is saved only if onFinish has already filled audioUrl by
							// this moment.
							if (StringUtils.isNotEmpty(point.audioUrl)) {
								savePointToCallback()
							}
						}

						override fun onCloseClick() {
							recorder.cancel()
						}
					}, false, true))
					dialog.setCanceledOnTouchOutside(false)
					dialog.show()
					// The header is added after show().
					dialog.addHeaderView(headerView)
					return
				}
				ToastUtils.showToast("录音需要录音和存储权限")
			}
		}, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
	}


	private fun savePointToCallback() {
		// Keeps the ride time set by vygLatLngToPoint, and otherwise stamps the current time.
		if (point.saveTime == 0L) {
			point.saveTime = System.currentTimeMillis()
		}
		point.isCurrentDevice = true
		point.localHighVersion = true
		callback?.onPoint(point)
	}

	private fun launchMakePointPage() {
		// Posted to the main thread because callers include activity-result and recorder
		// callbacks.
		MainThreadUtils.post {
			startMakePointActivity(point, pointType)
		}
	}

	/**
	 * 打开快速打点保存页面
	 */
	fun startMakePointActivity(point: VygPoint, pointScene: Int) {
		// The intent is built with the application context, but the result is registered on the
		// current activity.
		val intent = Intent(CallalinConfig.getContext(), MakePointActivity::class.java)
		// The cast picks the Serializable overload of putExtra.
		intent.putExtra("key.point", point as Serializable)
		intent.putExtra("key.pointScene", pointScene)
		ActivityResultHelper.from(CallalinConfig.getCurrentActivity())
						.startActivityForResult(intent, makePointRequestCode, this)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Cancelled results are dropped for all three codes, so the pending point stays unchanged.
		if (resultCode != Activity.RESULT_OK) return

		if (requestCode == takePhotoRequestCode) {
			// The photo is added to the gallery, and imageList is replaced by this single image.
			imageFile?.let {
				PhotoHelper.addJpegToGallery(it)
				point.imageList = ArrayList()
				VygImage().let { img ->
					img.detail = it.absolutePath
					point.imageList.add(img)
				}
				launchMakePointPage()
			}
		} else if (requestCode == pickImageRequestCode) {
			// The selected paths replace any earlier images. A missing extra throws
			// TypeCastException.
			point.imageList = ArrayList()
			val imgs = data?.getStringArrayListExtra("image_selected")
					?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.List<kotlin.String>")
			for (img in imgs) {
				val vImg = VygImage()
				vImg.detail = img
				point.imageList.add(vImg)
			}
			launchMakePointPage()
		} else if (requestCode == makePointRequestCode) {
			// The point edited in MakePointActivity is delivered, not the local one. A missing or
			// wrong-typed extra is dropped by the safe cast.
			MainThreadUtils.post {
				(data?.getSerializableExtra("key.point") as? VygPoint)?.apply {
					isCurrentDevice = true
					this@PointCreator.callback?.onPoint(this)
				}
			}
		}
	}
}
