/*
 * Decides on each alarm whether to notify, and reads both settings fresh each time so a change
 * applies from the next alarm. The weekday test runs before the channel and notification are
 * built, so a skipped day creates nothing. The notification uses one fixed id, so an undismissed
 * reminder is replaced rather than stacked. Tapping it opens the launcher screen and removes it.
 */
package ru.peldavel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

/**
 * Fired by the daily alarm that AppUtils.scheduleReminder arms. Posts the meditation reminder when
 * meditation_enabled1 is on in the app's peldavel_data preferences and today fits meditation_selector1
 * (0 every day, 1 work days, other values holidays).
 */
public class ReminderReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "meditation_reminder";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("peldavel_data", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("meditation_enabled1", false)) return;

        int selector = prefs.getInt("meditation_selector1", 0);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The weekday is taken in the device's default time zone; only Saturday and Sunday count
        // as holidays.
        boolean holiday = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        if (selector == 1 && holiday) return;
        // Trace: selector 2 returns here on a Tuesday and passes on a Sunday; selector 0 never
        // returns at either check.
        if (selector != 0 && selector != 1 && !holiday) return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; on older versions the builder's channel id is
            // ignored.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Opens the app from its launcher screen.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        PendingIntent content = PendingIntent.getActivity(context, 0, open,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(content)
                .setAutoCancel(true)
                .build());
    }
}
