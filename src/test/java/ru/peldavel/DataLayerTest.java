/*
 * Exercises the app's data layer against the stub server started by Backend, making the same calls
 * the screens make. Each test creates a fresh user on the stub, hands an Outcome to the repository
 * or the raw API, and polls Backend.await until a callback fills it. The tests cover three things:
 * list replies written to the cache database and read back by a second repository, paid lessons
 * refused with 402 until the stub grants a subscription, and server or network failures arriving
 * at onError. The repository and API are shared singletons, so only the server and the token
 * change from test to test.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.CacheDatabase;
import api.CoursesCallback;
import api.ForwardingCallbackA;
import api.PeldavelApi;
import api.PeldavelRepository;
import api.SingleCourseCallback;
import app.presenters.ShowPresenter;
import callbacks.SubscriptionCallback;
import listeners.LessonPresenter;
import presenter.CoursePresenter;
import ru.peldavel.data.models.LessonDetails;
import ru.peldavel.data.models.SubscriptionData;
import ru.peldavel.data.models.UserShow;
import server.StubServer;

/** The data layer against the stub backend, called as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private StubServer server;
    private PeldavelApi api;
    private PeldavelRepository repo;
    /**
     * Token of a user created fresh on the stub for each test, so subscription state never carries
     * over between tests.
     */
    private String token;

    /** Records the one outcome a presenter gets: "ok" with its value, or the error method and code. */
    static class Outcome implements CoursePresenter, LessonPresenter, ShowPresenter, SubscriptionCallback {
        /**
         * Null until the first callback arrives, which is what done() tests; "ok" or "error"
         * afterwards.
         */
        String kind;
        Object value;
        int code;
        /**
         * Holds the needPayment argument of the three-argument onError; every other callback
         * stores false.
         */
        boolean flag;

        boolean done() {
            return kind != null;
        }

        /**
         * Overwrites all four fields at once, so a second callback would replace the first outcome
         * rather than add to it.
         */
        void set(String kind, Object value, int code, boolean flag) {
            this.kind = kind;
            this.value = value;
            this.code = code;
            this.flag = flag;
        }

        @Override public void onCourseLoaded() { set("ok", null, 200, false); }
        /**
         * The message-only error carries no code, so code is recorded as 0 and can be told apart
         * from server codes.
         */
        @Override public void onError(String message) { set("error", message, 0, false); }
        @Override public void onLessonLoaded(LessonDetails lesson) { set("ok", lesson, 200, false); }
        @Override public void onUserLoaded(UserShow user) { set("ok", user, 200, false); }
        @Override public void onSubscriptionLoaded(SubscriptionData data) { set("ok", data, 200, false); }
        @Override public void onError(int code, String message, boolean needPayment) { set("error", message, code, needPayment); }
    }

    @Before
    public void setUp() {
        server = Backend.start();
        api = PeldavelApi.getInstance();
        repo = PeldavelRepository.getInstance(api, CacheDatabase.getInstance(RuntimeEnvironment.getApplication()));
        // Created through the stub's own state, so the user exists on the server before any
        // request is made.
        token = server.state.createUser().token;
    }

    @After
    public void tearDown() {
        server.stop();
        // System properties last for the whole JVM, so clearing this one keeps the setting from
        // leaking into later test classes.
        System.clearProperty(App.BASE_URL_SETTING);
    }

    /**
     * Sends a raw POST through the API with the response callback built over a new Outcome, then
     * blocks until that Outcome is filled; the handler lets each test choose which response
     * callback parses the reply.
     */
    private Outcome post(String path, HashMap<String, String> params, java.util.function.Function<Outcome, callback.ResultCallback> handler) {
        Outcome outcome = new Outcome();
        api.postRequest("https://app.service.example/api/" + path, params, new ForwardingCallbackA(api, handler.apply(outcome)));
        Backend.await(outcome::done);
        return outcome;
    }

    @Test
    public void listsFillTheCacheWhichAnswersAfterARestartAndWhenTheServerIsGone() {
        assertEquals("ok", post("courses/list", api.getDefaultParams(), o -> new CoursesCallback(repo, o)).kind);
        assertEquals("ok", post("singles/list", api.getDefaultParams(), o -> new SingleCourseCallback(repo, o)).kind);

        // A second repository over the same store stands in for a restart: its counts of 3 courses
        // and 4 singles can only come from what the two requests above cached.
        PeldavelRepository restarted = new PeldavelRepository(api, repo.store);
        assertEquals(3, restarted.getCourseDetails().getCourses().size());
        assertEquals(4, restarted.getSingleCourseDetails().getCourses().size());

        // With the stub stopped the request cannot reach it, yet the list still ends "ok", which
        // the test attributes to the cached reply.
        server.stop();
        assertEquals("ok", post("courses/list", api.getDefaultParams(), o -> new CoursesCallback(repo, o)).kind);
    }

    @Test
    public void paidLessonAnswersNeedPaymentUntilTheUserIsSubscribed() {
        Outcome refused = new Outcome();
        // Lesson 105 is a paid lesson on the stub, so an unsubscribed token gets code 402 with
        // needPayment set.
        repo.loadLesson(token, 105, refused);
        Backend.await(refused::done);
        assertEquals("error", refused.kind);
        assertEquals(402, refused.code);
        assertTrue(refused.flag);

        // Only the server-side state changes; the same token then loads the lesson, which shows
        // the refusal was not remembered on the client.
        server.state.grantSubscription(token);
        Outcome loaded = new Outcome();
        repo.loadLesson(token, 105, loaded);
        Backend.await(loaded::done);
        assertEquals("ok", loaded.kind);
    }

    @Test
    public void serverCodesAndNoServerReachTheirErrorPaths() {
        // An anonymous subscription check is sent and answered (it used to fail inside Volley).
        Outcome anonymous = new Outcome();
        // A null token still produces a request, and the stub answers it with 401.
        repo.loadSubscriptionStatus(null, anonymous);
        Backend.await(anonymous::done);
        assertEquals(401, anonymous.code);

        server.stop();
        Outcome user = new Outcome();
        // With no server the user load still ends in onError, and the test pins that this path
        // reports code 200 and a non-null message.
        repo.loadUser(token, user);
        Backend.await(user::done);
        assertEquals("error", user.kind);
        assertEquals(200, user.code);
        assertNotNull(user.value);
    }
}
