package com.telraria.magicbox.home.contract;

/**
 * "HomeContract" is used to act as a bridge between view and presenter
 * This contract class will contains the View and Presenter interfaces as
 * static nested classes
 */


public interface HomeContract {

    /**
     * Screen callbacks the presenter drives. showDialogMessage takes the dialog type and the server
     * code, plus whether it can be cancelled.
     */
    interface View {
        void showProgress();

        void hideProgress();

        void showError(String message);

        void refreshUIElements();

        void refreshAdapter();

        void updateProgress(String progress);

        void showDialogMessage(int dialogType, int code, boolean isCancellable);

    }

    interface Presenter {
        void callProductCatalogueWebService();

        void callMyResourcesCatalogueWebService();
    }

    /**
     * Sync takes two plain strings, kept apart from the catalogue presenter.
     */
    interface SyncPresenter {
        void sync(String emailId, String password);
    }
}
