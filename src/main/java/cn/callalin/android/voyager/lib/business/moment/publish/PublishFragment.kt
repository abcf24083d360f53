/*
 * An entry screen offering camera, album, video, template and close actions for starting a moment
 * post. Camera, album and video each open a picker through ActivityResultHelper. Their callbacks
 * finish the host activity and pass the picked files to PublishMomentFragment together with
 * topicItem, while the template action opens the template list instead. The camera path first asks
 * for CAMERA and WRITE_EXTERNAL_STORAGE and keeps the target file in photoFile until its callback
 * runs.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.callalin.android.album.library.activity.SelectImageActivity
import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.permission.model.PermissionsResult
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.album.config.AlbumBundleFactory
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentFragment
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.ToastUtils
import kotlinx.android.synthetic.main.vyg__publish_entry_fragment.*
import java.io.File

class PublishFragment : SafeFragment() {
    var topicItem: TopicItem? = null
    /**
     * Set before the camera opens and read back in its result callback, which runs after
     * startPhotoClip has returned.
     */
    private var photoFile: File? = null
    /**
     * Used by both the album and the video requests; only the video callback compares it.
     */
    private val requestVideoCode = 1000
    private val requestClipCode = 1001
    /**
     * Cap on images passed to SelectImageActivity as "image_select_count".
     */
    private val maxSelectCount = 20

    override fun getLayoutId(): Int = R.layout.vyg__publish_entry_fragment

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        layout_take_photo.setOnClickListener(clickListener)
        layout_album.setOnClickListener(clickListener)
        layout_video.setOnClickListener(clickListener)
        imgClosePublish.setOnClickListener(clickListener)
        templateIv.setOnClickListener(clickListener)
    }

    private var clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // when compares the clicked view against each synthetic layout view, so any view not
            // listed here is ignored.
            when (v) {
                layout_take_photo -> {
                    this@PublishFragment.startPhotoClip()
                }
                layout_album -> {
                    val intent = Intent(activity, SelectImageActivity::class.java)
                    intent.putExtra("image_select_count", maxSelectCount)
                    ActivityResultHelper.from(activity).startActivityForResult(intent, requestVideoCode, object : ActivityResultCallback {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // The host finishes before the result is checked, so the entry screen
                            // closes even when the picker is cancelled.
                            activity?.finish()
                            if (resultCode == Activity.RESULT_OK) {
                                // The "image_selected" list holds the chosen file paths.
                                val selectedFilePath = data?.getStringArrayListExtra("image_selected") as ArrayList<String>
                                PublishMomentFragment.launchImagePublish(selectedFilePath, topic = topicItem)
                            }
                        }
                    })
                }
                layout_video -> {
                    // Video selection runs in AlbumContentFragment inside a
                    // FragmentContainerActivity built from this PageParam and the video bundle.
                    val bundle = AlbumBundleFactory.createVideoBundle()
                    val pageParam = FragmentContainerActivity.PageParam()
                    pageParam.fragmentClass(AlbumContentFragment::class.java.getName())
                    pageParam.stateName("发表视频动态")
                    pageParam.extras(bundle)
                    val intent = FragmentContainerActivity.createIntent(activity, pageParam)
                    ActivityResultHelper.from(activity).startActivityForResult(intent, requestVideoCode, object : ActivityResultCallback {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // A selected video arrives as a RichVideoViewModel under
                            // "AlbumSelectVideo". The host finishes after the publish screen is
                            // launched, whatever the result.
                            if (resultCode == Activity.RESULT_OK && requestCode == requestVideoCode) {
                                val selectedRichVideoViewModel = data?.getSerializableExtra("AlbumSelectVideo") as RichVideoViewModel
                                PublishMomentFragment.launchVideoPublish(selectedRichVideoViewModel, topic = topicItem)
                            }
                            activity?.finish()
                        }
                    })
                }
                imgClosePublish -> {
                    activity?.finish()
                }
                templateIv -> {
                    EventTracker.track("发布按钮-视频模版-点击")
                    // No picker is used here: the template list receives the topic directly and
                    // the entry screen closes.
                    PageNavigator.openTemplateList(topicItem)
                    activity?.finish()
                }
            }
        }
    }

    private fun startPhotoClip() {
        PermissionUtils.requestPermissions(activity, object : PermissionCallback {
            override fun onPermissionsResult(permissionsResult: PermissionsResult?) {
                if (permissionsResult?.grantedAll == true) {
                    // A null path becomes empty, and an empty path skips the camera without any
                    // message.
                    val cameraFilePath: String = PhotoHelper.generateCameraFilePath() ?: ""
                    if (StringUtils.isNotEmpty(cameraFilePath)) {
                        photoFile = File(cameraFilePath)
                        PhotoHelper.openCameraWithCallback(activity, photoFile, requestClipCode, object : ActivityResultCallback {
                            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                                activity?.finish()
                                if (resultCode == Activity.RESULT_OK) {
                                    val resultFile = photoFile
                                    if (resultFile != null) {
                                        // The photo is added to the gallery before its path is
                                        // handed on as a one-item list.
                                        PhotoHelper.addJpegToGallery(resultFile)
                                        PublishMomentFragment.launchImagePublish(arrayListOf(resultFile.absolutePath), topic = topicItem)
                                    }
                                }
                            }
                        })
                    }
                } else {
                    // Shown whenever the result is null or not every permission was granted.
                    ToastUtils.showToast("需要拍照和存储权限")
                }
            }
        },Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
