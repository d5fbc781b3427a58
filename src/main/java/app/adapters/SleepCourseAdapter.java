/*
 * Shows a sleep section as a RecyclerView: one header row followed by one row per sleep course.
 * The constructor builds the rows, with view type 0 for the header and 4 for each course.
 * getItemViewType and onCreateViewHolder use these types to pick the header or list holder.
 * Tapping a course image replaces the R.id.layout container with a SleepCoursesFragment, which
 * receives that course as JSON. The listener must be a SleepCourseClickHandler, whose fragment
 * supplies the FragmentManager.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PreferencesStore;

import app.onboard.SleepCourseClickHandler;
import app.onboard.SleepCoursesFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.SleepCourse;
import ru.peldavel.data.models.SleepCourseDetails;

import androidx.core.content.ContextCompat;
import com.squareup.picasso.Callback;
import com.google.gson.Gson;

public class SleepCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public Context context;
    /**
     * Read once in the constructor, so a change in trial availability shows only after a new
     * adapter is built.
     */
    public boolean hasTrial;
    public ArrayList<SleepCourseItem> items;
    public SleepCourseDetails course;
    public SleepCourseListener listener;

    public interface SleepCourseListener {
    }

    /**
     * type doubles as the RecyclerView view type: 0 for the header, 4 for a course. Only type,
     * title and imageUrl are kept from the constructor arguments.
     */
    public static class SleepCourseItem {
        public int type;
        public String imageUrl;
        public String title;

        public SleepCourseItem(int type, int id, boolean flag, String title, String imageUrl) {
            this.type = type;
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }

    public static class SleepCourseViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public TextView nameView;
        public TextView detailsView;
        public ImageView backgroundImage;
        public ImageView lockIcon;

        public SleepCourseViewHolder(View view) {
            super(view);
            this.lockIcon = view.findViewById(R.id.icLock);
            this.nameView = view.findViewById(R.id.tvName);
            this.detailsView = view.findViewById(R.id.tvDetails);
            this.backgroundImage = view.findViewById(R.id.imgBg);
            this.layout = view.findViewById(R.id.mainbg);
        }
    }

    public static class SleepHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView backImage;
        public ImageView backgroundImage;
        public Button actionButton;
        public TextView nameView;
        public TextView detailsView;
        public View divider;
        public ConstraintLayout layout;

        public SleepHeaderViewHolder(View view) {
            super(view);
            this.backgroundImage = view.findViewById(R.id.imgBg);
            this.backImage = view.findViewById(R.id.ivBack);
            this.actionButton = view.findViewById(R.id.button);
            this.nameView = view.findViewById(R.id.tvName);
            this.detailsView = view.findViewById(R.id.tvDetails);
            this.divider = view.findViewById(R.id.tvDivider);
            this.layout = view.findViewById(R.id.mainbg);
        }
    }

    public SleepCourseAdapter(Context context, SleepCourseDetails sleepCourseDetails, SleepCourseListener sleepCourseListener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.course = sleepCourseDetails;
        this.listener = sleepCourseListener;
        this.hasTrial = PreferencesStore.getInstance(this.context).isTrialAvailable();
        // The header goes first, so course i sits at adapter position i + 1. For example, three
        // courses give four items, and the course at list index 2 is shown at position 3.
        this.items.add(new SleepCourseItem(0, 0, false, context.getResources().getString(R.string.sleep), ""));
        for (int i = 0; i < sleepCourseDetails.getCourses().size(); i++) {
            ArrayList<SleepCourseItem> rows = this.items;
            int id = sleepCourseDetails.getCourses().get(i).getId();

            rows.add(new SleepCourseItem(4, id, true, sleepCourseDetails.getCourses().get(i).getName(), sleepCourseDetails.getCourses().get(i).getImage_url()));
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<SleepCourseItem> rows = this.items;
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's stored type, 0 or 4, which onCreateViewHolder maps to a holder.
        return this.items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == 0) {
            SleepHeaderViewHolder sleepHeaderViewHolder = (SleepHeaderViewHolder) viewHolder;
            sleepHeaderViewHolder.layout.setBackgroundResource(R.color.sleep_background);
            sleepHeaderViewHolder.backgroundImage.setImageResource(R.drawable.son);
            // The button text depends on trial availability, but the button is hidden a few lines
            // later in this same branch.
            if (this.hasTrial) {
                sleepHeaderViewHolder.actionButton.setText(R.string.trial);
            } else {
                sleepHeaderViewHolder.actionButton.setText(R.string.trial_absent);
            }
            sleepHeaderViewHolder.nameView.setText(R.string.sleep);
            // Uses the stored context, so the adapter must not outlive it.
            sleepHeaderViewHolder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.like_white));
            sleepHeaderViewHolder.detailsView.setVisibility(View.GONE);
            sleepHeaderViewHolder.divider.setVisibility(View.VISIBLE);
            sleepHeaderViewHolder.actionButton.setVisibility(View.GONE);
            sleepHeaderViewHolder.backImage.setVisibility(View.GONE);
        } else if (viewHolder.getItemViewType() == 4) {
            SleepCourseViewHolder sleepCourseViewHolder = (SleepCourseViewHolder) viewHolder;
            sleepCourseViewHolder.nameView.setText(this.items.get(position).title);
            sleepCourseViewHolder.detailsView.setVisibility(View.GONE);
            sleepCourseViewHolder.lockIcon.setVisibility(View.GONE);
            sleepCourseViewHolder.layout.setBackgroundResource(R.color.sleep_background);
            // The anonymous callback ignores the outcome of the load.
            Picasso.get().load(this.items.get(position).imageUrl).into(sleepCourseViewHolder.backgroundImage, new Callback() {
                @Override
                public void onError(Exception exc) {
                }

                @Override
                public void onSuccess() {
                }
            });
            // The tag and click listener go on the background image, not the whole row, so only
            // the image responds to taps.
            sleepCourseViewHolder.backgroundImage.setTag(Integer.valueOf(position));
            sleepCourseViewHolder.backgroundImage.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any type other than 0 gets the course-list layout.
        if (viewType == 0) {
            return new SleepHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_sleep_head, viewGroup, false));
        }
        return new SleepCourseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_sleep_list, viewGroup, false));
    }

    @Override
    public void onClick(View view) {
        int index = ((Integer) view.getTag()).intValue();
        SleepCourseListener sleepCourseListener = this.listener;
        if (sleepCourseListener != null) {
            List<SleepCourse> courses = this.course.getCourses();
            // Tags hold adapter positions; the header row shifts the course index by one
            index--;
            // The index has already been shifted back by one. For example, a tap at position 1
            // selects course 0.
            SleepCourse sleepCourse = courses.get(index);
            // The listener must be a SleepCourseClickHandler; its sleepFragment's parent
            // FragmentManager runs the transaction.
            SleepCourseClickHandler clickHandler = (SleepCourseClickHandler) sleepCourseListener;
            Fragment fragment = new SleepCoursesFragment();
            Bundle bundle = new Bundle();
            // The course is passed as a JSON string under the key "course", because a Bundle
            // cannot hold the model object directly.
            bundle.putString("course", new Gson().toJson(sleepCourse));
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = clickHandler.sleepFragment.getParentFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Adding to the back stack lets Back undo the replace and return to this list. commit
            // schedules the transaction rather than running it at once.
            transaction.addToBackStack(null);
            transaction.replace(R.id.layout, fragment);
            transaction.commit();
        }
    }
}
