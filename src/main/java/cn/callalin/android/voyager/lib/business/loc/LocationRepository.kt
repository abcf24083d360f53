/*
 * Stores locations locally, queues them for upload, and deletes them on the server and in the
 * local database. Saving runs directly and reports through its return value. Deleting runs as a
 * loading-dialog task and reports through a callback.
 */
package cn.callalin.android.voyager.lib.business.loc

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.framework.dialog.LoadingDialogManager
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.LocUploadTask

object LocationRepository {
    @JvmStatic
    fun saveLocation(loc: VygLoc): Boolean {
        // Set before the DAO save, so the stored row and the queued upload both carry the flag.
        loc.localHighVersion = true
        if (StringUtils.isEmpty(loc.uid) && AccountHelper.isLoggedIn())
            loc.uid = AccountHelper.getCurrentCallalinId()

        VygLocDao.save(loc)

        // The upload task id is derived from loc.locId as it stands after the save.
        TaskManager.getInstance()
                .addTask(LocUploadTask(TaskIds.locationLocalId(loc.locId), loc))

        return loc.id > 0
    }

    @JvmStatic
    fun deleteLocation(loc: VygLoc,callback: (Boolean)->Unit){
        LoadingDialogManager(CallalinConfig.getCurrentActivity()).show(object : LoadingDialogManager.Task{
            override fun run() {
                var result = false
                try{
                    // A positive locId means the server holds the record. In that case the local
                    // row is deleted only when the remote removal reports success. Without a
                    // server id, only the local row is deleted.
                    if(loc.locId > 0){
                        if(LocationApi().removeLocation(loc.locId))
                            result = VygLocDao.deleteById(loc.id)
                    }else{
                        result = VygLocDao.deleteById(loc.id)
                    }
                    loc.id = 0
                    loc.locId = 0
                }catch (e:Exception){
                    result = false
                }
                ToastUtils.post { callback.invoke(result) }
            }
        },"")
    }

}
