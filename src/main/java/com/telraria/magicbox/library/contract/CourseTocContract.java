/*
 * Pairs a view, which shows progress, errors, dialogs and a fetched CourseTocModel with its child
 * products, with a presenter that loads course TOC data by product id.
 */
package com.telraria.magicbox.library.contract;

import com.telraria.magicbox.library.model.CourseTocModel;

import java.util.List;

public interface CourseTocContract {
    interface View {
        public void showProgress();
        public void hideProgress();
        public void onGetCourseTocSuccess(CourseTocModel response, List<CourseTocModel.CourseToc> childProducts);
        public void refreshAdapter();
        void showDialogMessage(int titleId, String message);
        void showError(String message);
    }

    interface Presenter {
        public void getCourseTocData(String productId);
        public void callGetCourseTocWebService(String productId);
    }
}
