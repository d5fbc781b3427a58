/*
 * Hosts lesson playback, for either a regular lesson or a sleep lesson, and serves as the
 * PlayCompleteHost that its player and completion fragments call back into. onCreate reads the
 * lesson JSON and options from the intent extras and shows a PlayerFragment, or finishes when the
 * needed extras are absent. Listening time is tracked across onPlayTap, accumulateListenTime,
 * resetListenTracking and logListenResult through shared timing fields, so that one "Full Listen"
 * or "Skip Listen" event is logged per listen. On completion the lesson is recorded locally and on
 * the server, then either the payment screen or a rating dialog follows.
 */
package ru.peldavel.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.CacheDatabase;
import api.ConfirmCallback;
import api.IntListTokenB;
import api.PreferencesStore;

import state.OnboardingState;

import app.presenters.SimpleCallback;

import player.PlayCompleteHost;

import app.listeners.BaseActivity;
import app.listeners.DialogDismissClickListener;
import app.listeners.RatingStarClickListener;
import common.SubscriptionStatusListener;

import app.onboard.PlayCompleteFragment;
import app.onboard.PlayerFragment;

import util.AppUtils;

import com.google.gson.Gson;

import analytics.Analytics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.SavedMeditationModel;
import ru.peldavel.data.models.SleepLessonDetails;

public class PlayScreen extends BaseActivity implements PlayCompleteHost {

    public static final int DEFAULT_THEME = 0;
    /**
     * In sleep mode this holds the same object as sleepLesson (assigned in onCreate), so code that
     * reads lesson, such as saveMeditation and onListenFinished, still works for sleep lessons.
     */
    public LessonDetails lesson;
    public SleepLessonDetails sleepLesson;
    public String courseName, courseLevel;

    /**
     * listenStarted marks that a listen is in progress since the last reset; listenFinished stops
     * logListenResult from logging more than one outcome.
     */
    public boolean listenStarted = false, listenFinished = false;
    /**
     * playStartMillis is the wall-clock start of the current playing stretch, durationMillis the
     * track length reported by the player, and listenedMillis the sum of all finished stretches.
     */
    public long playStartMillis = 0, durationMillis = 0, listenedMillis = 0;
    public boolean timing = false;
    /**
     * serviceStopped lets stopPlayService act once, so that onDestroy does not stop the service a
     * second time.
     */
    public boolean isSleep = false, serviceStopped = false;

    /**
     * Stays null until set by code outside this class; the payment screen opens only when it is
     * exactly false, so null blocks it.
     */
    public Boolean promoSeen = null;
    public PeldavelRepository repository;
    public PreferencesStore session;
    public String imageUrl = "";
    /**
     * -1 when the intent carries no saved_id extra.
     */
    public int savedId = -1;
    /**
     * Both are overridden in onCreate only when the matching extra key is present; otherwise
     * favourites start off and saving starts on.
     */
    public boolean favEnabled = false, saveEnabled = true;
    /**
     * Set to false in onCreate before the extras are read, so its value is never null unless
     * something else sets it to null.
     */
    public final MutableLiveData<Boolean> favourite = new MutableLiveData<>();

    @Override
    public String getFinishText() {
        // The text comes from whichever model matches the current mode.
        if (!isSleep) {
            return lesson.getFinish_text();
        } else {
            return sleepLesson.getFinish_text();
        }
    }

    @Override
    public void onPlayTap(long duration, boolean playing) {
        // listenedMillis is cleared only on the first tap after resetListenTracking, so pausing
        // and resuming keeps adding to the same total.
        if (!listenStarted) {
            // Это не повторное нажатие
            listenStarted = true;
            listenedMillis = 0;
        }
        // Only a tap that starts playback opens a timing stretch; accumulateListenTime closes it
        // later.
        if (playing) {
            durationMillis = duration;
            playStartMillis = System.currentTimeMillis();
            timing = true;
        }

        Analytics.logLessonEvent(courseName, courseLevel, getLesson().getName(), "Play Tap");
        if (playing) Analytics.logLessonEvent(courseName, courseLevel, getLesson().getName(), "Play Start");
    }

