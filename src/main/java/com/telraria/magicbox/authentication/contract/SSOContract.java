/*
 * Declares the SSO pair: a Presenter whose reset takes a user name, and a View that shows
 * progress, errors, dialogs and the SSO MasterResponse on success.
 */
package com.telraria.magicbox.authentication.contract;

import com.telraria.magicbox.common.model.MasterResponse;

public interface SSOContract {


    interface View {

        void showProgress();
        void hideProgress();
        void showError(String message);
        void showDialogMessage(int titleId, int messageId);
        void onSsoSuccess(MasterResponse masterSsoResponse);
    }


    interface Presenter {
        void reset(String userName);
    }
}
