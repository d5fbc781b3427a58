/*
 * Lists the favourite lessons in a two-column grid fed by the repository. onCreate builds the
 * repository from the shared API and cache instances, onCreateView inflates the layout and gathers
 * its views into a ListBinding, and onViewCreated sets up the grid, back button and title before
 * subscribing to favouriteLessons. Both fields must be set by the earlier callbacks, because
 * onViewCreated reads them and throws with the field's name when one is missing.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.CacheDatabase;

import app.adapters.NavigationClickListener;
import kotlin.jvm.internal.Intrinsics;
import app.binding.ListBinding;
import app.dispatch.MultiCallback;
import app.listeners.BaseFragment;

import ru.peldavel.R;

/**
 * Grid of favourite lessons. The repository is set in onCreate() and the binding in onCreateView, and
 * onViewCreated throws if either is missing.
 */
public final class FavouritesFragment extends BaseFragment {
    /**
     * Assigned only when every required view is found; otherwise onCreateView throws and the field
     * stays null.
     */
    public ListBinding binding;
    /**
     * Never stored as null, because the check in onCreate throws first.
     */
    public PeldavelRepository dataRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the shared API and cache instances; the check below throws if getInstance
        // returns null.
        PeldavelRepository repository = PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(getActivity()));
        Intrinsics.checkNotNullExpressionValue(repository, "getInstance(PeldavelTranspo…er.getInstance(activity))");
        this.dataRepository = repository;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The view is inflated without attaching it to container; the fragment machinery attaches
        // the returned view.
        View view = inflater.inflate(R.layout.frg_theory, container, false);
        // i always holds the id being looked up, so the exception below names the first view
        // missing from the layout.
        int i = R.id.back;
        ImageView back = view.findViewById(R.id.back);
        if (back != null) {
            i = R.id.back2;
            ImageView back2 = view.findViewById(R.id.back2);
            if (back2 != null) {
                // The root itself is the ConstraintLayout, so it is passed to ListBinding twice.
                ConstraintLayout root = (ConstraintLayout) view;
                i = R.id.layout1;
                ConstraintLayout layout1 = view.findViewById(R.id.layout1);
                if (layout1 != null) {
                    i = R.id.rvList;
                    RecyclerView list = view.findViewById(R.id.rvList);
                    if (list != null) {
                        i = R.id.tvMain;
                        TextView title = view.findViewById(R.id.tvMain);
                        if (title != null) {
                            this.binding = new ListBinding(root, back, back2, root, layout1, list, title);
                            // root is the inflated view itself, so the returned view is the one
                            // that was just searched.
                            return root;
                        }
                    }
                }
            }
        }
        // Reached only when a required view is absent. If rvList is missing, for example, the
        // message ends with that view's resource name.
        String resourceName = view.getResources().getResourceName(i);
        // The exception stops view creation, so binding is never left partly built.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this.activityRef.get(), 2);
        // With vertical orientation the two spans are columns, filled row by row.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ListBinding listBinding = this.binding;
        // Each guard re-reads the field. An unset binding or repository throws with the property
        // name rather than a bare NullPointerException.
        if (listBinding != null) {
            listBinding.list.setLayoutManager(layoutManager);
            ListBinding listBinding2 = this.binding;
            if (listBinding2 != null) {
                // The back button is made visible in code, whatever the layout sets for it.
                listBinding2.back.setVisibility(View.VISIBLE);
                ListBinding listBinding3 = this.binding;
                if (listBinding3 != null) {
                    // The listener receives this fragment; its tap behaviour lives in
                    // NavigationClickListener.
                    listBinding3.back.setOnClickListener(new NavigationClickListener(this));
                    ListBinding listBinding4 = this.binding;
                    if (listBinding4 != null) {
                        // The title comes from a string resource and replaces any text set in the
                        // layout.
                        listBinding4.title.setText(R.string.favourites_name);
                        // The repository is checked last, after all views are configured.
                        PeldavelRepository peldavelRepository = this.dataRepository;
                        if (peldavelRepository != null) {
                            // Subscribes with this fragment as the owner, and a MultiCallback
                            // built on the same fragment receives the favourite lessons.
                            peldavelRepository.favouriteLessons.observe(this, new MultiCallback(this));
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("dataRepository");
                            // Never reached, because the call above always throws; it only ends
                            // the branch without a return value.
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
