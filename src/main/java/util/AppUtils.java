/*
 * Gathers stateless static helpers for views, input checks, the store page, alarms, files and
 * services. The only link between them is that scheduleReminder and cancelReminder both get their
 * PendingIntent from reminderAlarm. Because those PendingIntents are equal, a new schedule or a
 * cancel reaches the alarm set earlier.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import ru.peldavel.ReminderReceiver;

/** The app's shared helpers. */
public final class AppUtils {

    private AppUtils() {
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void hideKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input fails before the pattern runs. matches() requires the whole string
        // to fit the pattern, not just part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Opens the app's page in the store so the user can rate it. */
    public static void openStoreRating(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /** Converts dp to whole pixels for the context's screen density. */
    public static int dpToPx(Context context, int dp) {
        // For example, 3 dp at density 2.75 is 8.25, which rounds to 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Arms the daily reminder alarm at hour:minute (today if still ahead, else tomorrow); it replaces any earlier one. */
    public static void scheduleReminder(Context context, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // If hour:minute today is now or already past, the first firing moves to the same time
        // tomorrow. For example, scheduling 08:30 at 21:00 first fires at 08:30 the next day.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) time.add(Calendar.DAY_OF_YEAR, 1);
        // This PendingIntent matches the one from any earlier call, so setRepeating replaces that
        // alarm instead of adding a second one.
        PendingIntent alarm = reminderAlarm(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarm);
    }

    /** Cancels the daily reminder alarm, if one is armed. */
    public static void cancelReminder(Context context) {
        // The cancel works only because this builds a PendingIntent equal to the one
        // scheduleReminder set.
        PendingIntent alarm = reminderAlarm(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
    }

    /** The one alarm the reminder uses: it fires ReminderReceiver. */
    private static PendingIntent reminderAlarm(Context context) {
        // Request code 0 and an intent with no extras make every call produce an equal
        // PendingIntent. FLAG_IMMUTABLE is added only from API 23 (M) on, where it exists.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, ReminderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    /** Copies the file's bytes to dest, replacing what dest held. */
    public static void copy(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            // Copies in 8 KB chunks. Try-with-resources closes both streams even if a read or a
            // write throws.
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, and the > 0 test stops the loop there.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** True while a service of this class runs in the app. */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the full class name. On newer Android versions, getRunningServices lists only
        // the calling app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
