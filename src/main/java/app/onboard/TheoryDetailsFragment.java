/*
 * Displays a theory article passed in as HTML. onCreateView reads the markup from the arguments
 * into htmlData, and onViewCreated renders it in a web view with a TheoryWebViewClient, plus a
 * close icon that acts as the back button.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listeners.BaseFragment;
import ru.peldavel.R;
import ru.peldavel.uitlity.LollipopFixedWebView;
import web.TheoryWebViewClient;

public class TheoryDetailsFragment extends BaseFragment {
    /**
     * Null only when the fragment has no arguments bundle, in which case nothing is loaded.
     */
    public String htmlData =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A bundle without the "data" key yields an empty string, so an empty page is still
            // loaded.
            htmlData  = arguments.getString("data","");
        } else {
            htmlData = null;
        }
        return inflater.inflate(ru.peldavel.R.layout.frg_theory_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LollipopFixedWebView webView = view.findViewById(R.id.web);
        webView.setWebViewClient(new TheoryWebViewClient(activityRef.get()));
        final String content = this.htmlData;
        if (content != null) {
            final String mimeType = "text/html";
            final String encoding = "utf-8";
            webView.loadDataWithBaseURL("", content, mimeType, encoding, "");
        }
        view.findViewById(ru.peldavel.R.id.ivClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing uses the activity's back handling, the same path the system back
                        // key takes.
                        activityRef.get().onBackPressed();
                    }
                }
        );
    }
}
