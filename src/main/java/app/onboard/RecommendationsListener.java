/*
 * Works as both a lifecycle Observer of the favourites list and a PostManager.StringCallback for a
 * post's JSON, always through the one RecommendationsFragment it holds. onChanged toggles
 * binding.favLayout and, when the host activity exists, builds a FavouritesAdapter whose taps
 * return through RecommendationsFavouritesClickHandler. onResult opens a TheoryDetailsFragment in
 * R.id.layout_mm using the fragment's parent manager.
 */
package app.onboard;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import app.adapters.FavouritesAdapter;
import app.auth.PostManager;
import ru.peldavel.R;

/**
 * Serves RecommendationsFragment in two ways. It opens theory details for a post result, and it
 * shows or hides favourites when the observed list changes.
 */
public final class RecommendationsListener implements Observer, PostManager.StringCallback {
        public final RecommendationsFragment fragment;
        /**
         * variant is accepted but never stored or read.
         */
        public RecommendationsListener(RecommendationsFragment fragment, int variant) {
            this.fragment = fragment;
        }
        @Override
        public void onResult(String json) {
            Fragment detailsFragment = new TheoryDetailsFragment();
            Bundle args = new Bundle();
            // The raw JSON is handed over unparsed under the "data" key.
            args.putString("data",json);
            detailsFragment.setArguments(args);
            FragmentManager manager = fragment.getParentFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The unnamed back-stack entry lets Back undo the replace and return to the
            // recommendations view.
            transaction.addToBackStack(null);
            transaction.replace(R.id.layout_mm, detailsFragment);
            // commit schedules the transaction rather than running it now; calling it after the
            // activity has saved its state throws IllegalStateException.
            transaction.commit();
        }

        @Override
        public void onChanged(Object result) {
            // The cast is unchecked. A non-List value throws ClassCastException, and null throws
            // NullPointerException.
            List list = (List) result;
            if (!list.isEmpty()) {
                fragment.binding.favLayout.setVisibility( View. VISIBLE);
                FragmentActivity activityHost = fragment.getActivity();
                // When activityHost is null, the section is still made visible but no adapter is
                // set.
                if (activityHost != null) {
                    // A new adapter is built on every non-empty change and replaces the one set
                    // before.
                    FavouritesAdapter adapter = new FavouritesAdapter(list,
                            activityHost, new RecommendationsFavouritesClickHandler(fragment));
                    fragment.binding.rvFavourites.setAdapter(adapter);
                }
            } else {
                // An empty list hides the whole favourites section.
                fragment.binding.favLayout.setVisibility( View.GONE);
            }
        }
    }
