package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.FavouritesData;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import databinding.ItemFavouritesBinding;
import kotlin.jvm.functions.Function1;
import androidx.core.content.res.ResourcesCompat;

/**
 * Shows favourite lessons. The list passed in is kept as the same object, so any change the caller
 * makes to it must be followed by a notify call on this adapter.
 */
public final class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<FavouritesData> items;
    public final Function1<FavouritesData, Unit> onItemClick;

    public FavouritesAdapter(List<FavouritesData> list, Context context, Function1<? super FavouritesData, Unit> lessonSelectListener) {
        this.items = list;
        this.context = context;
        // Unchecked cast from the wildcard type; generics are erased, so no check happens at run
        // time and the listener is only ever handed FavouritesData items.
        this.onItemClick = (Function1<FavouritesData, Unit>) lessonSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i3) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favourites, viewGroup, false);
        // i4 always holds the id currently being looked up, so the exception below names the first
        // child view that was missing.
        int i4 = R.id.ivCard;
        RoundedImageView roundedImageView = (RoundedImageView) inflate.findViewById(R.id.ivCard);
        if (roundedImageView != null) {
            // The root is passed twice to the binding, once as its root and once as a named view.
            ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
            i4 = R.id.name;
            TextView textView = (TextView) inflate.findViewById(R.id.name);
            if (textView != null) {
                i4 = R.id.subName;
                TextView textView2 = (TextView) inflate.findViewById(R.id.subName);
                if (textView2 != null) {
                    return new FavouritesViewHolder(new ItemFavouritesBinding(constraintLayout, roundedImageView, constraintLayout, textView, textView2));
                }
            }
        }
        // Reached only when one of the three child views is absent from the inflated layout.
        String resourceName = inflate.getResources().getResourceName(i4);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i3) {
        FavouritesViewHolder favouritesViewHolder = (FavouritesViewHolder) holder;
        // No load is started when the URL is null or empty.
        if (!TextUtils.isEmpty(items.get(i3).getImageUrl())) {
            Picasso.get().load(items.get(i3).getImageUrl()).into((RoundedImageView) favouritesViewHolder.binding.ivCard, new FavouritesImageCallback());
        }
        ((TextView) favouritesViewHolder.binding.name).setText(items.get(i3).getName());
        // INVISIBLE rather than GONE keeps the subtitle's space, so the title does not move
        // between rows with and without one.
        if (TextUtils.isEmpty(items.get(i3).getSubName())) {
            ((TextView) favouritesViewHolder.binding.subName).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) favouritesViewHolder.binding.subName).setVisibility(View.VISIBLE);
            ((TextView) favouritesViewHolder.binding.subName).setText(items.get(i3).getSubName());
        }
        ((RoundedImageView) favouritesViewHolder.binding.ivCard).setTag(Integer.valueOf(i3));
        ((RoundedImageView) favouritesViewHolder.binding.ivCard).setOnClickListener(new NavigationClickListener(this));
        // Both branches set the colour, so a recycled holder never keeps the white text of an
        // earlier "sleep" row.
        if (Intrinsics.areEqual(items.get(i3).getType(), "sleep")) {
            ((TextView) favouritesViewHolder.binding.name).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            ((TextView) favouritesViewHolder.binding.subName).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        } else {
            ((TextView) favouritesViewHolder.binding.name).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.gray33, null));
            ((TextView) favouritesViewHolder.binding.subName).setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.gray33, null));
        }
    }

    /**
     * Holds the binding; its root, a ConstraintLayout, is the item view.
     */
    public static final class FavouritesViewHolder extends RecyclerView.ViewHolder {
        public final ItemFavouritesBinding binding;

        public FavouritesViewHolder(ItemFavouritesBinding itemFavouritesBinding) {
            super((ConstraintLayout) itemFavouritesBinding.root);
            this.binding = itemFavouritesBinding;
        }
    }
}
