/*
 * Drives the lesson player end to end against a stub server. Each test loads a lesson through the
 * repository, opens PlayScreen with the extras the course screen sends, and then taps the player
 * fragment's views. Robolectric records service starts and download requests but never carries
 * them out, so helpers do the host's part. startService builds PlayService from the queued intent
 * and lists it as running, and the download test writes the file and sets the request status
 * itself. idle advances the main looper's clock so that timers, progress updates and completion
 * callbacks fire without real waiting. setUp must run first, because it creates the user whose
 * token every load uses.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import analytics.AnalyticsService;
import api.CacheDatabase;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.PreferencesStore;
import app.onboard.PlayerFragment;
import app.onboard.PlayCompleteFragment;
import listeners.LessonPresenter;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.ui.PaymentScreen;
import ru.peldavel.ui.PlayScreen;
import ru.peldavel.ui.PlayService;
import server.StubServer;
import state.OnboardingState;

/** The player, opened with the extras the course screen sends; the test plays the host's part for the service and downloads. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private StubServer.User user;
    /**
     * Holds the lesson from the most recent open(int) call; tests compare version URLs and the
     * finish text against it, so a second open replaces it.
     */
    private LessonDetails lesson;

    @Before
    public void setUp() {
        server = Backend.start();
        user = server.state.createUser();
        // The last argument saves the user as not subscribed, which is why the first test sees no
        // download controls; the download test saves the user again with true.
        PreferencesStore.getInstance(app).saveUser(user.token, user.id, false);
        // Every data source reports a 5000 ms duration and no preparation delay, so a track ends
        // after five seconds of looper time; that is why the completion tests idle for 6000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads the lesson from the server as the course screen does, then opens the player with its extras. */
    private PlayerFragment open(int lessonId) {
        // A one-element array lets the anonymous presenter hand the result out, since it can only
        // capture effectively final locals; errors are ignored, so on a failed load the slot stays
        // null.
        final LessonDetails[] loaded = new LessonDetails[1];
        PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(app)).loadLesson(user.token, lessonId, new LessonPresenter() {
            @Override public void onLessonLoaded(LessonDetails l) { loaded[0] = l; }
            @Override public void onError(int code, String message, boolean needPayment) { }
        });
        // The load completes asynchronously, so the test waits here until the callback has stored
        // the lesson.
        Backend.await(() -> loaded[0] != null);
        lesson = loaded[0];
        // The lesson goes back to JSON with Gson because the screen reads it from the lesson_data
        // extra, and the player is whatever fragment fills R.id.content.
        return (PlayerFragment) open(new Gson().toJson(lesson)).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * This overload takes raw JSON, so a test can pass a lesson the server never sent, as the
     * empty-versions test does; setup() takes the activity through create, start, resume and
     * visible.
     */
    private PlayScreen open(String lessonJson) {
        Intent in = new Intent(app, PlayScreen.class);
        in.putExtra("lesson_data", lessonJson);
        in.putExtra("course_name", "Основы");
        in.putExtra("isSingle", false);
        // The image URL points at the stub server, so any image fetch the screen makes is served
        // locally.
        in.putExtra("image_url", server.baseUrl() + "/files/blue.png");
        in.putExtra("course_level", "Уровень 1");
        in.putExtra("isPaid", false);
        in.putExtra("fav_enabled", true);
        in.putExtra("is_favourite", false);
        return Robolectric.buildActivity(PlayScreen.class, in).setup().get();
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task that
        // falls due in that span, so delayed posts and periodic updates run in virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The host's part: starts the service the screen asked for and lists it as running. */
    private PlayService startService() {
        // getNextStartedService removes the intent it returns, so each call matches one start
        // request, and the assertion fails when the screen asked for no service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        // The service is listed as running before it is built, so code that looks it up among the
        // running services while starting finds it, as it would on a device.
        running(true);
        // create() followed by onStartCommand with flags 0 and start id 1 repeats the calls the
        // system makes; the 100 ms idle then lets playback begin and the fragment update its icon.
        PlayService service = Robolectric.buildService(PlayService.class, started).create().startCommand(0, 1).get();
        idle(100);
        return service;
    }

    private void running(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, PlayService.class);
        // setServices replaces the whole list, so passing false empties it; the version test does
        // this once the old service has stopped itself.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    private static int icon(android.widget.ImageView view) {
        // The shadow remembers the resource id a drawable was made from, so tests compare icons by
        // resource id rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseSeekResumeAndTimer() {
        PlayerFragment player = open(101);
        assertEquals("no download without a subscription", View.GONE, player.downloadContainer.getVisibility());
        player.playButton.performClick();
        PlayService service = startService();
        assertEquals(DataSource.toDataSource(lesson.getVersions().get(0).getUrl()), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(R.drawable.button_player_pause, icon(player.playButton));
        idle(2000);
        // Two seconds of playback give progress 2 and 00:02, so the seek bar counts whole seconds.
        assertEquals(2, player.seekBar.getProgress());
        assertEquals("00:02", player.timerView.getText().toString());

        player.playButton.performClick();
        idle(100);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.button_player_play, icon(player.playButton));
        // A progress set while paused comes from code, not the user, yet the resume below starts
        // about 1000 ms in, so the fragment reads the bar's position on resume.
        player.seekBar.setProgress(1);
        player.playButton.performClick();
        idle(100);
        assertTrue(service.mediaPlayer.isPlaying());
        // The 150 ms tolerance allows for the 100 ms idle that runs after playback resumes.
        assertEquals(1000, service.mediaPlayer.getCurrentPosition(), 150);

        // Calling the listener with fromUser true stands in for a drag; while playing, this seeks
        // the service's player to 3000 ms.
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 3, true);
        idle(50);
        assertEquals(3000, service.mediaPlayer.getCurrentPosition(), 150);
    }

    @Test
    public void versionSwitchReloadsWhileStoppedAndSwitchesWhilePlayingThenTheNewVersionSeeks() {
        PlayerFragment player = open(101);
        // Choosing another version while stopped only changes the index; the null check below
        // shows that no service has been started yet.
        player.middleTimeView.performClick();
        assertEquals(1, (int) player.selectedVersionIndex);
        assertEquals(null, shadowOf(app).getNextStartedService());
        player.playButton.performClick();
        PlayService service = startService();
        // The maximum of 600 differs from the five seconds the stub player reports, so it is not
        // taken from the media player's duration.
        assertEquals(600, player.seekBar.getMax());

        // Switching versions during playback makes the service stop itself and returns the play
        // icon, so the next tap starts a fresh service on version 0.
        player.shortTimeView.performClick();
        idle(100);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, (int) player.selectedVersionIndex);
        assertEquals(R.drawable.button_player_play, icon(player.playButton));

        // The stopped service is taken off the running list, so the next play is not treated as
        // one already in progress.
        running(false);
        player.playButton.performClick();
        PlayService switched = startService();
        assertEquals(DataSource.toDataSource(lesson.getVersions().get(0).getUrl()), shadowOf(switched.mediaPlayer).getDataSource());
        shadowOf(player.seekBar).getOnSeekBarChangeListener().onProgressChanged(player.seekBar, 3, true);
        idle(50);
        assertEquals(3000, switched.mediaPlayer.getCurrentPosition(), 150);
    }

    @Test
    public void completionMarksLessonShowsFinishTextThenVoteAndFeedbackReachesServer() {
        // Unlike the promo test, this one starts with promo status 1 and lesson_heard 1, and
        // completion then shows the vote dialog instead of opening PaymentScreen.
        PreferencesStore.getInstance(app).setPromoStatus(1);
        PreferencesStore.getInstance(app).prefs.edit().putInt("lesson_heard", 1).apply();
        PlayerFragment player = open(101);
        PlayScreen screen = (PlayScreen) player.getActivity();
        player.playButton.performClick();
        startService();
        // 6000 ms passes the 5000 ms end of the track, so completion runs.
        idle(6000);
        // The completion reaches the server asynchronously, so the test waits until the stub
        // records lesson 101 for this user.
        Backend.await(() -> user.completed.containsKey(101));
        assertTrue(OnboardingState.refreshNeeded);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PlayCompleteFragment);
        assertEquals(lesson.getFinish_text(), ((TextView) screen.findViewById(R.id.txtInfo)).getText().toString());

        // Three stars; the 600 ms idle lets the vote dialog give way to the feedback dialog that
        // is read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.star3).performClick();
        idle(600);
        View feedback = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // An empty message is refused with a toast and nothing is sent, so the server still has no
        // review at this point.
        feedback.findViewById(R.id.btnOk).performClick();
        assertEquals(app.getString(R.string.message_required), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etMessage)).setText("Спасибо");
        ((EditText) feedback.findViewById(R.id.etEmail)).setText("user@example.com");
        feedback.findViewById(R.id.btnOk).performClick();
        // The review is posted asynchronously; the wait ends once the stub holds exactly one.
        Backend.await(() -> server.state.reviews.size() == 1);
        assertEquals("user@example.com", server.state.reviews.get(0).get("email"));
    }

    @Test
    public void completionOffersTheUnpaidUserThePaymentPromo() {
        PlayerFragment player = open(103);
        PlayScreen screen = (PlayScreen) player.getActivity();
        // promoSeen is not set when the screen first opens, so the test waits for it before
        // playing, since completion checks it.
        Backend.await(() -> screen.promoSeen != null);
        player.playButton.performClick();
        startService();
        idle(6000);
        // With no promo shown before, completion opens PaymentScreen and stores promo status 1, so
        // the promo is not offered again.
        assertEquals(PaymentScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, PreferencesStore.getInstance(app).getPromoStatus());
    }

    @Test
    public void backAfterMostOfTheTrackCountsAsAFullListen() {
        // A 300 ms track lets the wall-clock wait below cover most of it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        PlayerFragment player = open(101);
        player.playButton.performClick();
        startService();
        // The screen times the listen by the wall clock: 300 ms of it pass while the track plays.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) LockSupport.parkNanos(10_000_000L);
        // Back ends the listen; the loop keeps the last recorded event whose type ends in "
        // Listen", so an earlier listen event cannot pass the check.
        player.getActivity().onBackPressed();
        String last = null;
        for (JSONObject event : AnalyticsService.events())
            if (event.optString("event_type").endsWith(" Listen")) last = event.optString("event_type");
        assertEquals("Full Listen", last);
    }

    @Test
    public void heartTogglesFavouriteOnServer() {
        PlayerFragment player = open(101);
        assertEquals(R.drawable.ico_fav_outline, icon(player.favouriteButton));
        player.favouriteButton.performClick();
        // The favourite change goes through the server, so the test waits for the icon instead of
        // checking right after the tap.
        Backend.await(() -> icon(player.favouriteButton) == R.drawable.ico_fav_selected);
        assertTrue(user.likes.contains(101));
        player.favouriteButton.performClick();
        Backend.await(() -> icon(player.favouriteButton) == R.drawable.ico_fav_outline);
        assertFalse(user.likes.contains(101));
    }

    @Test
    public void subscriberDownloadsPlaysOfflineAndDeletes() throws Exception {
        // The subscription is granted on the server and also saved locally with true; the download
        // controls only show when the user is a subscriber.
        server.state.grantSubscription(user.token);
        PreferencesStore.getInstance(app).saveUser(user.token, user.id, true);
        PlayerFragment player = open(103);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // A download reported done whose file can't be copied is a failure, and nothing is kept.
        player.downloadButton.performClick();
        // The first request is marked successful while no file exists at its destination, so the
        // copy into app storage must fail.
        shadowOf(shadowOf(downloads).getRequest(player.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idle(1000);
        assertEquals("Неудачная загрузка. Возможно, недостаточно места на устройстве.", ShadowToast.getTextOfLatestToast());
        // A negative id means no saved row is kept for this version's URL.
        assertTrue(CacheDatabase.getInstance(app).getMeditationId(lesson.getVersions().get(0).getUrl()) < 0);

        player.downloadButton.performClick();
        // The host's part: the download manager fetches the file and reports success.
        DownloadManager.Request request = shadowOf(downloads).getRequest(player.downloadId);
        // The shadow request only records the destination; the test creates the parent directories
        // itself before writing there.
        File target = new File(shadowOf(request).getDestination().getPath());
        target.getParentFile().mkdirs();
        // The file is fetched from the stub server at the request's URI, as the download manager
        // would do.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        idle(1000);
        // The offline copy is named from downloadedLessonId, so the file only matches when that id
        // is set.
        File offline = new File(app.getFilesDir(), "datafile" + player.downloadedLessonId + ".mp3");
        assertTrue(offline.length() > 0);
        assertEquals("Загрузка завершена", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_download_delete, icon(player.downloadButton));
        // A second screen for lesson 101 shows the plain download icon, so the saved state is kept
        // per lesson, not per screen.
        assertEquals("another lesson is not the saved one", R.drawable.ic_download, icon(open(101).downloadButton));

        PlayerFragment again = open(103);
        again.playButton.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // For a downloaded lesson the service gets the local file path in the url extra, so it
        // plays without the network.
        assertEquals(offline.getPath(), started.getStringExtra("url"));

        again.downloadButton.performClick();
        // Deleting asks for confirmation first; OK removes the file and the saved row and restores
        // the download icon.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.btnOk).performClick();
        assertFalse(offline.exists());
        assertTrue(CacheDatabase.getInstance(app).getMeditationId(lesson.getVersions().get(0).getUrl()) < 0);
        assertEquals(R.drawable.ic_download, icon(again.downloadButton));
    }

    @Test
    public void lessonWithoutVersionsShowsErrorAndCloses() {
        // A lesson with an empty versions list cannot be played, and the screen finishes at once.
        PlayScreen screen = open("{\"lesson_id\":101,\"name\":\"Дыхание\",\"versions\":[]}");
        assertTrue(screen.isFinishing());
    }
}