    @Override
    public int getSleepTheme() {
        if (isSleep) return sleepLesson.getTheme();
        else return DEFAULT_THEME;
    }

    @Override
    public void toggleFavourite() {
        // A null value makes the method do nothing.
        final Boolean current = favourite.getValue();
        if (current != null) {
            String token = session.getUserToken();
            int id = lesson.getId();
            // The requested state is the inverse of the current one, but the LiveData changes only
            // in onSuccess, so a failed request leaves the heart unchanged and shows the error.
            final boolean fav = !current;
            SimpleCallback callback = new SimpleCallback() {
                @Override
                public void onSuccess() {
                    favourite.setValue(fav);
                }
                @Override
                public void onError(int code, String error, boolean isConnectionError) {
                    showError("Произошла ошибка.");
                }
            };
            PeldavelApi apiClient = repository.apiClient;
            ConfirmCallback confirmCallback = new ConfirmCallback(repository, token, callback);
            HashMap<String, String> params = apiClient.getDefaultParams();
            // The user token is sent only when one is stored.
            if (token != null) {
                params.put("_user_token", token);
            }
            params.put("is_liked", fav ? "1" : "0");
            params.put("lesson_id", Integer.toString(id));
            apiClient.postRequest("https://app.calmapp.example/api/likes/lessons/set", params, confirmCallback);
        }
    }

    @Override
    public long saveMeditation(int version) {
        // The version index picks the audio URL from the lesson's versions list, so it must be a
        // valid index into that list. The whole lesson is serialised to JSON, and the mode is 2
        // for sleep and 1 for regular lessons.
        SavedMeditationModel model = new SavedMeditationModel(0, lesson.getVersions().get(version).getUrl(), imageUrl, "", "",
                courseName, courseLevel, (isSleep ? new Gson().toJson(sleepLesson) : new Gson().toJson(lesson)), isSleep ? 2 : 1, isSleep ? getSleepTheme() : DEFAULT_THEME, 1);

        CacheDatabase cache = repository.store;
        ContentValues data = new ContentValues();
        data.put("url", model.getUrl());
        data.put("image_url", model.getImage_url());
        data.put("name", model.getName());
        data.put("description", model.getDescription());
        data.put("coursename", model.getCoursename());
        data.put("courselevel", model.getCourselevel());
        data.put("finish_text", model.getFinish_text());
        data.put("mode", model.getMode());
        data.put("theme", model.getTheme());
        // Stays 0 when a meditation with this URL is already stored or when the insert throws. A
        // normal SQLiteDatabase insert returns the new row id, or -1 on failure.
        long result = 0;
        // A negative id from the lookup means the URL is not stored yet, which keeps duplicates
        // out of the table.
        if (cache.getMeditationId(model.getUrl()) < 0) {
            cache.database.beginTransaction();
            try {
                result = cache.database.insert("meditations", null, data);
                cache.database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cache.database.endTransaction();
            }
        }

        return result;
    }

