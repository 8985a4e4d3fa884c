package com.telraria.magicbox.home.contract;

/**
 * "HomeContract" is used to act as a bridge between view and presenter
 * This contract class will contains the View and Presenter interfaces as
 * static nested classes
 */


public interface HomeContract {

    /**
     * Screen callbacks the presenter drives. showDialogMessage takes resource ids for the body and
     * OK button text, plus whether it can be cancelled.
     */
    interface View {
        void showProgress();

        void hideProgress();

        void showError(String message);

        void refreshUIElements();

        void refreshAdapter();

        void updateProgress(String progress);

        void showDialogMessage(int bodyId, int okButtonId, boolean isCancellable);

    }

    interface Presenter {
        void callProductCatalogueWebService();

        void callMyResourcesCatalogueWebService();
    }

    /**
     * Sync takes two plain strings, kept apart from the catalogue presenter.
     */
    interface SyncPresenter {
        void sync(String s, String s1);
    }
}
