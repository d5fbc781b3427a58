/*
 * Shows the meditations stored in the cache database's meditations table. onViewCreated runs
 * first: it finds the views, chooses the logged-in or logged-out layout, and sets the list's
 * layout manager. onResume then rereads every row each time the screen returns, sets the heading
 * and installs a fresh SavedMeditationsAdapter with a MultiCallback listener. The close and trial
 * buttons go through SavedClickListener.
 */
package app.onboard;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.CacheDatabase;

import app.adapters.SavedMeditationsAdapter;
import app.dispatch.MultiCallback;
import app.listeners.BaseFragment;

import java.util.ArrayList;
import java.util.Objects;

import ru.peldavel.R;
import ru.peldavel.data.models.SavedMeditationModel;
import ru.peldavel.ui.MainActivity;

/**
 * Lists saved meditations read straight from the cache database. loggedIn comes from the
 * login state in onViewCreated, not from the network.
 */
public class SavedMeditationsFragment extends BaseFragment {

    /**
     * Both are assigned in onViewCreated, and onResume relies on them being set.
     */
    public RecyclerView recyclerView;
    public TextView emptyText;

    /**
     * Fixed once in onViewCreated. onResume reads it but never changes it.
     */
    public boolean loggedIn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_saved_meditations, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reached through the host MainActivity's PostManager. A null store stops here with a
        // NullPointerException before any query.
        CacheDatabase store = ((MainActivity) this.activityRef.get()).postManager.api.store;
        Objects.requireNonNull(store);
        ArrayList<SavedMeditationModel> models = new ArrayList<>();
        // No selection, grouping or ordering is given, so every row is returned in no specified
        // order.
        Cursor query = store.database.query(
                "meditations",
                new String[]{"id", "url", "image_url", "name", "description", "coursename", "courselevel", "finish_text", "mode", "theme"},
                null, null, null, null, null);
        // moveToFirst() is false for an empty table, which leaves models empty.
        if (query.moveToFirst()) {
            // Column indices are resolved once before the loop and reused for every row.
            int idColumn = query.getColumnIndex("id");
            int urlColumn = query.getColumnIndex("url");
            int imageUrlColumn = query.getColumnIndex("image_url");
            int nameColumn = query.getColumnIndex("name");
            int descriptionColumn = query.getColumnIndex("description");
            int courseNameColumn = query.getColumnIndex("coursename");
            int courseLevelColumn = query.getColumnIndex("courselevel");
            int finishTextColumn = query.getColumnIndex("finish_text");
            int modeColumn = query.getColumnIndex("mode");
            int themeColumn = query.getColumnIndex("theme");
            do {
                SavedMeditationModel model = new SavedMeditationModel(
                        query.getInt(idColumn),
                        query.getString(urlColumn),
                        query.getString(imageUrlColumn),
                        query.getString(nameColumn),
                        query.getString(descriptionColumn),
                        query.getString(courseNameColumn),
                        query.getString(courseLevelColumn),
                        query.getString(finishTextColumn),
                        query.getInt(modeColumn),
                        query.getInt(themeColumn),
                        0);
                models.add(model);
            } while (query.moveToNext());
        }
        // The cursor is closed after all rows are copied into models, before any view is touched.
        query.close();

        // Logged in with no rows shows a fixed message. Logged in with rows restores
        // R.string.saved. Logged out leaves the text set in onViewCreated.
        if (models.size() == 0 && this.loggedIn) {
            this.emptyText.setText("Вы еще не загрузили ни одной медитации");
        } else {
            if (loggedIn) {
                this.emptyText.setText(R.string.saved);
            }
        }

        // The logged-in flag passed here is read fresh from PostManager, while loggedIn keeps the
        // value from onViewCreated.
        SavedMeditationsAdapter adapter = new SavedMeditationsAdapter(
                this.activityRef.get(),
                models,
                ((MainActivity) this.activityRef.get()).postManager.isLoggedIn());
        adapter.listener = new MultiCallback(this);
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button startTrial = view.findViewById(R.id.btnStartTrial);
        this.emptyText = view.findViewById(R.id.tvMain);
        this.recyclerView = view.findViewById(R.id.rvList);

        view.findViewById(R.id.ivClose).setOnClickListener(new SavedClickListener(this, 0));

        // Logged in hides the trial button and shows the list. Logged out does the reverse.
        if (((MainActivity) this.activityRef.get()).postManager.isLoggedIn()) {
            startTrial.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.loggedIn = true;
            this.emptyText.setText(R.string.saved);
        } else {
            this.loggedIn = false;
            this.emptyText.setText(R.string.without_intenet);
            startTrial.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);

            // Only the label depends on trial availability. The click action is 1 either way.
            if (((MainActivity) this.activityRef.get()).postManager.session.isTrialAvailable()) {
                startTrial.setText(R.string.trial);
            } else {
                startTrial.setText(R.string.trial_absent);
            }
            startTrial.setOnClickListener(new SavedClickListener(this, 1));
        }

        // A vertical linear layout, set once. onResume only swaps the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activityRef.get());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(layoutManager);
    }
}
