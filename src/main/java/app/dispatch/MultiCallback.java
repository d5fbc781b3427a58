/*
 * Adapts several listener interfaces so each can call back into one object held per instance. Each
 * constructor stores its argument as the target together with a fixed kind code. onChanged
 * switches on that code: it fills a favourites list or updates a player's favourite icon. The
 * other callbacks ignore the code and cast the target straight to the type they need. Those
 * callbacks store referral data in preferences, turn purchase history into receipts for token
 * verification or a validation request, or open a details screen from fetched HTML.
 */
package app.dispatch;

import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.AuthResponseCallback;
import api.ForwardingCallbackD;
import api.PreferencesStore;

import app.adapters.FavouritesAdapter;
import app.adapters.SavedMeditationsAdapter;
import app.auth.AppSession;
import app.auth.AppSession.ReceiptListener;
import app.auth.LoginCallback;
import app.auth.PostManager;
import app.onboard.FavouritesClickHandler;
import app.onboard.PlayerFragment;
import app.onboard.SavedMeditationsFragment;
import app.onboard.TheoryDetailsFragment;
import app.onboard.FavouritesFragment;
import app.onboard.TheoryIndexFragment;

import com.android.billingclient.api.BillingResult;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.google.gson.Gson;

import ru.peldavel.R;
import ru.peldavel.data.models.Receipt;
import ru.peldavel.ui.SplashScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Shared callback that runs one of several handlers, chosen by {@code kind}, on the object given to its constructor.
*/
public final class MultiCallback implements PurchaseHistoryResponseListener, Branch.BranchReferralInitListener, Observer, SavedMeditationsAdapter.SavedMeditationListener, PostManager.StringCallback {
    /**
     * Object this instance reports to; its runtime type follows from the constructor used, and
     * each handler casts it back to the type it needs.
     */
    public final Object target;
    // Set by the constructor from the target's type; selects the handler
    public final int kind;

