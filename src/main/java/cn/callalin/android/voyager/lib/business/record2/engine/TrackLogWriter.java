/*
 * Appends one text line per location fix to a per-trace log file under the trace-log directory.
 * The package-private constructor derives the log path from a trace file, empties that log and
 * prunes old entries. writePoint and writePointWithResult then append records to it, opening and
 * closing the file on every call so nothing stays open between points. The only shared state is
 * outputFile, which the constructor fixes once. Each record holds comma-separated location fields,
 * optionally followed by semicolon-separated check values from a RecordCheckResult.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.voyager.lib.business.record2.helper.RecordLog;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.FileUtils;
import cn.callalin.android.voyager.lib.util.FormatUtils;

import com.amap.api.location.AMapLocation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

/**
 将每一个定位点的输出写入轨迹日志文件
 */
public class TrackLogWriter {

    /**
     * The log target, set once in the constructor and appended to by every later write.
     */
    private File outputFile;

    /**
     * 初始化写入器..将即将写入的数据文件和创建的文件文件夹关联起来
     */
    TrackLogWriter(File traceFile) {
        // 初始化日志文件路径
        File dir = VoyagerDirs.getTraceLogDir();
        // Mirrors the trace file's parent folder name as a subfolder of the trace-log directory,
        // so logs of traces in the same folder land together. traceFile must have a parent, since
        // getParentFile() returns null for a bare name.
        File subDir = new File(dir, traceFile.getParentFile().getName());
        if (!subDir.exists()) {
            FileUtils.recreateDir(subDir);
        }
        outputFile = new File(subDir, traceFile.getName());
        // Any earlier log with the same name is deleted and recreated empty, so a new writer never
        // appends onto an older log. A failed createNewFile is only printed; the append stream
        // opened later can still create the file.
        if (outputFile.exists()){
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Pruning runs after the new log exists, so its folder is counted among the entries.
        trimOldTracks();
    }

    /**
     * Keeps at most 100 entries in the trace-log directory. When there are more, entries are
     * sorted newest-first by last-modified time and every one from index 100 onward is deleted
     * recursively. For example, with 103 entries, indices 100 to 102 (the three oldest) are
     * removed. A null listing, from a missing or unreadable directory, leaves everything
     * untouched.
     */
    private void trimOldTracks(){
        int traceLogCount = 100;
        File dir = VoyagerDirs.getTraceLogDir();
        File[] logFiles = dir.listFiles();
        if (logFiles != null && logFiles.length > traceLogCount){
            Arrays.sort(logFiles, new Comparator() {
                // 按最后修改时间倒序，最新的文件在前
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByLastModified((File)lhs, (File)rhs);
                }

                @Override
                public boolean equals(Object obj) {
                    return true;
                }

                public int compareByLastModified(File lhs, File rhs) {
                    // Maps the sign of the long difference to -1, 0 or 1 instead of casting it,
                    // which would truncate large gaps. A newer lhs gives -1 and so sorts first;
                    // for example, lhs 5000 and rhs 2000 give a gap of 3000 and a result of -1.
                    long gap = lhs.lastModified() - rhs.lastModified();
                    return gap > 0 ? -1 : (gap == 0 ? 0 : 1);
                }
            });
            for (int i = traceLogCount; i < logFiles.length; i++){
                // Fully qualified because the imported FileUtils names a different class.
                cn.callalin.android.core.utils.FileUtils.deleteRecursively(logFiles[i]);
            }
        }
    }

    /**
     * Same as writePointWithResult with no check result, so the line ends after the floor field.
     */
    boolean writePoint(String code, double lat, double lon, double alt, long time, AMapLocation location){
        return writePointWithResult(code, lat, lon, alt, time, location, null);
    }

    /**
     * Builds one record in a StringBuilder and writes it as UTF-8. Returns true once it is written
     * and flushed. Returns false when the file is missing, UTF-8 is unsupported or I/O fails, each
     * case logged through RecordLog. Both streams are closed in finally on every path.
     */
    boolean writePointWithResult(String code, double lat, double lon, double alt, long time, AMapLocation location, RecordCheckResult result) {
        FileOutputStream stream = null;
        OutputStreamWriter writer = null;
        try {
            // Append mode, so each call adds to the end instead of overwriting earlier points.
            stream = new FileOutputStream(outputFile, true);
            writer = new OutputStreamWriter(stream, "utf-8");

            StringBuilder builder = new StringBuilder();
            // 01->code
            builder.append(code).append(",");
            // 02->lon
            String formatted = FormatUtils.formatFixedDecimals(lon, 6);
            builder.append(formatted).append(",");
            // 03->lat
            formatted = FormatUtils.formatFixedDecimals(lat, 6);
            builder.append(formatted).append(",");
            // 04->alt
            formatted = FormatUtils.formatFixedDecimals(alt, 1);
            builder.append(formatted).append(",");
            // 05->time
            builder.append(time).append(",");

            //06. 定位精度
            builder.append(location.getAccuracy()).append(",");
            //07.定位卫星数量
            builder.append(location.getSatellites()).append(",");
            //08. 方向角
            builder.append(location.getBearing()).append(",");
            //9.兴趣区域
            builder.append(location.getAoiName()).append(",");
            //10.地址编码
            builder.append(location.getAdCode()).append(",");
            //11.城市名称
            builder.append(location.getCity()).append(",");
            //12.城市码
            builder.append(location.getCityCode()).append(",");
            //13.国家
            builder.append(location.getCountry()).append(",");
            //14. 瞬时速度
            builder.append(location.getSpeed()).append(",");
            //15. GPS精度状态
            builder.append(location.getGpsAccuracyStatus()).append(",");
            //16. 省
            builder.append(location.getProvince()).append(",");
            //17. 区
            builder.append(location.getDistrict()).append(",");
            //18. 街道
            builder.append(location.getStreet()).append(",");
            //19. 门牌号
            builder.append(location.getStreetNum()).append(",");
            //20. 楼层
            builder.append(location.getFloor());

            // Each check value is prefixed with ';', so a result holding {a, b} ends the line with
            // "floor;a;b". A null or empty array adds nothing.
            if (result != null && result.objectArr != null && result.objectArr.length > 0){
                for (int i = 0; i < result.objectArr.length; i++){
                    builder.append(";").append(result.objectArr[i]);
                }
            }

            // The newline ends the record, so each fix occupies exactly one line.
            builder.append("\n");

            writer.write(builder.toString());
            // The writer is flushed first so its encoded characters reach the stream before the
            // stream's own flush.
            writer.flush();
            stream.flush();
            return true;
        } catch (FileNotFoundException e) {
            RecordLog.logError("写轨迹日志的文件不存在");
        } catch (UnsupportedEncodingException e) {
            RecordLog.logError("写轨迹日志的文件格式不支持");
        } catch (IOException e) {
            RecordLog.logError("写轨迹日志的文件打开异常");
        } catch (Exception e) {
            RecordLog.logError("写轨迹日志发生未知异常,"+e.getMessage());
            return true;
        } finally {
            IOUtils.closeQuietly(writer);
            IOUtils.closeQuietly(stream);
        }
        return false;
    }
}
