package cn.callalin.android.core.event;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lets an event through once a day (a page's unique visit): a ticket is handed out only when the
 * event has not run today, and running it records the day.
 */
public class EventGuard {

    public static class Ticket {
        private final SharedPreferences preferences;
        private final String eventId;
        private final String day;

        private Ticket(SharedPreferences preferences, String eventId, String day) {
            this.preferences = preferences;
            this.eventId = eventId;
            this.day = day;
        }

        /** A ticket for the event, or null when it already ran today. */
        public static Ticket obtain(Context context, String eventId) {
            SharedPreferences preferences = context.getSharedPreferences("event_guard", Context.MODE_PRIVATE);
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            return day.equals(preferences.getString(eventId, null)) ? null : new Ticket(preferences, eventId, day);
        }

        public void execute(Runnable runnable) {
            preferences.edit().putString(eventId, day).apply();
            runnable.run();
        }
    }
}
