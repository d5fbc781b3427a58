/*
 * Drives the splash-screen startup: it resolves the user from a stored token, a billing receipt or
 * a purchase, then starts the content requests and opens the first real screen. The auth callbacks
 * in this package funnel into applyAuthData, which stores the user and calls loadUserContent. The
 * theory index reply sets contentReady through ContentReadyListener, and the courses reply chains
 * into the singles request. launchNextScreen navigates only when splashReady and contentReady are
 * both true and launched is still false, so whichever flag arrives last triggers navigation. The
 * view must be a SplashScreen, since most paths cast it.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import state.OnboardingState;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.CoursesCallback;
import api.ForwardingCallbackA;
import api.PreferencesStore;
import api.SingleCourseCallback;
import api.SyncCallback;
import api.ForwardingCallbackB;
import api.SleepCourseCallback;
import api.ForwardingCallbackC;
import api.TheoryIndexCallback;
import api.AuthResponseCallback;
import api.ForwardingCallbackD;

import presenter.CoursePresenter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.security.ProviderInstaller;

import splash.SplashView;

import java.util.HashMap;
import java.util.concurrent.Future;

import io.branch.referral.Branch;

import ru.peldavel.data.models.AuthData;
import ru.peldavel.data.models.Receipt;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;
import ru.peldavel.ui.SplashScreen;

public class AppSession {

	public SplashView view;
	public PeldavelRepository api;
	public PreferencesStore storage;
	public Context context;
	public com.android.billingclient.api.BillingClient billingClient;

	/**
	 * splashReady and contentReady gate launchNextScreen, and launched makes that navigation
	 * happen at most once. routed records that a deep link was already opened, so the login
	 * callbacks do not open it again.
	 */
	public boolean splashReady = false;
	public boolean contentReady = false;
	/**
	 * Set only by applyAuthData for a token-bearing result; it stays null for anonymous starts,
	 * which launchNextScreen treats as not subscribed.
	 */
	public AuthData currentUser = null;
	public boolean launched = false;
	public boolean routed = false;

	public AppSession(SplashView view, PeldavelRepository api, PreferencesStore storage, Context context) {
		this.view = view;
		this.api = api;
		this.storage = storage;
		this.context = context;
	}

	// ========== Auth lifecycle ==========

	public static void applyAuthData(AppSession session, AuthData data) {
		// A null result or a missing token counts as anonymous: the view gets user id -1, and
		// content is loaded without a token.
		if (data == null || data.getUserToken() == null) {
			((SplashScreen) session.view).onUserResolved(-1);
			session.loadUserContent(null);
		} else {
			// Persists the token, id and subscription flag so that TokenAuthCallback can rebuild
			// AuthData from storage when the server check fails.
			session.storage.saveUser(
				data.getUserToken(),
				data.getUserId(),
				data.isActiveSubscription()
			);
			((SplashScreen) session.view).onUserResolved(data.getUserId());

			// The analytics identity and the subscription lookup are skipped once the facebook_id
			// preference is true.
			if (!session.storage.prefs.getBoolean("facebook_id", false)) {
				AppEventsLogger.setUserID(Integer.toString(data.getUserId()));
				Branch branch = Branch.getInstance();
				String userId = Integer.toString(data.getUserId());
				branch.setIdentity(userId);
				session.storage.markFacebookLinked();
				String userToken = data.getUserToken();
				session.api.loadSubscriptionStatus(userToken, new SubscriptionListener(session));
			}

			// Assigned before loadUserContent so that launchNextScreen, reached from the content
			// reply, sees this user's subscription state.
			session.currentUser = data;
			session.loadUserContent(data.getUserToken());
		}
	}

	// ========== Launch the first visible screen ==========

	public static void launchNextScreen(AppSession session) {
		// launched is flipped before anything else, so a later caller cannot start a second
		// activity once both flags are set.
		if (!session.launched && session.splashReady && session.contentReady) {
			session.launched = true;

			// Stop Lottie animation before navigation
			SplashScreen screen = (SplashScreen) session.view;
			LottieAnimationView animation = screen.animationView;
			if (animation != null && animation.isAnimating()) {
				screen.animationView.cancelAnimation();
			}

			// Onboarding is shown once, and only to users without an active subscription. For
			// example, an anonymous user with intro_showed false goes to OnboardScreen, and the
			// flag is then saved as true.
			if (
				!session.storage.prefs.getBoolean("intro_showed", false) &&
				(session.currentUser == null || !session.currentUser.isActiveSubscription())
			) {
				Activity activity = (SplashScreen) session.view;
				activity.startActivity(new Intent(activity, OnboardScreen.class));
				activity.finish();
				session.storage.prefs.edit().putBoolean("intro_showed", true).apply();
			} else {
				boolean isPremium =
					session.currentUser != null && session.currentUser.isActiveSubscription();
				Activity activity = (SplashScreen) session.view;
				Intent intent = new Intent(activity, MainActivity.class);
				// Non-subscribers who reach MainActivity get a flag set in OnboardingState before
				// the activity starts.
				if (!isPremium) {
					OnboardingState.noActiveSubscription = true;
				}
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	// ========== Token verification ==========

	public static void verifyToken(AppSession session, String token) {
		// Sends the token as the receipt argument with no user token. TokenLoginCallback runs the
		// logged-in extras only when this token is non-null, as it is not in the call from a
		// failed billing setup.
		session.api.validateReceipt(
			token,
			null,
			new TokenLoginCallback(session, token)
		);
	}

	// ========== Purchase handling ==========

	public static void verifyPurchase(AppSession session, Purchase purchase) {
		// Purchases without a SKU are ignored, and only the first SKU goes into the receipt.
		if (purchase.getSkus().size() != 0) {
			Receipt receipt = new Receipt(
				purchase.c.optString("packageName"),
				(String) purchase.getSkus().get(0),
				purchase.getPurchaseToken()
			);

			String token = session.storage.getUserToken();
			// An empty stored token is sent as null, so the request carries no user.
			token = TextUtils.isEmpty(token) ? null : token;

			session.api.validateReceipt(
				receipt.toBase64(),
				token,
				new AuthCallback(session, purchase)
			);
		}
	}

	// ========== Session management ==========

	public static void checkUserToken(AppSession session, String token) {
		// Builds the user-token check by hand. TokenAuthCallback decides the next step and is
		// wrapped by AuthResponseCallback and by a forwarding callback for the client.
		PeldavelRepository repository = session.api;
		TokenAuthCallback callback = new TokenAuthCallback(session, token);
		PeldavelApi client = repository.apiClient;
		AuthResponseCallback checkCallback = new AuthResponseCallback(repository, callback);
		HashMap<String, String> params = client.getDefaultParams();
		params.put("_user_token", token);
		client.postRequest("https://app.service.example/api/check/user_token", params, new ForwardingCallbackD(client, checkCallback));
	}

	public static void handleAuthError(AppSession session, String message) {
		// An SSL handshake failure starts an async security provider update, with the screen as
		// listener, instead of loading content. Any other message, including null, continues
		// anonymously.
		if (message != null && message.contains("SSLHandshakeException")) {
			SplashScreen screen = (SplashScreen) session.view;
			Context applicationContext = screen.getApplicationContext();
			ProviderInstaller.installIfNeededAsync(applicationContext, screen);
		} else {
			session.loadUserContent(null);
		}
	}

	// ========== Content loading ==========

	public static void loadSingles(AppSession session, String token) {
		// Reached after the courses request ends, whether it succeeded or not. RefreshCallback
		// receives the same token.
		PeldavelRepository repository = session.api;
		RefreshCallback callback = new RefreshCallback(session, token);
		PeldavelApi client = repository.apiClient;
		SingleCourseCallback singlesCallback = new SingleCourseCallback(repository, callback);
		HashMap<String, String> params = client.getDefaultParams();
		// A null token means an anonymous request, so the parameter is left out.
		if (token != null) {
			params.put("_user_token", token);
		}
		client.postRequest("https://app.service.example/api/singles/list", params, new ForwardingCallbackB(client, singlesCallback));
	}

	public static void loadSleepList(AppSession session, String token) {
		PeldavelRepository repository = session.api;
		CompleteCallback callback = new CompleteCallback(session);
		PeldavelApi client = repository.apiClient;
		SleepCourseCallback sleepCallback = new SleepCourseCallback(repository, callback);
		HashMap<String, String> params = client.getDefaultParams();
		if (token != null) {
			params.put("_user_token", token);
		}
		client.postRequest("https://app.service.example/api/sleep/list", params, new ForwardingCallbackC(client, sleepCallback));
	}

	/**
	 * Starts the theory index, payment data, favourite lessons and courses requests, with singles
	 * chained after courses. Only the theory index reply, through ContentReadyListener, marks
	 * content ready, so navigation does not wait for the other requests.
	 */
	public final void loadUserContent(String token) {
		PeldavelRepository repository = this.api;
		ContentReadyListener listener = new ContentReadyListener(this);
		PeldavelApi client = repository.apiClient;
		TheoryIndexCallback theoryCallback = new TheoryIndexCallback(repository, listener);
		HashMap<String, String> params = client.getDefaultParams();
		if (token != null) {
			params.put("_user_token", token);
		}
		client.postRequest("https://app.service.example/api/theory/index", params, theoryCallback);

		PeldavelRepository contentRepository = this.api;
		contentRepository.apiClient.loadPaymentData(token, new SyncCallback(contentRepository));
		this.api.loadFavouriteLessons(token);

		PeldavelRepository coursesRepository = this.api;
		// Singles load on both success and error, so a failed courses request does not break the
		// chain.
		CoursePresenter coursesListener = new CoursePresenter() {
			@Override
			public void onCourseLoaded() {
				loadSingles(AppSession.this, token);
			}

			@Override
			public void onError(String message) {
				loadSingles(AppSession.this, token);
			}
		};
		PeldavelApi coursesClient = coursesRepository.apiClient;
		CoursesCallback coursesCallback = new CoursesCallback(coursesRepository, coursesListener);
		HashMap<String, String> coursesParams = coursesClient.getDefaultParams();
		if (token != null) {
			coursesParams.put("_user_token", token);
		}
		coursesClient.postRequest("https://app.service.example/api/courses/list", coursesParams, new ForwardingCallbackA(coursesClient, coursesCallback));
	}

	// ========== Billing ==========

	public void startBillingConnection() {
		String token = storage.getUserToken();

		// With no stored token, a pending deep link is opened at once and routed is set. Purchase
		// history then decides who the user is.
		if (TextUtils.isEmpty(token)) {
			if (storage.getBranchStatus() != 0) {
				storage.resetBranchStatus();
				((SplashScreen) view).openDeepLink();
				routed = true;
			}
			queryActiveSubscriptions();
		} else {
			// Initialize Google Play Billing
			Context appContext = context;
			app.callbacks.Listeners purchasesListener = app.callbacks.Listeners.PURCHASES_RESTORE;
			if (appContext == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			com.android.billingclient.api.BillingClientImpl client = new com.android.billingclient.api.BillingClientImpl(
				null,
				true,
				appContext,
				purchasesListener
			);
			billingClient = client;
			// Connect to the billing service
			client.startConnection(new PurchaseQueryCallback(this, token));
		}
	}

	/**
	 * Replaces billingClient with a client that uses the history listener. A successful setup
	 * sends the subscription history to MultiCallback; any other setup code calls verifyToken with
	 * null, so auth still completes without a receipt.
	 */
	public final void queryActiveSubscriptions() {
		Context appContext = context;
		app.callbacks.Listeners purchasesListener = app.callbacks.Listeners.PURCHASES_HISTORY;
		if (appContext == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		// Once connected, query the subscription purchases
		(billingClient = new com.android.billingclient.api.BillingClientImpl(
			null,
			true,
			appContext,
			purchasesListener
		)).startConnection(
			new ReceiptListener(this) {
				@Override
				public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
					// Response code 0 is the billing library's OK code.
					if (billingResult.responseCode == 0) {
						com.android.billingclient.api.BillingClient client = AppSession.this.billingClient;
						app.dispatch.MultiCallback historyListener = new app.dispatch.MultiCallback(this);
						com.android.billingclient.api.BillingClientImpl clientImpl = (com.android.billingclient.api.BillingClientImpl) client;
						// A client that is not ready reports SERVICE_DISCONNECTED to the history
						// listener instead of running a query.
						if (!clientImpl.isReady()) {
							historyListener.onPurchaseHistoryResponse(billing.BillingResults.SERVICE_DISCONNECTED, null);
						} else if ((Future) clientImpl.g(new tasks.QueryPurchaseHistoryCallable(clientImpl, "subs", historyListener), 30000L, new billing.TimeoutListener(historyListener), clientImpl.d()) == null) {
							historyListener.onPurchaseHistoryResponse(clientImpl.f(), null);
						}
					} else {
						verifyToken(AppSession.this, null);
					}
				}

				// Disconnects are ignored here, and nothing retries.
				@Override
				public void onBillingServiceDisconnected() {
				}
			}
		);
	}

	/** The setup listener of queryActiveSubscriptions; its purchase history goes to MultiCallback, which reads appSession. */
	public abstract static class ReceiptListener implements com.android.billingclient.api.BillingClientStateListener {
		public final AppSession appSession;

		ReceiptListener(AppSession appSession) {
			this.appSession = appSession;
		}
	}
}
