/*
 * Records location points as text into trace files and merges numbered trace files into a single
 * JSON track file. The no-argument constructor creates one timestamped file in the shared trace
 * directory. The directory constructor instead needs prepareNextFile to pick the next numbered
 * file before anything is appended. appendPoint, appendPoints and writeTrace all reopen traceFile
 * in append mode on each call. loadTrace and mergeTrace read existing traces, build a
 * TrackFileModel, write it as JSON through saveModel and repoint the route's routeTrace at the
 * written file.
 */
package cn.callalin.android.voyager.lib.business.route.track;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.helper.RecordLog;
import cn.callalin.android.voyager.lib.business.record2.helper.TrackFileConverter;
import cn.callalin.android.voyager.lib.business.record2.model.TrackFileModel;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.FileUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TraceFileWriter {

    /**
     * Set only by the String constructor; while it is null, prepareNextFile does nothing and no
     * numbered file is chosen.
     */
    private File traceDir;
    /**
     * The file every append and write method opens; it stays null after the String or deprecated
     * constructor until prepareNextFile runs.
     */
    private File traceFile;

    /**
     * The name joins a file timestamp with System.nanoTime, so two writers created in the same
     * second still get different names. A leftover file with the same name is deleted and an empty
     * one created; a creation failure is only printed.
     */
    public TraceFileWriter() {
        File dir = VoyagerDirs.getTraceDir();
        traceFile = new File(dir, DateUtils.formatFileTimestamp() + "-" + System.nanoTime() + ".txt");
        if (traceFile.exists()) {
            traceFile.delete();
        }
        try {
            traceFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves both traceDir and traceFile null.
     */
    @Deprecated
    public TraceFileWriter(boolean b) {
    }

    /**
     * Only remembers the directory; call prepareNextFile before appending so that traceFile is
     * set.
     */
    public TraceFileWriter(String traceDirPath) {
        traceDir = new File(traceDirPath);
    }

    /**
     * 获取下一个文件
     */
    public void prepareNextFile() {

        if (traceDir == null) return;

        // listFiles returns null when the directory is missing or cannot be read, and numbering
        // then restarts at 1.txt.
        File[] list = traceDir.listFiles();
        if (list == null) {
            traceFile = new File(traceDir, "1.txt");
        } else {
            int max = 0;
            // Takes the highest numeric file name and adds one, so gaps are never refilled. For
            // example, 1.txt, 2.txt, 5.txt and notes.txt give max 5 and next 6.txt; notes.txt
            // fails to parse and is skipped.
            for (int i = 0;i <list.length; i++) {
                File file = list[i];
                if (file == null) {
                    break;
                }
                String fileName = file.getName();
                try {
                    int index = Integer.parseInt(fileName.replace(".txt", ""));
                    if (index > max) {
                        max = index;
                    }
                } catch (Exception e) {
                }
            }

            int nextIndex = max + 1;
            traceFile = new File(traceDir, nextIndex + ".txt");
        }

        // The chosen file is handed to FileUtils.recreateFile before any point is appended to it.
        FileUtils.recreateFile(traceFile);
    }

    /**
     * Null when no file has been chosen or the chosen file is not on disk.
     */
    public String getTracePath() {
        return traceFile != null && traceFile.exists() ? traceFile.getAbsolutePath() : null;
    }

    public File getTraceFile() {
        return traceFile;
    }

    /**
     * Checks the coordinate with longitude first, matching the lng-first order that formatPoint
     * receives. Each call opens and closes the file, so a point is flushed to disk before true is
     * returned. False means an invalid coordinate, an empty formatted point or a logged I/O error.
     */
    public boolean appendPoint(double lat, double lng, double alt, long time, float bearing, float speed) {
        if (!LocationUtils.isValidCoordinate(lng, lat)) {
            return false;
        }
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(traceFile, true);
            outputStreamWriter = new OutputStreamWriter(fos, "utf-8");
            String point = RouteTextWriter.formatPoint(lng, lat, alt, time, bearing, speed);
            // Returning inside the try still runs the finally block, so the streams are closed on
            // this path too.
            if (StringUtils.isEmpty(point)) return false;
            outputStreamWriter.write(point);
            outputStreamWriter.flush();
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            RecordLog.logError("写轨迹点的文件不存在");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            RecordLog.logError("写轨迹点的文件格式不支持");
        } catch (IOException e) {
            e.printStackTrace();
            RecordLog.logError("写轨迹点的文件打开异常");
        } finally {
            IOUtils.closeQuietly(outputStreamWriter);
            IOUtils.closeQuietly(fos);
        }
        return false;
    }

    /**
     * Unlike appendPoint, this does no coordinate check and skips only null entries. Any
     * exception, including a null list, is swallowed and gives false. Points written before the
     * failure stay in the file.
     */
    public boolean appendPoints(List<VygLatLng> vygLatLngs) {
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(traceFile, true);
            outputStreamWriter = new OutputStreamWriter(fos, "utf-8");
            for (VygLatLng vygLatLng : vygLatLngs) {
                if (vygLatLng != null) {
                    String point = RouteTextWriter.formatPoint(vygLatLng.lng, vygLatLng.lat, vygLatLng.alt, vygLatLng.time,
                            vygLatLng.bearing, vygLatLng.speed);
                    outputStreamWriter.write(point);
                }
            }
            outputStreamWriter.flush();
            fos.flush();
            return true;
        } catch (Exception e) {

        } finally {
            IOUtils.closeQuietly(outputStreamWriter);
            IOUtils.closeQuietly(fos);
        }
        return false;
    }

    /**
     * Wraps the whole trace string as the single item of a new TrackFileModel and appends its
     * JSON. Repeated calls therefore leave several JSON objects back to back in one file. A null
     * or empty trace returns false without opening the file.
     */
    public boolean writeTrace(String trace) {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;

        if (!StringUtils.isEmpty(trace)) {
            try {
                TrackFileModel trackFileModel = new TrackFileModel();
                trackFileModel.traceList = new ArrayList<>();
                TrackFileModel.TrackFileItemModel trackFileItemModel = new TrackFileModel.TrackFileItemModel();
                trackFileItemModel.trace = trace;
                trackFileModel.traceList.add(trackFileItemModel);
                String json = JSON.toJSONString(trackFileModel);
                fos = new FileOutputStream(traceFile, true);
                outputStreamWriter = new OutputStreamWriter(fos, "utf-8");
                outputStreamWriter.write(json);
                outputStreamWriter.flush();
                fos.flush();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                RecordLog.logError("写轨迹点的文件不存在");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                RecordLog.logError("写轨迹点的文件格式不支持");
            } catch (IOException e) {
                e.printStackTrace();
                RecordLog.logError("写轨迹点的文件打开异常");
            } finally {
                IOUtils.closeQuietly(outputStreamWriter);
                IOUtils.closeQuietly(fos);
            }
            return false;
        }
        return false;
    }

    /**
     * The pause route's own items come first and the items of trackFileModel follow. The result
     * goes to a new timestamped file beside originRoute's trace. pauseTempRoute.routeTrace is
     * repointed only if saveModel succeeds; otherwise it keeps its old value.
     */
    public void mergeTrace(VygRoute pauseTempRoute, VygRoute originRoute, TrackFileModel trackFileModel) {
        // 取出TrackModel并转换为TrackFileModel
        TrackModel trackModel = RouteUtils.loadTrack(pauseTempRoute);
        TrackFileConverter trackFileConverter = new TrackFileConverter();
        TrackFileModel recordTrackFileModel = trackFileConverter.convert(trackModel);
        // The converted model may carry no list, so one is created before addAll.
        if (recordTrackFileModel.traceList == null) {
            recordTrackFileModel.traceList = new ArrayList<>();
        }

        if (CollectionUtils.isNotEmpty(trackFileModel.traceList)) {
            recordTrackFileModel.traceList.addAll(trackFileModel.traceList);
        }

        // The target directory is the parent of originRoute.routeTrace, so when that path is a
        // file the merged file lands next to it.
        File trackRouteDir = new File(originRoute.routeTrace);
        File target = new File(trackRouteDir.getParentFile(), DateUtils.formatFileTimestamp() + "-" + System.nanoTime() + ".txt");
        if (saveModel(recordTrackFileModel, target)) {
            pauseTempRoute.routeTrace = target.getAbsolutePath();
        }
    }

    /**
     * Returns null when routeTrace is empty or is not an existing directory. For a directory, it
     * merges the numbered files into one JSON file and, once it is written, points routeTrace at
     * that file.
     */
    public TrackFileModel loadTrace(VygRoute vygRoute) {
        String routeTrace = vygRoute.routeTrace;
        if (StringUtils.isEmpty(routeTrace)) {
            return null;
        }
        File routeFile = new File(routeTrace);
        TrackFileModel trackFileModel = null;
        if (routeFile.exists() && routeFile.isDirectory()) {
            if (routeFile.listFiles() == null || routeFile.listFiles().length == 0) {
                return null;
            }

            // 按文件名顺序读！！！
            List<Integer> fileNames = new ArrayList<>();
            File[] files = routeFile.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0;i <files.length; i++) {
                    // Only names that are whole integers once ".txt" is removed are kept. A merged
                    // file named after a non-numeric directory fails to parse and is not read back
                    // in.
                    String tempName = files[i].getName().replace(".txt", "");
                    try {
                        int index = Integer.parseInt(tempName);
                        fileNames.add(index);
                    } catch (Exception e) {
                    }
                }

                // Numeric ascending order, so 10.txt comes after 9.txt rather than after 1.txt as
                // a string sort would place it. For example, [10, 2, 1] becomes [1, 2, 10].
                Collections.sort(fileNames, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        if (o1 >= o2) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }

            // An empty model is built and saved even when no numbered file is found.
            trackFileModel = new TrackFileModel();
            trackFileModel.traceList = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(fileNames)) {
                for (int i = 0;i <fileNames.size(); i++) {
                    TrackFileModel.TrackFileItemModel trackFileItemModel = new TrackFileModel.TrackFileItemModel();
                    File file = new File(routeFile, fileNames.get(i) + ".txt");
                    // A file that has vanished since the listing is skipped.
                    if (!file.exists()) continue;
                    FileInputStream fis = null;
                    InputStreamReader isr = null;
                    BufferedReader br = null;
                    try {
                        // 返回的InputStream对象是字节流,需要解析成字符流:
                        fis = new FileInputStream(file);
                        isr = new InputStreamReader(fis,"utf-8");
                        br = new BufferedReader(isr);

                        StringBuffer buffer = new StringBuffer();
                        String lineStr = "";
                        // Lines are joined with single spaces and then trimmed. "a\nb\n" becomes
                        // "a b " and then "a b", so line breaks between points turn into spaces.
                        while ((lineStr = br.readLine()) != null) {
                            buffer.append(lineStr + " ");
                        }
                        if (buffer.length() > 0) {
                            String text = buffer.toString();
                            trackFileItemModel.trace = text.trim();
                            // Type, distance and name are copied from the route's item whose path
                            // equals this file's absolute path exactly.
                            TrackModel.TrackItemModel item = findTrackItem(file.getAbsolutePath(), vygRoute.trackItemModelList);
                            if (item != null) {
                                trackFileItemModel.type = item.getType();
                                trackFileItemModel.distance = item.getDistance();
                                trackFileItemModel.name = item.getName();
                            }
                            // A file holding only whitespace passes the length check but trims to
                            // empty and is left out.
                            if (StringUtils.isNotEmpty(trackFileItemModel.trace)) {
                                trackFileModel.traceList.add(trackFileItemModel);
                            }
                        }
                    } catch (Exception e) {
                        // A read failure drops only this file; the remaining numbered files are
                        // still merged.
                        LogUtils.error("RecordWriter", e.getMessage());
                    } finally {
                        IOUtils.closeQuietly(br);
                        IOUtils.closeQuietly(isr);
                        IOUtils.closeQuietly(fis);
                    }
                }
            }

            // The merged file is written inside the directory and named after it, for example
            // route/track gives route/track/track.txt. After a successful save, routeTrace points
            // at this file and no longer at the directory.
            File targetFile = new File(routeTrace, routeFile.getName() + ".txt");
            if (saveModel(trackFileModel, targetFile)) {
                vygRoute.routeTrace = targetFile.getAbsolutePath();
            } else {
                // On a failed write, the partial file is removed and routeTrace keeps pointing at
                // the directory, but the merged model is still returned.
                targetFile.delete();
            }
        }

        return trackFileModel;
    }

    /**
     * Returns the first non-null item whose path equals path exactly; a null or empty list or no
     * match gives null.
     */
    private TrackModel.TrackItemModel findTrackItem(String path, List<TrackModel.TrackItemModel> trackItemModelList) {
        if (CollectionUtils.isEmpty(trackItemModelList)) {
            return null;
        }

        for (int i = 0;i <trackItemModelList.size(); i++) {
            TrackModel.TrackItemModel item = trackItemModelList.get(i);
            if (item != null) {
                String itemPath = item.getPath();
                if (!StringUtils.isEmpty(itemPath) && itemPath.equals(path)) {
                    return trackItemModelList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Overwrites the target rather than appending. Failures are logged; returns whether it was written.
     */
    private boolean saveModel(TrackFileModel trackFileModel, File to) {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;

        // Serialization happens outside the try, so an exception from it reaches the caller before
        // the target file is recreated.
        String result = JSON.toJSONString(trackFileModel);
        FileUtils.recreateFile(to);

        try {
            fos = new FileOutputStream(to);
            outputStreamWriter = new OutputStreamWriter(fos, "utf-8");
            outputStreamWriter.write(result);
            outputStreamWriter.flush();
            fos.flush();
            return true;
        } catch (Exception e) {
            LogUtils.error("RecordWriter", e.getMessage());

        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(outputStreamWriter);
        }
        return false;
    }

    /**
     * Single-method callback through which a caller can be handed an AMapLocation.
     */
    public interface LocationCallback {
        void onLocation(AMapLocation amapLocation);
    }
}
