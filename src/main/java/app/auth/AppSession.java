package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import state.OnboardingState;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.CoursesCallback;
import api.CoursesResponseHandler;
import api.PreferencesStore;
import api.SingleCourseCallback;
import api.SinglesResponseHandler;
import api.SleepCourseCallback;
import api.SleepResponseHandler;
import api.TheoryIndexCallback;
import api.TokenCheckCallback;
import api.TokenCheckResponseHandler;

import callbacks.LoadCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;

import splash.SplashView;

import util.PatternHolder;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import o6.f0_2;

import org.json.JSONException;
import org.json.JSONObject;

import ru.peldavel.data.models.AuthData;
import ru.peldavel.data.models.Receipt;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.OnboardScreen;
import ru.peldavel.ui.SplashScreen;

/**
 * Splash-time coordinator: it resolves the user, starts content loading and picks the first
 * screen. Casts assume view is a SplashScreen.
 */
public class AppSession {

	public SplashView view;
	public PeldavelRepository api;
	public PreferencesStore storage;
	public Context context;
	public com.android.billingclient.api.a_2 billingClient;

	public boolean splashReady = false;
	public boolean contentReady = false;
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
		// With no user token the user is anonymous: id -1 is reported and content loads without
		// _user_token.
		if (data == null || data.getUserToken() == null) {
			((SplashScreen) session.view).onUserResolved(-1);
			Pattern pattern = PatternHolder.pattern;
			session.loadUserContent(null);
		} else {
			session.storage.saveUser(
				data.getUserToken(),
				data.getUserId(),
				data.isActiveSubscription()
			);
			((SplashScreen) session.view).onUserResolved(data.getUserId());

			// The identity and subscription steps run only while the "facebook_id" preference is
			// false or missing.
			if (!session.storage.prefs.getBoolean("facebook_id", false)) {
				u1.m_2.c(Integer.toString(data.getUserId()));
				o6.d_2 instance = o6.d_2.g();
				String userId = Integer.toString(data.getUserId());
				f0_2 request = new f0_2(instance.d, null, userId);
				// Send the identity request unless the same identity is already set
				identify: {
					if (!request.g) {
						boolean failed;
						// A result of 0 means the permission is granted. Otherwise the callback
						// gets the -102 alias error and nothing is sent.
						if (instance.d.checkCallingOrSelfPermission("android.permission.INTERNET") != 0) {
							o6.d_2.c_2 callback = request.i;
							if (callback != null) {
								v4.b_2 error = new v4.b_2("Trouble setting the user alias.", -102);
								((r2.c_2) callback).f(null, error);
							}
							failed = true;
						} else {
							try {
								String identity = request.a.getString("identity");
								// An empty, missing or unchanged identity is not sent, and a JSON
								// error counts as failure.
								failed = identity == null || identity.length() == 0 || identity.equals(request.c.k());
							} catch (JSONException e) {
								failed = true;
							}
						}
						if (!failed) {
							instance.i(request);
							break identify;
						}
					}
					// Reached when request.g is set or the request was not sent. A matching
					// identity still gets the current state object with no error.
					boolean sameIdentity = false;
					try {
						String identity = request.a.getString("identity");
						if (identity != null && identity.equals(request.c.k())) {
							sameIdentity = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (sameIdentity) {
						o6.d_2 current = o6.d_2.u;
						o6.d_2.c_2 callback = request.i;
						if (callback != null) {
							JSONObject object = current.e(current.b.o());
							((r2.c_2) callback).f(object, null);
						}
					}
				}
				session.storage.markFacebookLinked();
				String userToken = data.getUserToken();
				Pattern pattern = PatternHolder.pattern;
				session.api.loadSubscription(userToken, new SubscriptionListener(session));
			}

			// Set before content loads, so launchNextScreen can read the subscription state once
			// content is ready.
			session.currentUser = data;
			session.loadUserContent(data.getUserToken());
		}
	}

	// ========== Launch the first visible screen ==========

	public static void launchNextScreen(AppSession session) {
		// Runs once. Both readiness flags are required, and launched stops a second navigation
		// when both callbacks fire.
		if (!session.launched && session.splashReady && session.contentReady) {
			session.launched = true;

			// Stop Lottie animation before navigation
			SplashScreen screen = (SplashScreen) session.view;
			LottieAnimationView animation = screen.animationView;
			if (animation != null && animation.f()) {
				screen.animationView.c();
			}

			// Onboarding is shown once, only to users without an active subscription. Once the
			// flag is saved, later launches go to MainActivity.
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
				// Non-subscribed users get the static flag set before MainActivity starts.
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
		// The token goes in the receipt slot with no user token. queryActiveSubscriptions passes
		// null here when billing setup fails.
		session.api.validateReceipt(
			token,
			null,
			new TokenLoginCallback(session, token)
		);
	}

	// ========== Purchase handling ==========

	public static void verifyPurchase(AppSession session, Purchase purchase) {
		// A purchase with an empty product list is ignored, and only the first product goes into
		// the receipt.
		if (purchase.c().size() != 0) {
			Receipt receipt = new Receipt(
				purchase.c.optString("packageName"),
				(String) purchase.c().get(0),
				purchase.b()
			);

			String token = session.storage.getUserToken();
			// An empty stored token is sent as null, the same value used for no user elsewhere.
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
		Pattern pattern = PatternHolder.pattern;
		PeldavelRepository repository = session.api;
		TokenAuthCallback callback = new TokenAuthCallback(session, token);
		PeldavelApi client = repository.client;
		TokenCheckCallback checkCallback = new TokenCheckCallback(repository, callback);
		HashMap<String, String> params = client.baseParams();
		// The token is always sent, and the result arrives at TokenAuthCallback.
		params.put("_user_token", token);
		client.post("https://app.service.example/api/check/user_token", params, new TokenCheckResponseHandler(client, checkCallback));
	}

	public static void handleAuthError(AppSession session, String message) {
		// Only an SSL handshake failure takes this branch, and it must run on the UI thread. Every
		// other error loads content anonymously.
		if (message != null && message.contains("SSLHandshakeException")) {
			Pattern pattern = PatternHolder.pattern;
			SplashScreen screen = (SplashScreen) session.view;
			Context applicationContext = screen.getApplicationContext();
			g3.f_2 availability = a4.a_2.a;
			com.google.android.gms.common.internal.a_2.i(applicationContext, "Context must not be null");
			com.google.android.gms.common.internal.a_2.i(screen, "Listener must not be null");
			com.google.android.gms.common.internal.a_2.d("Must be called on the UI thread");
			new a4.b_2(applicationContext, screen).execute(new Void[0]);
		} else {
			session.loadUserContent(null);
		}
	}

	// ========== Content loading ==========

	public static void loadSingles(AppSession session, String token) {
		PeldavelRepository repository = session.api;
		RefreshCallback callback = new RefreshCallback(session, token);
		PeldavelApi client = repository.client;
		SingleCourseCallback singlesCallback = new SingleCourseCallback(repository, callback);
		HashMap<String, String> params = client.baseParams();
		// A null token leaves out _user_token, making the request anonymous.
		if (token != null) {
			params.put("_user_token", token);
		}
		client.post("https://app.service.example/api/singles/list", params, new SinglesResponseHandler(client, singlesCallback));
	}

	public static void loadSleepList(AppSession session, String token) {
		PeldavelRepository repository = session.api;
		CompleteCallback callback = new CompleteCallback(session);
		PeldavelApi client = repository.client;
		SleepCourseCallback sleepCallback = new SleepCourseCallback(repository, callback);
		HashMap<String, String> params = client.baseParams();
		if (token != null) {
			params.put("_user_token", token);
		}
		client.post("https://app.service.example/api/sleep/list", params, new SleepResponseHandler(client, sleepCallback));
	}

	/**
	 * Starts theory, content, refresh and course loads. Only the theory index reports to
	 * ContentReadyListener, so contentReady rests on that call alone.
	 */
	public final void loadUserContent(String token) {
		PeldavelRepository repository = this.api;
		ContentReadyListener listener = new ContentReadyListener(this);
		PeldavelApi client = repository.client;
		TheoryIndexCallback theoryCallback = new TheoryIndexCallback(repository, listener);
		HashMap<String, String> params = client.baseParams();
		if (token != null) {
			params.put("_user_token", token);
		}
		client.post("https://app.service.example/api/theory/index", params, theoryCallback);

		PeldavelRepository contentRepository = this.api;
		contentRepository.client.loadContent(token, new PeldavelRepository.ContentResponseHandler(contentRepository));
		this.api.refreshContent(token);

		PeldavelRepository coursesRepository = this.api;
		// Singles load after courses whether the course call succeeds or fails.
		LoadCallback coursesListener = new LoadCallback() {
			@Override
			public void onComplete() {
				loadSingles(AppSession.this, token);
			}

			@Override
			public void onError(String s) {
				loadSingles(AppSession.this, token);
			}
		};
		PeldavelApi coursesClient = coursesRepository.client;
		CoursesCallback coursesCallback = new CoursesCallback(coursesRepository, coursesListener);
		HashMap<String, String> coursesParams = coursesClient.baseParams();
		if (token != null) {
			coursesParams.put("_user_token", token);
		}
		coursesClient.post("https://app.service.example/api/courses/list", coursesParams, new CoursesResponseHandler(coursesClient, coursesCallback));
	}

	// ========== Billing ==========

	public void startBillingConnection() {
		Pattern pattern = PatternHolder.pattern;
		String token = storage.getUserToken();

		// With no stored token, a pending deep link opens here. routed = true stops the login
		// callbacks from opening it again.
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
			r2.b_2 purchasesListener = r2.b_2.y;
			if (appContext == null) {
				// A null context fails before any billing client is built.
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			com.android.billingclient.api.b_2 client = new com.android.billingclient.api.b_2(
				null,
				true,
				appContext,
				purchasesListener
			);
			billingClient = client;
			// Connect to the billing service
			client.b(new BillingConnectionCallback(this, token));
		}
	}

	public final void queryActiveSubscriptions() {
		Pattern pattern = PatternHolder.pattern;
		Context appContext = context;
		r2.b_2 purchasesListener = r2.b_2.x;
		if (appContext == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		// Once connected, query the subscription purchases
		(billingClient = new com.android.billingclient.api.b_2(
			null,
			true,
			appContext,
			purchasesListener
		)).b(
			new q1.c_2() {
				@Override
				public void a(q1.e_2 billingResult) {
					// 0 is the billing OK code. Any other setup result goes to verifyToken.
					if (billingResult.a == 0) {
						com.android.billingclient.api.a_2 client = AppSession.this.billingClient;
						r2.c_2 historyListener = new r2.c_2(this);
						com.android.billingclient.api.b_2 clientImpl = (com.android.billingclient.api.b_2) client;
						if (!clientImpl.c()) {
							historyListener.g(q1.m_2.m, null);
						} else if ((Future) clientImpl.g(new q1.h_2(clientImpl, "subs", historyListener), 30000L, new q1.j_2(historyListener), clientImpl.d()) == null) {
							historyListener.g(clientImpl.f(), null);
						}
					} else {
						// With no token, TokenLoginCallback skips its extra loads but still goes
						// on to content loading.
						verifyToken(AppSession.this, null);
						Pattern pattern = PatternHolder.pattern;
					}
				}

				@Override
				public void b() {
					// Nothing happens here, and no reconnect is tried.
					Pattern pattern = PatternHolder.pattern;
				}
			}
		);
	}
}
