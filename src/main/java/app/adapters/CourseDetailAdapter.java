/*
 * Builds the row list for a course screen and binds each row to its layout in a RecyclerView. The
 * first constructor turns a Course into a header, level header rows, one expanded row of lesson
 * icons and an optional trial footer. The second lists standalone items for the single-meditation
 * screen and sets singleMode. getLevelItem writes read and play flags onto the Lesson objects, and
 * later steps read those flags back, so the rows must exist before they are bound: the footer
 * choice, the header button and the icon states all depend on them. Taps on lesson icons and
 * single rows come to onClick, which opens a lesson or the payment screen through the navigator
 * cast to CourseActivity.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import api.ForwardingCallbackA;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.CacheDatabase;
import api.JsonUtils;
import api.SingleLessonCallback;
import api.PreferencesStore;

import androidx.core.content.res.ResourcesCompat;

import app.listeners.LessonOpenCallback;

import util.AppUtils;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;

import ru.peldavel.R;
import ru.peldavel.data.models.Course;
import ru.peldavel.data.models.Lesson;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.Level;
import ru.peldavel.data.models.SingleCourseDetails;
import ru.peldavel.ui.CourseActivity;

/**
 * The adapter itself listens for taps on lesson icons and single-mode rows. The header, back icon,
 * level and footer buttons get separate listener objects built with this adapter and a numeric
 * code.
 */
