/*
 * Hosts the five tab pages and is what they call to open courses, lessons and sleep meditations.
 * onCreate builds a PostManager over the shared repository, cache database and preferences, and
 * keeps the radio tabs and the pager in step both ways. It starts loading favourites and, with a
 * token, user stats, and may open the payment screen once. The open methods show progress, load
 * through postManager.api (cache first, then network) and start CourseActivity or PlayScreen with
 * the extras those read. Load errors that need payment become startTrial(), and request 100's
 * result picks between the basic course and the held-back daily lesson.
 */
package ru.peldavel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import analytics.Analytics;
import api.CacheDatabase;
import api.ForwardingCallbackA;
import api.IntListTokenB;
import api.SingleLessonCallback;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.PreferencesStore;
import api.UserStatsCallback;
import app.auth.LessonCallback;
import app.auth.LessonFinishCallback;
import app.auth.PostManager;
import app.auth.SilentErrorCallback;
import app.listeners.BaseActivity;
import app.listeners.FeedbackCancelClickListener;
import app.listeners.FeedbackEditorActionListener;
import app.listeners.FeedbackSendClickListener;
import app.listeners.MainPageChangeListener;
import app.onboard.CoursesFragment;
import app.onboard.InfoFragment;
import app.onboard.MyLessonsFragment;
import app.onboard.RecommendationsFragment;
import app.onboard.SettingsFragment;
import app.onboard.SleepFragment;
import app.onboard.TheoryIndexFragment;
import app.screens.MainScreen;
import databinding.ActivityMainBinding;
import listeners.LessonPresenter;
import state.OnboardingState;

import ru.peldavel.R;
import ru.peldavel.data.models.Course;
import ru.peldavel.data.models.CourseDetails;
import ru.peldavel.data.models.FavouritesData;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.Level;
import ru.peldavel.data.models.SleepLessonDetails;
import ru.peldavel.data.models.SleepMeditation;
import ru.peldavel.data.models.TheoryIndexList;
import ru.peldavel.data.models.UserShow;
import ru.peldavel.data.models.UserStats;

/**
 * The main screen: five tabs in a pager (home, sleep, courses, theory, settings) and the actions
 * their pages call.
 */
public class MainActivity extends BaseActivity implements MainScreen {

    /** The daily lesson held back while the basics warning (request 100) is shown. */
    public static int selectedLessonId;

