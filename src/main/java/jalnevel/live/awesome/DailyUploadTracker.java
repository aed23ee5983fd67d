/*
 * Keeps a per-day upload byte total in the wx_game shared preferences, stored together with the
 * date it belongs to. getTodayUploadSize compares that saved date with today's yyyy-MM-dd string.
 * On a match it returns the stored total; otherwise it starts a new day by saving today's date
 * with a total of 0 and returns 0.
 */
package jalnevel.live.awesome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyUploadTracker {
    /**
     * Created once by getInstance; later calls reuse it and ignore their context.
     */
    public static volatile DailyUploadTracker instance = null;
    public static SharedPreferences prefs;

    /**
     * prefs is static, so building another instance replaces the preferences that every instance
     * reads.
     */
    public DailyUploadTracker(Context context) {
        prefs = context.getSharedPreferences("wx_game", Context.MODE_PRIVATE);
    }

    public static DailyUploadTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (DailyUploadTracker.class) {
                if (instance == null) {
                    instance = new DailyUploadTracker(context);
                }
            }
        }
        return instance;
    }

    public long getTodayUploadSize() {
        String saveDate = prefs.getString("TODAY_DATE_STR", "");
        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayDate = dateFormat.format(calendar.getTime());
        boolean isToday = TextUtils.equals(saveDate, todayDate);
        if (isToday) {
            return prefs.getLong("TODAY_UPLOAD_SIZE", 0L);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            Calendar calendar1 = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String currentDate = dateFormat1.format(calendar1.getTime());
            // apply writes to disk asynchronously but updates the in-memory values at once, so the
            // next call already sees the reset.
            editor.putString("TODAY_DATE_STR", currentDate);
            editor.putLong("TODAY_UPLOAD_SIZE", 0L);
            editor.apply();
            return 0L;
        }
    }
}
