/*
 * Turns taps on the player screen's buttons into actions on a PlayerFragment, with the action
 * value fixed for each listener when it is built. Each tap reads the fragment's current fields,
 * such as loading, playState, downloadInProgress and offlineLessonId, at click time, so one
 * listener behaves differently as those fields change. Playback control goes through the host
 * activity and a broadcast to PlayService. A download is handed to DownloadManager and then
 * followed by the fragment's handler.
 */
package app.onboard;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;

import app.listeners.ActionClickListener;
import app.listeners.BaseActivity;
import app.listeners.DialogDismissClickListener;
import player.PlayCompleteHost;
import androidx.core.content.res.ResourcesCompat;
import ru.peldavel.R;
import ru.peldavel.data.models.LessonVersion;
import ru.peldavel.ui.PlayService;
import util.AppUtils;

/**
 * One listener class serves several player buttons, and action picks the behaviour: 0 reports
 * playback complete to the host, 1 toggles play and pause, 2 downloads or deletes the offline
 * copy, and any other value toggles the favourite.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerFragment player;

    public PlayerClickListener(PlayerFragment instance, int action) {
        this.action = action;
        this.player = instance;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            case 0: {
                ((PlayCompleteHost) this.player.activityRef.get()).finishPlayback();
                return;
            }
            case 1: {
                PlayerFragment player = this.player;
                // Taps are ignored while the fragment is loading or a download runs, so playback
                // cannot start or pause during either.
                if (player.loading) {
                    return;
                }
                if (player.downloadInProgress.get()) {
                    return;
                }
                // Only states 1 and 2 do anything: state 1 starts playback, state 2 pauses, and
                // any other state is ignored.
                int state = player.playState;
                if (state == 1) {
                    player.startPlayback();
                    return;
                }
                if (state == 2) {
                    // With PlayService not running there is nothing to pause, so the seek bar is
                    // disabled and no broadcast is sent.
                    if (!AppUtils.isServiceRunning(player.activityRef.get(), PlayService.class)) {
                        player.seekBar.setEnabled(false);
                        return;
                    }
                    ((PlayCompleteHost) player.activityRef.get()).accumulateListenTime();
                    Intent intent = new Intent(PlayService.SERVICE_ACTION);
                    intent.putExtra("COMMAND", "PAUSE");
                    player.broadcastManager.sendBroadcast(intent);
                    return;
                }
                return;
            }

            case 2: {
                PlayerFragment instance = this.player;
                // A negative offlineLessonId means there is no offline copy, so the tap downloads
                // one; otherwise control skips to the delete dialog below.
                if (instance.offlineLessonId < 0) {
                    if (instance.downloadInProgress.get()) {
                        instance.showMessage("Загрузка уже идёт!");
                        return;
                    }
                    // Downloading is refused unless playState is 1, the same state in which case 1
                    // starts playback.
                    if (instance.playState != 1) {
                        instance.showMessage("Загрузка невозможна при проигрывании медитации!");
                        return;
                    }
                    // The flag is set before enqueuing, so a second tap is rejected above, and
                    // case 1 ignores play taps until the flag is cleared.
                    instance.downloadInProgress.set(true);
                    player.downloadProgress.setVisibility(View.VISIBLE);
                    instance.downloadProgress.setProgress(0.0f);
                    if (instance.sleepTheme) {
                        instance.downloadProgress.setColor(ResourcesCompat.getColor(instance.getResources(), R.color.white, null));
                    }
                    LessonVersion version = instance.lesson.getVersions().get(instance.selectedVersionIndex);
                    String downloadAddress = version.getUrl();
                    // saveMeditation must run before the destination is built, because the id it
                    // returns becomes part of the file name.
                    instance.downloadedLessonId = instance.player.saveMeditation(instance.selectedVersionIndex);
                    File folder = new File(Environment.getExternalStorageDirectory() + "/peldavel");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    DownloadManager downloadManager = (DownloadManager) player.activityRef.get().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri downloadUri = Uri.parse(downloadAddress);
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    request.setDescription(instance.lesson.getVersions().get(instance.selectedVersionIndex).getName());
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    Context context = instance.activityRef.get();
                    String downloadsDir = Environment.DIRECTORY_DOWNLOADS;
                    // The file lands in the app's own external Downloads directory. For example,
                    // downloadedLessonId 7 gives .../Download/peldavel/datafile7.mp3.
                    request.setDestinationInExternalFilesDir(context, downloadsDir, File.separator + "peldavel" + File.separator + "datafile" + player.downloadedLessonId + ".mp3");
                    // The id returned by enqueue identifies this download to DownloadManager and
                    // is kept on the fragment.
                    player.downloadId = downloadManager.enqueue(request);
                    // The status checker first runs 200 ms later on the fragment's handler.
                    instance.handler.postDelayed(instance.downloadStatusChecker, 200);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(instance.activityRef.get());
                View view = null;
                if (instance.sleepTheme) {
                    // Sleep theme mode 1 picks the dark layout, 2 the light one, and any other
                    // value the regular one.
                    int mode = player.sleepThemeMode;
                    if (mode == 1) {
                        view = View.inflate(instance.activityRef.get(), R.layout.dialog_delete_meditation_sleep_dark, null);
                    } else if (mode != 2) {
                        view = View.inflate(instance.activityRef.get(), R.layout.dialog_delete_meditation_sleep_regular, null);
                    } else {
                        view = View.inflate(instance.activityRef.get(), R.layout.dialog_delete_meditation_sleep_light, null);
                    }
                } else {
                    view = View.inflate(instance.activityRef.get(), R.layout.dialog_delete_meditation, null);
                }
                Button btnOk = view.findViewById(R.id.btnOk);
                Button btnCancel = view.findViewById(R.id.btnCancel);
                builder.setView(view);
                // The dialog is shown and its buttons are wired only while the activity is not
                // finishing; otherwise the tap does nothing.
                if (!instance.activityRef.get().isFinishing()) {
                    AlertDialog dialog = builder.show();
                    // OK hands the fragment and the open dialog to ActionClickListener, while
                    // Cancel only dismisses the dialog.
                    ActionClickListener okRemove = new ActionClickListener(instance, dialog);
                    btnOk.setOnClickListener(okRemove);
                    btnCancel.setOnClickListener(new DialogDismissClickListener((BaseActivity) instance.activityRef.get(), dialog, false));
                }
                return;
            }

            default: {
                // Favourite toggling goes through the fragment's own player field, not through the
                // host activity.
                this.player.player.toggleFavourite();
                return;
            }

        }

    }
}
