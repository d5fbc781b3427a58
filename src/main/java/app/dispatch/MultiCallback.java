package app.dispatch;

import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.AuthCallback2;
import api.ForwardingCallbackD;
import api.PreferencesStore;

import app.adapters.FavouritesAdapter;
import app.adapters.SavedMeditationsAdapter;
import app.auth.AppSession;
import app.auth.AppSession.ReceiptListener;
import app.auth.LoginCallback;
import app.auth.PostManager;
import app.onboard.FavouritesClickHandler;
import app.onboard.BatteryOptimizationFragment;
import app.onboard.SavedMeditationsFragment;
import app.onboard.TheoryDetailsFragment;
import app.onboard.TheoryFragment;
import app.onboard.TheoryFragment2;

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
    public final Object target;
    // Set by the constructor from the target's type; selects the handler
    public final int kind;

    @Override
    public void onChanged(final Object o) {
        switch (this.kind) {
            case 14: {
                final TheoryFragment theoryFragment = (TheoryFragment)this.target;
                final List list = (List)o;
                final FragmentActivity activity = theoryFragment.getActivity();
                // getActivity is null when the fragment is not attached. The list is then dropped
                // and no adapter is set.
                if (activity != null) {
                    final FavouritesAdapter adapter = new FavouritesAdapter(list, activity, new FavouritesClickHandler(theoryFragment));
                    ((RecyclerView)theoryFragment.binding.list).setAdapter(adapter);
                }
                return;
            }
            // Every kind other than 14 is handled as a PlayerFragment, which is the target of the
            // kind 15 constructor.
            default: {
                final BatteryOptimizationFragment playerFragment = (BatteryOptimizationFragment)this.target;
                // The value is unboxed, so it must not be null.
                final Boolean b = (Boolean)o;
                // Four icons: sleep theme or not, crossed with favourite or not.
                if (playerFragment.sleepTheme) {
                    if (b) {
                        playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_sleep_selected);
                    }
                    else {
                        playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_sleep_outline);
                    }
                }
                else if (b) {
                    playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_selected);
                }
                else {
                    playerFragment.favouriteButton.setImageResource(R.drawable.ico_fav_outline);
                }
                return;
            }
        }
    }

    public void onInitFinished(final JSONObject jsonObject, final BranchError branchError) {
        final SplashScreen splashScreen = (SplashScreen)this.target;
        Objects.requireNonNull(splashScreen);
        jsonObject.toString();
        final PreferencesStore instance = PreferencesStore.getInstance(splashScreen);
        // Only the first result is stored. The status moves from 0 to 1 in the same edit, so later
        // results leave the saved data as it is.
        if (instance.getBranchStatus() == 0) {
            final String string = jsonObject.toString();
            instance.prefs.edit().putString("key_branch_data", string).putInt("key_branch_status", 1).apply();
        }
    }

    public void onPurchaseHistoryResponse(final BillingResult billingResult, final List list) {
        final ReceiptListener target = (ReceiptListener)this.target;
        Objects.requireNonNull(target);
        if (list != null && list.size() > 0) {
            final ArrayList<Receipt> list2 = new ArrayList<Receipt>();
            for (final PurchaseHistoryRecord purchaseHistoryRecord : (List<PurchaseHistoryRecord>)list) {
                // Records without a SKU are skipped, and only the first SKU of each record goes
                // into its receipt.
                if (purchaseHistoryRecord.getSkus().size() > 0) {
                    String s = purchaseHistoryRecord.getPurchaseToken();
                    list2.add(new Receipt("ru.peldavel", purchaseHistoryRecord.getSkus().get(0), s));
                }
            }
            // Several receipts are posted together for validation; a single receipt goes straight
            // to verifyToken.
            if (list2.size() > 1) {
                final AppSession appSession2 = target.appSession;
                final PeldavelRepository api = appSession2.api;
                final LoginCallback authCallback = new LoginCallback(appSession2);
                Objects.requireNonNull(api);
                list2.size();
                final PeldavelApi apiClient = api.apiClient;
                final AuthCallback2 authCallback2 = new AuthCallback2(api, authCallback);
                final HashMap<String, String> requestParams = apiClient.getDefaultParams();
                // Flag 2 is Base64.NO_WRAP, so the JSON list is encoded on one line with no line
                // breaks.
                requestParams.put("receipt", Base64.encodeToString(new Gson().toJson(list2).getBytes(), 2));
                requestParams.toString();
                apiClient.postRequest("https://app.example/api/payments/validate", requestParams, new ForwardingCallbackD(apiClient, authCallback2));
            }
            else {
                Receipt receipt = list2.get(0);
                AppSession.verifyToken(target.appSession, receipt.toBase64());
            }
        }
        else {
            // A null or empty history still calls verifyToken, with a null token.
            AppSession.verifyToken(target.appSession, null);
        }
    }

    @Override
    public void onResult(final String s) {
        final TheoryFragment2 theoryFragment2 = (TheoryFragment2)this.target;
        Objects.requireNonNull(theoryFragment2);
        final Fragment instantiate = new TheoryDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("data", s);
        instantiate.setArguments(bundle);
        final FragmentTransaction beginTransaction = theoryFragment2.getParentFragmentManager().beginTransaction();
        // The back button returns to the previous fragment, and the clicked string reaches the
        // details fragment as the "data" argument.
        beginTransaction.addToBackStack(null);
        beginTransaction.replace(R.id.layout, instantiate);
        beginTransaction.commit();
    }

    /**
     * Each constructor fixes one kind for its target type. The casts in the switches depend on
     * that pairing, so a new target type needs its own kind and case.
     */
    public MultiCallback(final ReceiptListener target) {
        this.kind = 12;
        this.target = target;
    }

    public MultiCallback(final TheoryFragment target) {
        this.kind = 14;
        this.target = target;
    }

    public MultiCallback(final BatteryOptimizationFragment target) {
        this.kind = 15;
        this.target = target;
    }

    public MultiCallback(final SavedMeditationsFragment target) {
        this.kind = 16;
        this.target = target;
    }

    public MultiCallback(final TheoryFragment2 target) {
        this.kind = 17;
        this.target = target;
    }

    public MultiCallback(final SplashScreen target) {
        this.kind = 13;
        this.target = target;
    }
}