    @Override
    public void onListenFinished() {
        // Закрашиваем прочитанное
        String token = PreferencesStore.getInstance(this).getUserToken();
        if (!isSleep) {
            int id = lesson.getId();
            // The server is told only when addReadedValue returns true, and only when the user has
            // a token.
            if (repository.store.addReadedValue(id)) {
                if (token != null) {
                    repository.apiClient.markLessonComplete(token, id);
                }
            }
            OnboardingState.refreshNeeded = true;
        } else {
            int id = lesson.getId();
            boolean added = false;
            List<Integer> currentData = null;
            CacheDatabase store = repository.store;
            // For sleep lessons the completed ids are kept as a JSON list of integers in the
            // hashes row with datatype 9, which this code reads, changes and writes back.
            Cursor cursor = store.database.query("hashes", null, "datatype = 9", null, null, null, null);
            if (cursor.moveToFirst()) {
                String dataString = cursor.getString(cursor.getColumnIndex("datavalue"));
                Type type = (new IntListTokenB(store)).getType();
                currentData = new Gson().fromJson(dataString, type);
            }
            cursor.close();

            // Example: a stored list [4, 9] and id 12 become [4, 9, 12] with added true, while id
            // 9 leaves the list as it is and added false. When no row exists, a new list [id] is
            // started.
            if (currentData != null) {
                if (!currentData.contains(id)) {
                    currentData.add(id);
                    added = true;
                }
            } else {
                currentData = new ArrayList<>();
                currentData.add(id);
                added = true;
            }

            if (added) {
                store.database.beginTransaction();
                try {
                    String hash = "readed_values_sleep";
                    // Every datatype 9 row is deleted before the new one is inserted, inside one
                    // transaction, so at most one such row remains and a failure rolls back both
                    // steps.
                    store.database.delete("hashes", "datatype = 9", new String[]{});
                    ContentValues data = new ContentValues();
                    data.put("hash", hash);
                    data.put("datatype", 9);
                    data.put("datavalue", new Gson().toJson(currentData));
                    store.database.insert("hashes", null, data);
                    store.database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    store.database.endTransaction();
                }
            }

            if (added && token != null) {
                repository.apiClient.markLessonComplete(token, id);
            }
            OnboardingState.shouldShow = true;
        }

        // A regular lesson that has finish text gets the completion fragment, and the dialog is
        // called with navigateAway false so the user stays on that fragment. In every other case
        // navigateAway is true, and the screen closes once the dialog is handled or skipped.
        if (!isSleep && !TextUtils.isEmpty(lesson.getFinish_text())) {
            PlayCompleteFragment playComplete = new PlayCompleteFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.content, playComplete);
            transaction.commitAllowingStateLoss();
            // The payment screen opens only when the promo status is 0 and promoSeen is exactly
            // false; otherwise the rating logic runs.
            if (session.getPromoStatus() == 0 && promoSeen != null && !promoSeen) openPayment();
            else showVoteDialog(false);
        } else {
            if (isSleep) {
                if (session.getPromoStatus() == 0 && promoSeen != null && !promoSeen) openPayment();
                else showVoteDialog(true);
            } else {
                if (session.getPromoStatus() == 0 && promoSeen != null && !promoSeen) openPayment();
                else showVoteDialog(true);
            }
        }
        // Marking the listen finished here keeps a later logListenResult from logging a second
        // outcome for the same listen.
        listenFinished = true;

