/*
 * Defines the library screen's view callbacks, including a download progress bar for a product id
 * and progress updates from a string map, and a presenter that starts the product download web
 * service call.
 */
package com.telraria.magicbox.library.contract;

import java.util.HashMap;

public interface LibraryContract {
    interface View {
        void showProgress();

        void hideProgress();

        void showDialogMessage(int titleId, int messageId);

        void showError(String message);

        void refreshAdapter();
        void refreshAdapterAgain();

        void refreshUIElements();

        void showProductDownloadProgressBar(String productId);

        void updateProductDownloadProgress(HashMap<String, String> progressValue);
    }

    interface Presenter {
        void callProductDownloadWebService();
    }
}
