/*
 * Reads trace data from local storage into a TrackModel, in one of three layouts chosen by
 * routeVersion and by whether the path is a file. A version 1 file holds JSON (TrackFileModel)
 * whose segments carry space-separated point strings. A version 1 directory holds numbered ".txt"
 * files, and each file becomes one segment in numeric order. Any other version reads one text file
 * as a single segment. Text is split on spaces and each token goes to RouteTextWriter.parsePoint,
 * which may return null; such tokens are dropped. Read or parse errors are logged, and whatever
 * was built before the error is returned.
 */
package cn.callalin.android.voyager.lib.business.route.track;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.model.TrackFileModel;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TrackLoader {
    private final static String TAG = TrackLoader.class.getSimpleName();

    TrackModel load(int routeVersion, String traceLocalPath) {
        // Example: a directory path with ROUTE_VERSION_1 goes to loadTraceDir and a file path with
        // it goes to loadTraceFile. Any other version goes to loadSingleTrace, whatever the path
        // is.
        return routeVersion == VygRoute.ROUTE_VERSION_1
                ? new File(traceLocalPath).isFile()
                ? loadTraceFile(traceLocalPath) : loadTraceDir(traceLocalPath)
                : loadSingleTrace(traceLocalPath);
    }

    /**
     * 获取单轨迹信息
     *
     * @param traceFilePath 轨迹文件地址
     * @return track模型
     */
    private TrackModel loadSingleTrace(String traceFilePath) {
        // Always returns a model with exactly one item, even when no point could be read.
        TrackModel trackModel = new TrackModel();

        trackModel.setTraceList(new ArrayList<TrackModel.TrackItemModel>());
        TrackModel.TrackItemModel item = new TrackModel.TrackItemModel();
        item.setTrace(readTraceLines(traceFilePath));
        trackModel.getTraceList().add(item);
        return trackModel;
    }

    /**
     * 从轨迹文件加载轨迹信息
     *
     * @param traceFilePath 轨迹文件地址
     * @return track模型
     */
    private TrackModel loadTraceFile(String traceFilePath) {
        TrackModel track = new TrackModel();

        File file = new File(traceFilePath);
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            reader = new BufferedReader(inputStreamReader);

            String tempString = null;
            // Lines are joined without separators and the result is parsed as one JSON document.
            StringBuffer contentSB = new StringBuffer();
            while ((tempString = reader.readLine()) != null) {
                contentSB.append(tempString);
            }

            TrackFileModel trackFileModel = JSON.parseObject(contentSB.toString(),
                    TrackFileModel.class);
            // If parsing throws before this point, the returned model has neither extend, node
            // points nor a trace list set.
            track.setExtend(trackFileModel.extend);
            track.setNodePoints(trackFileModel.nodePoints);
            track.setTraceList(new ArrayList<TrackModel.TrackItemModel>());
            List<TrackFileModel.TrackFileItemModel> traceFileItems = trackFileModel.traceList;
            if (CollectionUtils.isNotEmpty(traceFileItems)) {
                for (int i = 0; i < traceFileItems.size(); i++) {
                    TrackFileModel.TrackFileItemModel trackFileItem = traceFileItems.get(i);
                    TrackModel.TrackItemModel trackItem = new TrackModel.TrackItemModel();
                    trackItem.setDistance(trackFileItem.distance);
                    trackItem.setName(trackFileItem.name);
                    trackItem.setType(trackFileItem.type);
                    trackItem.setTrace(new ArrayList<VygLatLng>());
                    if (StringUtils.isNotEmpty(trackFileItem.trace)) {
                        // Example: trace "p1 p2 p3" gives three tokens, and only those that
                        // parsePoint accepts are added to the segment.
                        String[] pointPairStr = trackFileItem.trace.split(" ");
                        if (pointPairStr.length > 0) {
                            for (String candidate : pointPairStr) {
                                VygLatLng latLng = RouteTextWriter.parsePoint(candidate);
                                if (latLng != null) {
                                    trackItem.getTrace().add(latLng);
                                }
                            }
                        }
                    }

                    // A segment with no valid point is left out, so positions in the trace list
                    // can differ from positions in the file.
                    if (CollectionUtils.isNotEmpty(trackItem.getTrace())) {
                        track.getTraceList().add(trackItem);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the file even when reading or JSON parsing throws.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStreamReader);
            IOUtils.closeQuietly(inputStream);
        }

        return track;
    }

    /**
     * 从轨迹目录加载轨迹信息
     *
     * @param traceDirPath 轨迹目录
     * @return track模型
     */
    private TrackModel loadTraceDir(String traceDirPath) {
        TrackModel trackModel = null;
        File dir = new File(traceDirPath);
        // A missing directory gives null, while the other loaders always return a model.
        if (!dir.exists()) {
            return trackModel;
        }

        File[] trackFiles = dir.listFiles();
        List<Integer> tracks = new ArrayList<>();
        if (trackFiles != null && trackFiles.length > 0) {
            for (int i = 0; i < trackFiles.length; i++) {
                String trackFileName = trackFiles[i].getName();
                try {
                    // Example: "3.txt" gives 3. Names that don't parse as an integer, such as
                    // "notes.txt" or "3.bak", are skipped quietly.
                    tracks.add(Integer.parseInt(trackFileName.replace(".txt", "")));
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        // If no file name parsed to a number, the result is null rather than an empty model.
        if (CollectionUtils.isEmpty(tracks)) {
            return trackModel;
        }

        // Numeric order puts 2 before 10, where name order would put "10.txt" before "2.txt".
        Collections.sort(tracks, new Comparator<Integer>() {
            // 按文件序号升序排列
            public int compare(Integer a, Integer b) {
                return a - b;
            }
        });

        trackModel = new TrackModel();
        trackModel.setTraceList(new ArrayList<TrackModel.TrackItemModel>());
        for (int i = 0; i < tracks.size(); i++) {
            TrackModel.TrackItemModel item = new TrackModel.TrackItemModel();
            // The path is rebuilt from the number, e.g. 2 gives traceDirPath + "/2.txt". Unlike
            // loadTraceFile, a segment with no points is still added.
            item.setTrace(readTraceLines(traceDirPath + "/" + tracks.get(i) + ".txt"));
            trackModel.getTraceList().add(item);
        }

        return trackModel;
    }

    /**
     * 读取轨迹线
     *
     * @param path 轨迹地址
     * @return 轨迹集合
     */
    private List<VygLatLng> readTraceLines(String path) {
        List<VygLatLng> traceLine = new ArrayList<>();
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(new File(path));
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            reader = new BufferedReader(inputStreamReader);

            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                // One line may hold several points separated by spaces, and points from every line
                // go into the same list.
                String[] pointPairStr = tempString.split(" ");
                if (pointPairStr.length > 0) {
                    for (String candidate : pointPairStr) {
                        VygLatLng latLng = RouteTextWriter.parsePoint(candidate);
                        if (latLng != null) {
                            traceLine.add(latLng);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e.getMessage());
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(inputStreamReader);
            IOUtils.closeQuietly(inputStream);
        }
        return traceLine;
    }
}