    /**
     * Set in onCreate; any view access before that fails.
     */
    public ActivityMainBinding binding;
    /**
     * Gives access to the session (token, preferences) and to the repository that every load goes
     * through.
     */
    public PostManager postManager;
    /**
     * Filled by setStats and null until then; the stats request is sent only when a token exists
     * at start.
     */
    public UserStats userStats;
    /**
     * The last user passed to showSubscriptionInfo or showCompletedLessons; null before either
     * runs.
     */
    public UserShow userShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.root);
        postManager = new PostManager(this,
                PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(this)),
                PreferencesStore.getInstance(this));

        // A limit of 4 with 5 pages keeps every page alive, so switching tabs never recreates a
        // page or loses its state.
        binding.pager.setOffscreenPageLimit(4);
        binding.pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        binding.pager.addOnPageChangeListener(new MainPageChangeListener(this));
        // Sub-screens opened over a page close when another page is chosen.
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, closing all
                // sub-screens opened by showSubscriptionInfo or showCompletedLessons.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        binding.tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked tab to its page index in MainPagerAdapter's order; any other
                // id, home included, gives 0. For example, checking the theory tab selects page 3.
                int page = checkedId == R.id.sleep ? 1 : checkedId == R.id.courses ? 2
                        : checkedId == R.id.theory ? 3 : checkedId == R.id.settings ? 4 : 0;
                // Only a different page is set, so re-checking the tab of the current page leaves
                // that page and its sub-screens as they are.
                if (binding.pager.getCurrentItem() != page) {
                    binding.pager.setCurrentItem(page);
                }
            }
        });
        // The home page is shown first, so its style is set at start.
        applyDefaultStyle();

        String token = postManager.session.getUserToken();
        // Favourites are requested even with a null token; stats are requested only with one.
        postManager.api.loadFavouriteLessons(token);
        if (token != null) {
            postManager.api.apiClient.loadUserStats(token, new UserStatsCallback(postManager.api, new SilentErrorCallback(postManager)));
        }

        // Set by the start-up screens just before this screen opens: the payment screen is offered
        // once on entry.
        if (OnboardingState.noActiveSubscription || OnboardingState.onboardingCompleted) {
            // Both flags are cleared before the payment screen opens, so a recreated activity does
            // not offer it again.
            OnboardingState.noActiveSubscription = false;
            OnboardingState.onboardingCompleted = false;
            startTrial();
        }
    }

    public ArrayList<Course> getCourses() {
        CourseDetails details = postManager.api.getCourseDetails();
        // Returns an empty list while course details are not loaded, so callers can loop without a
        // null check.
        return details == null ? new ArrayList<>() : details.getCourses();
    }

    public List<TheoryIndexList> getTheoryIndex() {
        return postManager.api.theoryIndex;
    }

    public boolean hasSubscription() {
        // Answers with the login state; openSleepMeditation uses it to decide whether a paid
        // meditation may open.
        return postManager.isLoggedIn();
    }

    /** Ids of the finished sleep meditations (hashes row of datatype 9, written by PlayScreen). */
    public List<Integer> getSleepAdapterOptions() {
        CacheDatabase store = postManager.api.store;
        List<Integer> ids = null;
        // Only the first row with datatype 9 is read; its value is a JSON list of ids, so "[3,7]"
        // gives ids 3 and 7.
        Cursor cursor = store.database.query("hashes", null, "datatype = 9", null, null, null, null);
        if (cursor.moveToFirst()) {
            ids = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("datavalue")), new IntListTokenB(store).getType());
        }
        cursor.close();
        // No row, or a stored JSON null, gives an empty list.
        return ids == null ? new ArrayList<>() : ids;
    }

    public void applyDefaultStyle() {
        // Both styles set the status bar and the tab bar together, so switching from one to the
        // other restores both.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.peldavel_bg));
        binding.tabs.setBackgroundResource(R.color.white);
    }

    public void applySleepStyle() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.sleep_background));
        binding.tabs.setBackgroundResource(R.color.sleep_background);
    }

    /** Opens the course; PlayScreen later copies last_course_hit into last_course_played. */
    public void openCourse(Course course) {
        // The id is stored before the screen starts; apply() writes in the background.
        postManager.session.prefs.edit().putInt("last_course_hit", course.getId()).apply();
        Intent intent = new Intent(this, CourseActivity.class);
        intent.putExtra("course_id", course.getId());
        intent.putExtra("is_single", false);
        startActivity(intent);
    }

    public void openSingleCourse() {
        Intent intent = new Intent(this, CourseActivity.class);
        // Sends id 0 with is_single true, while openCourse always sends a course id with false.
        intent.putExtra("course_id", 0);
        intent.putExtra("is_single", true);
        startActivity(intent);
    }

    /** Loads a lesson by id (cache first) and plays it. */
    public void openLesson(final int lessonId) {
        // Progress is hidden in lessonPlayer's onLessonLoaded or on a payment error; other errors
        // go to showError.
        showProgress();
        postManager.api.loadLesson(postManager.session.getUserToken(), lessonId, lessonPlayer(lessonId));
    }

    /**
     * Loads a single meditation as the course screen's singles list does (cached under "slesson" + id,
     * else singles/get) and plays it.
     */
    public void openSingle(int lessonId) {
        showProgress();
        LessonPresenter player = lessonPlayer(lessonId);
        // The cache key is "slesson" plus the id, so lesson 42 is looked up under "slesson42".
        Cursor cursor = postManager.api.store.database.query("hashes", null, "hash = ?", new String[]{"slesson" + lessonId}, null, null, null);
        String cached = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("datavalue")) : null;
        cursor.close();
        if (cached != null) {
            LessonDetails details = new Gson().fromJson(cached, LessonDetails.class);
            // The requested id overrides whatever the stored JSON holds, so the player and the
            // favourite lookup use the id that was asked for.
            details.setId(lessonId);
            // A cache hit calls the presenter at once on this thread, and no request is sent.
            player.onLessonLoaded(details);
            return;
        }
        PeldavelApi api = postManager.api.apiClient;
        HashMap<String, String> params = api.getDefaultParams();
        String token = postManager.session.getUserToken();
        if (token != null) {
            // The token is sent only when a user is logged in; lesson_id is always sent.
            params.put("_user_token", token);
        }
        params.put("lesson_id", Integer.toString(lessonId));
        api.postRequest("https://app.example/api/singles/get", params,
                new ForwardingCallbackA(api, new SingleLessonCallback(postManager.api, lessonId, player)));
    }

    /** Plays a loaded lesson with its course's name, level and image (none for a single). */
    public LessonPresenter lessonPlayer(final int lessonId) {
        return new LessonPresenter() {
            @Override
            public void onLessonLoaded(LessonDetails lesson) {
                hideProgress();
                String courseName = "";
                String level = "";
                String imageUrl = "";
                // Searches every lesson of every course. A later match overwrites an earlier one,
                // and a lesson found in no course, such as a single, keeps three empty strings.
                for (Course course : getCourses()) {
                    for (Level courseLevel : course.getLevels()) {
                        for (ru.peldavel.data.models.Lesson courseLesson : courseLevel.getLessons()) {
                            if (courseLesson.getId() == lessonId) {
                                courseName = course.getName();
                                level = courseLevel.getName();
                                imageUrl = course.getSaved_image_url();
                            }
                        }
                    }
                }
                Intent in = new Intent(MainActivity.this, PlayScreen.class);
                in.putExtra("lesson_data", new Gson().toJson(lesson));
                in.putExtra("course_name", courseName);
                in.putExtra("isSingle", false);
                in.putExtra("image_url", imageUrl);
                in.putExtra("course_level", level);
                in.putExtra("fav_enabled", true);
                // The favourite flag comes from the repository's favourites for this id.
                in.putExtra("is_favourite", postManager.api.isFavourite(lessonId));
                startActivity(in);
            }

            @Override
            public void onError(int code, String msg, boolean needPayment) {
                // A payment error hides progress and opens payment; other errors go to showError
                // with their code and message.
                if (needPayment) {
                    hideProgress();
                    startTrial();
                } else {
                    MainActivity.this.showError(code, msg);
                }
            }
        };
    }

    /** Locked meditations lead to payment; others are loaded and played in the sleep look. */
    public void openSleepMeditation(SleepMeditation meditation, int theme, String savedImageUrl) {
        // A paid meditation for a user who is not logged in opens payment without loading
        // anything; free ones always load.
        if (meditation.isPaid() && !hasSubscription()) {
            startTrial();
            return;
        }
        showProgress();
        // The paid flag and image URL go with the callback rather than with the request.
        postManager.api.loadSleepLesson(postManager.session.getUserToken(), meditation.getId(),
                new LessonCallback(postManager, meditation.isPaid(), savedImageUrl));
    }

    /** A sleep favourite takes the sleep player path, a single the singles path; any other is a course lesson. */
    public void openFavourite(FavouritesData data) {
        // The literal is compared first, so a null type falls through to the course lesson path.
        if ("sleep".equals(data.getType())) {
            showProgress();
            // Unlike openSleepMeditation, no login check is made before loading.
            postManager.api.loadSleepLesson(postManager.session.getUserToken(), data.getId(),
                    new LessonFinishCallback(postManager, data.getPaid(), data.getImageUrl()));
        } else if ("single".equals(data.getType())) {
            openSingle(data.getId());
        } else {
            openLesson(data.getId());
        }
    }

    @Override
    public void showSleepLesson(SleepLessonDetails lesson, boolean paid, String imageUrl, boolean favourite) {
        hideProgress();
        Intent in = new Intent(this, PlayScreen.class);
        in.putExtra("isSleep", true);
        in.putExtra("sleep_lesson_data", new Gson().toJson(lesson));
        in.putExtra("image_url", imageUrl);
        in.putExtra("course_name", lesson.getTheme_name());
        // Sleep lessons have no level, so the label is empty and the theme name stands in the
        // course name's place.
        in.putExtra("course_level", "");
        in.putExtra("isPaid", paid);
        in.putExtra("fav_enabled", true);
        // The favourite mark is set when the caller says so or when the repository lists this id.
        in.putExtra("is_favourite", favourite || postManager.api.isFavourite(lesson.getId()));
        startActivity(in);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the basics warning. OK opens the first basic course and does nothing if
        // none exists; any other result, cancel included, plays selectedLessonId.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // Go to the basic course instead of the daily lesson.
                for (Course course : getCourses()) {
                    if (course.isBasic()) {
                        openCourse(course);
                        return;
                    }
                }
            } else {
                openLesson(selectedLessonId);
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startTrial() {
        // Logged with false before the payment screen slides up over this one.
        Analytics.logPaymentScreenOpened(false);
        startActivity(new Intent(this, PaymentScreen.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /** The feedback dialog; with better set it shows the "what to improve" prompt. */
    public void openSupport(boolean better) {
        View feedbackView = View.inflate(this, R.layout.dialog_feedback, null);
        EditText messageField = feedbackView.findViewById(R.id.etMessage);
        EditText emailField = feedbackView.findViewById(R.id.etEmail);
        // The improvement prompt shows only with better set; the success view starts hidden.
        feedbackView.findViewById(R.id.better).setVisibility(better ? View.VISIBLE : View.GONE);
        feedbackView.findViewById(R.id.success).setVisibility(View.GONE);
        // Nothing is shown once the activity is finishing, so no dialog is attached to a window
        // that is going away. The listeners are attached after show() because they need the
        // dialog.
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this).setView(feedbackView).show();
            feedbackView.findViewById(R.id.btnOk).setOnClickListener(
                    new FeedbackSendClickListener(this, messageField, emailField, false, dialog));
            feedbackView.findViewById(R.id.btnCancel).setOnClickListener(
                    new FeedbackCancelClickListener(this, dialog, emailField));
            emailField.setOnEditorActionListener(
                    new FeedbackEditorActionListener(this, messageField, emailField, false, dialog));
        }
    }

    @Override
    public void showNetworkError() {
        showErrorMessage(R.string.no_connection, null);
    }

    @Override
    public void onActivationResult(boolean success) {
        if (success) {
            showToast(R.string.code_activated);
            // Back closes the top sub-screen if one is open; otherwise it leaves this activity.
            onBackPressed();
        } else {
            showErrorMessage(R.string.code_not_activated, null);
        }
    }

    /** Subscription info of the loaded user, over the settings tab. */
    @Override
    public void showSubscriptionInfo(UserShow user) {
        userShow = user;
        InfoFragment info = new InfoFragment();
        Bundle args = new Bundle();
        args.putString("info", getString(R.string.subscription_till, user.getAccess_valid_till()));
        info.setArguments(args);
        // Added to the back stack in the shared layout container, so Back or choosing another page
        // (the listener in onCreate) removes it.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.layout, info).commit();
    }

    /** The user's completed lessons, over the profile. */
    @Override
    public void showCompletedLessons(UserShow user) {
        userShow = user;
        // Uses the same container and back stack as the subscription info.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.layout, new MyLessonsFragment()).commit();
    }

    @Override
    public void setStats(UserStats stats) {
        // Only stored; nothing on screen is refreshed here.
        userStats = stats;
    }

    @Override
    public void showUserError(int code, String message, boolean networkError) {
        // Network failures get the generic no-connection message, and the code and message are
        // dropped.
        if (networkError) {
            showNetworkError();
        } else {
            showError(code, message);
        }
    }

    /** Pages: 0 home, 1 sleep, 2 courses, 3 theory, 4 settings (the order of the tabs). */
    public static class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            // Only the visible page reaches RESUMED; the others stay at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and the tab mapping in onCreate.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new RecommendationsFragment();
                case 1: return new SleepFragment();
                case 2: return new CoursesFragment();
                case 3: return new TheoryIndexFragment();
                // Position 4 and any out-of-range position give the settings page.
                default: return new SettingsFragment();
            }
        }
    }
}
