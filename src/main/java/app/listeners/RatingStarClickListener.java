/*
 * Handles a tap on one of five rating stars in a rating dialog. The tapped star's tag gives the
 * rating, the stars up to that rating are filled, and the vote is marked as shown. After a
 * half-second pause the dialog closes. A five-star rating opens the store rating and optionally
 * finishes the screen, while any lower rating opens a feedback dialog whose send, cancel and
 * editor-action listeners share the new dialog and the same finish flag.
 */
package app.listeners;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import api.PreferencesStore;
import util.AppUtils;

import ru.peldavel.R;

/**
 * Click listener for rating stars in Play Screen.
 * Updates star images, then opens the store rating for five stars
 * or asks for feedback otherwise.
 */
public class RatingStarClickListener implements View.OnClickListener {
    public final BaseActivity screen;
    public final ImageView star1, star2, star3, star4, star5;
    public final AlertDialog dialog;
    public final boolean finish;

    public RatingStarClickListener(BaseActivity screen, ImageView star1, ImageView star2,
                                  ImageView star3, ImageView star4, ImageView star5,
                                  AlertDialog dialog, boolean finish) {
        this.screen = screen;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
        this.dialog = dialog;
        this.finish = finish;
    }

    @Override
    public void onClick(View v) {
        // Each star's tag must be an Integer holding its rating; any other tag type throws a
        // ClassCastException here.
        final int rating = (Integer) v.getTag();
        // Star 1 is always filled; for rating 3, stars 1 to 3 get the filled icon and stars 4 and
        // 5 are left as they were.
        setStarRating(star1, R.drawable.ico_star_filled, true);
        setStarRating(star2, R.drawable.ico_star_filled, rating > 1);
        setStarRating(star3, R.drawable.ico_star_filled, rating > 2);
        setStarRating(star4, R.drawable.ico_star_filled, rating > 3);
        setStarRating(star5, R.drawable.ico_star_filled, rating > 4);

        PreferencesStore.getInstance(screen).markVoteShown();

        // Invalidate all stars to refresh UI
        star1.invalidate();
        star2.invalidate();
        star3.invalidate();
        star4.invalidate();
        star5.invalidate();

        // Delay to show star selection, then open the store rating or the feedback dialog
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 500 ms after the tap, on the thread whose looper the no-argument
                // Handler took, which is the UI thread for a click.
                dialog.dismiss();
                if (rating == 5) {
                    AppUtils.openStoreRating(screen);
                    PreferencesStore.getInstance(screen).markVoteShown();
                    if (finish) {
                        screen.finish();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                    View feedbackView = View.inflate(screen, R.layout.dialog_feedback, null);
                    EditText messageField = feedbackView.findViewById(R.id.etMessage);
                    EditText emailField = feedbackView.findViewById(R.id.etEmail);
                    Button okButton = feedbackView.findViewById(R.id.btnOk);
                    Button cancelButton = feedbackView.findViewById(R.id.btnCancel);
                    feedbackView.findViewById(R.id.better).setVisibility(View.VISIBLE);
                    feedbackView.findViewById(R.id.success).setVisibility(View.GONE);
                    builder.setView(feedbackView);
                    // The feedback dialog is shown only while the screen is not finishing, and its
                    // listeners are attached after show because they need the dialog that show
                    // returns.
                    if (!screen.isFinishing()) {
                        AlertDialog feedbackDialog = builder.show();
                        okButton.setOnClickListener(new FeedbackSendClickListener(screen, messageField, emailField,
                                finish, feedbackDialog));
                        cancelButton.setOnClickListener(new FeedbackCancelClickListener(screen, feedbackDialog, emailField));
                        emailField.setOnEditorActionListener(new FeedbackEditorActionListener(screen, messageField,
                                emailField, finish, feedbackDialog));
                    }
                }
            }
        }, 500);
    }

    private void setStarRating(ImageView star, int drawableRes, boolean shouldFill) {
        // A false flag leaves the star's current image untouched rather than resetting it.
        if (shouldFill) {
            star.setImageResource(drawableRes);
        }
    }
}
