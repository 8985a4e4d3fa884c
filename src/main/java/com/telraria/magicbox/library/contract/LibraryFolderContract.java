/*
 * Defines the view callbacks of a library folder screen, with progress, dialog, error, adapter
 * refresh and per-product download progress methods, and a presenter that triggers the product
 * download web service call.
 */
package com.telraria.magicbox.library.contract;

import java.util.HashMap;

public interface LibraryFolderContract {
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
