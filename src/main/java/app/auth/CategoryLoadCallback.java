/*
 * Presenter side of a theory-category request: it closes the host view's progress dialog, then
 * either passes the category to the CategoryListener or shows an error.
 */
package app.auth;

import app.presenters.TheoryCategoryPresenter;

import ru.peldavel.data.models.TheoryIndexList;

/**
 * Loading is hidden first; the category goes to the listener, a failure shows a network or status
 * error.
 */
public class CategoryLoadCallback implements TheoryCategoryPresenter {

    private final PostManager host;
    private final PostManager.CategoryListener listener;

    public CategoryLoadCallback(PostManager host, PostManager.CategoryListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onSuccess(TheoryIndexList category) {
        host.view.hideProgress();
        listener.onCategoryLoaded(category);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage, boolean networkError) {
        host.view.hideProgress();
        // TheoryCategoryCallback passes true only for request failures, so server codes get the
        // status dialog.
        if (networkError) {
            host.view.showNetworkError();
        } else {
            host.view.showError(statusCode, errorMessage);
        }
    }
}
