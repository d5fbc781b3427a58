/*
 * Hands a new AppSession the shared repository, which joins the remote API with the local cache
 * database, and the preferences, and passes this activity to it in both the first and the last
 * place. onCreate then opens the billing connection, and onStart starts the Branch session for the
 * launch intent. The security provider callbacks are where the content load begins, and both of
 * them begin it. onUserResolved reports the resolved user to analytics as an identify event.
 */
package ru.peldavel.ui;

import android.content.Intent;
import android.os.Bundle;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.security.ProviderInstaller;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.Analytics;
import api.CacheDatabase;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.PreferencesStore;
import app.auth.AppSession;
import app.dispatch.MultiCallback;
import app.listeners.BaseActivity;
import io.branch.referral.Branch;
import ru.peldavel.R;
import splash.SplashView;

/**
 * The launcher: plays the splash animation while AppSession resolves the user and loads the content,
 * then AppSession opens the first screen.
 */
public class SplashScreen extends BaseActivity implements SplashView, ProviderInstaller.ProviderInstallListener {

    public LottieAnimationView animationView;
    public AppSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        animationView = findViewById(R.id.animationView);
        // Made in onCreate so that it exists before the provider callbacks below can fire, since
        // they call it through this field.
        session = new AppSession(this,
                PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(this)),
                PreferencesStore.getInstance(this), this);
        session.startBillingConnection();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not just the first. It passes the intent's data URI, which is
        // null when the activity was opened without a link.
        Branch.sessionBuilder(this).withCallback(new MultiCallback(this)).withData(getIntent().getData()).init();
    }

    /** Tells the app's analytics who the user is: its id, or -1 for an anonymous user. */
    public void onUserResolved(int userId) {
        JSONObject properties = new JSONObject();
        try {
            // The id goes under $set as it is, so an anonymous user is sent as -1.
            properties.put("$set", new JSONObject().put("user_id", userId));
        } catch (JSONException e) {
            // If the JSON can't be built, nothing is logged.
            return;
        }
        Analytics.getInstance().logEvent("$identify", null, null, properties, null, null, System.currentTimeMillis(), false);
    }

    /**
     * Opens the target of a pending Branch link. The Branch stand-in never reports a link and the
     * stored link data is consumed before this runs, so there is no target to open here.
     */
    public void openDeepLink() {
    }

    @Override
    public void onProviderInstalled() {
        session.loadUserContent(null);
    }

    /**
     * Success and failure both load the content with null, so a failed provider install does not
     * stop start-up.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        session.loadUserContent(null);
    }
}
