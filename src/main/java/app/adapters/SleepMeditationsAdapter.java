/*
 * Shows the meditations of one sleep course, with a header row at position 0 and one row per
 * meditation after it. The header shows the course name and image, and its back arrow calls
 * listener.onBackClick. Each meditation row gets a theme-based background drawable, a lock when
 * the item is paid and no subscription exists, and a read mark when its id is in unlockedIds.
 * Tapping a row's image passes that meditation, the course theme and the course's saved image URL
 * to onMeditationClick.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.SleepCourse;
import ru.peldavel.data.models.SleepMeditation;

import com.squareup.picasso.Callback;

public class SleepMeditationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public Context context;
    public SleepCourse course;
    public boolean hasSubscription;
    public SleepMeditationListener listener;
    /**
     * Must be non-null, because every meditation bind calls contains on it.
     */
    public List<Integer> unlockedIds;

    public interface SleepMeditationListener {
        void onBackClick();

        /**
         * theme and savedImageUrl always come from the course, not from the meditation.
         */
        void onMeditationClick(SleepMeditation sleepMeditation, int theme, String savedImageUrl);
    }

    public static class SleepDetailsHeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundImage;
        public ImageView backImage;
        public TextView nameView;

        public SleepDetailsHeaderViewHolder(View view) {
            super(view);
            this.backgroundImage = view.findViewById(R.id.imgBg);
            this.backImage = view.findViewById(R.id.ivBack);
            this.nameView = view.findViewById(R.id.tvName);
        }
    }

    public static  class SleepMeditationViewHolder extends RecyclerView.ViewHolder {
        public ImageView lockIcon;
        public ImageView readIcon;
        public TextView nameView;
        public TextView timeView;
        public ImageView backgroundImage;

        public SleepMeditationViewHolder(View view) {
            super(view);
            this.lockIcon = view.findViewById(R.id.icLock);
            this.readIcon = view.findViewById(R.id.icReaded);
            this.nameView = view.findViewById(R.id.tvName);
            this.timeView = view.findViewById(R.id.tvTime);
            this.backgroundImage = view.findViewById(R.id.imgBg);
        }
    }

    public SleepMeditationsAdapter(Context context, SleepCourse sleepCourse, boolean hasSubscription, List<Integer> unlockedIds, SleepMeditationListener sleepMeditationListener) {
        this.context = context;
        this.course = sleepCourse;
        this.unlockedIds = unlockedIds;
        this.hasSubscription = hasSubscription;
        this.listener = sleepMeditationListener;
        sleepCourse.getMeditations().size();
    }

    @Override
    public int getItemCount() {
        SleepCourse sleepCourse = this.course;
        // A missing course or meditation list still reports one row, for the header.
        if (sleepCourse == null || sleepCourse.getMeditations() == null) {
            return 1;
        }
        // One extra row for the header. For example, five meditations give six rows.
        return this.course.getMeditations().size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 0) {
            SleepDetailsHeaderViewHolder sleepDetailsHeaderViewHolder = (SleepDetailsHeaderViewHolder) viewHolder;
            sleepDetailsHeaderViewHolder.nameView.setText(this.course.getName());
            Picasso.get().load(this.course.getImage_url()).into(sleepDetailsHeaderViewHolder.backgroundImage, new Callback() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess() {
                }
            });
            sleepDetailsHeaderViewHolder.backImage.setVisibility(View.VISIBLE);
            // A fresh listener is attached on each bind. It reads the listener field when clicked,
            // so a listener set after binding is still used.
            sleepDetailsHeaderViewHolder.backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SleepMeditationsAdapter.this.listener != null) {
                        SleepMeditationsAdapter.this.listener.onBackClick();
                    }
                }
            });
        } else if (viewHolder.getItemViewType() == 4) {
            SleepMeditationViewHolder sleepMeditationViewHolder = (SleepMeditationViewHolder) viewHolder;
            // Removes the header offset, so position 1 maps to meditation 0.
            int index = position - 1;
            SleepMeditation sleepMeditation = this.course.getMeditations().get(index);
            // Backgrounds cycle through six numbered drawables per theme
            int imageNumber = (index % 6) + 1;
            // Theme 3 selects the regular set, theme 1 the dark set, and any other value the light
            // set.
            String prefix;
            if (this.course.getTheme() == 3) {
                prefix = "son_regular_";
            } else if (this.course.getTheme() == 1) {
                prefix = "son_dark_";
            } else {
                prefix = "son_light_";
            }
            // The drawable is found by name at runtime. For example, index 7 with theme 1 gives 7
            // % 6 + 1 = 2, which is "son_dark_2". getIdentifier returns 0 when no drawable has
            // that name.
            int identifier = this.context.getResources().getIdentifier(prefix + imageNumber, "drawable", this.context.getPackageName());
            sleepMeditationViewHolder.backgroundImage.setImageResource(identifier);
            // The lock is shown only for a paid meditation when there is no subscription. Both
            // branches set visibility, so recycled holders are reset.
            if (sleepMeditation.isPaid() && !this.hasSubscription) {
                sleepMeditationViewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                sleepMeditationViewHolder.lockIcon.setVisibility(View.GONE);
            }
            if (this.unlockedIds.contains(sleepMeditation.getId())) {
                sleepMeditationViewHolder.readIcon.setVisibility(View.VISIBLE);
            } else {
                sleepMeditationViewHolder.readIcon.setVisibility(View.GONE);
            }
            sleepMeditationViewHolder.nameView.setText(sleepMeditation.getName());
            sleepMeditationViewHolder.timeView.setText(sleepMeditation.getTime());
            // Unlike SleepCourseAdapter, the tag holds the meditation index with the header offset
            // already removed, so onClick uses it directly.
            sleepMeditationViewHolder.backgroundImage.setTag(Integer.valueOf(index));
            sleepMeditationViewHolder.backgroundImage.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position uses type 4.
        return position == 0 ? 0 : 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new SleepDetailsHeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_sleep_details_header, viewGroup, false));
        }
        return new SleepMeditationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_course_sleep, viewGroup, false));
    }

    @Override
    public void onClick(View view) {
        // The tag is a direct index into the course's meditations list.
        int index = ((Integer) view.getTag()).intValue();
        SleepMeditationListener sleepMeditationListener = this.listener;
        if (sleepMeditationListener != null) {
            sleepMeditationListener.onMeditationClick(this.course.getMeditations().get(index), this.course.getTheme(), this.course.getSaved_image_url());
        }
    }
}
