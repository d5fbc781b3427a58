package app.auth;

import android.os.Bundle;

import callbacks.SubscriptionCallback;

import java.util.HashSet;

import ru.peldavel.data.models.SubscriptionData;

public class SubscriptionListener implements SubscriptionCallback {

		public SubscriptionListener(AppSession session) {}

		@Override
		public void sendSubscriptionEvent(SubscriptionData data) {
			// Only subscriptions with a product id send an event, and errors are ignored.
			if (data.getProduct_id() != null) {
				Bundle params = new Bundle();
				params.putString("product_id", data.getProduct_id());
				NoOpListener callback = NoOpListener.INSTANCE;
				HashSet<com.facebook.c_2> behaviors = t1.j_2.a;
				e2.u_2.e();
				String applicationId = t1.j_2.c;
				// u1.q_2.b() runs only while u1.q_2.c is still null; c then queues the request.
				if (u1.q_2.c == null) {
					u1.q_2.b();
				}
				u1.q_2.c.execute(new u1.p_2(params, applicationId, callback));
			}
		}

		@Override
		public void onError(int code, String message, boolean flag) {}
	}
