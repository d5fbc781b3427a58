/*
 * Adapts RecommendationsFragment to a Kotlin Function1 so FavouritesAdapter can call back when a
 * favourite is tapped. invoke casts its argument, looks up the fragment's current host activity
 * and hands the item to MainActivity.openFavourite.
 */
package app.onboard;

import ru.peldavel.data.models.FavouritesData;
import ru.peldavel.ui.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Bound reference to favouritesClicked on a RecommendationsFragment receiver. It is called with
 * one FavouritesData argument.
 */
public final class RecommendationsFavouritesClickHandler extends FunctionReferenceImpl implements Function1{
    public RecommendationsFavouritesClickHandler(Object recommendationsFragment) {
        // The arguments describe the reference for Kotlin: arity 1, the fragment as bound
        // receiver, the owner class, the method name and its JVM signature.
        super(1, recommendationsFragment, RecommendationsFragment.class, "favouritesClicked", "favouritesClicked(Lru/peldavel/data/models/FavouritesData;)V", 0);
    }

    @Override
    public  Object invoke(Object item) {
        // Anything other than a non-null FavouritesData fails here. When the fragment is detached
        // the call does nothing, and it always returns EmptyResult.
        FavouritesData data = (FavouritesData) item;
        // The cast above lets null through, so a null item fails at this check instead.
        Intrinsics.checkNotNullParameter(data, "p0");
        RecommendationsFragment recommendationsFragment = (RecommendationsFragment) this.receiver;
        MainActivity activity = (MainActivity) recommendationsFragment.getActivity();
        if (activity != null) {
            activity.openFavourite(data);
        }
        return Unit.INSTANCE;
    }
}
