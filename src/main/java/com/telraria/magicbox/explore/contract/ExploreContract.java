/*
 * Groups three nested contracts: view callbacks for progress, errors, dialogs and refreshing; a
 * presenter that starts two catalogue web-service calls; and a sync presenter that takes a product
 * type and a current time as strings.
 */
package com.telraria.magicbox.explore.contract;

public interface ExploreContract {

    interface View {
        void showError(String errorMessage);
        void showProgress();
        void hideProgress();
        void refreshAdapter();
        void showDialogMessage(int title, int message, boolean isShowingFeedbackOptions);
        void updateProgress(String totalDownloadedSize);
        void refreshUIElements();

    }

    interface Presenter {
        void callProductCatalogueWebService();

        void callMyResourcesCatalogueWebService();
    }

    interface SyncPresenter{
        void sync(String productType, String currentTime);
    }




}
