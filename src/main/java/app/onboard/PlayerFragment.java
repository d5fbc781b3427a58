/*
 * Runs the lesson player screen: it shows the lesson, lets the user choose among up to three
 * length versions, starts or resumes playback in PlayService, and downloads the selected version
 * for offline play. onViewCreated reads the lesson and options from the host, picks the starting
 * version and wires the views. Playback then moves through loading, paused, playState and
 * rewindValue as startPlayback sends commands and the receiver applies service events. Whenever
 * selectedVersionIndex changes, updateTimeSelectors redraws the selectors and, through
 * updateDownloadButton, the download icon, while downloadStatusChecker polls an active download
 * through handler until it ends.
 */
package app.onboard;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.Analytics;

import com.facebook.FacebookSdk;

import api.PeldavelRepository;
import api.CacheDatabase;
import api.PreferencesStore;
import app.dispatch.MultiCallback;
import app.listeners.BaseFragment;
import player.PlayCompleteHost;
import util.HashKeys;
import util.AppUtils;

import ru.peldavel.R;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.SavedMeditationModel;
import ru.peldavel.ui.PlayService;
import ru.peldavel.uitlity.CircleProgressBar;

/**
 * Player screen. The host activity must implement PlayCompleteHost, because onViewCreated casts
 * it. The fragment talks to PlayService only through local broadcasts: it listens on
 * BROADCAST_ACTION and sends commands on SERVICE_ACTION.
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Shared across instances. onCreate resets it, and onResume consumes it: when it is set,
	 * onResume calls player.onListenFinished() once and then clears it.
	 */
	public static boolean playFavourite;
	/**
	 * Obtained in onCreate; the same instance registers the event receiver and sends the RESUME,
	 * REWIND and SWITCH commands.
	 */
	public LocalBroadcastManager broadcastManager;
	public ImageView closeButton;
	public ImageView favouriteButton;
	public ImageView downloadButton;
	public ImageView playButton;
	public TextView courseNameView;
	public TextView sleepCourseNameView;
	public TextView courseLevelView;
	public TextView courseLessonView;
	public TextView timerView;
	public SeekBar seekBar;
    /**
     * This is whichever seek bar the current theme does not use; it is hidden in onViewCreated and
     * not touched again.
     */
    public SeekBar hiddenSeekBar;
	public TextView shortTimeView;
	public TextView middleTimeView;
	public TextView longTimeView;
	/**
	 * updatePlayButton shows the play icon only for 1. Any other value shows the pause icon.
	 */
	public int playState = 1; // 1 - play, 2 - pause
	/**
	 * True from the moment startPlayback launches the service until PREPARED or ERROR arrives;
	 * onClick ignores selector taps in the meantime.
	 */
	public boolean loading = false;
	public LottieAnimationView loadingAnimation;
	/**
	 * This is an index into lesson.getVersions(). It is boxed so onClick can compare it with a
	 * view tag through equals. It stays null until onViewCreated gets past the lesson and version
	 * checks.
	 */
	public Integer selectedVersionIndex;
	public CircleProgressBar downloadProgress;
	public PlayCompleteHost player;
	public LessonDetails lesson;
    /**
     * Set by PAUSE and cleared by PREPARED and RESUME. While it is true, seek changes only update
     * rewindValue, and startPlayback sends RESUME instead of doing nothing.
     */
    public boolean paused = false;
    /**
     * Playback position in milliseconds, sent with the next RESUME.
     */
    public int rewindValue;
    public FrameLayout downloadContainer;
    /**
     * The version index last reported to analytics. A switch is tracked only when the new index
     * differs from this one.
     */
    public int currentVersionIndex = 0;
    /**
     * Chooses between the regular and light variants of the seek bar, icons and loading animation.
     */
    public boolean sleepTheme = false;
	/**
	 * Stays 0 unless the host reports sleep mode.
	 */
	public int sleepThemeMode = 0;
	/**
	 * Set once the battery prompt has been offered, so later startPlayback calls on this instance
	 * skip it.
	 */
	public boolean batteryDialogShown = false;
	/**
	 * Cleared by downloadStatusChecker whenever polling stops on a final state or a missing row.
	 */
	public final AtomicBoolean downloadInProgress = new AtomicBoolean(false);
    /**
     * -1 means there is no offline copy or offline mode is off. startPlayback streams the version
     * URL when this is below 0 and plays the local file otherwise.
     */
    public int offlineLessonId = -1;

    /**
     * Bound to the looper of the thread that creates the fragment; downloadStatusChecker reposts
     * itself here.
     */
    public final Handler handler = new Handler();
    /**
     * Names the downloaded file and identifies the cache row that is deleted when the download
     * fails.
     */
    public long downloadedLessonId;
    /**
     * The DownloadManager id that each status check filters on.
     */
    public long downloadId;
    /**
     * Saved meditation id from the host; a value above 0 makes onViewCreated look up which version
     * was saved.
     */
    public int savedMeditationId = -1;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
	    // Clearing the shared flag here keeps a value left by an earlier instance from triggering
	    // onListenFinished in this one.
	    playFavourite = false;
        // This runs after onAttach, so activityRef already holds the host activity.
        broadcastManager = LocalBroadcastManager.getInstance(activityRef.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frg_play, container, false);
    }

    /**
     * This receiver is registered only between onResume and onPause, so service events that arrive
     * while the screen is not resumed are never applied. An intent without a COMMAND extra is
     * ignored.
     */
    public BroadcastReceiver commandReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is checked again even though the filter already limits delivery to
            // BROADCAST_ACTION.
            if (intent.getAction() != null && intent.getAction().equals(PlayService.BROADCAST_ACTION))
            {
                // Получение данных из широковещательного сообщения
                String command = intent.getStringExtra("COMMAND");
				// The check is needed because a switch on a null String would throw.
				if(command == null) return;
                switch(command) {
                    case "PREPARED":
                    {
						// The animation is hidden only while it is still running; an idle one is
						// left as it is.
						if(loadingAnimation != null)
						{
							if (loadingAnimation.isAnimating()) {
								loadingAnimation.pauseAnimation();
								loadingAnimation.setVisibility(View.GONE);
							}
						}
						// Clearing loading lets selector taps through onClick again.
						loading = false;
						// A freshly prepared track plays: one started after a version switch's
						// PAUSE is not paused.
						paused = false;
                        seekBar.setEnabled(true);
	                    // The host learns from the service's VALUE that playback started;
	                    // playState 2 then switches the button to the pause icon.
	                    player.onPlayTap(intent.getIntExtra("VALUE", 0), true);
						playState = 2;
						updatePlayButton();
	                    break;
                    }
                    case "TIMER":
                    {
                        // Progress is in seconds, because startPlayback sets the max to the
                        // lesson's seconds. The service's rewind values are milliseconds (progress
                        // 90 is sent as 90000).
                        seekBar.setProgress(intent.getIntExtra("REWIND_VALUE", 0));
                        timerView.setVisibility(View.VISIBLE);
                        // VALUE here is display text for the timer, unlike the integer VALUE of
                        // the other events.
                        timerView.setText(intent.getStringExtra("VALUE"));
	                    playButton.setEnabled(true);
                        seekBar.invalidate();
                        timerView.invalidate();
                        break;
                    }
                    case "PAUSE":
                    {
                        // The service's position is kept here, so the next RESUME from
                        // startPlayback sends it back.
                        rewindValue = intent.getIntExtra("REWIND_VALUE", 0);
                        // playState 1 brings back the play icon.
                        playState = 1;
                        updatePlayButton();
                        seekBar.setEnabled(true);
                        // From now on, seek changes are stored in rewindValue instead of being
                        // sent to the service.
                        paused = true;
                        break;
                    }
                    case "RESUME":
                    {
                        // These are the same steps as PREPARED, without the loading animation and
                        // the loading flag.
                        player.onPlayTap(intent.getIntExtra("VALUE", 0), true);
                        paused = false;
                        playState = 2;
	                    updatePlayButton();
                        seekBar.setEnabled(true);
                        break;
                    }
                    case "COMPLETE":
                    {
                        // The host handles the end of listening; this fragment changes none of its
                        // own state.
                        player.onListenFinished();
                        break;
                    }
                    case "SWITCH":
                    {
                        // VALUE is a version index. Analytics fires only when it differs from the
                        // last tracked index.
                        selectedVersionIndex = intent.getIntExtra("VALUE", 0);
                        if (currentVersionIndex != selectedVersionIndex) {
                            // The old and new versions' lengths are reported: switching from index
                            // 0 to 1 sends version 0's length, then version 1's.
                            Analytics.trackVersionSwitch(lesson.getVersions().get(currentVersionIndex).getLength(), lesson.getVersions().get(selectedVersionIndex).getLength());
                            currentVersionIndex = selectedVersionIndex;
                        }
                        // Redraws the selectors and the download icon for the new version; the
                        // timer stays hidden until the next TIMER event shows it.
                        updateTimeSelectors();
                        // Listen tracking restarts for the new version.
                        player.resetListenTracking();
                        timerView.setVisibility(View.GONE);
                        break;
                    }
                    case "ERROR":
                    {
						if(loadingAnimation != null)
						{
							if (loadingAnimation.isAnimating())
							{
								loadingAnimation.pauseAnimation();
								loadingAnimation.setVisibility(View.GONE);
							}
						}
						// Clearing loading lets selector taps through again even though nothing is
						// playing.
						loading = false;
                        // The error reaches the user only when the host is a BaseActivity.
                        showError(R.string.error_loading_lesson);
                        break;
                    }
                }
            }
        }
    };

	@Override
    public void onPause()
    {
        super.onPause();
        // Stops applying service events; onResume registers the same receiver again.
        broadcastManager.unregisterReceiver(commandReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This pairs with the unregister in onPause. playFavourite is handled after registering,
        // so events caused by onComplete are received.
        broadcastManager.registerReceiver(commandReceiver, new IntentFilter(PlayService.BROADCAST_ACTION));
        if(playFavourite)
        {
            player.onListenFinished();
            playFavourite = false;
        }
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
        // The cast throws if the hosting activity does not implement PlayCompleteHost.
        player = ((PlayCompleteHost)activityRef.get());
        // Read before the views are looked up, because it decides which seek bar is used.
        sleepTheme = player.isSleepMode();
        // rootView is kept for the sleep-theme background set further down.
        ConstraintLayout rootView = view.findViewById(R.id.mainlayout);
		closeButton = view.findViewById(R.id.ivClose);
		downloadButton = view.findViewById(R.id.ivDownload);
		courseNameView = view.findViewById(R.id.tvCourseName);
		sleepCourseNameView = view.findViewById(R.id.tvSleepCourseName);
		courseLevelView = view.findViewById(R.id.tvCourseLevel);
		courseLessonView = view.findViewById(R.id.tvCourseLesson);
		timerView = view.findViewById(R.id.tvCourseTimer);
		playButton = view.findViewById(R.id.playButton);
		downloadProgress = view.findViewById(R.id.circleProgressBar);
		favouriteButton = view.findViewById(R.id.favouriteIcon);
		downloadContainer = view.findViewById(R.id.downloadLayout);
		// The sleep theme uses the light seek bar. Both bars must exist in the layout, because the
		// unused one is hidden.
		if(!sleepTheme)
        {
            seekBar = view.findViewById(R.id.seekBar);
            hiddenSeekBar = view.findViewById(R.id.seekBarLight);
        }
		else
        {
            seekBar = view.findViewById(R.id.seekBarLight);
            hiddenSeekBar = view.findViewById(R.id.seekBar);
        }
        // Both bars get their visibility in code, so the layout's own setting does not matter.
        seekBar.setVisibility(View.VISIBLE);
        hiddenSeekBar.setVisibility(View.GONE);
		shortTimeView = view.findViewById(R.id.timeSelectorTop);
		middleTimeView = view.findViewById(R.id.timeSelected);
		longTimeView = view.findViewById(R.id.timeSelectorBottom);
		loadingAnimation = view.findViewById(R.id.animation);
		// The loading animation starts hidden; only startPlayback shows and plays it.
		loadingAnimation.setVisibility(View.GONE);
        // The sleep theme swaps in the light animation asset.
        if(sleepTheme)
            loadingAnimation.setAnimation("progress_animation_light.json");
		closeButton.setOnClickListener(new PlayerClickListener(this, 0));
		// The lesson is read from the host each time the view is created.
		lesson = player.getLesson();
		// With no lesson, only the close button has a listener. Every other view keeps its layout
		// state.
		if (lesson == null)
		{
			return;
		}

		// Display lesson details
		savedMeditationId = player.getSavedId();

		// In the sleep theme the course name is shown later in sleepCourseNameView instead.
		if (!TextUtils.isEmpty(player.getCourseName()) && !sleepTheme)
		{
			courseNameView.setText(player.getCourseName());
			courseNameView.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hidden when the host gives no course name, and always hidden in the sleep theme.
			courseNameView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(player.getCourseLevel()))
		{
			courseLevelView.setText(player.getCourseLevel());
			courseLevelView.setVisibility(View.VISIBLE);
		}
		else
		{
			courseLevelView.setVisibility(View.GONE);
		}
		courseLessonView.setText(lesson.getName());

		// With no versions the screen cannot play anything, so it shows an error and closes.
		if (lesson.getVersions() == null || lesson.getVersions().size() == 0) // Failed loading
		{
			// showError only reaches a BaseActivity host, while finishPlayback is asked of the
			// host in every case.
			showError(R.string.no_lesson_data);
			player.finishPlayback();
			return;
		}

		// Version 0 is the default; the lookups below can replace it only when the host allows
		// saving and there is more than one version.
		selectedVersionIndex = 0;

		// Lesson and meditation ids
		if(savedMeditationId > 0 && player.canSave() && lesson.getVersions().size() > 1)
		{
			// Reached only for a positive saved id, with saving allowed and at least two versions.
			PeldavelRepository repository = player.getRepository();
			String selection = HashKeys.hashFor("id = ", savedMeditationId);
			SavedMeditationModel savedMeditation = null;
			// All columns of the matching meditations rows are read, and only the first row is
			// used.
			Cursor c = repository.store.database.query("meditations", null, selection, null, null, null, null);

			// With no row, savedMeditation stays null and version 0 remains selected.
			if (c.moveToFirst())
			{
				// определяем номера столбцов по имени в выборке
				int urlColIndex = c.getColumnIndex("url");
				int imgColIndex = c.getColumnIndex("image_url");
				int nameColIndex = c.getColumnIndex("name");
				int textColIndex = c.getColumnIndex("description");
				int coursenameColIndex = c.getColumnIndex("coursename");
				int courseLevelColIndex = c.getColumnIndex("courselevel");
				int finishColIndex = c.getColumnIndex("finish_text");
				int modeColIndex = c.getColumnIndex("mode");
				int themeColIndex = c.getColumnIndex("theme");
				int payedColIndex = c.getColumnIndex("ispayed");

				// Only the URL of the built model is used below, to find the matching version.
				savedMeditation = new SavedMeditationModel(
						savedMeditationId,
						c.getString(urlColIndex),
						c.getString(imgColIndex),
						c.getString(nameColIndex),
						c.getString(textColIndex),
						c.getString(coursenameColIndex),
						c.getString(courseLevelColIndex),
						c.getString(finishColIndex),
						c.getInt(modeColIndex),
						c.getInt(themeColIndex),
						c.getInt(payedColIndex));
			}
			// The cursor is closed whether or not a row was found.
			c.close();

			if (savedMeditation != null)
			{
				// The first version whose URL equals the saved URL becomes the selection; without
				// a match the selection stays 0.
				for(int i=0; i<lesson.getVersions().size(); i++)
				{
					if(lesson.getVersions().get(i).getUrl().equals(savedMeditation.getUrl()))
					{
						selectedVersionIndex = i;
						break;
					}
				}
			}

		}
		else if(player.canSave() && lesson.getVersions().size() > 1)
		{
			// Without a saved id, every version is checked for a cached meditation and the last
			// match wins: if versions 0 and 2 are both cached, index 2 is selected.
			for(int i=0; i<lesson.getVersions().size(); i++)
			{
				PeldavelRepository repository = player.getRepository();
				int meditationId = repository.store.getMeditationId(lesson.getVersions().get(i).getUrl());
				// Only an id above 0 counts as cached in this scan.
				if(meditationId > 0)
				{
					selectedVersionIndex = i;
				}
			}
		}

		// All three selectors share onClick; their tags are set by updateTimeSelectors just below.
		shortTimeView.setOnClickListener(this);
		middleTimeView.setOnClickListener(this);
		longTimeView.setOnClickListener(this);

        // The analytics baseline is version 0, not the restored selection.
        currentVersionIndex = 0;
		updateTimeSelectors();
		// The play button's listener is built with 1, while the close, download and favourite
		// listeners are built with 0, 2 and 3.
		playButton.setOnClickListener(new PlayerClickListener(this, 1));
		// The max of 100 is temporary. startPlayback replaces it with the lesson length in
		// seconds.
		seekBar.setProgress(0);
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Seek changes do nothing while the service is not running. While paused, the
				// position is only stored for RESUME. While playing, only user drags send REWIND,
				// so setProgress from TIMER events is not echoed back to the service.
				if(!AppUtils.isServiceRunning(activityRef.get(), PlayService.class)) return;
				if(paused)
                    rewindValue = progress * 1000;
				else if(fromUser)
				{
					Intent rewindCommand = new Intent(PlayService.SERVICE_ACTION);
					rewindCommand.putExtra("COMMAND", "REWIND");
					rewindCommand.putExtra("REWIND_VALUE", progress * 1000);
					broadcastManager.sendBroadcast(rewindCommand);
				}

            }

			// Touch start and end need no handling, because seeking is handled entirely in
			// onProgressChanged.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		// The seek bar stays disabled until a PREPARED, PAUSE or RESUME event enables it.
		seekBar.setEnabled(false);
		// The timer stays hidden until the first TIMER event.
		timerView.setVisibility(View.GONE);

        // Sleep theme
        if(player.isSleepMode())
        {
            // Set again even though it was read at the start; both values come from the host's
            // isSleepMode.
            sleepTheme = true;
			sleepThemeMode = player.getSleepTheme();
			// Mode 1 is dark, 2 is light, and any other value uses the regular background.
			switch(sleepThemeMode)
			{
				default:
					rootView.setBackgroundResource(R.color.sleep_theme_regular);
					break;
				case 1:
					rootView.setBackgroundResource(R.color.sleep_theme_dark);
					break;
				case 2:
					rootView.setBackgroundResource(R.color.sleep_theme_light);
					break;
			}

			ImageView img = view.findViewById(R.id.img);
			// The bar image gets the light drawable but is made invisible.
			img.setImageResource(R.drawable.player_bar_empty_light);
			img.setVisibility(View.INVISIBLE);
            closeButton.setImageResource(R.drawable.ico_close_light);
            if(!TextUtils.isEmpty(player.getCourseName()))
            {
                sleepCourseNameView.setText(player.getCourseName());
                // The course name appears here only in the sleep theme, taking the place of the
                // hidden courseNameView.
                sleepCourseNameView.setVisibility(View.VISIBLE);
            }
            // The timer text turns light on the sleep backgrounds, and the lesson name below is
            // hidden.
            timerView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.like_white, null));
            courseLessonView.setVisibility(View.GONE);
        }
        // This runs after the sleep theme is settled, so the icon matches the theme.
        updatePlayButton();

		// The download icon was already chosen by updateTimeSelectors, which ran earlier through
		// updateDownloadButton.
		downloadButton.setOnClickListener(new PlayerClickListener(this, 2));

		if (player.isFavEnabled())
		{
			favouriteButton.setVisibility(View.VISIBLE);
            // Favourite state is observed with this fragment as the owner and handed to a
            // MultiCallback built on it.
            player.getFavourite().observe(this, new MultiCallback(this));
            favouriteButton.setOnClickListener(new PlayerClickListener(this, 3));
		}
		else
		{
			// Without favourites enabled, no observer or listener is attached.
			favouriteButton.setVisibility(View.GONE);
		}
	}

    @Override
    public void onClick(View v)
    {
        // Selector clicks are ignored while playback is starting.
        if (loading) return;
        // While the service runs, the tapped selector's tag is only sent as SWITCH; the selection
        // here changes only when a SWITCH event arrives from the service.
        if(AppUtils.isServiceRunning(activityRef.get(), PlayService.class))
        {
            Intent switchCommand = new Intent(PlayService.SERVICE_ACTION);
            switchCommand.putExtra("COMMAND", "SWITCH");
            // The index travels under REWIND_VALUE here, while the incoming SWITCH event carries
            // it under VALUE.
            switchCommand.putExtra("REWIND_VALUE", (Integer) v.getTag());
            broadcastManager.sendBroadcast(switchCommand);
            // Returning here skips the local selection update below.
            return;
        }
        // Selector tags 0 to 2 are set in updateTimeSelectors. Clicking the already selected
        // version does nothing.
        if(v.getTag() instanceof Integer)
        {
            // selectedVersionIndex is set at this point, because the selectors get this listener
            // only after onViewCreated sets it to 0.
            if(selectedVersionIndex.equals(v.getTag()))
                return;
            selectedVersionIndex = (Integer) v.getTag();
            if (currentVersionIndex != selectedVersionIndex) {
                // Analytics fires only on an actual change, as in the SWITCH event.
                Analytics.trackVersionSwitch(lesson.getVersions().get(currentVersionIndex).getLength(), lesson.getVersions().get(selectedVersionIndex).getLength());
                currentVersionIndex = selectedVersionIndex;
            }
            // These are the same steps as the service's SWITCH event: redraw, reset listen
            // tracking and hide the timer.
            updateTimeSelectors();
            player.resetListenTracking();
            timerView.setVisibility(View.GONE);
        }
    }

    public final void deleteDownload()
    {
        // Deletes the cache row for the current offline id of the selected version.
        CacheDatabase.getInstance(activityRef.get()).deleteMeditation(offlineLessonId);
        showMessage("Успешно удалено.");
        // The 0 lasts only a moment, because updateDownloadButton recomputes the id from the cache
        // for the selected version.
        offlineLessonId = 0;
        updateDownloadButton();
    }

    /**
     * The offline id is recomputed for the selected version. An id of 0 or more shows the delete
     * icon; otherwise the download icon is shown.
     */
    public final void updateDownloadButton()
    {
	    // Without save permission or access, the controls are hidden and offlineLessonId becomes
	    // -1, so startPlayback streams the version.
	    if(player.canSave() && player.hasAccess())
	    {
		    PeldavelRepository repository = player.getRepository();
		    String lessonUrl = lesson.getVersions().get(selectedVersionIndex).getUrl();
            // Looked up by the selected version's URL on every call, so changing the version can
            // change the icon.
            offlineLessonId = repository.store.getMeditationId(lessonUrl);

		    downloadContainer.setVisibility(View.VISIBLE);
		    downloadButton.setVisibility(View.VISIBLE);
		    if(!sleepTheme)
            {
                downloadButton.setImageResource(offlineLessonId >= 0 ? R.drawable.ic_download_delete :R.drawable.ic_download);
            }
            else
            {
                downloadButton.setImageResource(offlineLessonId >= 0 ? R.drawable.ic_download_white_delete : R.drawable.ic_download_white);
            }
	    }
        else
        {
            offlineLessonId = -1;
	        downloadContainer.setVisibility(View.GONE);
	        downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of four icons: play or pause, each in a regular and a light sleep-theme variant.
     */
    public final void updatePlayButton()
    {
        if(playState == 1)
        {
            if (!sleepTheme)
                playButton.setImageResource(R.drawable.button_player_play);
            else
                playButton.setImageResource(R.drawable.button_player_play_light);
        }
        else
        {
            if(!sleepTheme)
	            playButton.setImageResource(R.drawable.button_player_pause);
            else
                playButton.setImageResource(R.drawable.button_player_pause_light);
        }
    }

    /**
     * This refreshes the download button first, because it depends on the selected version. Any
     * count other than 1 is read as having at least two versions, since index 1 is read
     * unconditionally.
     */
    public final void updateTimeSelectors()
    {
        updateDownloadButton();

        // Set selectors
        if (lesson.getVersions().size() == 1)
        {
            // A single version needs no choice, so all three selectors are hidden.
            shortTimeView.setVisibility(View.GONE);
            middleTimeView.setVisibility(View.GONE);
            longTimeView.setVisibility(View.GONE);
        }
        else
        {
            // The tags are the version indexes that onClick copies into selectedVersionIndex.
            shortTimeView.setTag(0);
            middleTimeView.setTag(1);
            longTimeView.setTag(2);
            // The long selector is hidden unless a third version exists; with two versions, only
            // short and middle show.
            longTimeView.setVisibility(View.GONE);
            // Each selector's text is that version's length as the lesson provides it.
            shortTimeView.setText(lesson.getVersions().get(0).getLength());
            middleTimeView.setText(lesson.getVersions().get(1).getLength());

            if (lesson.getVersions().size() > 2)
            {
                longTimeView.setText(lesson.getVersions().get(2).getLength());
                longTimeView.setVisibility(View.VISIBLE);
            }

            // An index outside 0 to 2 leaves the selector styling unchanged.
            switch (selectedVersionIndex)
            {
                case 0:
                {
                    shortTimeView.setBackgroundResource(R.drawable.time_choice_container);
                    shortTimeView.setTextAppearance(getContext(), R.style.player_time_selector_active);
                    middleTimeView.setBackgroundResource(R.drawable.time_choice_container_empty);
                    middleTimeView.setTextAppearance(getContext(), R.style.player_time_selector_inactive);
                    longTimeView.setBackgroundResource(R.drawable.time_choice_container_empty);
                    longTimeView.setTextAppearance(getContext(), R.style.player_time_selector_inactive);
                    break;
                }
                case 1:
                {
                    shortTimeView.setBackgroundResource(R.drawable.time_choice_container_empty);
                    shortTimeView.setTextAppearance(getContext(), R.style.player_time_selector_inactive);
                    middleTimeView.setBackgroundResource(R.drawable.time_choice_container);
                    middleTimeView.setTextAppearance(getContext(), R.style.player_time_selector_active);
                    longTimeView.setBackgroundResource(R.drawable.time_choice_container_empty);
                    longTimeView.setTextAppearance(getContext(), R.style.player_time_selector_inactive);
                    break;
                }
                case 2:
                {
                    shortTimeView.setBackgroundResource(R.drawable.time_choice_container_empty);
                    shortTimeView.setTextAppearance(getContext(), R.style.player_time_selector_inactive);
                    middleTimeView.setBackgroundResource(R.drawable.time_choice_container_empty);
                    middleTimeView.setTextAppearance(getContext(), R.style.player_time_selector_inactive);
                    longTimeView.setBackgroundResource(R.drawable.time_choice_container);
                    longTimeView.setTextAppearance(getContext(), R.style.player_time_selector_active);
                    break;
                }
            }
        }
    }

    /**
     * Polls DownloadManager for downloadId every 400 ms. Polling stops on success, on failure, or
     * when the download row no longer exists. An exception leaves repost as it was, so polling
     * goes on unless a terminal state was already reached.
     */
    public final Runnable downloadStatusChecker = new Runnable() {
        @Override
        public void run() {
            // Stays true unless a final state or a missing row is reached.
            boolean repost = true;
            try
            {
                // Any exception in the check, including one from an empty activity reference,
                // lands in the catch below.
                DownloadManager downloadManager = (DownloadManager) activityRef.get()
                        .getSystemService(
                                Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                // Filtering by downloadId yields at most that download's row.
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst())
                {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);
                    switch (status)
                    {
                        case DownloadManager.STATUS_SUCCESSFUL:
                        {
                           // The file moves from the app's external downloads folder into internal
                           // storage. Its name, datafile plus the id plus .mp3, must match the
                           // path startPlayback builds for offline playback.
                           File source = new File(activityRef.get().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +  File.separator + "peldavel" + File.separator + "datafile" + downloadedLessonId + ".mp3");
                           File dest = new File(activityRef.get().getFilesDir() + "/datafile" + downloadedLessonId + ".mp3");
                           try {
                               AppUtils.copy(source, dest);
                               // If deleting the path as given fails, the canonical path is tried.
                               if (!source.delete()) {
                                   source.getCanonicalFile().delete();
                               }
                           } catch (NullPointerException | IOException ex) {
                               ex.printStackTrace();
                               try {
                                   if (!source.delete()) {
                                       if (!source.getCanonicalFile().delete()) {
                                           FacebookSdk.getApplicationContext().deleteFile(source.getName());
                                       }
                                   }
                               } catch (IOException e) {
                                   e.printStackTrace();
                               }
                               repost = false;
                               // Clearing the flag marks the download as over even though it
                               // failed.
                               downloadInProgress.set(false);
                               CacheDatabase.getInstance(activityRef.get()).deleteMeditation(downloadedLessonId);
                               showMessage("Неудачная загрузка. Возможно, недостаточно места на устройстве.");
                               downloadProgress.setVisibility(View.GONE);
                               // This break leaves the switch, so the success steps below are
                               // skipped.
                               break;
                           }

                            repost = false;
                            downloadInProgress.set(false);
                            // Redraws the selectors and download icon for the selected version now
                            // that the file is in place.
                            updateTimeSelectors();
                            downloadProgress.setVisibility(View.GONE);
                            showMessage("Загрузка завершена");
                            break;
                        }
                        case DownloadManager.STATUS_FAILED:
                        {
                            repost = false;
                            downloadInProgress.set(false);
                            // The cache row is removed so the failed download leaves no offline
                            // entry.
                            CacheDatabase.getInstance(activityRef.get()).deleteMeditation(downloadedLessonId);
                            downloadProgress.setVisibility(View.GONE);
                            showMessage("Неудачная загрузка. Возможно, недостаточно места на устройстве.");
                            break;
                        }
                        // Paused and pending downloads keep polling without touching the progress
                        // ring.
                        case DownloadManager.STATUS_PAUSED: {

                            break;
                        }
                        case DownloadManager.STATUS_PENDING: {

                            break;
                        }
                        case DownloadManager.STATUS_RUNNING: {
                            int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                            // Progress is a percentage: 2,500,000 of 10,000,000 bytes gives 25.0.
                            // An unknown size (-1) keeps it at 0. Each step is animated over 350
                            // ms.
                            long size = c.getInt(sizeIndex);
                            long downloaded = c.getInt(downloadedIndex);
                            float progress = 0.0f;
                            if (size != -1)
                                progress = (float) (downloaded * 100.0 / size);

                            // The ring's progress property is animated from its current value to
                            // the new percentage.
                            ObjectAnimator animation = ObjectAnimator.ofFloat(downloadProgress, "progress", progress);
                            animation.setDuration(350);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.start();


                            break;
                        }
                    }
                }
                else
                {
                    repost = false;
                    downloadInProgress.set(false);
                }
                c.close();
            }
            catch(Exception ex)
            {
                // A failed check is dropped; whether to poll again is decided below
            }
            finally
            {
                if(repost)
                {
                    handler.postDelayed(this,400);
                }
            }
        }
    };


    public final void startPlayback()
    {
        // If the service is not running, this starts it. If the service is running and paused, it
        // resumes. Otherwise it does nothing.
        if (!AppUtils.isServiceRunning(activityRef.get(), PlayService.class))
        {
            // Long lessons may be stopped by battery optimization; offer to open the settings first
            if (lesson.getVersions().get(selectedVersionIndex).getSecs() > 600 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null && !batteryDialogShown)
            {
                // Example: a 900-second version on Android 6 or later, with the host present,
                // passes the check above the first time; whether the prompt appears then depends
                // on the exemption and battery_status below.
                PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                PreferencesStore store = PreferencesStore.getInstance(getActivity());
                // A battery_status of 2 suppresses the prompt for good; 0 and 1 still allow it
                // while the app is not exempt.
                if (!powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName()) && store.prefs.getInt("battery_status", 0) != 2)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                    builder.setTitle("Один момент...");
                    builder.setMessage("В целях экономии батареи ваш телефон может не разрешать проигрывать медитации дольше 10 минут. Чтобы это исправить, вам нужно перейти в Настройки и добавить Zenvo в исключения.");
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "Перейти в настройки",
                            new BatteryOptimizationListener(this));

                    // The flag is set before showing the dialog, so the prompt is not offered
                    // again even when the activity is finishing and nothing is shown.
                    batteryDialogShown = true;

                    // A battery_status of 0 gets the first negative choice, which passes 0. Any
                    // other status gets the second, which passes 1.
                    if (store.prefs.getInt("battery_status", 0) == 0)
                    {
                        builder.setNegativeButton(
                                "Попробую так",
                                new BatteryChoiceListener(this, store, 0));
                    }
                    else
                    {
                        builder.setNegativeButton(
                                "Больше не показывать",
                                new BatteryChoiceListener(this, store, 1));
                    }

                    if(!activityRef.get().isFinishing())
                    {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    // Playback is not started on this call while the prompt is pending.
                    return;
                }
            }
            // Setting the max in seconds makes progress seconds, which the rewind code multiplies
            // by 1000.
            seekBar.setMax(lesson.getVersions().get(selectedVersionIndex).getSecs());
            // An explicit intent to PlayService whose url extra is either the version's remote URL
            // or the local file path.
            Intent intent = new Intent(activityRef.get(), PlayService.class);
            if(offlineLessonId < 0)
                intent.putExtra("url", lesson.getVersions().get(selectedVersionIndex).getUrl());
            else
            {
                // The path must match the file that downloadStatusChecker writes for the same id.
                intent.putExtra("url", activityRef.get().getFilesDir() + "/datafile" + offlineLessonId + ".mp3");
                // The offline id is also sent as a Long under database_id; the streaming case
                // sends no database_id.
                intent.putExtra("database_id", Long.valueOf(offlineLessonId));
            }
            activityRef.get().startService(intent);

            // Do things
            loading = true;
            // The animation stays until PREPARED or ERROR hides it.
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();
            // The host is told of a pending start with 0 and false, unlike the true sent with the
            // service's value on PREPARED and RESUME.
            player.onPlayTap(0, false);
        }
        else if (paused) // Resume
        {
            // Reached only while the service runs after a PAUSE event; rewindValue may since have
            // been moved by a seek.
            Intent playCommand = new Intent(PlayService.SERVICE_ACTION);
            playCommand.putExtra("COMMAND", "RESUME");
            // rewindValue is in milliseconds. It comes from the last PAUSE event or from a seek
            // made while paused.
            playCommand.putExtra("REWIND_VALUE", rewindValue);
            broadcastManager.sendBroadcast(playCommand);
        }
    }
}
