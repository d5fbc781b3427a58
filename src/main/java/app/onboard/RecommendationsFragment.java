/*
 * Builds the recommendations screen. onCreate obtains the shared repository and preferences store,
 * onCreateView binds the required views into a FragmentBinding, and onViewCreated fills them in.
 * The header shows the last played course, picked from the activity's course list by a stored id.
 * The daily lesson card is filled later from a POST request keyed by today's month and day. The
 * theory strip lists the posts from the activity's theory index, and the favourites block starts
 * hidden while a listener observes the repository's favourite lessons.
 */
package app.onboard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import api.PeldavelApi;
import api.PeldavelRepository;
import api.CacheDatabase;
import api.DailyLessonResponseHandler;
import api.PreferencesStore;

import app.adapters.FavouritesImageCallback;
import app.adapters.TheoryAdapter;
import app.listeners.ActionClickListener;
import app.listeners.BaseFragment;

import api.DailyLessonCallback;
import com.squareup.picasso.Picasso;
import databinding.FragmentBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import ru.peldavel.R;
import ru.peldavel.data.models.Course;
import ru.peldavel.data.models.TheoryIndexList;
import ru.peldavel.data.models.TheoryPostDetails;
import ru.peldavel.data.models.remote.DailyLessonData;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.uitlity.PeekingLinearLayoutManager;

public final class RecommendationsFragment extends BaseFragment {

    /**
     * Set only when onCreateView finds every required view; onViewCreated and the daily lesson
     * callback use it without a null check.
     */
    public FragmentBinding binding;

