/*
 * Each start releases any earlier player and prepares a new one asynchronously. onPrepared then
 * starts playback, announces the duration and starts a once-a-second timer on the main thread.
 * Completion, errors and SWITCH all release the player and stop the service, and onDestroy
 * releases again, so release() must stay idempotent. Commands that arrive with no player are
 * ignored.
 */
package ru.peldavel.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

import app.onboard.PlayerFragment;

/**
 * Plays one lesson version with MediaPlayer. It is started with "url" (a remote address or a
 * local file) and talks to the player screen only through local broadcasts: commands come in on
 * SERVICE_ACTION and events go out on BROADCAST_ACTION, each named by the "COMMAND" extra.
 * Positions in commands and in PAUSE are milliseconds; TIMER reports seconds.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = "PlayService";
    public static final String BROADCAST_ACTION = "ru.peldavel.PLAYER_EVENT";
    public static final String SERVICE_ACTION = "ru.peldavel.PLAYER_COMMAND";

    /**
     * Null before the first start and after every release; every user checks for null.
     */
    public MediaPlayer mediaPlayer;
    public LocalBroadcastManager broadcastManager;
    /**
     * Created on the thread that builds the service, so the timer runs on the main thread
     * alongside the player callbacks.
     */
    public final Handler handler = new Handler();

    public final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
            // Trace: at 125400 ms the position is 125 s and the text is "02:05"; REWIND_VALUE
            // carries the same 125.
            int position = mediaPlayer.getCurrentPosition() / 1000;
            Intent event = event("TIMER");
            event.putExtra("REWIND_VALUE", position);
            // Locale.US keeps ASCII digits in the time text whatever the device language.
            event.putExtra("VALUE", String.format(Locale.US, "%02d:%02d", position / 60, position % 60));
            broadcastManager.sendBroadcast(event);
            // Reschedules only while playing, so a pause or release ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("COMMAND");
            if (command == null || mediaPlayer == null) return;
            switch (command) {
                case "PAUSE": {
                    mediaPlayer.pause();
                    // The timer stops with playback, so no TIMER events follow the PAUSE event.
                    handler.removeCallbacks(timer);
                    Intent event = event("PAUSE");
                    event.putExtra("REWIND_VALUE", mediaPlayer.getCurrentPosition());
                    broadcastManager.sendBroadcast(event);
                    break;
                }
                case "RESUME": {
                    // Without REWIND_VALUE, playback resumes where it is.
                    mediaPlayer.seekTo(intent.getIntExtra("REWIND_VALUE", mediaPlayer.getCurrentPosition()));
                    mediaPlayer.start();
                    Intent event = event("RESUME");
                    event.putExtra("VALUE", mediaPlayer.getDuration());
                    broadcastManager.sendBroadcast(event);
                    // post() runs the first tick at once rather than after a second.
                    handler.post(timer);
                    break;
                }
                case "REWIND": {
                    // Only seeks and sends no event; a paused player stays paused, and a missing
                    // value goes to the start.
                    mediaPlayer.seekTo(intent.getIntExtra("REWIND_VALUE", 0));
                    break;
                }
                case "SWITCH": {
                    // Another version is another file: this one stops, and the screen is left
                    // paused at the start with the new version selected.
                    release();
                    Intent pause = event("PAUSE");
                    pause.putExtra("REWIND_VALUE", 0);
                    broadcastManager.sendBroadcast(pause);
                    Intent event = event("SWITCH");
                    // The command's REWIND_VALUE is passed back as the SWITCH event's VALUE.
                    event.putExtra("VALUE", intent.getIntExtra("REWIND_VALUE", 0));
                    broadcastManager.sendBroadcast(event);
                    stopSelf();
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(commandReceiver, new IntentFilter(SERVICE_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with no intent, or an intent without "url", stops the service at once.
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A second start replaces the current player, so only one ever plays.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "Cannot play " + url, e);
            // Failures of setDataSource are handled like player errors: release, ERROR event,
            // stop.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Intent event = event("PREPARED");
        event.putExtra("VALUE", mp.getDuration());
        broadcastManager.sendBroadcast(event);
        handler.post(timer);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        // With no screen listening, the completion is kept for the player to pick up on resume.
        if (!broadcastManager.sendBroadcast(event("COMPLETE"))) {
            PlayerFragment.playFavourite = true;
        }
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        broadcastManager.sendBroadcast(event("ERROR"));
        stopSelf();
        // Returning true marks the error handled, so the player does not also call onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(commandReceiver);
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final void release() {
        // The timer is removed before the player is released, so no tick reads a released player.
        handler.removeCallbacks(timer);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static Intent event(String command) {
        Intent event = new Intent(BROADCAST_ACTION);
        event.putExtra("COMMAND", command);
        return event;
    }
}
