package app.onboard;

import app.auth.Checks;
import app.functions.LessonSelectListener;
import app.results.EmptyResult;
import app.util.collections.MemberReference;

import ru.peldavel.data.models.FavouritesData;
import ru.peldavel.ui.MainActivity;

/**
 * Bound reference to TheoryFragment.favouritesClicked used as a LessonSelectListener; the receiver
 * is the fragment passed in.
 */
public final class FavouritesClickHandler extends MemberReference implements LessonSelectListener {
    public FavouritesClickHandler(Object instance) {
        super(1, instance, TheoryFragment.class, "favouritesClicked", "favouritesClicked(Lru/peldavel/data/models/FavouritesData;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        FavouritesData data = (FavouritesData) obj;
        // A null item throws here before anything else runs.
        Checks.checkNotNullParameter(data, "p0");
        TheoryFragment theoryFragment = (TheoryFragment) receiver;
        int i = TheoryFragment.requestFlag;
        // getActivity() is null once the fragment is detached, and the click is then dropped.
        MainActivity activity = (MainActivity) theoryFragment.getActivity();
        if (activity != null) {
            activity.onFavouriteClicked(data);
        }
        return EmptyResult.INSTANCE;
    }
}
