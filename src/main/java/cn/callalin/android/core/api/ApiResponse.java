/*
 * Wraps a parsed JSON reply of the form success, errorCode, message and data, and turns its data
 * section into typed values. The constructor reads the three status fields once, and the typed
 * getters then read from the kept JSONObject on each call. Nested lookups take a dot-separated key
 * and walk one object level per segment. The parsing methods log any failure and surface it as
 * InternalException.
 */
package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.params.QueryParams;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiResponse {

    public static final String TAG = "ApiResponse";

    private JSONObject jsonObject;
    private boolean success;
    private int errorCode;
    private String message;


    /**
     * fastjson's getBooleanValue and getIntValue fall back to false and 0 when a field is absent,
     * and getString falls back to null. A reply without status fields therefore counts as a
     * failure with code 0. A null jsonObject throws inside the try and becomes InternalException.
     */
    public ApiResponse(JSONObject jsonObject) throws InternalException {
        try {
            this.jsonObject = jsonObject;
            this.success = jsonObject.getBooleanValue("success");
            this.errorCode = jsonObject.getIntValue("errorCode");
            this.message = jsonObject.getString("message");
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    /**
     * Builds one page of a fetch-more listing from the data object. Items come from data.itemList.
     * The page fields are stored in differently named slots: pageCount as limit, total as offset,
     * hasMore as the refresh flag and cursor as keyword. A missing data object causes a
     * NullPointerException, which is wrapped.
     */
    public <T> QueryParams<T> parseFetchMoreResponse(Class<T> clz) throws InternalException {
        try {
            QueryParams<T> queryParams = new QueryParams<T>();
            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
            Boolean hasMore = dataJsonObject.getBoolean("hasMore");
            // An absent hasMore is treated as true, so callers keep paging unless the server
            // explicitly sends false.
            if (hasMore == null) {
                hasMore = true;
            }
            List<T> items = getDataArray("data.itemList", clz);
            queryParams.setItems(items);
            queryParams.setLimit(dataJsonObject.getIntValue("pageCount"));
            queryParams.setOffset(dataJsonObject.getLongValue("total"));
            queryParams.setRefresh(hasMore);
            queryParams.setKeyword(dataJsonObject.getString("cursor"));
            return queryParams;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            // getDataArray already throws InternalException, so that exception is passed on
            // unchanged rather than being wrapped a second time.
            if (e instanceof InternalException) {
                throw e;
            } else {
                throw new InternalException(e);
            }
        }
    }

    /**
     * Copies the status fields and takes the other response's JSONObject reference, so afterwards
     * both objects read the same tree.
     */
    public void copyFromOtherResponse(ApiResponse response) {
        this.jsonObject = response.getJsonObject();
        this.success = response.isSuccess();
        this.errorCode = response.getErrorCode();
        this.message = response.getMessage();
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Parses the top-level data object into clz, and yields null when data is absent.
     */
    public <T> T getData(Class<T> clz) throws InternalException {
        return getData("data", clz);
    }

    public int getData(int defaultData) throws InternalException {
        try {
            Integer data = jsonObject.getInteger("data");
            return (data == null) ? defaultData : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public long getData(long defaultData) throws InternalException {
        try {
            Long data = jsonObject.getLong("data");
            return (data == null) ? defaultData : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public double getData(double defaultData) throws InternalException {
        try {
            Double data = jsonObject.getDouble("data");
            // NaN is treated like a missing value, so the caller's default comes back in both
            // cases.
            return (data == null) || (data.isNaN()) ? defaultData : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public float getData(float defaultData) throws InternalException {
        try {
            Float data = jsonObject.getFloat("data");
            return (data == null) ? defaultData : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public boolean getData(boolean defaultData) throws InternalException {
        try {
            Boolean data = jsonObject.getBoolean("data");
            return (data == null) ? defaultData : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public String getData(String defaultData) throws InternalException {
        try {
            String data = jsonObject.getString("data");
            return (data == null) ? defaultData : data;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    /**
     * Reads data itself as the array, unlike getDataArray(Class), which reads data.itemList.
     */
    public <T> List<T> getList(Class<T> clz) throws InternalException {
        return getDataArray("data", clz);
    }

    /**
     * Every segment must name an object. For the key data.user, a missing user yields null. A
     * missing data makes the next getJSONObject call run on null, which ends as InternalException.
     * The object found is serialized and parsed again into clz.
     */
    public <T> T getData(String key, Class<T> clz) throws InternalException {
        try {
            String[] keys = key.split("\\.");
            JSONObject tempJsonObject = this.jsonObject;
            for (String key1 : keys) {
                tempJsonObject = tempJsonObject.getJSONObject(key1);
            }
            return (tempJsonObject == null) ? null : JSON.parseObject(tempJsonObject.toString(), clz);
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    /**
     * Returns the raw data object, or null when it is absent; a data value that is not an object
     * fails and is wrapped.
     */
    public JSONObject getData() throws InternalException {
        try {
            return jsonObject.getJSONObject("data");
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }

    public <T> List<T> getDataArray(Class<T> clz) throws InternalException {
        return getDataArray("data.itemList", clz);
    }

    /**
     * All segments but the last are walked as objects, and the last one names the array; for
     * data.itemList that means the data object, then its itemList array. A missing array fails
     * with InternalException, while an empty array gives an empty list. Each element is converted
     * to clz on its own.
     */
    public <T> List<T> getDataArray(String key, Class<T> clz) throws InternalException {
        try {
            List<T> objects = new ArrayList<T>();
            String[] keys = key.split("\\.");
            JSONObject tempJsonObject = this.jsonObject;
            for (int i = 0; i < keys.length - 1; ++i) {
                tempJsonObject = tempJsonObject.getJSONObject(keys[i]);
            }
            JSONArray jsonArray = tempJsonObject.getJSONArray(keys[keys.length - 1]);
            for (int i = 0; i < jsonArray.size(); ++i) {
                objects.add(jsonArray.getObject(i, clz));
            }
            return objects;
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
            throw new InternalException(e);
        }
    }
}
