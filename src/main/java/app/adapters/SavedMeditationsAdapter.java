/*
 * Lists saved meditations in a RecyclerView and starts playback when a row is tapped. Binding
 * loads the row image and parses each item's finish_text JSON: mode 1 is read as a course lesson,
 * and any other mode as a sleep lesson. Those details supply the header and item text. Taps come
 * back to the adapter itself. It uses the listener field, which must be set from outside and must
 * be a MultiCallback whose target is a SavedMeditationsFragment, to reach MainActivity.
 * MainActivity then either starts a trial or opens PlayScreen with the saved item's data.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import api.JsonUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.onboard.SavedMeditationsFragment;
import app.listeners.BaseFragment;
import app.dispatch.MultiCallback;

import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.SavedMeditationModel;
import ru.peldavel.data.models.SleepLessonDetails;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PlayScreen;

import com.google.gson.Gson;

public class SavedMeditationsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public boolean hideLock = false;
    public List<SavedMeditationModel> items;
    public SavedMeditationListener listener;

    /**
     * This interface has no methods. onClick casts the listener to MultiCallback, so only
     * MultiCallback instances work here.
     */
    public interface SavedMeditationListener {
    }

    public static class SavedBaseViewHolder extends RecyclerView.ViewHolder {
        public SavedBaseViewHolder(View view) {
            super(view);
        }
    }

    public static class SavedMeditationViewHolder extends SavedBaseViewHolder {
        public ConstraintLayout layout;
        public TextView headerText;
        public TextView itemText;
        public RoundedImageView itemImage;
        public ImageView lockIcon;

        public SavedMeditationViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(R.id.layout);
            this.headerText = view.findViewById(R.id.tvHeader);
            this.itemText = view.findViewById(R.id.tvItem);
            this.itemImage = view.findViewById(R.id.ivCard);
            this.lockIcon = view.findViewById(R.id.lock);
        }
    }

    /**
     * The context is not stored. When hideLock is true the lock icon is hidden on every row.
     */
    public SavedMeditationsAdapter(Context context, List<SavedMeditationModel> list, boolean hideLock) {
        this.items = list;
        this.hideLock = hideLock;
        list.size();
    }

    @Override
    public int getItemCount() {
        List<SavedMeditationModel> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SavedMeditationViewHolder savedMeditationViewHolder = (SavedMeditationViewHolder) viewHolder;
        // The image is requested only for a non-null, non-empty URL.
        if (!TextUtils.isEmpty(this.items.get(position).getImage_url())) {
            Picasso.get().load(this.items.get(position).getImage_url()).into(savedMeditationViewHolder.itemImage, new EmptyImageCallback(this));
        }
        SavedMeditationModel savedMeditationModel = this.items.get(position);
        String finish_text = savedMeditationModel.getFinish_text();
        // finish_text is parsed on every bind, with a different model class per branch.
        if (savedMeditationModel.getMode() == 1) {
            LessonDetails lessonDetails = JsonUtils.fromJson(finish_text, LessonDetails.class);
            if (TextUtils.isEmpty(savedMeditationModel.getCoursename())) {
                // When the course name is missing, a fixed heading is shown instead.
                savedMeditationViewHolder.headerText.setText("Одиночные медитации");
            } else {
                savedMeditationViewHolder.headerText.setText(this.items.get(position).getCoursename());
            }
            // The level and lesson name are joined with a single space. For example, level "2" and
            // name "Breath" display as "2 Breath".
            savedMeditationViewHolder.itemText.setText(this.items.get(position).getCourselevel() + " " + lessonDetails.getName());
        } else {
            LessonDetails sleepDetails = JsonUtils.fromJson(finish_text, SleepLessonDetails.class);
            savedMeditationViewHolder.headerText.setText("Сон");
            savedMeditationViewHolder.itemText.setText(sleepDetails.getName());
        }
        // The position is stored as the row's tag so onClick can find the item. The adapter itself
        // is the click listener for every row.
        savedMeditationViewHolder.layout.setTag(Integer.valueOf(position));
        savedMeditationViewHolder.layout.setOnClickListener(this);
        if (this.hideLock) {
            savedMeditationViewHolder.lockIcon.setVisibility(View.GONE);
        } else {
            savedMeditationViewHolder.lockIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new SavedMeditationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_meditation, viewGroup, false));
    }

    @Override
    public void onClick(View view) {
        SavedMeditationListener savedMeditationListener = this.listener;
        // With no listener set, taps do nothing.
        if (savedMeditationListener != null) {
            // The tag is the adapter position set in onBindViewHolder, used directly as the list
            // index.
            SavedMeditationModel savedMeditationModel = this.items.get(((Integer) view.getTag()).intValue());
            MultiCallback multiCallback = (MultiCallback) savedMeditationListener;
            BaseFragment baseFragment = (SavedMeditationsFragment) multiCallback.target;
            MainActivity mainActivity = (MainActivity) baseFragment.activityRef.get();
            // A user who is not logged in is sent to the trial flow instead of the player.
            if (!mainActivity.postManager.isLoggedIn()) {
                mainActivity.startTrial();
            } else {
                Intent intent = new Intent(mainActivity, PlayScreen.class);
                // Here only mode 2 counts as sleep. For sleep, the raw JSON goes in
                // sleep_lesson_data, the course name is the parsed sleep lesson's name, and
                // course_level is empty. For other modes, the JSON goes in lesson_data with the
                // stored course name and level, and isSleep is not set.
                if (savedMeditationModel.getMode() == 2) {
                    SleepLessonDetails sleepLessonDetails = new Gson().fromJson(savedMeditationModel.getFinish_text(), SleepLessonDetails.class);
                    intent.putExtra("sleep_lesson_data", savedMeditationModel.getFinish_text());
                    intent.putExtra("course_name", sleepLessonDetails.getName());
                    intent.putExtra("isSleep", true);
                    intent.putExtra("course_level", "");
                } else {
                    intent.putExtra("lesson_data", savedMeditationModel.getFinish_text());
                    intent.putExtra("course_name", savedMeditationModel.getCoursename());
                    intent.putExtra("course_level", savedMeditationModel.getCourselevel());
                }
                intent.putExtra("saved_id", savedMeditationModel.getId());
                // isPaid is true only when ispayed equals exactly 1.
                intent.putExtra("isPaid", savedMeditationModel.getIspayed() == 1);
                mainActivity.startActivity(intent);
            }
        }
    }
}
