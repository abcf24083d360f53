/*
 * Buffers WebView page events and turns them into timed Track records for upload. Callers add
 * RawEvent objects in arrival order. report drains the queue through buildTracks, which times each
 * event up to the next PAGE_START, then hands the resulting list to a background task that posts
 * it with TrackStatClient. Upload failures are only logged, and the drained events are not kept
 * for another attempt.
 */
package cn.callalin.android.core.webview.tracker;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.webview.tracker.http.TrackStatClient;
import cn.callalin.android.core.webview.tracker.http.model.Track;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EventQueue {
    private static final String TAG = EventQueue.class.getSimpleName();

    /**
     * FIFO buffer whose order buildTracks takes as time order; it only warns when a later event
     * has an earlier startMs.
     */
    private Queue<RawEvent> queue = new LinkedList<RawEvent>();

    public void add(RawEvent rawEvent) {
        LogUtils.info(TAG, String.format("%s: startMs=%s, url=%s.)", rawEvent.getEvent(), rawEvent.getStartMs(), rawEvent.getUrl()));
        // Events are dropped rather than queued once more than 1024 are held, so the queue tops
        // out at 1025 entries until the next report.
        if (queue.size() > 1024) {
            LogUtils.debug(TAG, "queue is full.");
        } else {
            queue.add(rawEvent);
        }
    }

    public void report() {
        // The list is built on the calling thread before the queue is emptied, so the background
        // task works on its own list and never reads the queue.
        final List<Track> tracks = buildTracks();
        for (Track t : tracks) {
            LogUtils.debug(TAG, t.toString());
        }

        queue.clear();

        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    TrackStatClient client = new TrackStatClient();
                    client.reportTracks(tracks);
                } catch (InternalException e) {
                    LogUtils.debug(TAG, "report fail.");
                } catch (ApiException e) {
                    LogUtils.debug(TAG, "report fail.");
                } catch (HttpException e) {
                    LogUtils.debug(TAG, "report fail.");
                }
            }
        });
    }

    // 上一个事件为PAGE_START时记为302，为PAGE_FINISHED时记为200，耗时为到下一个PAGE_START（或当前时间）为止
    private List<Track> buildTracks() {
        // Example: START at 1000, FINISHED at 1500, START at 4000, report at 5000 gives two
        // tracks. The FINISHED gets 200 and 2500 ms, and the second START gets 302 and 1000 ms.
        // The first START yields nothing because the FINISHED after it replaces it.
        List<Track> tracks = new ArrayList<Track>();
        RawEvent currentRawEvent = null;
        Track track;

        RawEvent lastRawEvent = queue.poll();
        while (lastRawEvent != null) {
            Event event = lastRawEvent.getEvent();
            // Event values other than these two match no case and leave currentRawEvent as it was.
            switch (event) {
                case PAGE_START:
                    if (currentRawEvent != null) {
                        long time = lastRawEvent.getStartMs() - currentRawEvent.getStartMs();
                        if (time < 0) {
                            LogUtils.warn(TAG, "wrong raw event order. must check code immediately!!!");
                        }
                        if (currentRawEvent.getEvent() == Event.PAGE_START) {
                            track = new Track(currentRawEvent, 302, time);
                            tracks.add(track);
                        } else if (currentRawEvent.getEvent() == Event.PAGE_FINISHED) {
                            track = new Track(currentRawEvent, 200, time);
                            tracks.add(track);
                        }
                    }
                    currentRawEvent = lastRawEvent;
                    break;
                case PAGE_FINISHED:
                    if (currentRawEvent == null) {
                        LogUtils.warn(TAG, "PAGE_FINISHED should always has a PAGE_START before it.");
                    } else {
                        LogUtils.info(TAG, "pre " + currentRawEvent.getEvent() + " head " + lastRawEvent.getEvent());
                    }
                    // A FINISHED replaces the pending event without emitting a track, so the time
                    // from a START to its FINISHED is never recorded.
                    currentRawEvent = lastRawEvent;
                    break;
            }
            lastRawEvent = queue.poll();
        }
        // The last pending event has no successor, so its duration runs to the moment report is
        // called.
        if (currentRawEvent != null) {
            if (currentRawEvent.getEvent() == Event.PAGE_FINISHED) {
                track = new Track(currentRawEvent, 200, System.currentTimeMillis() - currentRawEvent.getStartMs());
                tracks.add(track);
            } else if (currentRawEvent.getEvent() == Event.PAGE_START) {
                track = new Track(currentRawEvent, 302, System.currentTimeMillis() - currentRawEvent.getStartMs());
                tracks.add(track);
            }
        }
        return tracks;
    }
}
