/*
 * Shows the lessons the current user has completed, as a vertical list with the same divider
 * drawable as the course list. onViewCreated sets up a close button and the list, then builds a
 * CourseLessonsAdapter from the activity's courses and the user's completed records.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CourseLessonsAdapter;
import app.adapters.NavigationClickListener;
import app.listeners.BaseFragment;
import ru.peldavel.R;
import ru.peldavel.data.models.UserShow;
import ru.peldavel.ui.MainActivity;

public class MyLessonsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_my_lessons, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The close icon passes this fragment to NavigationClickListener, which handles the tap.
        view.findViewById(R.id.ivClose).setOnClickListener(
                new NavigationClickListener(this)
        );

        RecyclerView lessonsList = view.findViewById(R.id.rvList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        lessonsList.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(activityRef.get(), layoutManager.getOrientation());
        divider.setDrawable(getResources().getDrawable(ru.peldavel.R.drawable.divider_courses));
        lessonsList.addItemDecoration(divider);

        // The host must be MainActivity, or this cast throws.
        MainActivity activity = (MainActivity) activityRef.get();
        UserShow user = activity.userShow;
        // With no user or no completed data, no adapter is set and the list stays empty.
        if (user != null && user.getCompleted() != null) {
            CourseLessonsAdapter adapter = new CourseLessonsAdapter(activity.getCourses(), user.getCompleted());
            lessonsList.setAdapter(adapter);
        }
    }
}
