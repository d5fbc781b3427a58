/*
 * Reads each setting with a fixed default and writes through editors. Most writes use apply, which
 * saves in the background. saveUser alone uses commit, so the user's token, id and subscription
 * are on disk when it returns. Callers share one instance through getInstance, which is built from
 * the application context.
 */
package api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private peldavel_data shared preferences, which hold user, branch, promo and meditation
 * reminder settings.
 */
public final class PreferencesStore {
  private static final String KEY_BRANCH_DATA = "key_branch_data";
  private static final String KEY_BRANCH_STATUS = "key_branch_status";
  /**
   * Branch status is 0 when never set or after resetBranchStatus, and 2 after clearBranchData.
   */
  private static final int STATUS_FREE = 0;
  private static final int STATUS_USED = 2;
  private static final String KEY_USER_SUBSCRIBE = "user_subscibe";
  private static final String KEY_MEDITATION_ENABLED_1 = "meditation_enabled1";
  private static final String KEY_MEDITATION_HOUR_1 = "meditation_hour1";
  private static final String KEY_MEDITATION_MIN_1 = "meditation_min1";
  private static final String KEY_MEDITATION_TIME_TEXT_1 = "meditation_str1";
  private static final String KEY_FACEBOOK_ID = "facebook_id";
  private static final String KEY_PROMO_STATUS = "key_promo_status";
  private static final int PROMO_STATUS_NONE = 0;
  private static final String KEY_USER_ID = "user_id";
  private static final String KEY_USER_TOKEN = "user_token";
  private static final String KEY_TRIAL_AVAILABLE = "trial_available";
  private static final String KEY_VOTE_SHOWED = "vote_showed";

  public static PreferencesStore instance;
  public SharedPreferences prefs;

  public PreferencesStore(Context context) {
    this.prefs = context.getApplicationContext().getSharedPreferences("peldavel_data", Context.MODE_PRIVATE);
  }

  public static PreferencesStore getInstance(Context ctx) {
    if (instance == null) {
      synchronized (PreferencesStore.class) {
        if (instance == null)
          instance = new PreferencesStore(ctx);
      }
    }
    return instance;
  }

  /**
   * Drops the branch data and marks the status as 2 in one edit; resetBranchStatus does the same
   * but sets 0.
   */
  public void clearBranchData() {
    prefs.edit()
        .remove(KEY_BRANCH_DATA)
        .putInt(KEY_BRANCH_STATUS, STATUS_USED)
        .apply();
  }

  public int getBranchStatus() {
    return prefs.getInt(KEY_BRANCH_STATUS, STATUS_FREE);
  }

  public boolean isSubscribed() {
    return prefs.getBoolean(KEY_USER_SUBSCRIBE, false);
  }

  public boolean isMeditationEnabled() {
    return prefs.getBoolean(KEY_MEDITATION_ENABLED_1, false);
  }

  /**
   * An unset reminder time reads as 19:00.
   */
  public int getMeditationHour() {
    return prefs.getInt(KEY_MEDITATION_HOUR_1, 19);
  }

  public int getMeditationMinute() {
    return prefs.getInt(KEY_MEDITATION_MIN_1, 0);
  }

  /**
   * Stores true under facebook_id, not an actual id.
   */
  public void markFacebookLinked() {
    prefs.edit().putBoolean(KEY_FACEBOOK_ID, true).apply();
  }

  public int getPromoStatus() {
    return prefs.getInt(KEY_PROMO_STATUS, PROMO_STATUS_NONE);
  }

  /**
   * Returns 0 when no user has been saved.
   */
  public int getUserId() {
    return prefs.getInt(KEY_USER_ID, 0);
  }

  /**
   * The contains check lets callers tell "never saved" (null) from a saved empty token, which
   * getString's "" default would hide.
   */
  public String getUserToken() {
    if (prefs.contains(KEY_USER_TOKEN)) {
      return prefs.getString(KEY_USER_TOKEN, "");
    }

    return null;
  }

  public boolean isTrialAvailable() {
    return prefs.getBoolean(KEY_TRIAL_AVAILABLE, false);
  }

  public void markVoteShown() {
    prefs.edit().putBoolean(KEY_VOTE_SHOWED, true).apply();
  }

  public void resetBranchStatus() {
    prefs.edit()
        .remove(KEY_BRANCH_DATA)
        .putInt(KEY_BRANCH_STATUS, STATUS_FREE)
        .apply();
  }

  @SuppressLint("ApplySharedPref")
  public void saveUser(String token, int id, boolean isSubscribed) {
    prefs.edit()
        .putString("user_token", token)
        .putInt("user_id", id)
        .putBoolean("user_subscibe", isSubscribed)
        .commit();
  }

  /**
   * Hour, minute and display text are saved in one edit, so they are applied together.
   */
  public void saveMeditationSettings(int hour, int minutes, String timeText) {
    prefs.edit()
        .putInt(KEY_MEDITATION_HOUR_1, hour)
        .putInt(KEY_MEDITATION_MIN_1, minutes)
        .putString(KEY_MEDITATION_TIME_TEXT_1, timeText)
        .apply();
  }

  public void setPromoStatus(int status) {
    prefs.edit().putInt(KEY_PROMO_STATUS, status).apply();
  }
}