    /**
     * Both come from getInstance calls in onCreate, so they exist before any view code runs.
     */
    public PeldavelRepository dataRepository;
    public PreferencesStore manager;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public RecommendationsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        dataRepository = PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(getActivity()));
        manager = PreferencesStore.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // i always holds the id being looked up; each step stores its id before the lookup, so
        // when a lookup returns null, i names the missing view.
        final View view = inflater.inflate(R.layout.frg_recomentations, container, false);
        int i = R.id.favLayout;
        ConstraintLayout favLayout = view.findViewById(R.id.favLayout);
        if (favLayout != null) {
            i = R.id.imgBg;
            ImageView imgBg = view.findViewById(R.id.imgBg);
            if (imgBg != null) {
                i = R.id.imgEveryDay;
                ImageView imgEveryDay = view.findViewById(R.id.imgEveryDay);
                if (imgEveryDay != null) {
                    i = R.id.imgGift;
                    ImageView imgGift = view.findViewById(R.id.imgGift);
                    if (imgGift != null) {
                        i = R.id.imgPresent;
                        ImageView imgPresent = view.findViewById(R.id.imgPresent);
                        if (imgPresent != null) {
                            // The inflated root is itself the ConstraintLayout, and the binding
                            // receives it in two argument positions.
                            ConstraintLayout root = (ConstraintLayout) view;
                            i = R.id.qqLayout;
                            ConstraintLayout qqLayout = view.findViewById(R.id.qqLayout);
                            if (qqLayout != null) {
                                i = R.id.rvFavourites;
                                RecyclerView rvFavourites = view.findViewById(R.id.rvFavourites);
                                if (rvFavourites != null) {
                                    i = R.id.rvTheory;
                                    RecyclerView rvTheory = view.findViewById(R.id.rvTheory);
                                    if (rvTheory != null) {
                                        i = R.id.tvDate;
                                        TextView tvDate = view.findViewById(R.id.tvDate);
                                        if (tvDate != null) {
                                            i = R.id.tvEveryDay;
                                            TextView tvEveryDay = view.findViewById(R.id.tvEveryDay);
                                            if (tvEveryDay != null) {
                                                i = R.id.tvFavourites;
                                                TextView tvFavourites = view.findViewById(R.id.tvFavourites);
                                                if (tvFavourites != null) {
                                                    i = R.id.tvMain;
                                                    TextView tvMain = view.findViewById(R.id.tvMain);
                                                    if (tvMain != null) {
                                                        i = R.id.tvName;
                                                        TextView tvName = view.findViewById(R.id.tvName);
                                                        if (tvName != null) {
                                                            i = R.id.tvShowAll;
                                                            TextView tvShowAll = view.findViewById(R.id.tvShowAll);
                                                            if (tvShowAll != null) {
                                                                i = R.id.tvShowAll2;
                                                                TextView tvShowAll2 = view.findViewById(R.id.tvShowAll2);
                                                                if (tvShowAll2 != null) {
                                                                    i = R.id.tvShowAll3;
                                                                    TextView tvShowAll3 = view.findViewById(R.id.tvShowAll3);
                                                                    if (tvShowAll3 != null) {
                                                                        i = R.id.tvTheory;
                                                                        TextView tvTheory = view.findViewById(R.id.tvTheory);
                                                                        if (tvTheory != null) {
                                                                            binding = new FragmentBinding(root, favLayout, imgBg, imgEveryDay, imgGift, imgPresent, root, qqLayout, rvFavourites, rvTheory, tvDate, tvEveryDay, tvFavourites, tvMain, tvName, tvShowAll, tvShowAll2, tvShowAll3, tvTheory);
                                                                            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                                                                            return root;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup; if rvTheory is absent, for example, i still holds
        // R.id.rvTheory and the message ends with that id's resource name.
        String name = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        // Each show-all link, and later the gift image, gets a MainNavClickListener; the index
        // passed (0 to 3) is the only difference between them.
        binding.tvShowAll.setOnClickListener(new MainNavClickListener(this,0));
        binding.tvShowAll2.setOnClickListener(new MainNavClickListener(this,1));
        binding.tvShowAll3.setOnClickListener(new MainNavClickListener(this,2));

        // When getActivity() is null the header stays unfilled, but the daily request and the
        // favourites observer below still run.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            final PreferencesStore preferences = manager;
            final ArrayList<Course> courseList = activity.getCourses();
            Course course;
            if (courseList != null && courseList.size() != 0) {
                // A stored id of 0 means nothing has been played yet, so the first course is
                // shown. Otherwise the first course is the fallback, and the loop replaces it on
                // every match without stopping, so the last match wins. Example: ids [4, 7, 9]
                // with stored 7 pick the second course; a stored 5 keeps the first.
                int courseID = preferences.prefs.getInt("last_course_played", 0);
                if (courseID == 0) {
                    course = courseList.get(0);
                } else {
                    course = courseList.get(0);
                    for (int i = 0; i < courseList.size(); i++) {
                        if (courseList.get(i).getId()==courseID) {
                            course = courseList.get(i);
                        }
                    }
                }
            } else course =  null;

            if (course != null) {
                Picasso.get()
                        .load(course.getImage_url())
                        .into(binding.imgBg,new FavouritesImageCallback());
                // The title is rebuilt as the first character upper-cased followed by the rest
                // lower-cased, so "MORNING calm" shows as "Morning calm". substring(0, 1) requires
                // the name to be at least one character long.
                String nameForHead = course.getName();
                Intrinsics.checkNotNullExpressionValue(nameForHead, "course.name");
                String head = nameForHead.substring(0, 1);
                Intrinsics.checkNotNullExpressionValue(head, "(this as java.lang.Strin…ing(startIndex, endIndex)");
                String upperCase = head.toUpperCase();
                Intrinsics.checkNotNullExpressionValue(upperCase, "(this as java.lang.String).toUpperCase()");
                String nameForTail = course.getName();
                Intrinsics.checkNotNullExpressionValue(nameForTail, "course.name");
                String tail = nameForTail.substring(1);
                Intrinsics.checkNotNullExpressionValue(tail, "(this as java.lang.String).substring(startIndex)");
                String lowerCase = tail.toLowerCase();
                Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase()");
                String title = upperCase + lowerCase;
                binding.tvName.setText(title);
                // The course id goes on the image as an Integer tag, and the click listener
                // receives the course object itself.
                binding.imgBg.setTag(Integer.valueOf(course.getId()));
                binding.imgBg.setOnClickListener(new ActionClickListener(this, course));
            }
        }

        // A single Calendar snapshot feeds both the request and the callback's date label, so the
        // two always refer to the same day.
        final Calendar calendar = Calendar.getInstance();
        final String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is zero-based, so one is added for the request; 5 March gives month "3"
        // and day "5".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        PeldavelRepository repository = dataRepository;
        String userToken = manager.getUserToken();

        DailyLessonCallback callback = new DailyLessonCallback(){
            @Override
            public void onSuccess(DailyLessonData data) {
                if (data != null) {
                    RecommendationsFragment fragment = RecommendationsFragment.this;
                    // The label uses the zero-based month directly as an index, so March (2) reads
                    // monthNames[2].
                    int currentMonth = calendar.get(Calendar.MONTH);
                    // The image loads only when a saved image URL is present; the date, tag and
                    // click handler are set either way.
                    if (!TextUtils.isEmpty(data.getSavedImageUrl())) {
                        Picasso.get().load(data.getSavedImageUrl()).into(binding.imgEveryDay,new FavouritesImageCallback());
                    }

                    fragment.binding.tvDate.setText(day + " " + fragment.monthNames[currentMonth]);
                    // getDailyLessonDetails() must be non-null here; its id becomes the card's
                    // tag.
                    fragment.binding.imgEveryDay.setTag(Integer.valueOf(data.getDailyLessonDetails().getId()));
                    fragment.binding.imgEveryDay.setOnClickListener(new ActionClickListener(fragment, data));

                }
            }

            @Override
            public void onError(int code, String message, boolean needPayment) {
            }
        };

        PeldavelApi api = repository.apiClient;
        DailyLessonResponseHandler handler = new DailyLessonResponseHandler(repository, callback);
        HashMap<String, String> params = api.getDefaultParams();
        // Without a token, the request carries only the default parameters plus month and day.
        if (userToken != null) {
            params.put("_user_token", userToken);
        }
        params.put("month", month);
        params.put("day", day);
        StringBuilder builder = new StringBuilder();
        // The path is month, a slash, day and a trailing slash, so 5 March ends in 3/5/. The same
        // values also go into the body parameters, and the reply is handled by the
        // repository-backed handler wrapping the callback above.
        StringsKt.append(builder, "https://app.example/api/daily/", month, "/", day);
        api.postRequest(builder.append("/").toString(), params, handler);

        // Both lists get identical layout manager settings.
        binding.rvTheory.setLayoutManager(new PeekingLinearLayoutManager(getActivity(), 0, false, 0.48f));
        binding.rvFavourites.setLayoutManager(new PeekingLinearLayoutManager(getActivity(), 0, false, 0.48f));


        MainActivity owner = (MainActivity) getActivity();
        if (owner != null) {
            Iterable<TheoryIndexList> theoryIndex = owner.getTheoryIndex();
            // Posts from every index entry are merged into one list, keeping entry order and then
            // post order. An index with no entries gives an adapter with no items.
            ArrayList<TheoryPostDetails> theories = new ArrayList<>(0);

            for (TheoryIndexList indexEntry : theoryIndex) {
                List<TheoryPostDetails> posts = indexEntry.getPosts();
                // Throws a NullPointerException naming "it.posts" if an entry has no post list.
                Intrinsics.checkNotNullExpressionValue(posts, "it.posts");
                theories.addAll(posts);
            }

            // Opening an item asks the activity's postManager to submit that post id, together
            // with a RecommendationsListener built with 1. Nothing happens if the fragment has
            // lost its activity.
            TheoryAdapter theoryAdapter =  new TheoryAdapter(owner, new TheoryAdapter.TheoryClickListener() {
            @Override
            public void onOpen(int id) {
                RecommendationsFragment fragment = RecommendationsFragment.this;
                MainActivity mainActivity = (MainActivity) fragment.getActivity();
                if (mainActivity != null) {
                    mainActivity.postManager.submitTheoryPost(id, new RecommendationsListener(fragment, 1));
                }
            }

            @Override
            public void onLoadCategory(int categoryId) {

            }
        }, theories);
            binding.rvTheory.setAdapter(theoryAdapter);
        }



        // The favourites block starts hidden; the observer registered next receives each update of
        // favouriteLessons.
        binding.favLayout.setVisibility(View.GONE);
        // Tied to the view's lifecycle, so updates stop once this view is destroyed.
        dataRepository.favouriteLessons.observe(getViewLifecycleOwner(), new RecommendationsListener(this, 0));
        binding.imgGift.setOnClickListener(new MainNavClickListener(this,3));
    }

    /**
     * Twelve labels indexed by the zero-based Calendar.MONTH value, read by the callback through
     * the fragment.
     */
    public final String[] monthNames = {"Января", "Февраля", "Марта", "Апреля", "Мая", "Июня", "Июля", "Августа", "Сентября", "Октября", "Ноября", "Декабря"};
}