        Analytics.logLessonEvent(courseName, courseLevel, lesson.getName(), "Full Listen");
    }

    public final void openPayment() {
        // Setting the status to 1 first makes every later promo-status-0 check in this class fail,
        // so the payment screen is not opened again from here.
        session.setPromoStatus(1);
        session.prefs.edit().putLong("key_promo_start", System.currentTimeMillis()).apply();
        Intent intent = new Intent(PlayScreen.this, PaymentScreen.class);
        startActivity(intent);
    }

    @Override
    public void resetListenTracking() {
        // The open stretch has to be added before the result is logged; otherwise a lesson stopped
        // mid-play would count as a shorter listen.
        accumulateListenTime();
        logListenResult();
        listenStarted = false;
        timing = false;
    }

    public final void showVoteDialog(final boolean navigateAway) {
        //решить смотреть на счетчик
        PreferencesStore store = PreferencesStore.getInstance(this);
        boolean vote = true;
        // Once vote_showed is true, the counter stops and no dialog is shown again.
        if (!store.prefs.getBoolean("vote_showed", false)) {
            int heard = store.prefs.getInt("lesson_heard", 0) + 1;
            store.prefs.edit().putInt("lesson_heard", heard).apply();
            // The dialog shows on completions 2, 7 and 15, and after that every 30th: heard = 45
            // gives (45 - 15) % 30 = 0, so it shows, while 46 does not, and the next one is 75.
            vote = (heard == 2 || heard == 7 || heard == 15 || (heard > 15 && (heard - 15) % 30 == 0));
        } else {
            vote = false;
        }

        // With no dialog to wait for, navigateAway closes the screen right away through
        // finishPlayback.
        if (!vote) {
            if (navigateAway) {
                // Выходим
                finishPlayback();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View dialogView = View.inflate(this, R.layout.dialog_vote, null);
        builder.setView(dialogView);
        ImageView star1 = dialogView.findViewById(R.id.star1);
        ImageView star2 = dialogView.findViewById(R.id.star2);
        ImageView star3 = dialogView.findViewById(R.id.star3);
        ImageView star4 = dialogView.findViewById(R.id.star4);
        ImageView star5 = dialogView.findViewById(R.id.star5);
        ImageView later = dialogView.findViewById(R.id.later);
        // The tags carry the star values 1 to 5, which the shared RatingStarClickListener can read
        // from the clicked view.
        star1.setTag(1);
        star2.setTag(2);
        star3.setTag(3);
        star4.setTag(4);
        star5.setTag(5);

        // The dialog is created and shown only while the activity is not finishing, and the
        // listeners are attached only after that.
        if (!isFinishing()) {
            final AlertDialog dialog = builder.create();
            dialog.show();
            later.setOnClickListener(new DialogDismissClickListener(PlayScreen.this, dialog, navigateAway));
            RatingStarClickListener starListener = new RatingStarClickListener(this, star1, star2, star3, star4, star5, dialog, navigateAway);
            star1.setOnClickListener(starListener);
            star2.setOnClickListener(starListener);
            star3.setOnClickListener(starListener);
            star4.setOnClickListener(starListener);
            star5.setOnClickListener(starListener);
        }
    }

    public void stopPlayService() {
        if (!serviceStopped && AppUtils.isServiceRunning(this, PlayService.class)) {
            // The flag is set before the stop is attempted, and any exception from stopService is
            // ignored, so a failed stop is not retried.
            serviceStopped = true;
            if (AppUtils.isServiceRunning(this, PlayService.class)) {
                Intent intent = new Intent(this, PlayService.class);
                try {
                    stopService(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    public void logListenResult() {
        if (listenStarted && !listenFinished) {
            // A listen counts as full above 70% of the duration. For example, with a 600000 ms
            // track the threshold is 420000 ms, so 450000 ms listened logs "Full Listen" and
            // 300000 ms logs "Skip Listen".
            if (durationMillis * 0.7 < listenedMillis) {
                Analytics.logLessonEvent(courseName, courseLevel, getLesson().getName(), "Full Listen");
            } else {
                Analytics.logLessonEvent(courseName, courseLevel, getLesson().getName(), "Skip Listen");
            }
            listenFinished = true;
        }
    }

    @Override
    public boolean hasAccess() {
        // Access depends only on the subscription flag kept in preferences.
        return session.isSubscribed();
    }

    @Override
    public boolean canSave() {
        // Saving also requires Android 7.0 (API 24) or newer.
        return saveEnabled && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    @Override
    public PeldavelRepository getRepository() {
        return repository;
    }

    @Override
    public void accumulateListenTime() {
        // Does nothing when no stretch is open, so repeated calls never count the same time twice.
        if (timing) {
            listenedMillis += (System.currentTimeMillis() - playStartMillis);
            timing = false;
        }
    }

    @Override
    public LessonDetails getLesson() {
        if (!isSleep) {
            return lesson;
        } else {
            return sleepLesson;
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is dispatched first, then the service is stopped and the listen is closed
        // and logged.
        getOnBackPressedDispatcher().onBackPressed();
        stopPlayService();
        accumulateListenTime();
        logListenResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        repository = PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(this));
        session = PreferencesStore.getInstance(this);
        favourite.setValue(false);

        // The subscription status is loaded only while the promo status is still 0.
        if (session.getPromoStatus() == 0) {
            repository.loadSubscriptionStatus(session.getUserToken(), new SubscriptionStatusListener(this));
        }

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("fav_enabled")) {
                this.favEnabled = intent.getExtras().getBoolean("fav_enabled", false);
            }
            if (intent.getExtras().containsKey("is_favourite")) {
                this.favourite.setValue(intent.getExtras().getBoolean("is_favourite", false));
            }
            if (intent.getExtras().containsKey("save_enabled")) {
                this.saveEnabled = intent.getExtras().getBoolean("save_enabled", true);
            }
        }
        // Sleep mode needs isSleep to be true and a sleep_lesson_data extra; when that extra is
        // missing the activity finishes.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("isSleep") && intent.getExtras().getBoolean("isSleep")) {
            if (intent.getExtras().containsKey("sleep_lesson_data")) {
                if (intent.getExtras().containsKey("image_url")) {
                    imageUrl = intent.getExtras().getString("image_url");
                }

                isSleep = true;
                sleepLesson = new Gson().fromJson(intent.getExtras().getString("sleep_lesson_data"), SleepLessonDetails.class);
                courseName = intent.getExtras().getString("course_name");
                courseLevel = intent.getExtras().getString("course_level");
                if (intent.getExtras().containsKey("saved_id")) {
                    savedId = intent.getExtras().getInt("saved_id", -1);
                }
                lesson = sleepLesson;

                PlayerFragment player = new PlayerFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content, player);
                transaction.commit();

                // Цвет статус-бара зависит от темы сна
                int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                final Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Theme 1 uses the dark colour, theme 3 the regular colour, and any other value
                // the light colour.
                switch (getSleepTheme()) {
                    case 1:
                        window.setStatusBarColor(ContextCompat.getColor(this, R.color.sleep_theme_dark));
                        break;
                    case 3:
                        window.setStatusBarColor(ContextCompat.getColor(this, R.color.sleep_theme_regular));
                        break;
                    default:
                        window.setStatusBarColor(ContextCompat.getColor(this, R.color.sleep_theme_light));
                }
                if (currentApiVersion >= android.os.Build.VERSION_CODES.M){
                    // Светлый статус-бар снимаем: текст остаётся светлым
                    int flags = (window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    window.getDecorView().setSystemUiVisibility(flags);
                }
            } else {
                finish();
            }
        } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("lesson_data")) {
            if (intent.getExtras().containsKey("image_url")) {
                imageUrl = intent.getExtras().getString("image_url");
            }
            if (intent.getExtras().containsKey("saved_id")) {
                savedId = intent.getExtras().getInt("saved_id", -1);
            }
            // The course recorded by last_course_hit becomes last_course_played, defaulting to 0
            // when it is absent.
            session.prefs.edit().putInt("last_course_played", session.prefs.getInt("last_course_hit", 0)).apply();
            lesson = new Gson().fromJson(intent.getExtras().getString("lesson_data"), LessonDetails.class);
            courseName = intent.getExtras().getString("course_name");
            courseLevel = intent.getExtras().getString("course_level");

            PlayerFragment player = new PlayerFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, player);
            transaction.commit();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service unless stopPlayService has already run.
        if (!serviceStopped) {
            stopPlayService();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void finishPlayback() {
        // Time is added only while the service runs; the listen is still logged, the service
        // stopped and the activity closed either way.
        if (AppUtils.isServiceRunning(this, PlayService.class)) {
            accumulateListenTime();
        }
        logListenResult();
        stopPlayService();
        finish();
    }

    @Override
    public LiveData<Boolean> getFavourite() {
        return favourite;
    }

    @Override
    public String getCourseLevel() {
        return courseLevel;
    }

    @Override
    public String getCourseName() {
        return courseName;
    }

    @Override
    public boolean isSleepMode() {
        return isSleep;
    }

    @Override
    public boolean isFavEnabled() {
        return favEnabled;
    }

    @Override
    public int getSavedId() {
        return savedId;
    }
}
