/*
 * Fetches medal data with HTTP GET through the ApiConfig base and maps the response into
 * MedalDetail. Both calls may return null and pass on the internal, API and HTTP exceptions raised
 * by the base request.
 */
package cn.callalin.android.voyager.lib.business.ucenter.medal;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class MedalApi extends ApiConfig {
    @Nullable
    public final MedalDetail getDetail(long challengeId) throws InternalException, ApiException, HttpException {
        // The id is a long, so appending it to the query string needs no escaping.
        return this.get("/api/open/medal/detail.htm?medalId=" + challengeId).getData(MedalDetail.class);
    }

    @Nullable
    public final MedalDetail getNotifyMedal() throws InternalException, ApiException, HttpException {
        // Reads only the object at the data.medal path of the notifications response and ignores
        // the rest of it.
        return this.get("/api/open/user/notifies.htm").getData("data.medal", MedalDetail.class);
    }
}
