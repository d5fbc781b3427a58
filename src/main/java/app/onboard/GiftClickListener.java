/*
 * Handles both buttons of GiftFriendFragment, choosing by the action code fixed at construction.
 * Action 0 goes back through the host activity. Any other value marks the fragment with
 * pendingBack and posts a gift activation-code request through the MainActivity's PostManager. The
 * response goes to a GiftCallback built from the repository and a GiftShareCallback for that
 * PostManager. Both branches do nothing when the fragment has no host activity.
 */
package app.onboard;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.GiftCallback;

import kotlin.jvm.internal.Intrinsics;
import app.auth.GiftShareCallback;
import app.auth.PostManager;

import java.util.HashMap;

import ru.peldavel.ui.MainActivity;

public final class GiftClickListener implements View.OnClickListener {
    /**
     * 0 means close. Every other value sends the gift request, and GiftFriendFragment passes 1 for
     * its OK button.
     */
    public final int action;
    public final GiftFriendFragment owner;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default:
                GiftFriendFragment owner = this.owner;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                FragmentActivity host = owner.getActivity();
                // With no host, nothing is sent and pendingBack is left unchanged.
                if (host != null) {
                    MainActivity mainActivity = (MainActivity) host;
                    // Set before the request, so GiftFriendFragment.onResume() goes back once on its next
                    // call.
                    owner.pendingBack = true;
                    PostManager postManager = mainActivity.postManager;
                    PeldavelRepository repository = postManager.api;
                    // May be null. The request is then still sent, but only with the default
                    // parameters.
                    String token = postManager.session.getUserToken();
                    GiftShareCallback callback = new GiftShareCallback(postManager);
                    PeldavelApi remote = repository.apiClient;
                    // The callback is created before the parameters are built, so it is ready when
                    // postRequest is called with it.
                    GiftCallback giftCallback = new GiftCallback(repository, callback);
                    // request a gift activation code, authorised by the user's token when there is one
                    HashMap<String, String> params = remote.getDefaultParams();
                    if (token != null) {
                        params.put("_user_token", token);
                    }
                    remote.postRequest("https://app.meditation.example/api/activation_codes/gift", params, giftCallback);
                    return;
                }
                return;
            case 0:
                GiftFriendFragment closingOwner = this.owner;
                Intrinsics.checkNotNullParameter(closingOwner, "this$0");
                // Closing with no host activity does nothing.
                ComponentActivity activity = closingOwner.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                    return;
                }
                return;
        }
    }

    public GiftClickListener(GiftFriendFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }
}
