/*
 * A RecyclerView adapter over two lists laid end to end: categories take the first positions and
 * posts the rest, and every post lookup subtracts categories.size(). Each bound row carries its
 * position as a tag. The adapter itself is the row's click listener and reads the tag back to call
 * onLoadCategory or onOpen with the entry's id.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.TheoryIndexList;
import ru.peldavel.data.models.TheoryPostDetails;

/**
 * Theory entries: categories as full-width rows (type 1) that load the category, posts as
 * half-width cards (type 3) that open the article.
 */
public class TheoryAdapter extends RecyclerView.Adapter<TheoryAdapter.TheoryViewHolder> implements View.OnClickListener {
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_POST = 3;

    public final Context context;
    public final TheoryClickListener listener;
    /**
     * The shown constructors fill only one of these two lists, so an adapter holds either
     * categories or posts.
     */
    public final List<TheoryIndexList> categories = new ArrayList<>();
    public final List<TheoryPostDetails> posts = new ArrayList<>();
    public final String title;

    public interface TheoryClickListener {
        void onOpen(int postId);

        void onLoadCategory(int categoryId);
    }

    /** The top-level categories. */
    public TheoryAdapter(Context context, List<TheoryIndexList> categories, TheoryClickListener listener) {
        this.context = context;
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        this.categories.addAll(categories);
        this.title = "";
        this.listener = listener;
    }

    /** The posts of one category, each marked with title. */
    public TheoryAdapter(Context context, TheoryIndexList category, String title, TheoryClickListener listener) {
        this.context = context;
        this.posts.addAll(category.getPosts());
        this.title = title;
        this.listener = listener;
    }

    /** Posts of all categories (the home carousel). */
    public TheoryAdapter(Context context, TheoryClickListener listener, ArrayList<TheoryPostDetails> posts) {
        this.context = context;
        this.posts.addAll(posts);
        this.title = "";
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 categories and 3 posts, positions 0 and 1 are categories and positions 2 to 4 are
        // posts.
        return position < categories.size() ? TYPE_CATEGORY : TYPE_POST;
    }

    @Override
    public int getItemCount() {
        return categories.size() + posts.size();
    }

    @Override
    public TheoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CATEGORY ? R.layout.item_theory_category : R.layout.item_theory_post;
        return new TheoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(TheoryViewHolder holder, int position) {
        if (position < categories.size()) {
            holder.name.setText(categories.get(position).getName());
        } else {
            // Position 3 in that example reads posts.get(1).
            holder.name.setText(posts.get(position - categories.size()).getName());
            // The details line is set only for posts; with the first and third constructors, title
            // is empty.
            holder.details.setText(title);
        }
        // Reset on each bind, so a recycled row always carries its current position.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tag is the position from the last bind, not a fresh adapter position.
        int position = (Integer) view.getTag();
        if (position < categories.size()) {
            listener.onLoadCategory(categories.get(position).getId());
        } else {
            listener.onOpen(posts.get(position - categories.size()).getId());
        }
    }

    public static class TheoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView details;

        public TheoryViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            details = view.findViewById(R.id.tvDetails);
        }
    }
}
