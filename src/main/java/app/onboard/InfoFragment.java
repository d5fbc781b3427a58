/*
 * Displays one text passed in the "info" argument, with a close button that hands control to the
 * host activity's back handling.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listeners.BaseFragment;
import ru.peldavel.R;

public class InfoFragment extends BaseFragment {

    public String info = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments, or without an "info" key, the text stays empty rather than null, so
        // setText in onViewCreated always receives a string.
        if (getArguments() != null ) {
            info = getArguments().getString("info","");
        }

        return inflater.inflate(R.layout.frg_sub_info, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        v.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityRef.get().onBackPressed();
            }
        });
        ((TextView)v.findViewById(R.id.tvinfo2)).setText(info);
    }
}
