/*
 * Drives the onboarding Next button by the pager's current page. On page 2 it sends the chosen
 * aims to the server as a GET request carrying the user token, logs one analytics event per chosen
 * aim, and then moves to page 3. On page 3 it schedules or cancels the daily reminder and stores
 * the chosen time, then, outside test mode, marks onboarding done and opens the main screen.
 * Clicks on any other page do nothing.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import api.ForwardingCallbackA;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.CacheDatabase;
import api.FormStringRequest;
import api.NoOpCallbackWithRepository;
import api.PreferencesStore;
import api.ResponseListener;
import api.StatusListener;
import state.OnboardingState;
import util.AppUtils;
import analytics.Analytics;
import analytics.AnalyticsTracker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.peldavel.App;
import ru.peldavel.R;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;

/**
 * Click listener for the "Next" button in onboarding.
 * Handles navigation between onboarding steps:
 * - Step 2 (page index 2): Save aim selection, go to reminders
 * - Step 3 (page index 3): Save reminder, complete onboarding, go to MainActivity
 */
public class OnboardNextClickListener implements View.OnClickListener {
    public final OnboardScreen screen;

    public OnboardNextClickListener(OnboardScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (screen.pager.getCurrentItem() == 2) {
            if (screen.hasSelection(screen.aimFlags)) {
                PeldavelApi apiClient = PeldavelApi.getInstance();
                PeldavelRepository repository = PeldavelRepository.getInstance(apiClient, CacheDatabase.getInstance(screen));
                PreferencesStore storage = PreferencesStore.getInstance(screen);
                String token = storage.getUserToken();
                ArrayList<Integer> aims = screen.aimFlags;

                // Without a stored token the request is skipped, but the analytics events and the
                // page change below still happen.
                if (token != null && aims != null) {
                    PeldavelApi api = repository.apiClient;
                    NoOpCallbackWithRepository callback = new NoOpCallbackWithRepository(repository);
                    StringBuilder query = new StringBuilder("?_api_key=YOUR_API_KEY&market=2&_user_token=" + token);
                    // Selected aims are sent with 1-based ids
                    for (int i = 0; i < aims.size(); i++) {
                        // aimFlags holds one entry per aim, with 1 meaning chosen; position i is
                        // sent as id i + 1, so flags [0, 1, 0, 1] add &aims[]=2&aims[]=4.
                        if (aims.get(i) == 1) {
                            query.append("&aims[]=");
                            query.append(i + 1);
                        }
                    }
                    String url = "https://api.example/api/users/set" + query.toString();
                    ForwardingCallbackA forwardingCallback = new ForwardingCallbackA(api, callback);
                    Request<?> request = new FormStringRequest(api, Request.Method.GET, url, new ResponseListener(url, forwardingCallback, 1),
                            new StatusListener(forwardingCallback, 1));
                    // Volley waits 7000 ms per attempt and retries once, and because the backoff
                    // multiplier is 1.0 the retry keeps the same timeout.
                    request.setRetryPolicy(new DefaultRetryPolicy(7000, 1, 1.0F));
                    App.queue.add(request, url);
                }

                AnalyticsTracker analytics = Analytics.getInstance();
                for (int i = 0; i < screen.aimFlags.size(); i++) {
                    if (screen.aimFlags.get(i) == 1) {
                        String aimName;
                        // The aim name comes from the flag's position, and any position of 8 or
                        // above is logged as BETTER SELF ESTEEM.
                        switch (i) {
                            case 0:
                                aimName = "LESS STRESS";
                                break;
                            case 1:
                                aimName = "LESS ANXIETY";
                                break;
                            case 2:
                                aimName = "BETTER RELATIONSHIP";
                                break;
                            case 3:
                                aimName = "BETTER SLEEP";
                                break;
                            case 4:
                                aimName = "MORE FOCUS";
                                break;
                            case 5:
                                aimName = "HAPPIER";
                                break;
                            case 6:
                                aimName = "LOSE WEIGHT";
                                break;
                            case 7:
                                aimName = "CALM";
                                break;
                            default:
                                aimName = "BETTER SELF ESTEEM";
                                break;
                        }

                        JSONObject aimData = new JSONObject();
                        try {
                            // If put fails, the exception is dropped and the event is still
                            // logged, without the aim.
                            aimData.put("aim", aimName);
                        } catch (JSONException e) {}
                        analytics.logEvent("Aim Set", aimData);
                    }
                }
            }
            // The pager moves to the reminder page whether or not any aim was chosen.
            screen.pager.setCurrentItem(3);
        } else if (screen.pager.getCurrentItem() == 3) {
            // With a time chosen, the reminder is scheduled at the selected hour and minute;
            // otherwise cancelReminder is called instead.
            if (screen.hasSelection(screen.timeSlots)) {
                AppUtils.scheduleReminder(screen, screen.selectedHour, screen.selectedMinute);
                screen.showToast(R.string.reminder_set);
            } else {
                AppUtils.cancelReminder(screen);
            }

            // The same check runs a second time, so the settings and the enabled flag are written
            // only when a time is chosen; with none chosen, this code writes nothing.
            if (screen.hasSelection(screen.timeSlots)) {
                PreferencesStore storage = PreferencesStore.getInstance(screen);
                storage.saveMeditationSettings(screen.selectedHour, screen.selectedMinute, screen.selectedTime);
                storage.prefs.edit().putBoolean("meditation_enabled1", true).apply();
            }

            // In test mode the screen stays open and the completion flag is not set.
            if (!screen.testMode) {
                Intent intent = new Intent(screen, MainActivity.class);
                // The completion flag is set before the main screen starts, so it is already true
                // when that activity runs.
                OnboardingState.onboardingCompleted = true;
                screen.startActivity(intent);
                screen.finish();
            }
        }
    }
}
