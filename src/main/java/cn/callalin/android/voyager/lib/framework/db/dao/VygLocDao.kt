/*
 * Stores saved locations in the t_vyg_loc table and reads them back, converting between VygLoc and
 * VygLocEntity through toModel and toEntity. Reads are scoped to the account. When logged in,
 * listAll keeps rows whose uid is the current id; when logged out, it keeps rows with an empty
 * uid. toEntity stamps the current id onto a model that has no uid, so a location saved while
 * logged in belongs to that account. save, findById and deleteById are synchronized on the object;
 * the list and lookup queries are not.
 */
package cn.callalin.android.voyager.lib.framework.db.dao

import cn.callalin.android.core.db.SqlQuery
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager
import cn.callalin.android.voyager.lib.framework.db.po.VygLocEntity
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygLoc

object VygLocDao {

    @Synchronized
    @JvmStatic
    fun save(model: VygLoc) {
        val entity = toEntity(model)
        // Only a zero or negative time is replaced, so re-saving a loaded location keeps its
        // original creation time.
        if (entity.createTime <= 0) {
            entity.createTime = System.currentTimeMillis()
        }
        VygDatabaseManager.getInstance().database.save(entity)
        // Copies the id the entity holds after saving back into the caller's model, so later
        // findById or deleteById calls can use it.
        model.id = entity.id
    }

    @Synchronized
    @JvmStatic
    fun findById(id: Long): VygLoc? {
        // The return inside let leaves the function with the model; a missing row makes load yield
        // null and the function returns null.
        return VygDatabaseManager.getInstance().database.load(VygLocEntity::class.java, id)?.let {
            return toModel(it)
        }
    }

    fun listAll(): List<VygLoc> {
        // Every row is loaded newest first, and the account filtering below is done in memory
        // rather than in SQL.
        val query = SqlQuery.create("select * from t_vyg_loc order by create_time desc")
        val entityList = VygDatabaseManager.getInstance().database
                .queryList(VygLocEntity::class.java, query)

        return arrayListOf<VygLoc>().also { list ->
            if (AccountHelper.isLoggedIn()) {
                // 已登录，加载自己的地点
                val userId = AccountHelper.getCurrentCallalinId()
                entityList?.forEach {
                    if (userId == it.uid) {
                        list.add(toModel(it))
                    }
                }
            } else {
                // 未登录，加载未登录保存的地点
                entityList?.forEach {
                    if (StringUtils.isEmpty(it.uid)) {
                        list.add(toModel(it))
                    }
                }
            }
        }
    }

    fun listUnsynced(): List<VygLoc> {
        // Picks rows with loc_id 0 or local_high_version 1. When logged in, the when below keeps
        // both the user's own rows and uid-less rows, unlike listAll. When logged out, the current
        // id is "", so only the empty-uid branch can match.
        val query = SqlQuery.create("select * from t_vyg_loc where loc_id=0 or local_high_version = 1")
        val entityList = VygDatabaseManager.getInstance().database
                .queryList(VygLocEntity::class.java, query)

        return arrayListOf<VygLoc>().also { list ->
            entityList?.forEach {
                when {
                    StringUtils.isNotEmpty(it.uid)
                            && it.uid == AccountHelper.getCurrentCallalinId() ->
                        list.add(toModel(it))
                    StringUtils.isEmpty(it.uid) ->
                        list.add(toModel(it))
                }
            }
        }

    }

    fun findByLatLng(lat: Double, lng: Double): VygLoc? {
        // Coordinates match within 1e-9 degrees, so stored 30.5000000001 matches lat 30.5. The
        // doubles are written into the SQL text rather than bound, and only the first match is
        // returned.
        val query = SqlQuery.create("select * from t_vyg_loc where ABS(lat-($lat))<0.000000001 and ABS(lng-($lng))<0.000000001")
        return VygDatabaseManager.getInstance().database
                .queryFirst(VygLocEntity::class.java, query)?.let {
                    return toModel(it)
                }
    }

    @Synchronized
    @JvmStatic
    fun deleteById(id: Long): Boolean {
        // Returns true only when at least one row was removed.
        return VygDatabaseManager.getInstance().database
                .delete(VygLocEntity::class.java, id) > 0
    }

    @JvmStatic
    fun toModel(entity: VygLocEntity): VygLoc {
        return VygLoc().also {
            it.id = entity.id
            it.locId = entity.locId
            it.poiId = entity.poiId
            it.title = entity.title
            it.address = entity.address
            it.lng = entity.lng
            it.lat = entity.lat
            it.alt = entity.alt
            it.createTime = entity.createTime
            it.remark = entity.remark
            it.uid = entity.uid
            it.localHighVersion = entity.localHighVersion
        }
    }

    @JvmStatic
    fun toEntity(model: VygLoc): VygLocEntity {
        return VygLocEntity().also {
            it.id = model.id
            it.locId = model.locId
            it.poiId = model.poiId
            it.title = model.title
            it.address = model.address
            it.lng = model.lng
            it.lat = model.lat
            it.alt = model.alt
            it.createTime = model.createTime
            it.remark = model.remark
            it.uid = model.uid
            // An empty uid is filled only when logged in with a user present, so locations saved
            // while logged out keep an empty uid and show up in the logged-out listAll.
            if (StringUtils.isEmpty(it.uid) && AccountHelper.isLoggedIn() && AccountHelper.getCurrentUser() != null) {
                it.uid = AccountHelper.getCurrentCallalinId()
            }
            it.localHighVersion = model.localHighVersion
        }
    }

}
