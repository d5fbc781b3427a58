/*
 * Screen shown when playback ends: it displays a finishing message supplied by the host activity
 * and a close button that asks the host to finish playback.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.listeners.BaseFragment;
import player.PlayCompleteHost;

import ru.peldavel.R;

public class PlayCompleteFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_play_complete, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both calls cast the activity to PlayCompleteHost, so the host must implement it or a
        // ClassCastException is thrown.
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayCompleteHost) activityRef.get()).finishPlayback();
            }
        });

        ((TextView)view.findViewById(R.id.txtInfo)).setText(((PlayCompleteHost) activityRef.get()).getFinishText());
    }
}
