/*
 * Saves a point that comes back from the editor, queues its upload and notifies open screens. The
 * point is marked localHighVersion before it is written. The upload task is added even when the
 * write fails; the update, refresh and close events go out only on success, where they trigger the
 * detail screen's silent reload and its next-resume refresh.
 */
package cn.callalin.android.voyager.lib.business.point.fragment

import cn.callalin.android.voyager.lib.business.point.PointListener
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao
import cn.callalin.android.voyager.lib.framework.event.CloseEvent
import cn.callalin.android.voyager.lib.framework.event.PointUpdatedEvent
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.PointUploadTask
import de.greenrobot.event.EventBus

class PointSaveCallback : PointListener {
    override fun onPoint(point: VygPoint) {
        point.localHighVersion = true
        // An edited point already stored keeps its row; save would add a second one.
        val insertOrUpdatePoint = if (point.localId > 0) PointDao.getInstance().update(point).toLong() else PointDao.getInstance().save(point)
        // update's row count, widened to Long, and save's result share one test: any value from 0
        // up counts as success.
        val succeed = insertOrUpdatePoint > -1
        TaskManager.getInstance().addTask(PointUploadTask(TaskIds.pointId(point), null, point))
        if (succeed) {
            EventBus.getDefault().post(PointUpdatedEvent(point, 0))
            EventBus.getDefault().post(RefreshEvent())
            EventBus.getDefault().post(CloseEvent())
        }
    }

}
