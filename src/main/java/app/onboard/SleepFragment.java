/*
 * Lists sleep courses in a vertical list with custom dividers. Course data is read from the local
 * "hashes" table, using the row with datatype 7. It is stored as raw JSON on the repository and
 * then decoded with Gson. When no such row exists, an empty SleepCourseDetails is used instead.
 * Item clicks go to a SleepCourseClickHandler bound to this fragment.
 */
package app.onboard;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PeldavelRepository;
import app.adapters.SleepCourseAdapter;
import app.listeners.BaseFragment;
import com.google.gson.Gson;
import ru.peldavel.R;
import ru.peldavel.data.models.SleepCourseDetails;
import ru.peldavel.ui.MainActivity;

public class SleepFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_sleep, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        RecyclerView coursesList = v.findViewById(R.id.rvList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        coursesList.setLayoutManager(layoutManager);


        DividerItemDecoration divider = new DividerItemDecoration(activityRef.get(), layoutManager.getOrientation());
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_sleep));
        coursesList.addItemDecoration(divider);


        // load courses from the cached "hashes" table (datatype 7)
        PeldavelRepository repository = ((MainActivity) activityRef.get()).postManager.api;
        // The query runs on the thread that creates the view, and only the first matching row is
        // read.
        Cursor cursor = repository.store.database.query("hashes", null, "datatype = 7", null, null, null, null);
        String json;
        if (cursor.moveToFirst()) {
            json = cursor.getString(cursor.getColumnIndex("datavalue"));
        } else {
            json = null;
        }
        // The cursor is closed only after the string value has been read from it.
        cursor.close();
        // Overwrites the repository's cached JSON, and sets it to null when the table has no such
        // row.
        repository.sleepCoursesJson = json;
        SleepCourseDetails courses = json != null
                ? new Gson().fromJson(repository.sleepCoursesJson, SleepCourseDetails.class)
                : new SleepCourseDetails();


        // load adapter

        SleepCourseAdapter sleepCourseAdapter = new SleepCourseAdapter(
                activityRef.get(),
                courses,
                new SleepCourseClickHandler(this)
        );
        coursesList.setAdapter(sleepCourseAdapter);

    }

}
