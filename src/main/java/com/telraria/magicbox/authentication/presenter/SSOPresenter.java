/*
 * Validates an e-mail for single sign-on when the device is online. It sends the e-mail as the
 * username through web service task 31, with itself as the listener. It shows progress on begin,
 * then hides it and passes either the response or the error text to the view. Unlike the
 * forgot-password flow, it sends without first checking the web constants.
 */
package com.telraria.magicbox.authentication.presenter;

import com.telraria.magicbox.authentication.contract.SSOContract;
import com.telraria.magicbox.authentication.model.SSORequest;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

public class SSOPresenter implements SSOContract.Presenter, WebServiceListener {

    private SSOContract.View view;

    public SSOPresenter(SSOContract.View view) {
        this.view = view;
    }

    @Override
    public void reset(String emailID) {
        if (AppUtil.isInternetAvailableOnDevice()) {
            validateSSOUser(emailID);
        } else {
            // When offline, a dialog is shown and no request is made.
            view.showDialogMessage(1, 0);
        }
    }

    private void validateSSOUser(String emailID) {
        SSORequest ssoRequest = new SSORequest();
        ssoRequest.username = emailID;

        // Task code 31 selects the SSO service in WebManager.
        WebService webService = WebManager.getService(31, this);
        webService.getData(ssoRequest);
    }

    @Override
    public void onServiceBegin(int taskCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        view.hideProgress();
        view.onSsoSuccess(response);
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
