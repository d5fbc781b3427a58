/*
 * Turns each user course and its levels into one flat list of rows, so a RecyclerView can show
 * course headings with their levels beneath. The constructor builds every row up front. Binding
 * then reads each row's viewType to decide which text views of the single shared holder layout are
 * shown. The row list is filled once; nothing in this adapter changes it later.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.peldavel.R;
import ru.peldavel.data.models.Course;
import ru.peldavel.data.models.UserCourses;
import ru.peldavel.data.models.UserLevel;

public class CourseLessonsAdapter extends RecyclerView.Adapter {
    public static class LessonBaseViewHolder extends RecyclerView.ViewHolder {
        public LessonBaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One holder class serves both row kinds, since getItemViewType is not overridden and every
     * position reports the default view type. The tv1 view carries a course heading, while tv2 and
     * tv3 carry a level name and its completed count.
     */
    public static class LessonViewHolder extends LessonBaseViewHolder {
        public TextView detailView;
        public TextView headerView;
        public TextView titleView;

        public LessonViewHolder(View view) {
            super(view);
            this.headerView = view.findViewById(R.id.tv1);
            this.titleView = view.findViewById(R.id.tv2);
            this.detailView = view.findViewById(R.id.tv3);
        }
    }

    /**
     * viewType 1 marks a course heading, which uses only title. viewType 2 marks a level row,
     * which uses title and subtitle. These are the only two values the constructor produces.
     */
    public static class LessonRow {
        public String subtitle;
        public String title;
        public int viewType;

        public LessonRow(int viewType, String title, String subtitle) {
            this.viewType = viewType;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    public ArrayList<LessonRow> items = new ArrayList<>();

    /**
     * Each course heading is followed directly by its levels. For example, two courses with three
     * and one levels give six rows: heading, level, level, level, heading, level. The completed
     * count is stored as text, so a count of 4 becomes "4".
     */
    public CourseLessonsAdapter(ArrayList<Course> courses, ArrayList<UserCourses> userCourses) {
        for (int i = 0; i < userCourses.size(); i++) {
            this.items.add(new LessonRow(1, Course.getCourseName(userCourses.get(i).getCourse_id().intValue(), courses), ""));
            for (int j = 0; j < userCourses.get(i).getLevels().size(); j++) {
                UserLevel userLevel = userCourses.get(i).getLevels().get(j);
                this.items.add(new LessonRow(2, Course.getLevelName(userLevel.getLevel_id().intValue(), courses), Integer.toString(userLevel.getCompletedCount().intValue())));
            }
        }
    }

    @Override
    public int getItemCount() {
        // items is a public field, so the null check makes a list that has been set to null show
        // zero rows instead of throwing.
        ArrayList<LessonRow> rows = this.items;
        if (rows != null) {
            return rows.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates LessonViewHolder.
        LessonViewHolder lessonViewHolder = (LessonViewHolder) viewHolder;
        LessonRow lessonRow = this.items.get(position);
        // Each branch sets all three visibilities because holders are recycled between heading
        // rows and level rows. Without the reset, a heading bound into a former level holder would
        // still show the level's text views.
        if (lessonRow.viewType == 1) {
            lessonViewHolder.headerView.setVisibility(View.VISIBLE);
            lessonViewHolder.titleView.setVisibility(View.GONE);
            lessonViewHolder.detailView.setVisibility(View.GONE);
            lessonViewHolder.headerView.setText(lessonRow.title);
        }
        if (lessonRow.viewType == 2) {
            lessonViewHolder.headerView.setVisibility(View.GONE);
            lessonViewHolder.titleView.setVisibility(View.VISIBLE);
            lessonViewHolder.detailView.setVisibility(View.VISIBLE);
            lessonViewHolder.titleView.setText(lessonRow.title);
            lessonViewHolder.detailView.setText(lessonRow.subtitle);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new LessonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lessons, viewGroup, false));
    }
}
