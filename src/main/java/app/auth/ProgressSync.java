/*
 * Walks a loaded profile's completed courses and levels and adds each completed item id to the
 * repository store. Null lists and null levels are skipped, and errors are ignored.
 */
package app.auth;

import app.presenters.ShowPresenter;

import java.util.ArrayList;

import ru.peldavel.data.models.UserCourses;
import ru.peldavel.data.models.UserLevel;
import ru.peldavel.data.models.UserShow;

public class ProgressSync implements ShowPresenter {

	public final AppSession session;

	public ProgressSync(AppSession session) {
		this.session = session;
	}

	@Override
	public void onUserLoaded(UserShow profile) {
		if (profile.getCompleted() == null) {
			return;
		}

		ArrayList<UserCourses> completed = profile.getCompleted();
		for (int i = 0; i < completed.size(); i++) {
			UserCourses course = completed.get(i);
			if (course.getLevels() == null) {
				continue;
			}

			for (int j = 0; j < course.getLevels().size(); j++) {
				UserLevel level = course.getLevels().get(j);
				if (level == null) {
					continue;
				}
				
				ArrayList<Integer> done = level.getCompleted();
				if (done != null) {
					int k = 0;
					while (k < done.size()) {
						// For example, two levels with completed [3, 5] and [7] add 3, 5 and 7 in
						// that order.
						session.api.store.addReadedValue(done.get(k));
						k++;
					}
				}
			}
		}
	}

	@Override
	public void onError(int code, String message, boolean needPayment) {
	}
}
