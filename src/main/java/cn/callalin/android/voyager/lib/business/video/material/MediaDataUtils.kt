/*
 * Reads photos and videos from the device media store into MediaDataItem and FolderItem lists, and
 * pulls GPS positions from image EXIF tags and video location metadata. queryFolders and
 * queryMediaItems both build their WHERE clause with buildSelectionArgs and query the same
 * external Files table. A FolderItem returned by queryFolders can be passed back to
 * queryMediaItems to limit results to one bucket. Each item's width and height from the store are
 * replaced by sizes read from the file itself, adjusted for rotation. Failures while reading
 * cursors and file metadata are logged rather than thrown, so callers get null, empty or partial
 * results.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.PermissionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.location.LocationUtils
import cn.callalin.android.voyager.lib.framework.model.VygLatLng

object MediaDataUtils {

    /**
     * Single Files table on the external volume, which holds both images and videos; the
     * MEDIA_TYPE filter from buildSelectionArgs picks between them.
     */
    private val externalContentUri: Uri = MediaStore.Files.getContentUri("external")

    /**
     * Columns read for each item in queryMediaItems; DURATION is looked up by index and read only
     * when the cursor reports that column.
     */
    private val MEDIA_PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DURATION)
    /**
     * Per-bucket columns; the COUNT(*) alias is only meaningful with the GROUP BY that
     * buildSelectionArgs splices into the selection when grouping, and it is read back under the
     * name count.
     */
    private val FOLDER_PROJECTION = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            "COUNT(*) AS count")

    /**
     * Returns one page of up to 20 items, newest modified first, taken from all media of the given
     * kind or from one bucket. Returns null when the storage permission check fails and an empty
     * list when the cursor is null or empty; if a row fails to read, the items collected before it
     * are returned.
     */
    @JvmStatic
    fun queryMediaItems(isVideo: Boolean, folder: FolderItem?, page: Int): List<MediaDataItem>? {
        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null
        }
        val items = ArrayList<MediaDataItem>()
        val selection = buildSelectionArgs(false, isVideo, folder)
        // Paging is appended to the ORDER BY text: page 1 gives offset 0 and page 3 gives offset
        // 40, so page numbers start at 1.
        val sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC limit 20 offset " + (page - 1) * 20
        val context = CallalinConfig.getContext()
        val resolver = context.contentResolver
        // selection.first is the WHERE text and selection.second holds its ? arguments in order.
        val cursor = resolver.query(externalContentUri, MEDIA_PROJECTION, selection.first, selection.second, sortOrder)
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column indexes are resolved once, before the loop, and reused for every row.
                    val colImageNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                    val colPathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    val colDateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
                    val colSizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
                    val colWidthIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH)
                    val colHeightIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT)
                    val colDurationIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION)

                    do {
                        val item = MediaDataItem()
                        item.isVideo = isVideo
                        item.name = cursor.getString(colImageNameIndex)
                        item.path = cursor.getString(colPathIndex)
                        item.date = cursor.getLong(colDateIndex)
                        item.size = cursor.getLong(colSizeIndex)
                        item.width = cursor.getInt(colWidthIndex)
                        item.height = cursor.getInt(colHeightIndex)
                        // The file's own dimensions, with rotation applied, override the store's
                        // WIDTH and HEIGHT; if the file can't be read, the store values stay.
                        if (isVideo) {
                            val size = readVideoSize(item.path)
                            if (size != null) {
                                item.width = size.first
                                item.height = size.second
                            }
                        } else {
                            val size = readImageSize(item.path)
                            if (size != null) {
                                item.width = size.first
                                item.height = size.second
                            }
                        }
                        // getColumnIndex returns -1 when the column is absent, and in that case
                        // duration keeps its default.
                        if (colDurationIndex > -1) {
                            item.duration = cursor.getLong(colDurationIndex)
                        }
                        items.add(item)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LogUtils.error("MediaDataUtils", e.toString())
            } finally {
                // Closed in finally, so the cursor is released on both success and error.
                cursor.close()
            }
        }
        return items
    }

    /**
     * Reads pixel dimensions from the image header and swaps them when EXIF marks a quarter-turn
     * rotation, so the pair gives the size as displayed. Example: a 4000x3000 file tagged
     * ORIENTATION_ROTATE_90 gives (3000, 4000). Returns null for a missing file, an undecodable
     * header or any exception.
     */
    private fun readImageSize(path: String): Pair<Int, Int>? {
        var size: Pair<Int, Int>? = null
        if (FileUtils2.isFileExists(path)) {
            try {
                val options = BitmapFactory.Options()
                // Only the bounds are decoded and no pixel memory is allocated; the results land
                // in options.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                val width = options.outWidth
                val height = options.outHeight
                // outWidth and outHeight are -1 when the header can't be decoded, so this check
                // also screens out files that aren't images.
                if (width > 0 && height > 0) {
                    val exif = ExifInterface(path)
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    size = if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Pair(height, width)
                    } else {
                        Pair(width, height)
                    }
                }
            } catch (e: Exception) {
                LogUtils.error("MediaDataUtils", e.message)
            }

        }
        return size
    }

    /**
     * Video counterpart of readImageSize: width, height and rotation come from container metadata,
     * and 90 or 270 degrees swaps them, so 1920x1080 with rotation 90 gives (1080, 1920). A
     * missing value counts as 0 and yields null; a non-numeric value throws NumberFormatException,
     * which is logged and also yields null.
     */
    @SuppressLint("NewApi")
    private fun readVideoSize(path: String): Pair<Int, Int>? {
        var size: Pair<Int, Int>? = null
        if (FileUtils2.isFileExists(path)) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                val sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val width = sWidth?.toInt() ?: 0
                val sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val height = sHeight?.toInt() ?: 0
                val sOrientation: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                val orientation = sOrientation?.toInt() ?: 0
                if (width > 0 && height > 0) {
                    size = if (orientation == 90 || orientation == 270) {
                        Pair(height, width)
                    } else {
                        Pair(width, height)
                    }
                }
            } catch (e: Exception) {
                LogUtils.error("MediaDataUtils", e.message)
            } finally {
                // release has its own try, so a failure there is only logged and does not discard
                // the size already computed.
                try {
                    retriever.release()
                } catch (e: Throwable) {
                    LogUtils.error("MediaDataUtils", e.message)
                }

            }
        }
        return size
    }

    /**
     * Lists the buckets that hold media of the given kind, led by a synthetic entry with id "-1"
     * that is marked selected and stands for all buckets. Returns null when the storage permission
     * check fails, and an empty list with no synthetic entry when nothing matches.
     */
    @JvmStatic
    fun queryFolders(isVideo: Boolean): List<FolderItem>? {
        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null
        }
        val folders = ArrayList<FolderItem>()
        val selection = buildSelectionArgs(true, isVideo, null)
        val context = CallalinConfig.getContext()
        val resolver = context.contentResolver
        // The selection carries the GROUP BY, so each row is one bucket; rows are ordered by
        // DATE_TAKEN descending.
        val cursor = resolver.query(externalContentUri, FOLDER_PROJECTION, selection.first, selection.second, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC")
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The synthetic entry is added only once at least one row exists, and its path
                    // and count are filled in while the rows are read.
                    val folder = FolderItem()
                    folder.id = "-1"
                    if (isVideo) {
                        folder.name = "全部视频"
                    } else {
                        folder.name = "全部照片"
                    }
                    folder.selected = true
                    folders.add(folder)

                    var count = 0
                    val colBucketIdIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)
                    val colPathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                    val colBucketNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                    val colCountIndex = cursor.getColumnIndex("count")
                    do {
                        val theFolder = FolderItem()
                        theFolder.id = cursor.getString(colBucketIdIndex)
                        theFolder.path = cursor.getString(colPathIndex)
                        theFolder.name = cursor.getString(colBucketNameIndex)
                        theFolder.count = cursor.getInt(colCountIndex)
                        folders.add(theFolder)

                        // Running sum of bucket counts for the synthetic entry; buckets of 12 and
                        // 5 files give 17.
                        count += theFolder.count

                        // The synthetic entry takes the path of the first bucket row whose path
                        // isn't empty.
                        if (StringUtils.isEmpty(folder.path)) {
                            folder.path = theFolder.path
                        }
                    } while (cursor.moveToNext())

                    // The "all" entry holds the total of every bucket
                    folder.count = count
                }
            } catch (e: Exception) {
                LogUtils.error("MediaDataUtils", e.toString())
            } finally {
                cursor.close()
            }
        }
        return folders
    }

    /**
     * Returns the WHERE text and its arguments. With groupByFolder, the text assumes the selection
     * gets wrapped in parentheses: its ')' ends the WHERE clause, and its 'GROUP BY (' is closed
     * by that wrapper, giving one row per bucket id. Otherwise it filters by media type and
     * positive size, plus bucket id when a specific folder is given. The media type always goes in
     * as a ? argument.
     */
    private fun buildSelectionArgs(groupByFolder: Boolean, isVideo: Boolean, folder: FolderItem?): Pair<String, Array<String>> {
        val folderId = folder?.id
        return if (groupByFolder) {
            if (isVideo) {
                Pair(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID, arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()))
            } else {
                Pair(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID, arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()))
            }
        } else {
            // A null folder, a folder with no id, or one flagged isAll matches every bucket.
            if (folder == null || folderId == null
                    || folder.isAll) {
                if (isVideo) {
                    Pair(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0", arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()))
                } else {
                    Pair(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0", arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()))
                }
            } else {
                if (isVideo) {
                    // The folder's bucket id goes in as the second argument, matching the second ?
                    // in the text.
                    Pair(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  " + MediaStore.Files.FileColumns.BUCKET_ID + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0", arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(), folderId))
                } else {
                    Pair(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  " + MediaStore.Files.FileColumns.BUCKET_ID + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0", arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), folderId))
                }
            }
        }
    }

    /**
     * 获取照片的GPS信息
     *
     * @return 有就返回纬度经度，没有就返回null
     */
    @JvmStatic
    fun readImageGps(filePath: String): VygLatLng? {
        // Any exception from opening the file or reading the tags is logged, and null is returned.
        try {
            val exif = ExifInterface(filePath)// 根据图片的filepath获取到一个ExifInterFace的对象
            val attrLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
            val attrLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
            val attrLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
            val attrLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)

            // A missing hemisphere reference defaults to east or north, which keeps the parsed
            // value positive.
            val ref1 = if (StringUtils.isEmpty(attrLongitudeRef)) "E" else attrLongitudeRef
            val ref2 = if (StringUtils.isEmpty(attrLatitudeRef)) "N" else attrLatitudeRef
            val lng = parseDmsCoordinate(attrLongitude, ref1)
            val lat = parseDmsCoordinate(attrLatitude, ref2)

            // Note the argument order: longitude comes first here, while VygLatLng takes latitude
            // first.
            if (LocationUtils.isValidCoordinate(lng, lat)) {
                return VygLatLng(lat, lng)
            }
        } catch (e: Exception) {
            LogUtils.logThrowable("MediaDataUtils", "readImageGps", e)
        }

        return null
    }

    /**
     * 获取视频的GPS信息
     *
     * @return 有就返回纬度经度，没有就返回null
     */
    @SuppressLint("NewApi")
    @JvmStatic
    fun readVideoGps(videoPath: String): VygLatLng? {
        // Stays null unless a location string parses into a coordinate that passes
        // isValidCoordinate.
        var result: VygLatLng? = null
        val retriever = MediaMetadataRetriever()
        try {
            // An empty path skips setDataSource and goes straight to release, returning null.
            if (StringUtils.isNotEmpty(videoPath)) {
                retriever.setDataSource(videoPath)
                val locationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION)
                LogUtils.error("MediaDataUtils", "readVideoGps() locationStr=" + locationStr)
                // The string is read as signed decimal numbers placed one after another, with an
                // optional trailing slash. Example: "+39.9042+116.4074/" splits at index 8, giving
                // "+39.9042" and "+116.4074".
                if (!TextUtils.isEmpty(locationStr)) {
                    val chars = locationStr!!.toCharArray()
                    var lat: String? = null
                    var lng: String? = null

                    for (i in chars.indices) {
                        val c = chars[i]
                        // The sign at index 0 belongs to the first number, so the search starts
                        // after it; the next '+' or '-' starts the second number.
                        if (i > 0 && (c == '+' || c == '-')) {
                            lat = locationStr.substring(0, i)
                            lng = locationStr.substring(i, chars.size).trimEnd('/')
                            break
                        }
                    }
                    // The first signed number in the location string is taken as latitude and the
                    // second as longitude.
                    val lngD = lng!!.toDouble()
                    val latD = lat!!.toDouble()

                    if (LocationUtils.isValidCoordinate(lngD, latD)) {
                        result = VygLatLng(latD, lngD)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.logThrowable("MediaDataUtils", "readVideoGps", e)
        } finally {
            try {
                // Runs in finally whether or not a source was set or parsing failed; its own try
                // keeps a release failure from escaping the method.
                retriever.release()
            } catch (e: Throwable) {
                LogUtils.logThrowable("MediaDataUtils", "readVideoGps", e)
            }

        }
        return result
    }

    /**
     * Converts an EXIF degrees-minutes-seconds string of three rationals into signed decimal
     * degrees. Example: "116/1,23/1,3000/100" with ref "E" gives 116 + 23/60 + 30/3600 ≈ 116.3917,
     * and ref "W" makes it negative. Empty input, fewer than three parts, or a part without a
     * slash gives 0.0.
     */
    private fun parseDmsCoordinate(value: String, ref: String): Double {
        var result = 0.0
        if (!StringUtils.isEmpty(value) && !StringUtils.isEmpty(ref)) {
            try {
                // dropLastWhile removes the empty pieces left by a trailing comma.
                val dms = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // 度
                var fraction = dms[0].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var numerator = parseDoubleOrDefault(fraction[0].trim { it <= ' ' }, 0.0)
                // An unparsable numerator counts as 0 and an unparsable denominator as 1, so one
                // bad number doesn't fail the whole value.
                result += numerator / parseDoubleOrDefault(fraction[1].trim { it <= ' ' }, 1.0)
                // 分
                fraction = dms[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                numerator = parseDoubleOrDefault(fraction[0].trim { it <= ' ' }, 0.0)
                // Minutes are scaled by 1/60 here, and seconds by 1/3600 below.
                result += numerator / parseDoubleOrDefault(fraction[1].trim { it <= ' ' }, 1.0) / 60
                // 秒
                fraction = dms[2].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                numerator = parseDoubleOrDefault(fraction[0].trim { it <= ' ' }, 0.0)
                result += numerator / parseDoubleOrDefault(fraction[1].trim { it <= ' ' }, 1.0) / 3600
                // Only exactly "S" or "W" negates the value; any other reference keeps it
                // positive.
                if (ref == "S" || ref == "W") {
                    result = -result
                }
            } catch (ignored: NumberFormatException) {
                // Every failure path returns 0.0, the same result as empty input.
                result = 0.0
            } catch (ignored: ArrayIndexOutOfBoundsException) {
                result = 0.0
            } catch (ignored: Throwable) {
                result = 0.0
            }
        }
        return result
    }

    private fun parseDoubleOrDefault(s: String, defaultValue: Double): Double {
        var result = defaultValue
        try {
            result = s.toDouble()
        } catch (e: Throwable) {
        }
        return result
    }
}
