/*
 * Shows favourite items as image cards in a RecyclerView. onCreateViewHolder inflates the card
 * layout and builds the view binding by hand, failing fast if a required child view is absent.
 * onBindViewHolder fills the image, name and optional sub-name, tags the card with its position
 * for NavigationClickListener, and colours the text by item type. The items list and the click
 * callback are kept as given.
 */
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
import java.util.Objects;

import ru.peldavel.R;
import ru.peldavel.data.models.FavouritesData;

import kotlin.Unit;
import databinding.ItemFavouritesBinding;
import kotlin.jvm.functions.Function1;
import androidx.core.content.res.ResourcesCompat;

public final class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<FavouritesData> items;
    public final Function1<FavouritesData, Unit> onItemClick;

    public FavouritesAdapter(List<FavouritesData> list, Context context, Function1<? super FavouritesData, Unit> lessonSelectListener) {
        this.items = list;
        this.context = context;
        // The unchecked cast is sound: a function that accepts a supertype of FavouritesData can
        // also accept a FavouritesData.
        this.onItemClick = (Function1<FavouritesData, Unit>) lessonSelectListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favourites, viewGroup, false);
        // missingId always holds the id currently being looked up, so the exception below names the first
        // child view that was missing.
        int missingId = R.id.ivCard;
        RoundedImageView cardView = root.findViewById(R.id.ivCard);
        if (cardView != null) {
            // The inflated root is itself the ConstraintLayout. It is passed twice to the binding
            // constructor, once as the root and once as a layout field.
            ConstraintLayout constraintLayout = (ConstraintLayout) root;
            missingId = R.id.name;
            TextView nameView = root.findViewById(R.id.name);
            if (nameView != null) {
                missingId = R.id.subName;
                TextView subNameView = root.findViewById(R.id.subName);
                if (subNameView != null) {
                    return new FavouritesViewHolder(new ItemFavouritesBinding(constraintLayout, cardView, constraintLayout, nameView, subNameView));
                }
            }
        }
        // getResourceName turns the numeric id into its full resource name, so the exception
        // message reads as a name rather than a number.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavouritesViewHolder favouritesViewHolder = (FavouritesViewHolder) holder;
        // TextUtils.isEmpty treats null and "" alike, so rows without a URL make no Picasso
        // request.
        if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
            Picasso.get().load(items.get(position).getImageUrl()).into(favouritesViewHolder.binding.ivCard, new FavouritesImageCallback());
        }
        favouritesViewHolder.binding.name.setText(items.get(position).getName());
        // INVISIBLE rather than GONE keeps the sub-name's space in the layout, so the name sits in
        // the same place whether or not a sub-name is present.
        if (TextUtils.isEmpty(items.get(position).getSubName())) {
            favouritesViewHolder.binding.subName.setVisibility(View.INVISIBLE);
        } else {
            favouritesViewHolder.binding.subName.setVisibility(View.VISIBLE);
            favouritesViewHolder.binding.subName.setText(items.get(position).getSubName());
        }
        // The position is stored on the card on every bind, because recycled holders move between
        // rows. A listener given only the adapter and the clicked view relies on this tag to find
        // the item.
        favouritesViewHolder.binding.ivCard.setTag(Integer.valueOf(position));
        favouritesViewHolder.binding.ivCard.setOnClickListener(new NavigationClickListener(this));
        // Objects.equals is null-safe, so an item with a null type takes the gray branch. Both
        // branches set both colours, so a recycled holder never keeps the other type's colour.
        if (Objects.equals(items.get(position).getType(), "sleep")) {
            favouritesViewHolder.binding.name.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
            favouritesViewHolder.binding.subName.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        } else {
            favouritesViewHolder.binding.name.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.gray33, null));
            favouritesViewHolder.binding.subName.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.gray33, null));
        }
    }

    public static final class FavouritesViewHolder extends RecyclerView.ViewHolder {
        public final ItemFavouritesBinding binding;

        public FavouritesViewHolder(ItemFavouritesBinding itemFavouritesBinding) {
            super(itemFavouritesBinding.root);
            this.binding = itemFavouritesBinding;
        }
    }
}
