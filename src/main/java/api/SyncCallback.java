package api;

import java.util.regex.Pattern;

import network.ResultCallback;
import r1.s_2;
import utils.PatternHolder;
import ru.peldavel.data.models.remote.ServerResponse;

/**
 * Stores the raw reply of a sync request as payment data. Failures are ignored.
 */
public class SyncCallback implements ResultCallback
{
	public final PeldavelRepository repository;

	public SyncCallback(PeldavelRepository repository)
	{
		this.repository = repository;
	}

	@Override
	public void onFailure(s_2 error)
	{
	}

	@Override
	public void onSuccess(String data, String message)
	{
		Pattern pattern = PatternHolder.PATTERN;
		ServerResponse serverResponse = new ServerResponse(data);
		int code = serverResponse.getCode();
		if (code == 200) {
			// The whole reply body is saved. A courseDetailsJson already held by the repository is
			// not replaced, so getCourseDetails keeps its earlier copy.
			this.repository.store.savePaymentData(data);
		}
	}
}
