/*
 * Shared callback that discards the Graph response of a user-property update.
 */
package app.auth;

public final class NoOpListener implements com.facebook.GraphRequest.Callback {

		public static final NoOpListener INSTANCE = new NoOpListener();

		@Override
		public final void onCompleted(com.facebook.GraphResponse response) {}
	}
