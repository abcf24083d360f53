/*
 * Keeps upload progress records in t_vyg_upload, one per (local_id, type) pair, holding an upload
 * id, key, url and a JSON list of PartETag parts. saveParts and saveUrl act as upserts. They
 * insert the whole record when find returns null and otherwise update only their one column. All
 * public methods are synchronized on the object, so the find-then-write steps in those two are not
 * interleaved with other calls into this object.
 */
package cn.callalin.android.voyager.lib.framework.db.dao

import android.content.ContentValues

import cn.callalin.android.core.db.SqlQuery
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager
import cn.callalin.android.voyager.lib.framework.db.po.VygUploadEntity
import cn.callalin.android.voyager.lib.framework.model.VygUpload
import cn.callalin.android.voyager.lib.framework.upload.video.PartETag

import com.alibaba.fastjson.JSON

object VygUploadDao {

    @Synchronized
    @JvmStatic
    fun insert(upload: VygUpload): Boolean {
        val entity = toEntity(upload)
        VygDatabaseManager.getInstance().database
                .insert(entity)

        // Success is read from localId, which toEntity copied from the model, so a model with
        // localId 0 reports false.
        return entity.localId > 0
    }

    @Synchronized
    @JvmStatic
    fun find(localId: Long, type: Int): VygUpload? {
        // Both keys are bound as strings.
        val query = SqlQuery.create("select * from t_vyg_upload where local_id=? and type=?", localId.toString(), type.toString())
        val entity = VygDatabaseManager.getInstance().database
                .queryFirst(VygUploadEntity::class.java, query)
        // The return inside also leaves the function; without a row execution falls through to
        // null.
        entity?.also {
            return toModel(it)
        }
        return null
    }

    @Synchronized
    @JvmStatic
    fun saveParts(upload: VygUpload): Boolean {
        if (find(upload.localId, upload.type) == null) {
            return insert(upload)
        }

        val values = ContentValues()
        // Here parts are serialized even when empty, unlike in toEntity.
        values.put("parts", JSON.toJSONString(upload.parts))

        val updateCount = VygDatabaseManager.getInstance().database
                .updateValues(VygUploadEntity::class.java, values, " local_id=? and type=? ", arrayOf(upload.localId.toString(), upload.type.toString()))
        // A count of 0 also passes this check, so an update that matched no row still returns
        // true.
        return updateCount > -1
    }

    @Synchronized
    @JvmStatic
    fun saveUrl(upload: VygUpload): Boolean {
        if (find(upload.localId, upload.type) == null) {
            return insert(upload)
        }

        val values = ContentValues()
        values.put("url", upload.url)

        val updateCount = VygDatabaseManager.getInstance().database
            .updateValues(VygUploadEntity::class.java, values, " local_id=? and type=? ", arrayOf(upload.localId.toString(), upload.type.toString()))
        return updateCount > -1
    }

    @Synchronized
    @JvmStatic
    fun delete(localId: Long, type: Int): Boolean {
        val deleteCount = VygDatabaseManager.getInstance()
            .database
            .delete(VygUploadEntity::class.java, " local_id=? and type=? ", arrayOf(localId.toString(), type.toString()))
        // As in the updates, true is returned even when no row matched; deleting a missing record
        // is not treated as a failure.
        return deleteCount > -1
    }

    private fun toEntity(upload: VygUpload): VygUploadEntity {
        val entity = VygUploadEntity()

        entity.localId = upload.localId
        entity.type = upload.type
        entity.uploadId = upload.uploadId
        entity.key = upload.key
        entity.url = upload.url

        // An empty parts list is not written, and toModel then leaves parts unset.
        if (CollectionUtils.isNotEmpty(upload.parts)) {
            entity.parts = JSON.toJSONString(upload.parts)
        }

        return entity
    }

    private fun toModel(entity: VygUploadEntity): VygUpload {
        val model = VygUpload()

        model.localId = entity.localId
        model.type = entity.type
        model.uploadId = entity.uploadId
        model.key = entity.key
        model.url = entity.url

        if (StringUtils.isNotEmpty(entity.parts)) {
            model.parts = JSON.parseArray(entity.parts, PartETag::class.java)
        }

        return model
    }

}
