/*
 * onCourseLoaded carries no data; only onError gets a message.
 */
package presenter;

/** Told when a list (courses, singles or sleep) has been loaded or answered from the cache. */
public interface CoursePresenter {
    void onCourseLoaded();

    void onError(String message);
}
