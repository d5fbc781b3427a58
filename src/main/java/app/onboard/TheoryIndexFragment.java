/*
 * Shows a two-column theory grid in one of two modes, chosen in onCreateView. With no arguments it
 * lists MainActivity's top-level index; otherwise it decodes a TheoryIndexList from the "data"
 * JSON argument. Opening an entry goes through MainActivity's postManager with a MultiCallback
 * around this fragment. At top level, tapping a category posts a category request straight to
 * postManager's api client. The listener passed down through CategoryLoadCallback and
 * TheoryCategoryCallback then pushes a new instance of this fragment carrying that category, so
 * each level is its own fragment on the back stack.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.TheoryCategoryCallback;
import app.adapters.TheoryAdapter;
import app.auth.PostManager;
import app.auth.CategoryLoadCallback;
import app.dispatch.MultiCallback;
import app.listeners.BaseFragment;
import com.google.gson.Gson;
import ru.peldavel.R;
import ru.peldavel.data.models.TheoryIndexList;
import ru.peldavel.ui.MainActivity;

/**
 * Shows theory entries in a two-column grid. With no arguments it shows the top-level categories;
 * otherwise it shows one category's index from the "data" argument.
 */
public class TheoryIndexFragment extends BaseFragment {


    /**
     * Decoded category, or null in top-level mode; set again on every onCreateView so a recreated
     * view follows the current arguments.
     */
    public TheoryIndexList index = null;
    /**
     * Category title from the "title" argument, empty when absent; left null in top-level mode,
     * where it is not read.
     */
    public String title = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // index is non-null only when arguments exist, and it decides which branch onViewCreated
        // takes.
        if (getArguments() != null) {
            // Gson returns null for a null or empty string, so arguments without "data" still lead
            // to top-level mode.
            index = new Gson().fromJson(getArguments().getString("data"), TheoryIndexList.class);
            title = getArguments().getString("title","");
        } else {
            index = null;
        }

        return inflater.inflate(R.layout.frg_theory, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        RecyclerView list = v.findViewById(R.id.rvList);

        // Two spans per row; getSpanSize below returns 1 or 2 of them.
        GridLayoutManager layoutManager = new GridLayoutManager(activityRef.get(), 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The adapter is looked up on every call. Before setAdapter, or with another adapter type,
        // every item takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Example: two type-3 items at positions 1 and 2 take one span each and share a row,
            // while an item of any other type fills a row by itself.
            @Override
            public int getSpanSize(int position) {
                // view type 3 takes half the row, other theory items the full row
                return (list.getAdapter() instanceof TheoryAdapter) ? (list.getAdapter().getItemViewType(position) == 3 ? 1 : 2) : 1;
            }
        });

        list.setLayoutManager(layoutManager);

        // With vertical orientation the divider_courses drawable is drawn below each item,
        // including items that share a row.
        DividerItemDecoration divider = new DividerItemDecoration(activityRef.get(), layoutManager.getOrientation());
        divider.setDrawable(getResources().getDrawable(R.drawable.divider_courses, null));
        list.addItemDecoration(divider);

        ImageView backButton = v.findViewById(R.id.back);
        // This local shadows the title field, which is why the category branch passes this.title
        // to the adapter.
        TextView title = v.findViewById(R.id.tvMain);

        // Top-level mode uses categories held by MainActivity and has no back button.
        if (index == null) {
            TheoryAdapter adapter = new TheoryAdapter(
                    activityRef.get(),
                    ((MainActivity) activityRef.get()).getTheoryIndex(),
                    new TheoryAdapter.TheoryClickListener() {
                        // Each open builds a fresh MultiCallback around this fragment for
                        // submitTheoryPost.
                        @Override
                        public void onOpen(int theoryId) {
                            ((MainActivity) activityRef.get()).postManager.submitTheoryPost(theoryId,
                                    new MultiCallback(TheoryIndexFragment.this));
                        }
                        @Override
                        public void onLoadCategory(int id) {
                            PostManager postManager = ((MainActivity) activityRef.get()).postManager;
                            // Last link of the chain. It turns the loaded category back into JSON,
                            // so the new fragment's onCreateView decodes the same object, and it
                            // passes the category name as title.
                            PostManager.CategoryListener marker = new PostManager.CategoryListener() {
                                @Override
                                public void onCategoryLoaded(TheoryIndexList category) {
                                    TheoryIndexFragment fragment = new TheoryIndexFragment();
                                    Bundle args = new Bundle();
                                    args.putString("data", new Gson().toJson(category));
                                    args.putString("title", category.getName());
                                    fragment.setArguments(args);
                                    // getParentFragmentManager is called only when the category
                                    // arrives, so this fragment must still be attached then or it
                                    // throws IllegalStateException.
                                    getParentFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.layout, fragment).commit();
                                }
                            };
                            // The progress indicator is shown before the request is posted, and
                            // nothing in this method hides it.
                            postManager.view.showProgress();
                            PeldavelRepository repository = postManager.api;
                            String token = postManager.session.getUserToken();
                            // The callbacks nest outward: TheoryCategoryCallback holds the
                            // repository, the id and CategoryLoadCallback, which holds postManager
                            // and marker.
                            CategoryLoadCallback progressCallback = new CategoryLoadCallback(postManager, marker);
                            PeldavelApi api = repository.apiClient;
                            TheoryCategoryCallback callback = new TheoryCategoryCallback(repository, id, progressCallback);
                            // The base parameters come from getDefaultParams, and the token and
                            // category id are added to that same map.
                            HashMap<String, String> params = api.getDefaultParams();
                            // The user token is sent only when the session has one; otherwise the
                            // request goes out without it.
                            if (token != null) {
                                params.put("_user_token", token);
                            }
                            // The tapped id is sent as decimal text, so 12 becomes "12".
                            params.put("category_id", Integer.toString(id));
                            // The post goes straight to the api client with these parameters, and
                            // its outcome reaches callback.
                            api.postRequest("https://service.example/api/theory/category", params, callback);
                        }
                    }
            );
            list.setAdapter(adapter);

            // INVISIBLE keeps the button's space, so the title sits where it does in category
            // mode.
            backButton.setVisibility(View.INVISIBLE);
            // The top-level heading is the fixed theory string resource, not an argument.
            title.setText(R.string.theory);
        } else {
            // Unlike the top-level adapter, this one also receives this.title from the arguments.
            TheoryAdapter adapter = new TheoryAdapter(
                    activityRef.get(),
                    index,
                    this.title,
                    new TheoryAdapter.TheoryClickListener() {
                        @Override
                        public void onOpen(int theoryId) {
                            ((MainActivity) activityRef.get()).postManager.submitTheoryPost(theoryId,
                                    new MultiCallback(TheoryIndexFragment.this));
                        }
                        // Inside a category, load requests do nothing, so nested categories cannot
                        // be opened from here.
                        @Override
                        public void onLoadCategory(int id) {
                        }
                    }
            );
            list.setAdapter(adapter);

            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed pops the back-stack entry added when this category was opened,
                    // returning to the previous level.
                    activityRef.get().onBackPressed();
                }
            });
            // The heading uses the decoded index's name; marker sets the title argument from that
            // same category name.
            title.setText(index.getName());
        }
    }

}
