/*
 * Handles a payment response. A 200 code in the body stores the raw body through savePaymentData
 * and shows it as PaymentData. Any other code goes to the presenter as an error with the server
 * message. A network failure reports the HTTP status, or 200 when no response arrived. The
 * needPayment flag is always false here.
 */
package api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import callback.ResultCallback;
import presenter.PaymentPresenter;
import ru.peldavel.data.models.PaymentData;
import ru.peldavel.data.models.remote.ServerResponse;

public class PaymentCallback implements ResultCallback {
  public final PeldavelRepository repository;
  public final PaymentPresenter view;

  public PaymentCallback(PeldavelRepository repo, PaymentPresenter view) {
    this.repository = repo;
    this.view = view;
  }

  @Override public void onFailure(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    // With no network response, for example on a timeout, 200 is passed as the status code.
    if (response != null)
      view.showError(response.statusCode, error.getMessage(), false);
    else
      view.showError(200, error.getMessage(), false);
  }

  @Override public void onSuccess(String body, String hash) {
    ServerResponse response = new ServerResponse(body);
    if (response.getCode() == 200) {
      repository.store.savePaymentData(body);
      view.showPayment(new PaymentData(body));
    } else {
      view.showError(response.getCode(), response.getMsg(), false);
    }
  }
}
