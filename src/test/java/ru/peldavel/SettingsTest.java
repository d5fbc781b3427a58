/*
 * Tests the settings tab and the screens its rows open. Each test launches MainActivity through
 * Backend.launchMain with the user's token, id and subscription flag, switches to the settings
 * tab, taps a row by view id and drives the dialog or fragment it opens. Results are checked in
 * three places: the shadow system services (alarms, toasts, dialogs, started activities), the
 * stored preferences, and the stub server's state such as reviews, gift codes and subscriptions.
 * Server state that the main screen reads when it starts is set before launchMain, as the profile
 * and subscription tests do.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.PreferencesStore;
import app.onboard.InfoFragment;
import app.onboard.ProfileFragment;
import app.onboard.PromoFragment;
import app.onboard.ReminderSetupFragment;
import app.onboard.SavedMeditationsFragment;
import app.onboard.SettingsFragment;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;
import ru.peldavel.ui.PlayScreen;
import server.StubServer;

/** The settings tab and the screens its rows open, driven from the main screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private StubServer.User user;
    /**
     * Set by each test before open or tapRow runs, since both read it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
        user = server.state.createUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the settings row and returns the view of the screen it opens. */
    private View open(int row, Class<? extends Fragment> screen) {
        // The row's view id picks the screen, and the class is used to find the fragment it
        // opened, whose root view is returned.
        tapRow(row);
        return CoursesTest.fragment(main, screen).getView();
    }

    private void tapRow(int row) {
        // The settings tab is checked on every tap, so the settings fragment is on show even after
        // an earlier row has been used in the same test.
        main.binding.tabs.check(R.id.settings);
        CoursesTest.fragment(main, SettingsFragment.class).getView().findViewById(row).performClick();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // peekNextScheduledAlarm leaves the alarm in place, so alarm() can be called several times
        // in a row; it returns null when nothing is scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private static int[] hourMinute(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The trigger time is read in the default time zone, so the hour and minute match what the
        // screen shows.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return new int[] {at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reminderFollowsSwitchTimeAndPeriod() {
        main = Backend.launchMain(user.token, user.id, false).get();
        View screen = open(R.id.layout1, ReminderSetupFragment.class);
        View box = screen.findViewById(R.id.checkBox);
        screen.findViewById(R.id.tvTime).performClick(); // off: the time cannot be edited
        // With the reminder off, tapping the time opens no time picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);

        // Turning the reminder on schedules an alarm at hour 19 that repeats every day and shows
        // the reminder_set toast.
        box.performClick();
        assertEquals(19, hourMinute(alarm())[0]);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm().getIntervalMs());
        assertEquals(app.getString(R.string.reminder_set), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tvTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button stands in for the user's choice; the label is
        // zero-padded to 07:05, and the alarm moves to 7:05.
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", text(screen, R.id.tvTime));
        assertEquals(7, hourMinute(alarm())[0]);
        assertEquals(5, hourMinute(alarm())[1]);

        screen.findViewById(R.id.tvPeriod).performClick();
        ListView periods = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick at position 1 picks the second period, and the label changes to the
        // work_day text.
        periods.performItemClick(periods.getAdapter().getView(1, null, periods), 1, 1);
        assertEquals(app.getString(R.string.work_day), text(screen, R.id.tvPeriod));

        // Turning the reminder off cancels the alarm, but the chosen period stays stored as
        // meditation_selector1 with value 1.
        box.performClick();
        assertNull(alarm());
        PreferencesStore prefs = PreferencesStore.getInstance(app);
        assertFalse(prefs.isMeditationEnabled());
        assertEquals(1, prefs.prefs.getInt("meditation_selector1", 0));
    }

    @Test
    public void promoCodeEmptyIgnoredUnknownRefusedIssuedActivates() {
        main = Backend.launchMain(user.token, user.id, false).get();
        View screen = open(R.id.layout3, PromoFragment.class);
        // The latest dialog is remembered so the test can show that an empty code opens nothing
        // new, neither a progress dialog nor a reply.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btnOk).performClick();
        idle(200);
        assertEquals(before, ShadowDialog.getLatestDialog()); // nothing sent, no progress

        ((EditText) screen.findViewById(R.id.etPromo)).setText("NOCODE");
        screen.findViewById(R.id.btnOk).performClick();
        String refused = app.getString(R.string.code_not_activated);
        // The refusal arrives after a server round trip, so the wait checks both that an alert
        // exists and that it carries the code_not_activated message.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertFalse(PreferencesStore.getInstance(app).isSubscribed());

        // The stub only accepts a code once it is in paidGiftCodes, so adding it here is what
        // makes the next attempt succeed.
        server.state.paidGiftCodes.add("GIFT42");
        ((EditText) screen.findViewById(R.id.etPromo)).setText("GIFT42");
        screen.findViewById(R.id.btnOk).performClick();
        Backend.await(() -> PreferencesStore.getInstance(app).isSubscribed());
        assertEquals(app.getString(R.string.code_activated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveStarsOpenStoreFewerAskForFeedbackThatReachesServer() {
        main = Backend.launchMain(user.token, user.id, false).get();
        tapRow(R.id.layout4);
        AlertDialog vote = (AlertDialog) ShadowDialog.getLatestDialog();
        // Five stars lead, after the 600 ms delay, to a store page opened with ACTION_VIEW and the
        // vote dialog closed.
        vote.findViewById(R.id.star5).performClick();
        idle(600);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.peldavel", store.getDataString());
        assertFalse(vote.isShowing());

        tapRow(R.id.layout4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.star2).performClick();
        // Two stars open no store page; the feedback dialog follows, with the better view shown.
        idle(600);
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.better).getVisibility());
        feedback.findViewById(R.id.btnOk).performClick();
        assertEquals(app.getString(R.string.message_required), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etMessage)).setText("Больше медитаций");
        ((EditText) feedback.findViewById(R.id.etEmail)).setText("user@mail");
        // A message with the address user@mail is refused with incorrect_email and the dialog
        // stays open; adding the domain ending below is accepted.
        feedback.findViewById(R.id.btnOk).performClick();
        assertEquals(app.getString(R.string.incorrect_email), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(R.id.etEmail)).setText("user@mail.ru");
        feedback.findViewById(R.id.btnOk).performClick();
        // The dialog closes as soon as the input passes, before the server answers; the
        // reply_sended toast comes only after the post completes.
        assertFalse(feedback.isShowing());
        Backend.await(() -> app.getString(R.string.reply_sended).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state.reviews.size());
        assertEquals("user@mail.ru", server.state.reviews.get(0).get("email"));
        assertEquals("Больше медитаций", server.state.reviews.get(0).get("review"));
        // The review carries the user's id as a decimal string along with the email and message.
        assertEquals(Integer.toString(user.id), server.state.reviews.get(0).get("user_id"));
    }

    @Test
    public void supportSendsFromTheKeyboardAction() {
        main = Backend.launchMain(user.token, user.id, false).get();
        tapRow(R.id.layout5);
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = support.findViewById(R.id.etEmail);
        email.setText("user@mail.ru");
        // The send action on the email field submits as OK does, so an empty message is refused in
        // the same way.
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(app.getString(R.string.message_required), ShadowToast.getTextOfLatestToast());
        ((EditText) support.findViewById(R.id.etMessage)).setText("Не играет звук");
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.await(() -> server.state.reviews.size() == 1);
        assertEquals("Не играет звук", server.state.reviews.get(0).get("review"));
    }

    @Test
    public void savedMeditationIsListedAndOpensPlayerForSubscriber() {
        server.state.grantSubscription(user.token);
        main = Backend.launchMain(user.token, user.id, true).get();
        main.openLesson(101);
        PlayScreen player = Robolectric.buildActivity(PlayScreen.class, CoursesTest.started(main, PlayScreen.class)).setup().get();
        // saveMeditation(0) stores version 0 of lesson 101 and returns the saved id that the saved
        // list must later hand back.
        long savedId = player.saveMeditation(0);

        View screen = open(R.id.layout10, SavedMeditationsFragment.class);
        RecyclerView list = screen.findViewById(R.id.rvList);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = CoursesTest.row(list, 0, R.id.layout);
        assertEquals("Основы", text(row, R.id.tvHeader));
        // The lock icon is hidden because the user is a subscriber.
        assertEquals(View.GONE, row.findViewById(R.id.lock).getVisibility());
        row.performClick();
        Intent play = CoursesTest.started(main, PlayScreen.class);
        // A saved row opens the player with its saved_id extra and the lesson JSON.
        assertEquals(savedId, play.getIntExtra("saved_id", -1));
        assertTrue(play.getStringExtra("lesson_data").contains("101"));
    }

    @Test
    public void savedMeditationsOfferTrialWithoutSubscription() {
        main = Backend.launchMain(user.token, user.id, false).get();
        View screen = open(R.id.layout10, SavedMeditationsFragment.class);
        // Without a subscription the saved screen shows the without_intenet text in place of the
        // list and offers a trial that leads to PaymentScreen.
        assertEquals(app.getString(R.string.without_intenet), text(screen, R.id.tvMain));
        assertEquals(View.GONE, screen.findViewById(R.id.rvList).getVisibility());
        screen.findViewById(R.id.btnStartTrial).performClick();
        CoursesTest.started(main, PaymentScreen.class);
    }

    @Test
    public void subscriberProfileShowsServerStats() {
        server.state.grantSubscription(user.token);
        // Two completed lessons and two listening days are set on the server before launch, so the
        // stats the main screen loads include them.
        user.completed.put(101, LocalDate.now());
        user.completed.put(102, LocalDate.now());
        user.days.add(LocalDate.now());
        user.days.add(LocalDate.now().minusDays(1));
        main = Backend.launchMain(user.token, user.id, true).get();
        Backend.await(() -> main.userStats != null);
        View screen = open(R.id.layout11, ProfileFragment.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.premiumLayout).getVisibility());
        // The 2s match the two completed lessons and two days set above; the other two values are
        // whatever stats the server returns for this user.
        assertEquals("2", text(screen, R.id.tv11));
        assertEquals("10", text(screen, R.id.tv22));
        assertEquals("2", text(screen, R.id.tv33));
        assertEquals("5", text(screen, R.id.tv44));
    }

    @Test
    public void nonSubscriberProfileOffersTrialAndSubscriptionRowOpensPayment() {
        main = Backend.launchMain(user.token, user.id, false).get();
        View screen = open(R.id.layout11, ProfileFragment.class);
        assertEquals(View.GONE, screen.findViewById(R.id.premiumLayout).getVisibility());
        screen.findViewById(R.id.btnStartTrial).performClick();
        CoursesTest.started(main, PaymentScreen.class);

        // Back leaves the payment screen; the subscription row then leads a non-subscriber to
        // PaymentScreen as well.
        main.onBackPressed();
        tapRow(R.id.layout2);
        CoursesTest.started(main, PaymentScreen.class);
    }

    @Test
    public void subscriptionRowShowsSubscriberInfo() {
        server.state.grantSubscription(user.token);
        main = Backend.launchMain(user.token, user.id, true).get();
        View info = open(R.id.layout2, InfoFragment.class);
        // The subscriber's info text includes the date one year from today, the expiry the stub
        // server gives.
        assertTrue(text(info, R.id.tvinfo2).contains(LocalDate.now().plusYears(1).toString()));
    }
}
