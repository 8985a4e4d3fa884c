package com.telraria.magicbox.notification.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.notification.contract.NotificationContract;

/**
 * Receives callbacks from the notification web services and passes results to the view. taskCode
 * is never inspected, so every service reports through the same view methods.
 */
public class NotificationPresenter implements NotificationContract.Presenter, WebServiceListener {

    private NotificationContract.View view;

    public NotificationPresenter(NotificationContract.View view) {
        this.view = view;
    }

    /**
     * Reset Notification Count
     *
     * @param username - String
     */
    private void resetNotification(String username) {

    }

    /**
     * Get Notification Read/Unread Counts
     *
     * @param  notificationId - int
     * @param  isRead - boolean
     */
    @Override
    public void getNotificationReadUnreadData(int notificationId, boolean isRead) {

    }

    /**
     * Validate user input
     *
     * @param username - String
     */
    private boolean validateInput(String username) {

        // Returns false only when AppUtil treats the username as empty. The view gets error code 1
        // before the method returns.
        boolean isValid = true;

        // Validate username
        if (AppUtil.isStringEmpty(username)) {
            view.showErrorInUsername(1);
            isValid = false;
        }

        return isValid;
    }

    /**
     * Callback method called from WebService before service begins.
     *
     * @param taskCode - integer identifier
     */
    @Override
    public void onServiceBegin(int taskCode) {
        view.showProgress();
    }

    /**
     * Callback method called from WebService after server successful response has been parsed to valid object.
     *
     * @param response - success response
     * @param taskCode - integer identifier
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        // Progress is hidden before the response is handed over, so the view can show results
        // without the spinner.
        view.hideProgress();
        // Count, list and read/unread responses all arrive here alike; the view must tell them
        // apart by their type.
        view.onNotificationSuccess(response);
    }

    /**
     * Callback method called from WebService in case of exception
     * either because of connection lost or exception while parsing response.
     *
     * @param message   - {@link String} Error message.
     * @param taskCode  - integer identifier
     * @param errorType - {@link Integer} Type of error.
     */
    @Override
    public void onServiceError(String message, int taskCode, int errorType) {
        view.showError(message);
    }

    /**
     * Callback method called if server does not accepts request due to validation errors.
     *
     * @param error    - list of {@link ValidationError}
     * @param taskCode - integer identifier
     */
    @Override
    public void onValidationError(ValidationError[] error, int taskCode) {

    }

}
