/*
 * Pairs a product description view with a presenter. The view can show an annotation bar for a
 * start and end index on a page, and book completion figures as a percentage and a total. The
 * presenter sends annotation and book completion analysis requests to web services, each taking a
 * request object built by the caller.
 */
package com.telraria.magicbox.library.contract;

import com.telraria.magicbox.library.model.AnalyseAnnotationRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;

public interface ProductDescriptionContract {
    interface View {
        public void showProgress();
        public void hideProgress();

        public void showDialogMessage(int titleId, int messageId);
        public void showError(String message);

        public void refreshAdapter();

        public void showAnnotationBar(boolean shouldShowText, int startIndex, int endIndex, int pageNumber);

        public void showBookCompletionData(double percentage, int total);
    }

    interface Presenter {
        public void callAnalyseAnnotationWebService(AnalyseAnnotationRequest analyseAnnotationWebServiceParams);
        public void callAnalyseBookCompletionWebService(AnalyseBookCompletionRequest analyseBookCompletionWebServiceParams);
    }
}
