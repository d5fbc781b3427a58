/*
 * Marks content ready when the theory index reply arrives and tries to open the next screen; code,
 * message and needPayment are ignored, so an error reply counts as ready too.
 */
package app.auth;

import callbacks.ContentCallback;

public class ContentReadyListener implements ContentCallback {

	public final AppSession session;

	public ContentReadyListener(AppSession session) {
		this.session = session;
	}

	@Override
	public void onContentReady(int code, String message, boolean needPayment) {
		session.contentReady = true;
		AppSession.launchNextScreen(session);
	}
}
