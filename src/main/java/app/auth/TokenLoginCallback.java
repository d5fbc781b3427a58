/*
 * Handles the receipt-validation reply from verifyToken. It matches LoginCallback, except that its
 * extras also need the request token to be non-null, so a null-token call from a failed billing
 * setup only applies the returned data.
 */
package app.auth;

import callbacks.AuthPresenter;
import com.facebook.appevents.AppEventsLogger;

import ru.peldavel.data.models.AuthData;
import ru.peldavel.ui.SplashScreen;

public class TokenLoginCallback implements AuthPresenter {

		public final AppSession session;
		public final String token;

		public TokenLoginCallback(AppSession session, String token) {
			this.session = session;
			this.token = token;
		}

		@Override
		public void onFailure(int code, String message, boolean needPayment) {
			AppSession.handleAuthError(session, message);
		}

		@Override
		public void onAuthSuccess(AuthData data) {
			// Requiring token here skips the analytics identity, the progress sync and the deep
			// link for the null-token call made from a failed billing setup.
			if (token != null && data != null && data.getUserToken() != null) {
				AppEventsLogger.setUserID(Integer.toString(data.getUserId()));
				session.storage.markFacebookLinked();

				session.api.loadSubscriptionStatus(data.getUserToken(), new SubscriptionListener(session));
				session.api.loadUser(data.getUserToken(), new ProgressSync(session));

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