    /**
     * Used as a LiveData observer: a favourites fragment receives a List, while a player fragment
     * receives a Boolean favourite flag.
     */
    @Override
    public void onChanged(final Object value) {
        switch (this.kind) {
            case 14: {
                final FavouritesFragment favouritesFragment = (FavouritesFragment)this.target;
                final List favourites = (List)value;
                final FragmentActivity activity = favouritesFragment.getActivity();
                // getActivity returns null while the fragment is detached; the list is then left
                // as it was, because the adapter needs a context.
                if (activity != null) {
                    final FavouritesAdapter adapter = new FavouritesAdapter(favourites, activity, new FavouritesClickHandler(favouritesFragment));
                    favouritesFragment.binding.list.setAdapter(adapter);
                }
                return;
            }
            // Handles every code other than 14. For example, kind 15 with sleepTheme true and
            // value false gives ico_fav_sleep_outline, and with sleepTheme false and value true
            // gives ico_fav_selected.
            default: {
                final PlayerFragment playerFragment = (PlayerFragment)this.target;
                final Boolean favourite = (Boolean)value;
                if (playerFragment.sleepTheme) {
                    if (favourite) {
                        playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_sleep_selected);
                    }
                    else {
                        playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_sleep_outline);
                    }
                }
                else if (favourite) {
                    playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_selected);
                }
                else {
                    playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_outline);
                }
                return;
            }
        }
    }

    /**
     * The target is cast to the splash screen, and its context opens the preference store.
     */
    public void onInitFinished(final JSONObject referringParams, final BranchError branchError) {
        final SplashScreen splashScreen = (SplashScreen)this.target;
        Objects.requireNonNull(splashScreen);
        referringParams.toString();
        final PreferencesStore prefs = PreferencesStore.getInstance(splashScreen);
        // Referral data is saved only while the stored status is 0. Status 1 is written in the
        // same edit, so a later callback does not overwrite the first saved parameters.
        if (prefs.getBranchStatus() == 0) {
            final String branchData = referringParams.toString();
            prefs.prefs.edit().putString("key_branch_data", branchData).putInt("key_branch_status", 1).apply();
        }
    }

    /**
     * Builds receipts from the purchase history and hands them to the session in one of three
     * ways: none, one, or several.
     */
    public void onPurchaseHistoryResponse(final BillingResult billingResult, final List records) {
        final ReceiptListener target = (ReceiptListener)this.target;
        Objects.requireNonNull(target);
        if (records != null && records.size() > 0) {
            final ArrayList<Receipt> receipts = new ArrayList<Receipt>();
            for (final PurchaseHistoryRecord record : (List<PurchaseHistoryRecord>)records) {
                // Records with no SKUs are skipped, and only the first SKU of each record is used.
                // For example, three records where one has no SKU yield two receipts.
                if (record.getSkus().size() > 0) {
                    String purchaseToken = record.getPurchaseToken();
                    receipts.add(new Receipt("ru.peldavel", record.getSkus().get(0), purchaseToken));
                }
            }
            // Two or more receipts are sent together to the validation endpoint instead of going
            // through verifyToken.
            if (receipts.size() > 1) {
                final AppSession session = target.appSession;
                final PeldavelRepository api = session.api;
                final LoginCallback loginCallback = new LoginCallback(session);
                Objects.requireNonNull(api);
                receipts.size();
                final PeldavelApi apiClient = api.apiClient;
                final AuthResponseCallback validateCallback = new AuthResponseCallback(api, loginCallback);
                final HashMap<String, String> requestParams = apiClient.getDefaultParams();
                // Gson serializes the receipt list as a JSON array. The array's bytes are
                // Base64-encoded and added as the receipt parameter alongside the client's default
                // parameters.
                requestParams.put("receipt", Base64.encodeToString(new Gson().toJson(receipts).getBytes(), 2));
                requestParams.toString();
                // The response goes through ForwardingCallbackD to an AuthResponseCallback, which
                // wraps a LoginCallback on the same session.
                apiClient.postRequest("https://app.example/api/payments/validate", requestParams, new ForwardingCallbackD(apiClient, validateCallback));
            }
            else {
                // With exactly one receipt, its own Base64 form goes to the session's token check.
                Receipt receipt = receipts.get(0);
                AppSession.verifyToken(target.appSession, receipt.toBase64());
            }
        }
        else {
            // With a null or empty history, verifyToken still runs, with null as the token.
            AppSession.verifyToken(target.appSession, null);
        }
    }

    /**
     * Receives fetched HTML and shows it in a new details fragment under the argument key "data".
     */
    @Override
    public void onResult(final String html) {
        final TheoryIndexFragment theoryIndexFragment = (TheoryIndexFragment)this.target;
        Objects.requireNonNull(theoryIndexFragment);
        final Fragment detailsFragment = new TheoryDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("data", html);
        detailsFragment.setArguments(bundle);
        final FragmentTransaction transaction = theoryIndexFragment.getParentFragmentManager().beginTransaction();
        // The transaction is added to the back stack, so Back returns to the index fragment that
        // replace removed.
        transaction.addToBackStack(null);
        transaction.replace(R.id.layout, detailsFragment);
        transaction.commit();
    }

    /**
     * Each constructor ties one target type to its code: receipts 12, splash 13, favourites 14,
     * player 15, saved meditations 16, theory index 17.
     */
    public MultiCallback(final ReceiptListener target) {
        this.kind = 12;
        this.target = target;
    }

    public MultiCallback(final FavouritesFragment target) {
        this.kind = 14;
        this.target = target;
    }

    public MultiCallback(final PlayerFragment target) {
        this.kind = 15;
        this.target = target;
    }

    public MultiCallback(final SavedMeditationsFragment target) {
        this.kind = 16;
        this.target = target;
    }

    public MultiCallback(final TheoryIndexFragment target) {
        this.kind = 17;
        this.target = target;
    }

    public MultiCallback(final SplashScreen target) {
        this.kind = 13;
        this.target = target;
    }
}
