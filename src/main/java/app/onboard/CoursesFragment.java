/*
 * Shows the course catalogue as a vertical list with custom dividers. After inflation,
 * onViewCreated connects a RecyclerView to a CoursesAdapter fed by the hosting MainActivity's
 * courses, and sends item taps back to that activity. Each step casts activityRef.get() to
 * MainActivity, so the fragment works only while attached to that activity.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CoursesAdapter;
import app.listeners.BaseFragment;
import ru.peldavel.R;
import ru.peldavel.data.models.Course;
import ru.peldavel.ui.MainActivity;

public class CoursesFragment extends BaseFragment {

    /**
     * Public, and assigned only in onViewCreated, so it is null until the view exists.
     */
    public RecyclerView coursesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_courses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        coursesList = view.findViewById(R.id.rvList);

        // The activity reference supplies the context for both the layout manager and the divider.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        coursesList.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(activityRef.get(), layoutManager.getOrientation());
        // The default divider drawable is replaced before the decoration is added to the list.
        divider.setDrawable(getResources().getDrawable(ru.peldavel.R.drawable.divider_courses));
        coursesList.addItemDecoration(divider);
        // The flag is true when the server lists single meditations. getSingleCourseDetails() and its
        // course list must be non-null.
        CoursesAdapter adapter = new CoursesAdapter(activityRef.get(),
                ((MainActivity) activityRef.get()).getCourses(),
                ((MainActivity) activityRef.get()).postManager.api.getSingleCourseDetails().getCourses().size() > 0);
        // Taps open the course, or the single meditations, through MainActivity.
        adapter.navigator = new CoursesAdapter.CourseClickListener() {
            @Override
            public void openCourse(Course course) {
                ((MainActivity) activityRef.get()).openCourse(course);
            }

            @Override
            public void openSingleCourse() {
                ((MainActivity) activityRef.get()).openSingleCourse();
            }
        };

        // The adapter is attached only after its navigator is set, so a tap can never reach an
        // unset listener.
        coursesList.setAdapter(adapter);
    }
}
