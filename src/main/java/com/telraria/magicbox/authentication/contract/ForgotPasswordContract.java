/*
 * Declares the forgot-password pair: a Presenter that takes a user name through reset, and a View
 * that shows progress, errors, dialogs and a MasterResponse on success.
 */
package com.telraria.magicbox.authentication.contract;

import com.telraria.magicbox.common.model.MasterResponse;

public interface ForgotPasswordContract {


    interface View {

        void showProgress();
        void hideProgress();
        void showError(String message);
        void showDialogMessage(int titleId, int messageId);
        void onForgotPasswordSuccess(MasterResponse masterResponse);
    }


    interface Presenter {
        void reset(String userName);
    }
}
