/*
 * Persists Moment objects in t_vyg_moment by flattening their nested parts into columns. The
 * author goes into uid, uName and uAvatar, and images, video, poi, route and topic become fastjson
 * strings; toModel reverses both steps. save inserts a row and writes the entity's id back into
 * Moment.localId, which is the key findById and deleteById take. Deleting a moment also removes
 * the VygUploadDao record keyed by the same id with type 0. Every public method is synchronized on
 * the object.
 */
package cn.callalin.android.voyager.lib.framework.db.dao

import cn.callalin.android.core.db.SqlQuery
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedVideo
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager
import cn.callalin.android.voyager.lib.framework.db.po.VygMomentEntity
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus

import com.alibaba.fastjson.JSON

object VygMomentDao {

    @JvmStatic
    @Synchronized
    fun save(model: Moment): Long {
        val entity = toEntity(model)
        VygDatabaseManager.getInstance().database
                .insert(entity)
        // localId is taken from the entity after insert, so the caller's Moment and the return
        // value carry the same id.
        model.localId = entity.id
        return model.localId
    }

    @Synchronized
    @JvmStatic
    fun deleteById(id: Long): Boolean {
        val deleteCount = VygDatabaseManager.getInstance().database
                .delete(VygMomentEntity::class.java, id)

        // 顺便清理可能存在的上传表
        VygUploadDao.delete(id, 0)

        // The result reflects only the moment row; the upload cleanup's result is ignored, and
        // that cleanup runs even when no moment was deleted.
        return deleteCount > 0
    }

    @Synchronized
    @JvmStatic
    fun findById(id: Long): Moment? {
        return VygDatabaseManager.getInstance()
                .database
                .load(VygMomentEntity::class.java, id)?.let {
                    return toModel(it)
                }
    }

    @Synchronized
    @JvmStatic
    fun listByUid(uid: String): List<Moment>? {
        // uid is bound as a parameter and rows come newest first. A null from queryList gives
        // null, while no matching rows gives an empty list.
        val query = SqlQuery.create("select * from t_vyg_moment where uid=? order by create_time desc", uid)
        return VygDatabaseManager.getInstance().database
                .queryList(VygMomentEntity::class.java, query)?.let { entityList ->
                    return ArrayList<Moment>().also { momentList ->
                        entityList.forEach { momentList.add(toModel(it)) }
                    }
                }
    }

    private fun toEntity(moment: Moment): VygMomentEntity {
        val entity = VygMomentEntity()

        entity.id = moment.localId
        // The enum is stored as an int and turned back with TaskStatus.toEnum in toModel.
        entity.uploadStatus = TaskStatus.toInt(moment.uploadStatus)
        entity.momentId = moment.momentId
        entity.siteId = moment.siteId
        entity.createTime = moment.createTime
        entity.description = moment.description
        entity.type = moment.type
        entity.templateId = moment.videoTemplateId

        // Without an author the uid columns stay unset, and toModel then leaves author null.
        moment.author?.also {
            entity.uid = it.uid
            entity.uName = it.nickName
            entity.uAvatar = it.avatar
        }

        // Only a non-empty images list is serialized, so an empty list reads back the same as no
        // images.
        if (CollectionUtils.isNotEmpty(moment.images)) {
            entity.images = JSON.toJSONString(moment.images)
        }

        // These four fields are serialized without the emptiness check used for images.
        entity.video = JSON.toJSONString(moment.video)
        entity.poi = JSON.toJSONString(moment.poi)
        entity.route = JSON.toJSONString(moment.route)
        entity.topic = JSON.toJSONString(moment.topic)

        return entity
    }

    private fun toModel(entity: VygMomentEntity): Moment {
        val model = Moment()

        model.localId = entity.id
        model.uploadStatus = TaskStatus.toEnum(entity.uploadStatus)
        model.momentId = entity.momentId
        model.siteId = entity.siteId
        model.createTime = entity.createTime
        model.description = entity.description
        model.type = entity.type
        model.videoTemplateId = entity.templateId

        // The author is rebuilt only from a non-empty uid; a row with a nickname but no uid gets
        // no author.
        if (StringUtils.isNotEmpty(entity.uid)) {
            val userInfo = VygUserInfo()
            userInfo.uid = entity.uid
            userInfo.nickName = entity.uName
            userInfo.avatar = entity.uAvatar
            model.author = userInfo
        }

        // Each JSON column is parsed only when non-empty, so unset columns leave the model's
        // defaults in place.
        if (StringUtils.isNotEmpty(entity.images)) {
            model.images = JSON.parseArray(entity.images, FeedImage::class.java)
        }

        if (StringUtils.isNotEmpty(entity.video)) {
            model.video = JSON.parseObject(entity.video, FeedVideo::class.java)
        }

        if (StringUtils.isNotEmpty(entity.poi)) {
            model.poi = JSON.parseObject(entity.poi, PoiAddress::class.java)
        }

        if (StringUtils.isNotEmpty(entity.route)) {
            model.route = JSON.parseObject(entity.route, VygRoute::class.java)
        }

        if (StringUtils.isNotEmpty(entity.topic)) {
            model.topic = JSON.parseObject(entity.topic, TopicItem::class.java)
        }

        return model
    }


}
