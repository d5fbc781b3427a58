package app.dispatch;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiRepository;
import api.AuthCallback;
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
import app.onboard.TheoryFragment;
import app.onboard.TheoryFragment2;

import billing.BillingResult;

import branch.BranchCallback;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.gson.Gson;

import components.DependencyHolder;
import components.DependencyProvider;

import connector.ServiceComponentA;

import consent.ConsentHolder;

import core.SyncTask;

import encoders.EncodingException;

import files.ReportFiles;
import files.ReportSession;

import guard.ResultSource;

import interop.ServiceComponentB;

import json.JsonEncoder;

import logging.Logger;

import model.JsonParser;
import model.ResponseBody;
import model.TransportRequest;

import nativecrash.CrashNativeComponent;
import nativecrash.CrashNativeHolder;

import reports.EnqueuedReport;
import reports.ReportEnqueuer;

import results.ResultHolder;

import ru.peldavel.R;
import ru.peldavel.data.models.Receipt;
import ru.peldavel.ui.SplashScreen;

import services.ServiceHolderA;
import services.ServiceHolderB;

import store.ProviderTask;
import store.TaskSource;

import sync.SyncItem;

import tasks.ReportCallback;
import tasks.ReportTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Shared callback that runs one of several handlers, chosen by {@code kind}, on the object given to its constructor.
*/
public final class MultiCallback implements ResultSource.ResultListener, TaskSource.QueryCallback, DependencyHolder.DependencyCallback, ReportCallback, ConsentHolder.ConsentCallback, Observer, SavedMeditationsAdapter.SavedMeditationListener, PostManager.StringCallback {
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
                    ((RecyclerView)theoryFragment.binding.recyclerView).setAdapter(adapter);
                }
                return;
            }
            // Every kind other than 14 is handled as a PlayerFragment, which is the target of the
            // kind 15 constructor.
            default: {
                final PlayerFragment playerFragment = (PlayerFragment)this.target;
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

    public void onBranchResult(final JSONObject jsonObject, final BranchCallback branchCallback) {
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

    @Override
    public void onAvailable(final DependencyProvider dependencyProvider) {
        switch (this.kind) {
            case 6: {
                final CrashNativeHolder crashNativeHolder = (CrashNativeHolder)this.target;
                Objects.requireNonNull(crashNativeHolder);
                // Level 3 is Log.DEBUG.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", (Throwable)null);
                }
                crashNativeHolder.component.set((CrashNativeComponent)dependencyProvider.get());
                return;
            }
            case 9: {
                ((ServiceHolderA)this.target).component.set((ServiceComponentA)dependencyProvider.get());
                return;
            }
            // Kind 10. Kinds 6 and 9 are handled above, and each kind stores the provided
            // component in its own holder.
            default: {
                ((ServiceHolderB)this.target).component.set((ServiceComponentB)dependencyProvider.get());
                return;
            }
        }
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 1: {
                return ((ProviderTask)this.target).fetch();
            }
            // Kind 2 schedules every pending item from the source and returns null, as there is no
            // result.
            default: {
                final SyncTask syncTask = (SyncTask)this.target;
                for (final SyncItem syncItem : syncTask.source.getPending()) {
                    syncTask.scheduler.schedule(syncItem, 1);
                }
                return null;
            }
        }
    }

    public void onPurchaseHistory(final BillingResult billingResult, final List list) {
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
                final ApiRepository api = appSession2.api;
                final LoginCallback authCallback = new LoginCallback(appSession2);
                Objects.requireNonNull(api);
                list2.size();
                final ApiClient apiClient = api.apiClient;
                final AuthCallback authCallback2 = new AuthCallback(api, authCallback);
                final HashMap<String, String> requestParams = apiClient.baseParams();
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
    public Object onTaskComplete(final ReportTask reportTask) {
        switch (this.kind) {
            case 7: {
                boolean b = reportTask.isSuccessful();
                if (b) {
                    final EnqueuedReport enqueuedReport = (EnqueuedReport)reportTask.getResult();
                    final String string = "Crashlytics report successfully enqueued to DataTransport: " + enqueuedReport.getSessionId();
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", string, (Throwable)null);
                    }
                    final ReportFiles reportFiles = ((ReportEnqueuer)this.target).reportFiles;
                    final String sessionId = enqueuedReport.getSessionId();
                    final ReportSession sessionInput = new ReportSession(sessionId);
                    // After a successful enqueue, this session's files in the reports, finalized
                    // and session directories are deleted. On failure they are kept.
                    for (final File file : (List<File>)ReportFiles.combine(ReportFiles.filesIn(reportFiles.reportsDir, sessionInput), ReportFiles.filesIn(reportFiles.finalizedDir, sessionInput), ReportFiles.filesIn(reportFiles.sessionDir, sessionInput))) {
                        file.delete();
                    }
                    b = true;
                }
                else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", reportTask.getError());
                    b = false;
                }
                return b;
            }
            default: {
                ((CountDownLatch)this.target).countDown();
                return null;
            }
        }
    }

    @Override
    public Object apply(final Object o) {
        try {
            switch (this.kind) {
                case 0: {
                    final TransportBackend transportBackend = (TransportBackend)this.target;
                    final TransportBackend.TransportRequestInfo requestInfo = (TransportBackend.TransportRequestInfo)o;
                    Objects.requireNonNull(transportBackend);
                    Logger.debug("CctTransportBackend", "Making request to: %s", requestInfo.url);
                    final HttpURLConnection httpURLConnection = (HttpURLConnection)requestInfo.url.openConnection();
                    // Timeouts are in milliseconds: 30000 gives 30 seconds to connect, and the
                    // read timeout comes from the backend.
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(transportBackend.readTimeout);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    final String apiKey = requestInfo.apiKey;
                    // The API key header is sent only when the request carries a key.
                    if (apiKey != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Closing the gzip stream at the end of this block finishes the compressed
                    // body before the response code is requested.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream();
                         GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
                        final JsonEncoder jsonEncoder = (JsonEncoder)transportBackend.encoder;
                        final TransportRequest request = requestInfo.request;
                        jsonEncoder.encode(request, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
                    }
                    catch (ConnectException | UnknownHostException ex2) {
                        Logger.error("CctTransportBackend", "Couldn't open connection, returning with 500", ex2);
                        return new TransportBackend.TransportResponse(500, null, 0);
                    }
                    catch (EncodingException | IOException ex3) {
                        Logger.error("CctTransportBackend", "Couldn't encode request, returning with 400", ex3);
                        return new TransportBackend.TransportResponse(400, null, 0);
                    }
                    final int responseCode = httpURLConnection.getResponseCode();
                    Logger.info("CctTransportBackend", "Status Code: " + responseCode);
                    Logger.info("CctTransportBackend", "Content-Type: " + httpURLConnection.getHeaderField("Content-Type"));
                    Logger.info("CctTransportBackend", "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding"));
                    // Redirects are not followed automatically, so a 301, 302 or 307 goes back to
                    // the caller with the Location URL, and the caller can repeat the request
                    // there. Any other status except 200 returns without reading a body.
                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                        if (responseCode != 200) {
                            return new TransportBackend.TransportResponse(responseCode, null, 0);
                        }
                        try (InputStream inputStream = httpURLConnection.getInputStream();
                             InputStream in2 = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                            // Only a 200 response is parsed, and only its waitMillis is kept.
                            return new TransportBackend.TransportResponse(responseCode, null, ((ResponseBody)JsonParser.parse(new BufferedReader(new InputStreamReader(in2)))).waitMillis);
                        }
                    }
                    final String headerField = httpURLConnection.getHeaderField("Location");
                    return new TransportBackend.TransportResponse(responseCode, new URL(headerField), 0);
                }
                default: {
                    final Map map = (Map)this.target;
                    final Cursor cursor = (Cursor)o;
                    // Rows are grouped by the long in column 0. Each key maps to a set that
                    // collects an entry built from columns 1 and 2.
                    while (cursor.moveToNext()) {
                        final long long1 = cursor.getLong(0);
                        // The long is boxed to Long, matching the keys stored by put below.
                        Set set = (Set)map.get(long1);
                        // A set is created the first time a key appears.
                        if (set == null) {
                            set = new HashSet();
                            map.put(long1, set);
                        }
                        set.add(new TaskSource.ItemEntry(cursor.getString(1), cursor.getString(2), null));
                    }
                    return null;
                }
            }
        }
        catch (Throwable thrown) {
            // apply declares no checked exceptions, so IOException and others from the request are
            // rethrown unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onItemClick(final String s) {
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
    public MultiCallback(final Map target) {
        this.kind = 5;
        this.target = target;
    }

    public MultiCallback(final TransportBackend target) {
        this.kind = 0;
        this.target = target;
    }

    public MultiCallback(final ProviderTask target) {
        this.kind = 1;
        this.target = target;
    }

    public MultiCallback(final ServiceHolderA target) {
        this.kind = 9;
        this.target = target;
    }

    public MultiCallback(final ServiceHolderB target) {
        this.kind = 10;
        this.target = target;
    }

    public MultiCallback(final CrashNativeHolder target) {
        this.kind = 6;
        this.target = target;
    }

    public MultiCallback(final ReceiptListener target) {
        this.kind = 12;
        this.target = target;
    }

    public MultiCallback(final TheoryFragment target) {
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

    public MultiCallback(final TheoryFragment2 target) {
        this.kind = 17;
        this.target = target;
    }

    public MultiCallback(final CountDownLatch target) {
        this.kind = 8;
        this.target = target;
    }

    public MultiCallback(final ResultHolder target) {
        this.kind = 11;
        this.target = target;
    }

    public MultiCallback(final ReportEnqueuer target) {
        this.kind = 7;
        this.target = target;
    }

    public MultiCallback(final SplashScreen target) {
        this.kind = 13;
        this.target = target;
    }

    public MultiCallback(final SyncTask target) {
        this.kind = 2;
        this.target = target;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
