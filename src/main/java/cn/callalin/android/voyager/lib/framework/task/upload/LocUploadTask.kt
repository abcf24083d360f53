/*
 * Sends one stored location to the server. The task reloads the row from VygLocDao and fails early
 * when there is no network, no login or no row. It then fills a missing address by reverse
 * geocoding, creates or updates the location remotely, and reports through notifyComplete or
 * notifyError.
 */
package cn.callalin.android.voyager.lib.framework.task.upload

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.loc.LocationApi
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygLoc

class LocUploadTask(taskId: Long, private var loc: VygLoc) : UploadTask(taskId, null) {

    override fun execute() {
        super.execute()

        val dbLoc = VygLocDao.findById(loc.id)

        if (!NetworkUtils.isNetworkConnected()) {
            notifyError(Exception("网络未连接"))
            return
        }

        if (!AccountHelper.isLoggedIn()) {
            notifyError(Exception("用户未登录"))
            return
        }

        if (dbLoc == null) {
            notifyError(Exception("打点不存在"))
            return
        }

        // The reloaded row replaces the constructor's copy, so the upload uses current database
        // values.
        loc = dbLoc

        var flag = true
        // Only a location actually sent to the server is saved back as synced
        var uploaded = false
        if (StringUtils.isEmpty(loc.address)) {
            val poiInfo = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), loc.lng, loc.lat, false)
            if (poiInfo != null) {
                loc.address = poiInfo.address
                loc.title = poiInfo.name
            }
        }

        // A positive locId means the server already holds it; it is resent only when
        // localHighVersion is set, otherwise flag stays true and the task completes without a
        // request.
        if (loc.locId > 0) {
            if (loc.localHighVersion) {
                uploaded = LocationApi().updateLocation(loc)
                flag = uploaded
            }
        } else {
            // Only a positive returned id counts as success; 0 or below reports a server error.
            flag = LocationApi().createLocation(loc) > 0
            uploaded = flag
        }

        // Saving only after a successful request also stores any geocoded address; a failed
        // attempt leaves localHighVersion set for the next try.
        if (uploaded) {
            loc.localHighVersion = false
            VygLocDao.save(loc)
        }

        if (flag) {
            LogUtils.error("LocUploadTask", "位置|" + loc.title + "|上传成功")
            notifyComplete()
        } else {
            notifyError(Exception("服务器异常"))
        }
    }

    override fun isValid(): Boolean {
        return true
    }
}
