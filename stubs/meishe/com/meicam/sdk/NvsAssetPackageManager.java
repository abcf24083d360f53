/*
 * Stand-in for the Meishe video SDK (com.meicam.sdk), which is not served: a rendering engine, kept
 * as a plain stand-in that lets the app run. Timelines, tracks and clips hold what the app puts in;
 * nothing is decoded, rendered or encoded.
 */
package com.meicam.sdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Keeps which asset packages (filters, transitions, stickers...) are installed, by package id. */
public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;

    private final Map<String, String> installed = new HashMap<>();

    /** The package id is the file's name up to its first dot; "assets:/x" is the app's asset x. */
    public int installAssetPackage(String filePath, String licenseFilePath, int type, boolean synchronous, StringBuilder packageId) {
        if (filePath == null || !(filePath.startsWith("assets:/") ? isAsset(filePath.substring(8)) : new File(filePath).isFile())) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        String name = new File(filePath).getName();
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        if (packageId != null) {
            packageId.setLength(0);
            packageId.append(id);
        }
        if (installed.containsKey(id)) {
            return ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
        }
        installed.put(id, filePath);
        return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    public int upgradeAssetPackage(String filePath, String licenseFilePath, int type, boolean synchronous, StringBuilder packageId) {
        int error = installAssetPackage(filePath, licenseFilePath, type, synchronous, packageId);
        if (error == ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED && packageId != null) {
            installed.put(packageId.toString(), filePath);
            return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
        }
        return error;
    }

    private static boolean isAsset(String path) {
        try (InputStream in = NvsStreamingContext.appContext.getAssets().open(path)) {
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    public boolean isInstalled(String packageId) {
        return installed.containsKey(packageId);
    }
}
