/*
 * Wraps a FavouritesFragment as a one-argument function. Invoking it with a FavouritesData item
 * asks the fragment's host MainActivity to open that favourite, and it always returns Unit.
 */
package app.onboard;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.FunctionReferenceImpl;

import ru.peldavel.data.models.FavouritesData;
import ru.peldavel.ui.MainActivity;

/**
 * Bound reference to FavouritesFragment.favouritesClicked used as a Function1; the receiver
 * is the fragment passed in.
 */
public final class FavouritesClickHandler extends FunctionReferenceImpl implements Function1 {
    public FavouritesClickHandler(Object fragment) {
        super(1, fragment, FavouritesFragment.class, "favouritesClicked", "favouritesClicked(Lru/peldavel/data/models/FavouritesData;)V", 0);
    }

    @Override
    public Object invoke(Object item) {
        // A non-FavouritesData argument fails this cast, and a null one fails the Kotlin null
        // check on the next line with a NullPointerException.
        FavouritesData data = (FavouritesData) item;
        Intrinsics.checkNotNullParameter(data, "p0");
        FavouritesFragment favouritesFragment = (FavouritesFragment) receiver;
        MainActivity activity = (MainActivity) favouritesFragment.getActivity();
        // getActivity() is null once the fragment is detached, and the click is then dropped
        // without error.
        if (activity != null) {
            activity.openFavourite(data);
        }
        return Unit.INSTANCE;
    }
}
