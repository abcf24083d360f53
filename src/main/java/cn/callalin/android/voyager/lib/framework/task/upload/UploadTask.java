/*
 * Base for upload tasks: passes id and callback to AbstractTask and reports isDownloadType as
 * false, so subclasses count as uploads.
 */
package cn.callalin.android.voyager.lib.framework.task.upload;

import cn.callalin.android.voyager.lib.framework.task.core.AbstractTask;
import cn.callalin.android.voyager.lib.framework.task.core.TaskCallback;

public abstract class UploadTask extends AbstractTask {

    public UploadTask(long id, TaskCallback callback) {
        super(id, callback);
    }

    @Override
    protected boolean isDownloadType() {
        return false;
    }
}
