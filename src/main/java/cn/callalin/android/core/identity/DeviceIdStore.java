package cn.callalin.android.core.identity;

import android.content.Context;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class DeviceIdStore {
    private static String cachedId;
    private static final int version = 1;
    private static final int signature = 427952160;

    public static synchronized String getSystemId() {
        return DeviceUtils.getAndroidId();
    }

    public static synchronized String getConfigDeviceId() {
        return DeviceUtils.getMacAddressFromContext(CallalinConfig.getContext());
    }

    public static synchronized String getStoredId() {
        return loadOrCreateId(CallalinConfig.getContext());
    }

    public static synchronized String loadOrCreateId(Context context) {
        if (cachedId == null) {
            File idFile = context.getFileStreamPath("id.db");
            if (idFile.exists()) {
                try {
                    readIdFile(idFile);
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                    writeIdFile(idFile);
                }
            } else {
                writeIdFile(idFile);
            }
        }
        return cachedId;
    }

    private static void readIdFile(File file) throws Exception {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(file));
            if (dis.readInt() != signature) {
                throw new IOException("bad file format1");
            }
            if (dis.readInt() != version) {
                throw new IOException("bad file format2");
            }
            String id = dis.readUTF();
            double random = dis.readDouble();
            if (random > 1 || random < 0)
                throw new IOException("bad file format3");
            cachedId = id;
        } finally {
            IOUtils.closeQuietly((Closeable) dis);
        }
    }

    private static void writeIdFile(File file) {
        cachedId = UUID.randomUUID().toString().replace("-", "");
        DataOutputStream dos = null;
        try {
            if (!file.exists())
                file.createNewFile();
            dos = new DataOutputStream(new FileOutputStream(file));
            dos.writeInt(signature); // 标志
            dos.writeInt(version); // 版本
            dos.writeUTF(cachedId); // id
            dos.writeDouble(Math.random());
            dos.flush();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly(dos);
        }
    }
}
