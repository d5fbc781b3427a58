/*
 * Receives the reply to the payment data request started by PeldavelRepository.syncProgress and
 * saves the raw reply to the repository's store when its code is 200. Failures and other codes are
 * ignored.
 */
package api;

import callback.ResultCallback;
import com.android.volley.VolleyError;
import ru.peldavel.data.models.remote.ServerResponse;

public class SyncCallback implements ResultCallback
{
	public final PeldavelRepository repository;

	public SyncCallback(PeldavelRepository repository)
	{
		this.repository = repository;
	}

	@Override
	public void onFailure(VolleyError error)
	{
	}

	@Override
	public void onSuccess(String data, String message)
	{
		ServerResponse serverResponse = new ServerResponse(data);
		int code = serverResponse.getCode();
		if (code == 200) {
			this.repository.store.savePaymentData(data);
		}
	}
}
