/*
 * Handles a login result. When a token is present, it sets the analytics identity, fetches
 * subscription and progress, and opens a pending deep link unless one was already routed.
 * Successful replies then pass through applyAuthData, while both error callbacks go to
 * handleAuthError.
 */
package app.auth;

import callbacks.AuthPresenter;
import com.facebook.appevents.AppEventsLogger;

import ru.peldavel.data.models.AuthData;
import ru.peldavel.ui.SplashScreen;

public class LoginCallback implements AuthPresenter {

		public final AppSession session;

		public LoginCallback(AppSession session) {
			this.session = session;
		}

		@Override
		public void onFailure(int code, String message, boolean needPayment) {
			AppSession.handleAuthError(session, message);
		}

		@Override
		public void onAuthSuccess(AuthData data) {
			if (data != null && data.getUserToken() != null) {
				AppEventsLogger.setUserID(Integer.toString(data.getUserId()));
				session.storage.markFacebookLinked();

				session.api.loadSubscriptionStatus(data.getUserToken(), new SubscriptionListener(session));
				session.api.loadUser(data.getUserToken(), new ProgressSync(session));

				// Checking routed keeps a deep link already opened by startBillingConnection from
				// opening twice.
				if (!session.routed && session.storage.getBranchStatus() != 0) {
					session.storage.resetBranchStatus();
					((SplashScreen) session.view).openDeepLink();
				}
			}
			AppSession.applyAuthData(session, data);
		}

		@Override
		public void onError(int code, String message, boolean needPayment) {
			AppSession.handleAuthError(session, message);
		}
	}
