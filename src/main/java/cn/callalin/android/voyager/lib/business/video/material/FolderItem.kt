package cn.callalin.android.voyager.lib.business.video.material

/**
 * A media folder (bucket) of the device: its id, name, cover path and item count. Id "-1" is the
 * all-media entry.
 */
class FolderItem {
    var id: String? = null
    var name: String? = null
    var path: String? = null
    var count = 0
    var selected = false

    val isAll: Boolean
        get() = "-1" == id
}