public class CourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Used for preferences, string and colour resources, and the dp-to-pixel conversion of the
     * header button.
     */
    public Context context;
    /**
     * Rows in display order. Each CourseItem.type picks the holder and the binding branch, and
     * only the constructors fill this list.
     */
    public ArrayList<CourseItem> items;
    /**
     * Must be the CourseActivity showing this list, because the click paths cast it to that class.
     * While it is null, taps on lesson icons and single rows do nothing.
     */
    public CourseNavigator navigator;
    /**
     * When true, paid lessons and single items are shown unlocked, no footer is added, and
     * isFullyAccessible returns false.
     */
    public boolean purchased;
    /**
     * Tints the lesson icons, their number labels and the header button. In the course constructor
     * it comes from the course's hex colour, so a colour string that Color.parseColor cannot read
     * makes it throw.
     */
    public int accentColor;
    /**
     * Header button text colour: white, or grey for the five light accent colours listed below. It
     * stays 0 in single mode, where the header button is hidden.
     */
    public int textColor;
    /**
     * Read once from preferences when the adapter is built. It picks the trial or trial-absent
     * label on the header and footer buttons.
     */
    public boolean trialAvailable;
    /**
     * Set only by the single-course constructor. It selects the header branch and the click
     * handling in onClick.
     */
    public boolean singleMode = false;
    /**
     * Ids of lessons already read; getLevelItem marks a lesson read when its id is in this list.
     * It must be non-null in course mode and stays null in single mode.
     */
    public ArrayList<Integer> readLessonIds;
    /**
     * Null in single mode, so the code that reads it must run only in course mode.
     */
    public Course course;

    public CourseDetailAdapter(Context context, Course course, ArrayList<Integer> readLessonIds, boolean purchased) {
        this.context = context;
        items = new ArrayList<>();

        this.course = course;

        this.readLessonIds = readLessonIds;
        this.purchased = purchased;

        // Example: a colour of "b7eda2" becomes "#B7EDA2". The switch below compares the same
        // upper-cased text, so the letter case in the data does not matter.
        accentColor = Color.parseColor("#" + course.getColor().toUpperCase());
        textColor = Color.parseColor("#ffffff");

        // The five cases share one assignment and nothing follows it, so no break is needed.
        switch (course.getColor().toUpperCase()) {
            case "B7EDA2":
            case "B7EDA3":
            case "D0E979":
            case "F3CFB2":
            case "FFAD5C":
                textColor = Color.parseColor("#636366");
        }

        PreferencesStore prefs = PreferencesStore.getInstance(this.context);
        trialAvailable = prefs.isTrialAvailable();

        items.add(new CourseItem(ITEM_HEADER, 0, false, course.getName(), course.getDescription()));

        // A null level list leaves only the header and possibly the footer. A single level gets
        // its lesson row with no level header row. Two or more levels get a header row each.
        if (course.getLevels() != null) {
            if (course.getLevels().size() > 1) {
                // finished turns true once a lesson row has been added, so at most one level is
                // expanded. Every level header up to and including the expanded one gets flag
                // true; the headers after it get false.
                boolean finished = false;
                for (int i = 0; i < course.getLevels().size(); i ++) {
                    Level level = course.getLevels().get(i);
                    items.add(new CourseItem(ITEM_LEVEL, level.getId(), !finished, level.getName()));
                    if (!finished) {
                        // This probe call also writes read and play flags onto the level's
                        // lessons. Later getLevelItem calls read those flags when judging earlier
                        // levels, so the levels must be probed in order.
                        CourseItem levelItem = getLevelItem(level.getId());
                        // getLevelItem never returns a null list, so allRead starts true. A level
                        // with no lessons therefore counts as read and is not expanded unless it
                        // is the last level.
                        boolean allRead = levelItem.lessons != null;
                        if (allRead) {
                            for (int j = 0; j < levelItem.lessons.size(); j ++) {
                                level.getLessons().get(j).isReaded();
                                allRead &= levelItem.lessons.get(j).isReaded();
                            }
                        }
                        // The first level with an unread lesson is expanded; if every level is
                        // read, the last one is. A fresh getLevelItem call builds the row that is
                        // added. Example with levels A (all read), B (one unread) and C: header,
                        // A, B, B's lessons, C.
                        if (!allRead || i == course.getLevels().size() - 1) {
                            items.add(getLevelItem(level.getId()));
                            finished = true;
                        }
                    }
                }
            } else if (course.getLevels().size() == 1) {
                items.add(getLevelItem(course.getLevels().get(0).getId()));
            }
        }
        // This must run after the lesson rows exist, because isFullyAccessible scans them. The
        // footer appears when the course is not purchased and some free lesson in the expanded row
        // is still unread.
        if (!purchased && !isFullyAccessible()) {
            items.add(new CourseItem(ITEM_FOOTER, 0, false, ""));
        }
    }

    /**
     * Single mode: course and readLessonIds stay null and textColor stays 0. Only the header and
     * one row per item are built.
     */
    public CourseDetailAdapter(Context context, SingleCourseDetails details, boolean purchased) {
        this.context = context;
        items = new ArrayList<>();

        this.purchased = purchased;

        accentColor = Color.parseColor("#b8d8eb");

        singleMode = true;

        PreferencesStore prefs = PreferencesStore.getInstance(this.context);
        trialAvailable = prefs.isTrialAvailable();

        items.add(new CourseItem(ITEM_HEADER, 0, false,
                context.getResources().getString(R.string.single_meditation), ""));

        // flag marks a row as locked: it is set for paid items unless purchased, and onClick sends
        // locked rows to the payment screen. The item id is later used as the lesson id when the
        // row is opened.
        for (int i = 0; i < details.getCourses().size(); i ++) {
            items.add(new CourseItem(ITEM_SINGLE_COURSE, details.getCourses().get(i).getId(),
                    details.getCourses().get(i).isPaid() && (!purchased),
                    details.getCourses().get(i).getName(), details.getCourses().get(i).getSubname()));
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This code decides which holder onCreateViewHolder builds and which branch
        // onBindViewHolder takes.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == ITEM_HEADER) {
            HeaderHolder hh = (HeaderHolder)holder;

            if (!singleMode) {
                // Both Picasso callbacks are empty, so a failed load is not handled here.
                Picasso.get().load(course.getImage_url()).into(hh.backgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

                String courseName = course.getName();
                // Capitalises the first letter and lowercases the rest: "MORNING calm" becomes
                // "Morning calm". The name must be at least one character long, or substring
                // throws.
                courseName = courseName.substring(0, 1).toUpperCase() + courseName.substring(1).toLowerCase();
                hh.nameText.setText(courseName);
                hh.detailsText.setText(course.getDescription());
                hh.detailsText.setVisibility(View.VISIBLE);

                // True means an unpurchased course whose free lessons are all read. The button
                // then shows the trial label and carries tag 1; tags 2 and 3 below mark the start
                // and continue labels.
                if (isFullyAccessible()) {

                    hh.actionButton.setVisibility(View.VISIBLE);
                    hh.actionButton.setBackgroundResource(R.drawable.button_rounded_empty);
                    if (trialAvailable) {
                        hh.actionButton.setText(R.string.trial);
                    } else {
                        hh.actionButton.setText(R.string.trial_absent);
                    }
                    hh.actionButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.bright_orange, null));
                    hh.actionButton.setTag(1);
                } else {
                    // allNew stays true only when no lesson in any lesson row is read or marked
                    // play, and then the button is hidden. An empty lesson row also leaves it
                    // true.
                    boolean allNew = true;
                    for (int i = 0; i < items.size(); i ++) {
                        if (items.get(i).type == ITEM_LESSONS) {
                            for (int j = 0; j < items.get(i).lessons.size(); j ++) {
                                allNew &= !items.get(i).lessons.get(j).isReaded();
                                allNew &= !items.get(i).lessons.get(j).isShowPlay();
                                if (!allNew) {
                                    break;
                                }
                            }

                        }
                        if (!allNew) {
                            break;
                        }
                    }
                    if (allNew) {
                        hh.actionButton.setVisibility(View.GONE);
                    } else {
                        // When every lesson is read, paid ones included, the button is hidden as
                        // well.
                        boolean allRead = true;
                        for (int i = 0; i < items.size(); i ++) {
                            if (items.get(i).type == ITEM_LESSONS) {
                                for (int j = 0; j < items.get(i).lessons.size(); j++) {
                                    if (!items.get(i).lessons.get(j).isReaded()) {
                                        allRead = false;
                                        break;
                                    }
                                }
                                if (!allRead) {
                                    break;
                                }
                            }
                        }
                        if (allRead) {
                            hh.actionButton.setVisibility(View.GONE);
                        } else {
                            hh.actionButton.setVisibility(View.VISIBLE);
                            // Accent-coloured pill with a 30 dp corner radius, converted to pixels
                            // for this device.
                            int roundRadius = AppUtils.dpToPx(context, 30);

                            GradientDrawable background = new GradientDrawable();
                            background.setColor(accentColor);
                            background.setCornerRadius(roundRadius);
                            hh.actionButton.setBackground(background);
                            hh.actionButton.setTextColor(textColor);
                            // Any read lesson gives the continue label with tag 3. Otherwise no
                            // lesson is read but one is marked play, since allNew was false, which
                            // gives the start label with tag 2.
                            boolean anyRead = false;
                            for (int i = 0; i < items.size(); i ++) {
                                if (items.get(i).type == ITEM_LESSONS) {
                                    for (int j = 0; j < items.get(i).lessons.size(); j ++) {
                                        if (items.get(i).lessons.get(j).isReaded()) {
                                            anyRead = true;
                                            break;
                                        }
                                    }
                                }
                                if (anyRead) {
                                    break;
                                }
                            }
                            if (anyRead) {
                                hh.actionButton.setText(R.string.continues);
                                hh.actionButton.setTag(3);
                            } else {
                                hh.actionButton.setText(R.string.start);
                                hh.actionButton.setTag(2);
                            }
                        }
                    }
                }
                hh.actionButton.setOnClickListener(new CourseClickListener(this, 0));
            } else {
                // The single-mode header uses a bundled image and the single-meditation title, and
                // shows no description or action button.
                hh.backgroundImage.setImageResource(R.drawable.single);

                String singleText = context.getResources().getString(R.string.single_meditation);
                singleText = singleText.substring(0, 1).toUpperCase() + singleText.substring(1).toLowerCase();

                hh.nameText.setText(singleText);
                hh.detailsText.setVisibility(View.GONE);
                hh.divider.setVisibility(View.VISIBLE);
                hh.actionButton.setVisibility(View.GONE);
            }
            // The back icon gets listener code 1 in both modes.
            hh.backIcon.setOnClickListener(new CourseClickListener(this, 1));
        } else if (holder.getItemViewType() == ITEM_LEVEL) {
            LevelHolder lh = (LevelHolder)holder;
            // The level id becomes the tag of the level row, whose listener is built with code 2.
            lh.backgroundImage.setTag(items.get(position).id);
            lh.backgroundImage.setOnClickListener(new CourseClickListener(this, 2));
            lh.nameText.setText(items.get(position).title);
        } else if (holder.getItemViewType() == ITEM_LESSONS) {
            LessonsHolder lh = (LessonsHolder)holder;
            CourseItem item = items.get(position);
            // Each lesson fills the slot at its own position. LessonsHolder has only ten slots, so
            // a level with more than ten lessons makes the array index throw.
            for (int i = 0; i < item.lessons.size(); i ++) {
                Lesson lesson = item.lessons.get(i);
                // The checks run in priority order. An unpurchased paid lesson shows the lock even
                // if it has been read.
                if (lesson.isPaid() && !purchased) {
                    lh.lessonImages[i].setImageResource(R.drawable.ico_lock);
                    // Tag -1 makes onClick open the payment screen. Tags 0 and above are lesson
                    // positions passed to openLesson.
                    lh.lessonImages[i].setTag(-1);
                    lh.lessonLabels[i].setVisibility(View.GONE);
                } else if (lesson.isReaded()) {
                    lh.lessonImages[i].setTag(i);
                    lh.lessonImages[i].setImageResource(R.drawable.ico_round_white);
                    // The white icon is tinted by multiplying it with the accent colour.
                    lh.lessonImages[i].getDrawable().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                    lh.lessonLabels[i].setText(Integer.toString(i + 1));
                    lh.lessonLabels[i].setVisibility(View.VISIBLE);
                    lh.lessonLabels[i].setTextColor(accentColor);
                } else if (lesson.isShowPlay()) {
                    lh.lessonImages[i].setTag(i);
                    lh.lessonImages[i].setImageResource(R.drawable.ico_play_white);
                    lh.lessonImages[i].getDrawable().setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                    lh.lessonLabels[i].setVisibility(View.GONE);
                } else {
                    // onClick ignores tag -2, so lessons after the play-marked one cannot be
                    // opened from this row.
                    lh.lessonImages[i].setTag(-2);
                    lh.lessonImages[i].setImageResource(R.drawable.ico_content_locked);
                    lh.lessonLabels[i].setVisibility(View.VISIBLE);
                    lh.lessonLabels[i].setText(Integer.toString(i + 1));
                    lh.lessonLabels[i].setTextColor(context.getResources().getColor(R.color.locked_content));
                }
                lh.lessonImages[i].setOnClickListener(this);
            }

        }else if (holder.getItemViewType() == ITEM_FOOTER) {
            FooterHolder fh = (FooterHolder)holder;
            // The footer button's listener is built with code 3.
            fh.button.setOnClickListener(new CourseClickListener(this, 3));
            if (trialAvailable) {
                fh.button.setText(R.string.trial);
            } else {
                fh.button.setText(R.string.trial_absent);
            }
        } else if (holder.getItemViewType() == ITEM_SINGLE_COURSE) {
            SingleCourseHolder sch = (SingleCourseHolder)holder;
            sch.nameText.setText(items.get(position).title);
            // The subtitle line is hidden when the subtitle is null or empty.
            if (!TextUtils.isEmpty(items.get(position).subtitle)) {
                sch.detailsText.setText(items.get(position).subtitle);
                sch.detailsText.setVisibility(View.VISIBLE);
            } else {
                sch.detailsText.setVisibility(View.GONE);
            }
            if (items.get(position).flag) {
                sch.lockIcon.setVisibility(View.VISIBLE);
            } else {
                sch.lockIcon.setVisibility(View.GONE);
            }
            // The row position is the tag, and onClick uses it as an index into items.
            sch.backgroundImage.setTag(position);
            sch.backgroundImage.setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown type falls through to the footer layout.
        if (viewType == ITEM_HEADER) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_course_head, parent, false));
        } else if (viewType == ITEM_LEVEL) {
            return new LevelHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_course_level, parent, false));
        } else if (viewType == ITEM_LESSONS) {
            return new LessonsHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_course_detail, parent, false));
        } else if (viewType == ITEM_SINGLE_COURSE) {
            return new SingleCourseHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_course_single, parent, false));
        }
        return new FooterHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_course_footer, parent, false));
    }

    /**
     * What flag means depends on the type: for level rows, at or before the expanded level; for
     * single-course rows, locked. lessons is filled only for ITEM_LESSONS rows built by
     * getLevelItem.
     */
    public static class CourseItem {

        public int type;
        public int id;
        public boolean flag;
        public String title;
        public String subtitle;
        public ArrayList<Lesson> lessons;

        public CourseItem(int type, int id, boolean flag, String title, String subtitle) {
            this.type = type;
            this.id = id;
            this.flag = flag;
            this.title = title;
            this.subtitle = subtitle;
            this.lessons = null;
        }

        /**
         * The subtitle defaults to an empty string.
         */
        public CourseItem(int type, int id, boolean flag, String title) {
            this(type, id, flag, title, "");
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundImage;
        public ImageView backIcon;
        public Button actionButton;
        public TextView nameText;
        public TextView detailsText;
        public View divider;

        public HeaderHolder(View view) {
            super(view);

            backgroundImage = view.findViewById(R.id.imgBg);
            backIcon = view.findViewById(R.id.ivBack);
            actionButton = view.findViewById(R.id.button);
            nameText = view.findViewById(R.id.tvName);
            detailsText = view.findViewById(R.id.tvDetails);
            divider = view.findViewById(R.id.tvDivider);
        }
    }

    public static class FooterHolder extends RecyclerView.ViewHolder {

        public Button button;

        public FooterHolder(View view) {
            super(view);

            button = view.findViewById(R.id.button);
        }
    }

    public static class LevelHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundImage;
        public TextView nameText;

        public LevelHolder(View view) {
            super(view);

            backgroundImage = view.findViewById(R.id.imgBg);

            nameText = view.findViewById(R.id.tvName);
        }
    }

    public static class LessonsHolder extends RecyclerView.ViewHolder {
        /**
         * Ten fixed slots tied to the ids img0 to img9 and txt0 to txt9. Index i is the lesson's
         * position in its level, and its label shows the number i + 1.
         */
        public ImageView[] lessonImages = new ImageView[10];
        public TextView[] lessonLabels = new TextView[10];

        public LessonsHolder(View view) {
            super(view);

            lessonImages[0] = view.findViewById(R.id.img0);
            lessonImages[1] = view.findViewById(R.id.img1);
            lessonImages[2] = view.findViewById(R.id.img2);
            lessonImages[3] = view.findViewById(R.id.img3);
            lessonImages[4] = view.findViewById(R.id.img4);
            lessonImages[5] = view.findViewById(R.id.img5);
            lessonImages[6] = view.findViewById(R.id.img6);
            lessonImages[7] = view.findViewById(R.id.img7);
            lessonImages[8] = view.findViewById(R.id.img8);
            lessonImages[9] = view.findViewById(R.id.img9);

            lessonLabels[0] = view.findViewById(R.id.txt0);
            lessonLabels[1] = view.findViewById(R.id.txt1);
            lessonLabels[2] = view.findViewById(R.id.txt2);
            lessonLabels[3] = view.findViewById(R.id.txt3);
            lessonLabels[4] = view.findViewById(R.id.txt4);
            lessonLabels[5] = view.findViewById(R.id.txt5);
            lessonLabels[6] = view.findViewById(R.id.txt6);
            lessonLabels[7] = view.findViewById(R.id.txt7);
            lessonLabels[8] = view.findViewById(R.id.txt8);
            lessonLabels[9] = view.findViewById(R.id.txt9);
        }
    }

    public static class SingleCourseHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView detailsText;
        public ImageView lockIcon;
        public ImageView backgroundImage;

        public SingleCourseHolder(View view) {
            super(view);
            lockIcon = view.findViewById(R.id.icLock);
            nameText = view.findViewById(R.id.tvName);
            detailsText = view.findViewById(R.id.tvDetails);
            backgroundImage = view.findViewById(R.id.imgBg);
        }
    }

    /**
     * Builds an ITEM_LESSONS row for levelId and writes isReaded and showPlay onto the level's
     * Lesson objects, which are shared with the course model. Lessons in readLessonIds are marked
     * read. The first other lesson gets the play mark if playAssigned is true, and the rest get
     * neither. Example: lessons 11 to 14 with 11 and 12 read and all earlier levels read give 11
     * and 12 read, 13 play, 14 plain. An unknown levelId gives an empty list, and course must be
     * non-null.
     */
    public final CourseItem getLevelItem(int levelId) {
        CourseItem result = new CourseItem(ITEM_LESSONS, levelId, false, "");
        result.lessons = new ArrayList<>();
        // Every level with a matching id is appended, so two levels sharing an id would put both
        // levels' lessons into one row.
        for (Level level : course.getLevels()) {
            if (level.getId() == levelId) {
                // the play mark goes to this level only if every earlier level is fully read
                boolean playAssigned = false;
                // Walks the levels from the first until it reaches the target. The test below is
                // true whenever lev has levelId, so reaching it sets playAssigned, while any
                // earlier level with an unread lesson ends the walk with playAssigned false.
                for (int k = 0; k < course.getLevels().size(); k ++) {
                    Level lev = course.getLevels().get(k);
                    if ((lev.getId() == levelId) && (k == 0) || (lev.getId() == levelId)) {
                        playAssigned = true;
                        break;
                    } else {
                        if (lev.getLessons() == null) {
                            continue;
                        }
                        boolean levelRead = true;
                        // Earlier levels are judged by the isReaded flags already written on their
                        // lessons. A level with no lesson list counts as read, as in the constructor.
                        for (Lesson levLesson : lev.getLessons()) {
                            if (!levLesson.isReaded()) {
                                levelRead = false;
                                break;
                            }
                        }
                        if (levelRead) {
                            continue;
                        } else {
                            playAssigned = false;
                            break;
                        }
                    }
                }
                // A level with no lesson list leaves the row empty and also ends the outer loop.
                if (level.getLessons() == null) {
                    break;
                }
                for (Lesson lesson : level.getLessons()) {
                    // contains compares the boxed lesson id with Integer equality.
                    if (readLessonIds.contains(lesson.getId())) {
                        lesson.setReaded(true);
                        lesson.setShowPlay(false);
                    } else {
                        if (playAssigned) {
                            lesson.setReaded(false);
                            lesson.setShowPlay(true);
                            // playAssigned is cleared after its first use, so at most one lesson
                            // per row gets the play mark.
                            playAssigned = false;
                        } else {
                            lesson.setReaded(false);
                            lesson.setShowPlay(false);
                        }
                    }
                    result.lessons.add(lesson);
                }
            }
        }
        return result;
    }

    /**
     * Returns false when purchased. Otherwise it returns true only if every free lesson in the
     * lesson rows is read, ignoring paid lessons. Example: unpurchased, with two free lessons read
     * and one paid lesson unread, gives true; one unread free lesson gives false. No lesson rows
     * at all also gives true.
     */
    public final boolean isFullyAccessible() {
        if (purchased) {
            return false;
        }

        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).type == ITEM_LESSONS) {
                for (int j = 0; j < items.get(i).lessons.size(); j ++) {
                    if (!items.get(i).lessons.get(j).isPaid() &&
                            !items.get(i).lessons.get(j).isReaded()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * lessonIndex is the icon position taken from the view tag and must be within the lesson row's
     * list. levelTitle holds the title of the last level row seen before each lesson row; it stays
     * empty for a one-level course, which has no level row. Each lesson row gets one load request,
     * and the course constructor adds at most one such row.
     */
    public final void openLesson(int lessonIndex) {
        String levelTitle = "";
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).type == ITEM_LEVEL) {
                levelTitle = items.get(i).title;
            }
            if (items.get(i).type == ITEM_LESSONS) {
                Lesson lesson = items.get(i).lessons.get(lessonIndex);
                if (navigator != null) {
                    // The load goes through the activity's repository with the stored user token.
                    // LessonOpenCallback receives the level title and the paid flag.
                    CourseActivity activity = (CourseActivity) navigator;
                    int lessonId = lesson.getId();
                    boolean paid = lesson.isPaid();
                    activity.repository.loadLesson(PreferencesStore.getInstance(activity).getUserToken(), lessonId,
                            new LessonOpenCallback(activity, levelTitle, paid));
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener carries an Integer tag; a view with no tag would fail
        // here when the tag is unboxed.
        int tag = (int) view.getTag();
        if (!singleMode) {
            // In course mode, -1 opens the payment screen, 0 and above open a lesson, and -2 does
            // nothing.
            if (tag == -1) {
                if (navigator != null) {
                    ((CourseActivity) navigator).openPaymentScreen();
                }
            } else if (tag >= 0) {
                openLesson(tag);
            }
        } else {
            // In single mode the navigator is checked before anything else, because both branches
            // cast it.
            if (navigator == null) {
                return;
            }
            // tag is the adapter position set during binding.
            CourseItem item = items.get(tag);
            if (item.flag) {
                ((CourseActivity) navigator).openPaymentScreen();
            } else {
                int lessonId = item.id;
                CourseActivity activity = (CourseActivity) navigator;
                PeldavelRepository repository = activity.repository;
                String token = PreferencesStore.getInstance(activity).getUserToken();
                // item.flag is false on this path, so the callback always receives false as its
                // paid flag.
                LessonOpenCallback callback = new LessonOpenCallback(activity, "", item.flag);

                // cached lesson details are used first, otherwise they are requested from the server
                CacheDatabase cache = repository.store;
                // The cache key is the prefix plus the id, so lesson 42 gives "slesson42". The
                // datavalue column of the matching row holds the stored JSON.
                String key = "slesson" + lessonId;
                Cursor cursor = cache.database.query("hashes", null, "hash = ?", new String[]{key}, null, null, null);
                String cached;
                if (cursor.moveToFirst()) {
                    cached = cursor.getString(cursor.getColumnIndex("datavalue"));
                } else {
                    cached = null;
                }
                // The cursor is closed once the value has been copied into a string, before the
                // JSON is parsed.
                cursor.close();
                if (cached != null) {
                    LessonDetails details = JsonUtils.fromJson(cached, LessonDetails.class);
                    // The id of the tapped row is written onto the parsed details.
                    details.setId(lessonId);
                    // A cache hit calls onLessonLoaded at once, on the click thread.
                    callback.onLessonLoaded(details);
                } else {
                    PeldavelApi api = repository.apiClient;
                    SingleLessonCallback detailsCallback = new SingleLessonCallback(repository, lessonId, callback);
                    // The request carries the API's default parameters, the user token when one is
                    // stored, and the lesson id as a decimal string.
                    HashMap<String, String> params = api.getDefaultParams();
                    if (token != null) {
                        params.put("_user_token", token);
                    }
                    params.put("lesson_id", Integer.toString(lessonId));
                    // SingleLessonCallback is given the repository and lesson id along with the
                    // open callback, and ForwardingCallbackA wraps it for the API client.
                    api.postRequest("https://app.example/api/singles/get", params, new ForwardingCallbackA(api, detailsCallback));
                }
            }
        }
    }

    /**
     * View type codes stored in CourseItem.type, returned by getItemViewType and switched on when
     * holders are created and bound. Each code must be distinct.
     */
    private static final int ITEM_HEADER = 0,
            ITEM_LEVEL = 1,
            ITEM_LESSONS = 2,
            ITEM_FOOTER = 3,
            ITEM_SINGLE_COURSE = 4;

    /**
     * Declares no methods. Each use casts the navigator to CourseActivity, so assigning any other
     * implementation fails with a ClassCastException on a tap.
     */
    public interface CourseNavigator {
    }

}
