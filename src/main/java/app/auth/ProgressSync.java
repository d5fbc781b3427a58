package app.auth;

import app.presenters.ShowPresenter;

import java.util.ArrayList;

import ru.peldavel.data.models.UserCourses;
import ru.peldavel.data.models.UserLevel;
import ru.peldavel.data.models.UserShow;

/**
 * Walks every completed course and level in the profile and saves each completed lesson id to the
 * local store, one call per id.
 */
public class ProgressSync implements ShowPresenter {

	public final AppSession session;

	public ProgressSync(AppSession session) {
		this.session = session;
	}

	@Override
	public void onUserLoaded(UserShow profile) {
		// A profile without a completed list saves nothing. A null level list skips that course,
		// and a null level is skipped on its own.
		if (profile.getCompleted() == null) {
			return;
		}

		ArrayList<UserCourses> completed = profile.getCompleted();
		for (int s = 0; s < completed.size(); s++) {
			UserCourses course = completed.get(s);
			if (course.getLevels() == null) {
				continue;
			}

			for (int l = 0; l < course.getLevels().size(); l++) {
				UserLevel lvl = (UserLevel) course.getLevels().get(l);
				if (lvl == null) {
					continue;
				}
				
				ArrayList<Integer> done = lvl.getCompleted();
				if (done != null) {
					int t = 0;
					while (t < done.size()) {
						session.api.store.addReadedValue(done.get(t));
						t++;
					}
				}
			}
		}
	}

	@Override
	public void onError(int code, String message, boolean flag) {
	}
}
