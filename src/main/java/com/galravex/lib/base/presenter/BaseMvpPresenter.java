/*
 * Holds one view for a presenter; attachView runs initBeforeView, stores the view, then runs
 * initAfterView, so subclasses can hook either side of attaching.
 */
package com.galravex.lib.base.presenter;

public abstract class BaseMvpPresenter<V> {

    private V mView;

    public void attachView(V view) {
        initBeforeView();
        mView = view;
        initAfterView();
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        return mView;
    }

    /**
     * After detachView, getView returns null, so late answers should check this first.
     */
    public boolean isViewAttached() {
        return mView != null;
    }

    protected void initBeforeView() {
    }

    protected void initAfterView() {
    }
}
