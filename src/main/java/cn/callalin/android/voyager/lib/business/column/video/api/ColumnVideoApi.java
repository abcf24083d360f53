/*
 * Wraps one GET request to the column play endpoint, using the request helpers inherited from
 * ApiConfig.
 */
package cn.callalin.android.voyager.lib.business.column.video.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;
import cn.callalin.android.voyager.lib.business.column.video.model.ColumnVideo;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ColumnVideoApi extends ApiConfig {
    /**
     * Both ids go into the query string, so 12 and 3 give play.htm?videoId=12&columnId=3; the
     * result may be null, and request failures propagate as the declared exceptions.
     */
    @Nullable
    public final ColumnVideo fetchColumnVideo(long videoId, long columnId) throws ApiException, HttpException, InternalException {
        return get("/api/open/column/play.htm?videoId=" + videoId + "&columnId=" + columnId).getData(ColumnVideo.class);
    }
}
