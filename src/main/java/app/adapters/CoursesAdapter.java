/*
 * Shows the course list in a RecyclerView, one card per course, plus an extra single-meditations
 * card at the end when showSingleEntry is set. Each card's image view carries its position as a
 * tag. onClick compares that tag with the list size to call either openCourse or openSingleCourse
 * on the navigator.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ru.peldavel.R;
import ru.peldavel.data.models.Course;

public class CoursesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public Context context;
    public ArrayList<Course> courses;
    /**
     * Null until the owner sets it; while it is null, taps do nothing.
     */
    public CourseClickListener navigator;
    public boolean showSingleEntry;

    public CoursesAdapter(Context context, ArrayList<Course> courses,
                          boolean showSingleEntry) {
        this.context = context;
        this.courses = courses;
        this.showSingleEntry = showSingleEntry;
    }

    @Override
    public int getItemCount() {
        if (courses != null) {
            // Example: three courses with the extra entry give 4 rows, the last being the
            // single-meditations card. A null course list gives 0 rows.
            return (showSingleEntry ? 1 : 0) + (courses.size());
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CourseHolder courseHolder = ((CourseHolder)holder);

        Course course ;
        // Positions past the list belong to the extra card, which is drawn from a Course built
        // with the single-meditations title.
        if (position >= courses.size()) {
            course = new Course(context.getString(R.string.single_meditations));
        } else {
            course = courses.get(position);
        }

        // A recycled row drops the picture, and any load still pending, of the course it showed.
        Picasso.get().cancelRequest(courseHolder.backgroundImage);
        courseHolder.backgroundImage.setImageDrawable(null);
        boolean localImage = false;
        // A course whose colour is exactly "B8D8EB" uses the bundled picture and skips the network
        // load. The comparison is case-sensitive.
        if (course.getColor().equals("B8D8EB")) {
            localImage = true;

            courseHolder.backgroundImage.setImageResource(R.drawable.group_1955);
        }

        // With no background URL, the image stays empty after the clearing above.
        if (!localImage && (course.getBackground_image_url() != null)) {
            Picasso.get().load(course.getBackground_image_url()).into(courseHolder.backgroundImage, new ImageLoadCallback(this));
        }
        courseHolder.titleText.setText(course.getName().toUpperCase());
        if (!TextUtils.isEmpty(course.getDescription())) {
            courseHolder.detailsText.setText(course.getDescription());
            courseHolder.detailsText.setVisibility(View.VISIBLE);
        } else {
            courseHolder.detailsText.setVisibility(View.GONE);
        }
        courseHolder.backgroundImage.setTag(position);
        courseHolder.backgroundImage.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_courses, parent, false));
    }

    @Override
    public void onClick(View view) {
        if (navigator != null) {
            // A tag below the list size picks a real course. The one position past the list opens
            // the single-meditations screen.
            int tag = (Integer) view.getTag();
            if (tag < courses.size()) {
                navigator.openCourse(courses.get(tag));
            } else {
                navigator.openSingleCourse();
            }
        }
    }

    public static class CourseHolder extends CourseBaseHolder {

        public ImageView backgroundImage;
        public TextView titleText;
        public TextView detailsText;

        public CourseHolder(View view) {
            super(view);

            backgroundImage = view.findViewById(R.id.imgBg);
            titleText = view.findViewById(R.id.tvMain);
            detailsText = view.findViewById(R.id.tvDetails);
        }
    }

    /**
     * Base holder with no members of its own.
     */
    public static class CourseBaseHolder extends RecyclerView.ViewHolder {

        public CourseBaseHolder(View view) {
            super(view);
        }
    }

    /**
     * Callbacks for the two kinds of card: a course from the list, or the extra single-meditations
     * entry.
     */
    public interface CourseClickListener {
        void openCourse(Course course);
        void openSingleCourse();
    }
}
