package cn.callalin.android.core.identity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.crypto.ByteUtils;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceIdManager {

    private static final String tag = "DeviceIdManager";

    private static volatile DeviceIdData cachedData;

    private static final String systemDir = "system/" + CryptoUtils.digest("callalinData");
    private static final String storageDir = "storage/" + CryptoUtils.digest("callalinData");
    private static final String tmpDir = "tmp/" + CryptoUtils.digest("callalinData");
    private static final String backupDir = "backups/" + CryptoUtils.digest("callalinData");
    private static final String[] searchDirs = new String[]{storageDir, systemDir, tmpDir, backupDir};

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static volatile boolean permissionGranted;

    public static String getDeviceId() {
        if (ProcessUtils.isMainProcess()) {
            return resolveDeviceId();
        }
        return fetchProviderId();
    }

    private static String resolveDeviceId() {
        final boolean granted = canReadStorage();
        if (cachedData == null || (granted && !permissionGranted)) {
            synchronized (DeviceIdManager.class) {
                if (cachedData == null || (granted && !permissionGranted)) {
                    DeviceIdData data = pickBestData();
                    updateCache(data);
                }
            }
        }
        return cachedData.deviceId;
    }

    private static String fetchProviderId() {
        return DeviceIdProvider.queryDeviceId();
    }

    /**
     * 接收其他应用通过广播同步过来的 deviceId
     *
     * @see DeviceIdReceiver
     */
    static void storeFromBroadcast(String data, boolean permission) {
        try {
            DeviceIdData tmp = DeviceIdData.parse(data);
            boolean updated = updateCache(tmp);
            if (updated) {
                permissionGranted = permission;
            }
        } catch (Exception e) {
            LogUtils.debug(tag, e);
        }
    }

    private static DeviceIdData pickBestData() {
        DeviceIdData ret = null;
        try {
            List<DeviceIdData> ds = new ArrayList<>();
            if (cachedData != null) {
                ds.add(cachedData);
            }
            DeviceIdData tmp = readCachedData();
            if (tmp == null) {
                tmp = new DeviceIdData();
                tmp.time = System.currentTimeMillis();
                tmp.deviceId = DeviceIdStore.getSystemId();
            }
            ds.add(tmp);
            for (String path : searchDirs) {
                List<DeviceIdData> read = readDataDir(ensureDir(path));
                if (CollectionUtils.isNotEmpty((Collection) read)) {
                    ds.addAll(read);
                }
            }
            // 选取时间最早的有效记录
            ret = pickNewest(ds);
            if (ret == null) {
                ret = tmp;
            }
        } catch (Exception e) {
            LogUtils.debug(tag, e);
        }
        return ret;
    }

    private static synchronized boolean updateCache(DeviceIdData data) {
        if (data != null) {
            if (cachedData == null || data.time < cachedData.time) {
                cachedData = data;
                persistData(data);
                return true;
            }
        }
        return false;
    }

    private static void persistData(final DeviceIdData data) {
        if (ProcessUtils.isMainProcess()) {
            final String json = data.toString();
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    SharedPrefsUtils.putString("mcUniqueId.db", "mcUniqueId", json);
                    boolean canSaveToLocal = false;
                    for (String path : searchDirs) {
                        canSaveToLocal |= writeIfNewer(data, openStorageFile(path));
                    }
                    if (canSaveToLocal) {
                        Intent intent = new Intent("cn.callalin.action.core.uim");
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        // 在data中传递deviceId;
                        Uri uri = Uri.parse("callalin://update-device-id.cn");
                        uri = uri.buildUpon()
                                .appendQueryParameter("deviceId", json)
                                .appendQueryParameter("permission", String.valueOf(canReadStorage()))
                                .appendQueryParameter("from", CallalinConfig.getContext().getPackageName())
                                .build();
                        intent.setDataAndNormalize(uri);
                        CallalinConfig.getContext().sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private static DeviceIdData readCachedData() {
        return DeviceIdData.parse(SharedPrefsUtils.getString("mcUniqueId.db", "mcUniqueId", null));
    }

    private static DeviceIdData readDataFile(File file) {
        if (!canReadStorage()) {
            return null;
        }
        if (file == null || !file.exists()) {
            return null;
        }
        DeviceIdData ret = null;
        try {
            ret = DeviceIdData.parse(new String(ByteUtils.decode(FileUtils.readBytes(file)), "UTF-8"));
        } catch (Exception e) {
            LogUtils.debug(tag, e);
        }
        return ret;
    }

    private static List<DeviceIdData> readDataDir(File dir) {
        if (!canReadStorage()) {
            return Collections.emptyList();
        }
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                List<DeviceIdData> ret = new ArrayList<>();
                for (File f : files) {
                    ret.add(readDataFile(f));
                }
                return ret;
            }
        }
        return Collections.emptyList();
    }

    private static File openStorageFile(String folder) {
        if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                String uid = CryptoUtils.digest(CallalinConfig.getPackageName() + DeviceIdStore.getSystemId());
                File file = new File(ensureDir(folder), uid);
                file.getParentFile().mkdirs();
                file.createNewFile();
                File nomedia = new File(file.getParentFile(), ".nomedia");
                nomedia.createNewFile();
                return file;
            } catch (Exception e) {
                LogUtils.debug(tag, e);
            }
        }
        return null;
    }

    private static File ensureDir(String folder) {
        File dataDir = new File(Environment.getExternalStorageDirectory(), folder);
        try {
            dataDir.mkdirs();
        } catch (Exception e) {
            LogUtils.debug(tag, e);
        }
        return dataDir;
    }

    private static DeviceIdData pickNewest(List<DeviceIdData> array) {
        DeviceIdData ret = null;
        if (!CollectionUtils.isEmpty((Collection) array)) {
            for (DeviceIdData current : array) {
                if (ret == null || (current != null && current.time > 0 && current.time < ret.time)) {
                    ret = current;
                }
            }
        }
        return ret;
    }

    private static boolean writeIfNewer(DeviceIdData data, File dataFile) {
        if (dataFile != null && PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            try {
                synchronized (DeviceIdManager.class) {
                    DeviceIdData tmp = readDataFile(dataFile);
                    if (tmp == null || tmp.time > data.time) {
                        FileUtils.writeBytes(ByteUtils.encode(data.toString().getBytes("UTF-8")), dataFile);
                        return true;
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(tag, e);
            }
        }
        return false;
    }

    private static boolean canReadStorage() {
        return PermissionUtils.hasPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    static class DeviceIdData implements Serializable {

        public String deviceId;
        public long time;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeviceIdData that = (DeviceIdData) o;
            return Objects.equals(deviceId, that.deviceId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceId);
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

        static DeviceIdData parse(String data) {
            DeviceIdData tmp = null;
            try {
                tmp = JSON.parseObject(data, DeviceIdData.class);
            } catch (Exception e) {
                LogUtils.debug(tag, e);
            }
            return tmp;
        }
    }
}
