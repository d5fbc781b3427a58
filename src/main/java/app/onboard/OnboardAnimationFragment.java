/*
 * Onboarding page that shows a Lottie animation with up to five text lines, in one of two variants
 * chosen by mode. The variant picks both the layout and the strings. The animation is paused and
 * resumed along with the fragment's lifecycle.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import app.listeners.BaseFragment;

import ru.peldavel.R;

public class OnboardAnimationFragment extends BaseFragment {

    public int mode;
    public LottieAnimationView animationView;

    public OnboardAnimationFragment() {
        // Used when the fragment has no arguments.
        mode = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If arguments exist but have no "mode" key, getInt returns 0. Any value other than 1,
        // including 0, selects the second layout.
        if (getArguments() != null) mode = getArguments().getInt("mode");
        if (mode == 1) return inflater.inflate(R.layout.frg_onboard_image1, container, false);
        else return inflater.inflate(R.layout.frg_onboard_image2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        animationView = view.findViewById(R.id.animation_view);

        final TextView tv1 = view.findViewById(R.id.tv1);
        final TextView tv2 = view.findViewById(R.id.tv2);
        final TextView tv3 = view.findViewById(R.id.tv3);
        final TextView tv4 = view.findViewById(R.id.tv4);
        final TextView tv5 = view.findViewById(R.id.tv5);

        if (mode == 1) {
            tv1.setText(R.string.intro11);
            tv2.setText(R.string.intro12);
            tv3.setText(R.string.intro13);
            tv4.setText(R.string.intro14);
            tv5.setText(R.string.intro15);
        } else {
            tv1.setText(R.string.intro21);
            tv2.setText(R.string.intro22);
            tv3.setText(R.string.intro23);
            // The second variant has only three lines, and the fifth view is taken out of the
            // layout with GONE.
            tv4.setText("");
            tv5.setText("");
            tv5.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animationView != null && animationView.isAnimating()) animationView.pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes only when the animation is not already running, pairing with the pause in
        // onPause.
        if (animationView != null && !animationView.isAnimating()) animationView.resumeAnimation();
    }

}
