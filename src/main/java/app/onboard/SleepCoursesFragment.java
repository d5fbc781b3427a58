/*
 * Shows the meditations of one sleep course, decoded from a JSON "course" argument, in a
 * two-column grid whose first item spans the full width. onCreate decodes the course, or asks the
 * host to go back when the argument is absent. onViewCreated sets up the grid and an adapter, and
 * onResume builds a fresh adapter whenever the shared OnboardingState.shouldShow flag is set. Each
 * adapter takes subscription status and options from the host MainActivity, and its listener
 * routes back and item clicks to that activity.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SleepMeditationsAdapter;
import app.listeners.BaseFragment;
import state.OnboardingState;
import com.google.gson.Gson;
import ru.peldavel.R;
import ru.peldavel.data.models.SleepCourse;
import ru.peldavel.data.models.SleepMeditation;
import ru.peldavel.ui.MainActivity;

public class SleepCoursesFragment extends BaseFragment {

    public SleepCourse course = null;

    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onResume, so onResume
     * can use it.
     */
    public RecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("course")) {
            course = new Gson().fromJson(getArguments().getString("course"), SleepCourse.class);
        } else {
            // When no course is supplied the fragment asks the host to go back; the null check
            // covers a host reference that has already been cleared.
            if (activityRef.get() != null) activityRef.get().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_sleep_sub, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // rebuild the list once when the shared flag asks for it
        if(OnboardingState.shouldShow) {
            // The flag is static, so clearing it also consumes it for any other reader; the
            // adapter built below reads the host's current subscription status and options again.
            OnboardingState.shouldShow = false;

            SleepMeditationsAdapter sleepMeditationsAdapter = new SleepMeditationsAdapter(activityRef.get(),
                    course,
                    ((MainActivity) activityRef.get()).hasSubscription(),
                    ((MainActivity) activityRef.get()).getSleepAdapterOptions(),
                    new SleepMeditationsAdapter.SleepMeditationListener() {
                        @Override
                        public void onBackClick() {
                            activityRef.get().onBackPressed();
                        }

                        @Override
                        public void onMeditationClick(SleepMeditation sleepMeditation, int position, String mediaUrl) {
                            ((MainActivity) activityRef.get()).openSleepMeditation(sleepMeditation, position, mediaUrl);
                        }
                    }

            );
            list.setAdapter(sleepMeditationsAdapter);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        list = v.findViewById(R.id.rvList);

        GridLayoutManager layoutManager = new GridLayoutManager(activityRef.get(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Item 0 takes both spans of the two-column grid and fills a whole row; every
                // other item takes one span. For example, items 1 and 2 share the second row, and
                // items 3 and 4 share the third.
                return (position == 0 ? 2 : 1);
            }
        });

        list.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(activityRef.get(), layoutManager.getOrientation());
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_sleep, null));
        list.addItemDecoration(divider);

        // Initial adapter, built with the same arguments and listener as the one in onResume, so a
        // later rebuild differs only in the host's current subscription state and options.
        SleepMeditationsAdapter sleepMeditationsAdapter = new SleepMeditationsAdapter(activityRef.get(),
                course,
                ((MainActivity) activityRef.get()).hasSubscription(),
                ((MainActivity) activityRef.get()).getSleepAdapterOptions(),
                new SleepMeditationsAdapter.SleepMeditationListener() {
            @Override
            public void onBackClick() {
                activityRef.get().onBackPressed();
            }

            @Override
            public void onMeditationClick(SleepMeditation sleepMeditation, int position, String mediaUrl) {
                ((MainActivity) activityRef.get()).openSleepMeditation(sleepMeditation, position, mediaUrl);
            }
        }

        );
        list.setAdapter(sleepMeditationsAdapter);

    }

}
