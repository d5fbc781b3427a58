/*
 * Decides the startup path after the user-token check. Success goes to applyAuthData, and codes
 * 400 or 401 fall back to the purchase-history lookup. Other failures reuse the stored user data
 * when a token exists and show an error otherwise.
 */
package app.auth;

import android.text.TextUtils;

import app.listeners.BaseActivity;

import callbacks.AuthPresenter;

import ru.peldavel.data.models.AuthData;

public class TokenAuthCallback implements AuthPresenter {

	public final AppSession session;
	public final String token;

	public TokenAuthCallback(AppSession session, String token) {
		this.session = session;
		this.token = token;
	}

	@Override
	public void onFailure(int code, String message, boolean needPayment) {
		if (!TextUtils.isEmpty(token)) {
			// For example, with a token present and a failed check, AuthData is rebuilt from the
			// stored subscription flag and user id, so the known user still starts.
			AuthData fallback = new AuthData(token, session.storage.isSubscribed(), session.storage.getUserId());
			AppSession.applyAuthData(session, fallback);
		} else {
			((BaseActivity) session.view).showError(code, message, needPayment, true);
		}
	}

	@Override
	public void onAuthSuccess(AuthData data) {
		AppSession.applyAuthData(session, data);
	}

	@Override
	public void onError(int code, String message, boolean needPayment) {
		// A rejected token goes to billing history instead of the stored user data.
		if (code == 401 || code == 400) {
			session.queryActiveSubscriptions();
		} else {
			if (TextUtils.isEmpty(token)) {
				((BaseActivity) session.view).showError(code, message, needPayment, true);
			} else {
				AuthData fallback = new AuthData(token, session.storage.isSubscribed(), session.storage.getUserId());
				AppSession.applyAuthData(session, fallback);
			}
		}
	}
}
