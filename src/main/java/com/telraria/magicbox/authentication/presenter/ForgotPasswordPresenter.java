/*
 * Runs the forgot-password flow. It checks connectivity, sends the e-mail as the username through
 * web service task 1, and receives that service's callbacks itself. Begin shows progress, success
 * hides progress and passes the response to the view, and error hides progress and shows the
 * description. Validation callbacks are ignored.
 */
package com.telraria.magicbox.authentication.presenter;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.contract.ForgotPasswordContract;
import com.telraria.magicbox.authentication.model.ForgotPasswordRequest;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

public class ForgotPasswordPresenter implements ForgotPasswordContract.Presenter, WebServiceListener {

    private ForgotPasswordContract.View view;

    public ForgotPasswordPresenter(ForgotPasswordContract.View view) {
        this.view = view;
    }

    @Override
    public void reset(String emailID) {
        if (AppUtil.isInternetAvailableOnDevice()) {
            resetPassword(emailID);
        } else {
            // When offline, a dialog is shown and no request is made.
            view.showDialogMessage(1, 0);
        }
    }

    private void resetPassword(String emailID) {
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();
        forgotPasswordRequest.username = emailID;

        // If the web constants are not yet set, nothing is sent and the view gets no progress,
        // success or error callback.
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            // Task code 1 selects the service from WebManager, and passing this makes the
            // presenter receive its callbacks.
            WebService webService = WebManager.getService(1, this);
            webService.getData(forgotPasswordRequest);
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        view.hideProgress();
        view.onForgotPasswordSuccess(response);
    }

    @Override
    public void onServiceError(String errorDesc, int errorCode, int errorType) {
        view.hideProgress();
        view.showError(errorDesc);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        // No validation error.
    }
}
