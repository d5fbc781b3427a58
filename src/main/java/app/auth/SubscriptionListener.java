/*
 * Sends the subscribed product id to analytics user properties when the server reports one. The
 * session argument is not kept, and errors are ignored.
 */
package app.auth;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import callbacks.SubscriptionCallback;

import ru.peldavel.data.models.SubscriptionData;

public class SubscriptionListener implements SubscriptionCallback {

		public SubscriptionListener(AppSession session) {}

		@Override
		public void onSubscriptionLoaded(SubscriptionData data) {
			// A null product id leaves the user properties unchanged.
			if (data.getProduct_id() != null) {
				Bundle params = new Bundle();
				params.putString("product_id", data.getProduct_id());
				NoOpListener callback = NoOpListener.INSTANCE;
				AppEventsLogger.updateUserProperties(params, callback);
			}
		}

		@Override
		public void onError(int code, String message, boolean needPayment) {}
	}
