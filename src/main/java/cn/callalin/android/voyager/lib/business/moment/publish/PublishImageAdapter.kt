/*
 * Backs the image row of a post composer. It holds chosen file paths followed by a marker entry
 * that draws as an "add" tile whenever fewer than maxCount real images exist. Tapping the add tile
 * opens the camera, the album picker or a chooser dialog. Tapping an image opens a viewer. The
 * delete button removes that entry. Results from the album, the viewer and the camera rewrite
 * imagePaths and refresh the RecyclerView, and the album and camera paths also notify listener.
 * imagePaths and cameraFile are the state shared across these callbacks.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.callalin.android.album.library.activity.SelectImageActivity
import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.permission.callback.PermissionCallback
import cn.callalin.android.core.permission.model.PermissionsResult
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.media.detail.ImageDetailInfo
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher
import cn.callalin.android.voyager.lib.business.ucenter.profile.clip.PhotoHelper
import cn.callalin.android.voyager.lib.framework.dialog.ListDialog
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.io.File

class PublishImageAdapter(list: List<String>?) : RecyclerView.Adapter<PublishImageHolder>() {

    /**
     * Gets onVideoClick from the chooser and onImagesChanged after album or camera results; viewer
     * results and deletes do not call it.
     */
    var listener: PublishCallback? = null

    /**
     * Holds real paths in display order plus, optionally, addPicMarker at the end. getItemCount
     * uses its size directly, so the add tile counts as an item.
     */
    val imagePaths = mutableListOf<String>()

    // Placeholder entry rendered as the "add picture" tile
    private val addPicMarker: String = "defaultAddPic"

    private val requestCodeSelect: Int = 1000
    private val requestCodeCamera: Int = 1001
    private val requestCodeClip: Int = 1002
    /**
     * Sent to the album picker as its selection limit, and the add tile is appended only while the
     * real paths number fewer than this.
     */
    private val maxCount = 20

    /**
     * Keeps the capture target between launching the camera and its result callback, which checks
     * that the file exists and reads its path.
     */
    private var cameraFile: File? = null

    /**
     * A null list gives just the add tile, 3 paths give 4 items, and 20 paths give 20 items with
     * no add tile.
     */
    init {
        if (list != null) {
            imagePaths.addAll(list)
        }
        if (imagePaths.size < maxCount) {
            imagePaths.add(addPicMarker)
        }
    }

    /**
     * Returns a fresh ArrayList without the trailing marker, so [a, b, marker] becomes [a, b].
     * openAlbum's cast to ArrayList relies on this type.
     */
    val selectedPaths: List<String> get() {
        val list = ArrayList<String>()
        val count = if (imagePaths.size > 0 && imagePaths[imagePaths.size - 1] == addPicMarker) {
            imagePaths.size - 1
        } else {
            imagePaths.size
        }
        for (i in 0 until count) {
            list.add(imagePaths[i])
        }

        return list
    }

    override fun getItemCount(): Int {
        return imagePaths.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublishImageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vyg__publish_img_item, parent, false)
        return PublishImageHolder(view)
    }

    override fun onBindViewHolder(holder: PublishImageHolder, position: Int) {
        if (imagePaths[holder.adapterPosition] == addPicMarker) {
            holder.itemView.findViewById<ImageView>(R.id.imgContent).setImageResource(R.drawable.vyg__publish_img_add)
            holder.itemView.findViewById<ImageView>(R.id.imgContent).setOnClickListener {
                // A size of 1 or less means only the marker is present. The full chooser,
                // including video, is offered only before any image is added; later taps go
                // straight to the album.
                if (imagePaths.size <= 1) {
                    val listItems = ArrayList<ListDialog.ListItem>()
                    listItems.add(ListDialog.ListItem("拍照", R.drawable.vyg__point_icon_camera, ListDialog.ItemClickListener {
                        openCamera()
                    }))
                    listItems.add(ListDialog.ListItem("相册", R.drawable.vyg__point_icon_pic, ListDialog.ItemClickListener {
                        openAlbum()
                    }))
                    listItems.add(ListDialog.ListItem("视频", R.drawable.vyg__point_icon_video, ListDialog.ItemClickListener {
                        listener?.onVideoClick()
                    }))

                    val options = ListDialog.DialogOptions()
                    options.gravity = ListDialog.ListGravity.CENTER
                    options.showCancel = false
                    // The dialog attaches to the activity reported by CallalinConfig, not to the
                    // parent view's context.
                    val dialog = ListDialog(CallalinConfig.getCurrentActivity(), options, listItems)
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.show()
                } else {
                    openAlbum()
                }
            }
            // Recycled holders may still carry an image tile's delete handler, so the add tile
            // hides the button and clears the handler.
            holder.itemView.findViewById<ImageView>(R.id.imgDel).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imgDel).setOnClickListener(null)
        } else {
            AsImage.ofBitmap(imagePaths[holder.adapterPosition])
                    .setRadius(DisplayUtils.dpToPx(6f))
                    .setPlaceholder(R.drawable.vyg__shape_dee3ea_r6)
                    .setError(R.drawable.vyg__shape_dee3ea_r6)
                    .into(holder.itemView.findViewById<ImageView>(R.id.imgContent))
            // The viewer list is built from real paths only. Because the marker sits last, the
            // tapped adapter position is also the index in this filtered list.
            holder.itemView.findViewById<ImageView>(R.id.imgContent).setOnClickListener {
                val list = ArrayList<ImageDetailInfo>()
                imagePaths.filter { it != addPicMarker }.forEach {
                    val info = ImageDetailInfo()
                    info.list = it
                    info.detail = it
                    list.add(info)
                }
                // On RESULT_OK the viewer's returned images replace the whole list by their detail
                // paths, and the marker is re-added if the count is under the cap.
                ImageViewerLauncher.showImages(holder.adapterPosition, list, false, true, ActivityResultCallback { requestCode, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        val images = data.getSerializableExtra("key_image_data_list") as ArrayList<VygImage>
                        val list = ArrayList<String>()
                        images.forEach {
                            list.add(it.detail)
                        }
                        imagePaths.clear()
                        imagePaths.addAll(list)
                        if (list.size < maxCount) {
                            imagePaths.add(addPicMarker)
                        }
                        notifyDataSetChanged()
                    }
                })
            }
            holder.itemView.findViewById<ImageView>(R.id.imgDel).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.imgDel).setOnClickListener {
                // The position is read at click time so earlier removals do not shift it. Removing
                // one of 20 images leaves 19 with no marker, so the next step appends the add tile
                // again.
                imagePaths.removeAt(holder.adapterPosition)
                if (imagePaths.size > 0 && imagePaths[imagePaths.size - 1] != addPicMarker) {
                    imagePaths.add(addPicMarker)
                }
                notifyDataSetChanged()
            }
        }
    }

    fun openCamera() {
        PermissionUtils.requestPermissions(CallalinConfig.getCurrentActivity(), object : PermissionCallback {
            override fun onPermissionsResult(result: PermissionsResult) {
                // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; otherwise only a toast
                // is shown.
                if (result.grantedAll) {
                    val path = PhotoHelper.generateCameraFilePath()
                    // An empty generated path skips the capture without any message.
                    if (StringUtils.isNotEmpty(path)) {
                        cameraFile = File(path)
                        PhotoHelper.openCameraWithCallback(CallalinConfig.getCurrentActivity(), cameraFile, requestCodeClip,
                                ActivityResultCallback { requestCode, resultCode, data ->
                                    if (resultCode == Activity.RESULT_OK) {
                                        cameraFile?.let {
                                            if (it.exists()) {
                                                PhotoHelper.addJpegToGallery(it)
                                                // The photo is inserted at the front so a trailing
                                                // marker stays last, and only that single insertion
                                                // is announced.
                                                imagePaths.add(0, it.absolutePath)
                                                notifyItemInserted(0)
                                                listener?.onImagesChanged()
                                            }
                                        }
                                    }
                                })
                    }
                } else {
                    ToastUtils.showToast("需要拍照权限")
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The current selection is passed in so the picker starts with it. The picker's full returned
     * selection then replaces imagePaths.
     */
    fun openAlbum() {
        val intent = Intent(CallalinConfig.getCurrentActivity(), SelectImageActivity::class.java)
        intent.putExtra("image_select_count", maxCount)
        intent.putStringArrayListExtra("image_selected",
                selectedPaths as ArrayList<String>)
        ActivityResultHelper.from(CallalinConfig.getCurrentActivity()).startActivityForResult(intent, requestCodeSelect,
                ActivityResultCallback { requestCode, resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        val stringArrayListExtra =
                                data?.getStringArrayListExtra("image_selected") as ArrayList<String>
                        // The list is rebuilt from the picker's result, with the marker appended
                        // while the result holds fewer than maxCount paths.
                        imagePaths.clear()
                        imagePaths.addAll(stringArrayListExtra)
                        if (stringArrayListExtra.size < maxCount) {
                            imagePaths.add(addPicMarker)
                        }
                        notifyDataSetChanged()
                        listener?.onImagesChanged()
                    }
                })
    }
}
