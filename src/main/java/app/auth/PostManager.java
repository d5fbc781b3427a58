/*
 * Drives two server requests for the main screen: fetching a theory post's HTML and redeeming an
 * activation code. Each one shows progress on the view, takes the API client's default params,
 * adds the saved user token when there is one plus the request's own field, and posts through the
 * repository's API client with a listener that hides progress before reporting. The theory call
 * hands the HTML to a StringCallback; the activation call saves the returned user to the session
 * and tells the view whether it worked. The view, repository and session fields are public and are
 * read by the other callbacks in this package through their host.
 */
package app.auth;

import api.ActivationCodeCallback;
import api.ForwardingCallbackA;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.PreferencesStore;
import api.TheoryHtmlCallback;
import callbacks.AuthPresenter;
import app.presenters.TheoryPostPresenter;
import app.screens.MainScreen;

import ru.peldavel.data.models.AuthData;
import ru.peldavel.data.models.TheoryIndexList;

import java.util.HashMap;

public class PostManager {

    public MainScreen view;
    public PeldavelRepository api;
    public PreferencesStore session;

    public PostManager(MainScreen view, PeldavelRepository api, PreferencesStore session) {
        this.view = view;
        this.api = api;
        this.session = session;
    }

    public void submitTheoryPost(int postId, final StringCallback callback) {
        view.showProgress();
        PeldavelRepository repo = api;
        String token = session.getUserToken();
        TheoryPostPresenter postListener = new TheoryPostPresenter() {
            @Override
            public void onSuccess(String html) {
                view.hideProgress();
                callback.onResult(html);
            }

            @Override
            public void onFailure(int statusCode, String message, boolean isNetwork) {
                view.hideProgress();
                // The isNetwork flag picks the network error screen; any other failure shows the
                // status code and message.
                if (isNetwork) {
                    view.showNetworkError();
                } else {
                    view.showError(statusCode, message);
                }
            }
        };
        PeldavelApi client = repo.apiClient;
        TheoryHtmlCallback htmlCallback = new TheoryHtmlCallback(repo, postListener);
        HashMap<String, String> map = client.getDefaultParams();
        // A null token just leaves _user_token out of the params.
        if (token != null) {
            map.put("_user_token", token);
        }
        map.put("post_id", Integer.toString(postId));
        client.postRequest("https://app.example/api/theory/post", map, htmlCallback);
    }

    /**
     * Returns the stored subscription flag, not whether a token exists, so a user with a token but
     * no subscription gets false.
     */
    public boolean isLoggedIn() {
        return session.isSubscribed();
    }

    public void activateCode(String code) {
        view.showProgress();
        final PostManager host = this;
        PeldavelRepository repo = api;
        String token = session.getUserToken();
        AuthPresenter callback = new AuthPresenter() {
            @Override
            public void onError(int statusCode, String message, boolean needPayment) {
                // Error and failure take the same path: progress is hidden and the view gets a
                // false result.
                host.view.hideProgress();
                host.view.onActivationResult(false);
            }

            @Override
            public void onAuthSuccess(AuthData authData) {
                host.view.hideProgress();
                // saveUser runs before onActivationResult(true), so the session already holds the
                // new token and subscription flag when the view reacts.
                host.session.saveUser(authData.getUserToken(), authData.getUserId(), authData.isActiveSubscription());
                host.view.onActivationResult(true);
            }

            @Override
            public void onFailure(int statusCode, String message, boolean needPayment) {
                host.view.hideProgress();
                host.view.onActivationResult(false);
            }
        };
        PeldavelApi client = repo.apiClient;
        ActivationCodeCallback authCallback = new ActivationCodeCallback(repo, callback);
        HashMap<String, String> map = client.getDefaultParams();
        if (token != null) {
            map.put("_user_token", token);
        }
        map.put("code", code);
        client.postRequest("https://app.example/api/activation_codes/use", map, new ForwardingCallbackA(client, authCallback));
    }

    public interface StringCallback {
        void onResult(String html);
    }

    public interface CategoryListener {
        void onCategoryLoaded(TheoryIndexList category);
    }
}
