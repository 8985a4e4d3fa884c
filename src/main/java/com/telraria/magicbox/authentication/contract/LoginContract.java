/*
 * Declares the login pair: a Presenter offering user-name and password login and a Google
 * Classroom login with an access token, and a View that shows progress and errors, fills or clears
 * the credential fields and can start the publisher view.
 */
package com.telraria.magicbox.authentication.contract;

public interface LoginContract {


    interface View {
        void showProgress();
        void hideProgress();
        void showError(String message);
        void setSSOuserName(String ssoUserName);
        void setSSOPassword(String ssoPassword);
        void showDialogMessage(int titleId, int messageId);
        void onLoginSuccess();
        void clearFields();
        void clearUserName();
        void clearPassword();
        void startPublisherView(boolean needsloading);
    }


    interface Presenter {
        void login(String username, String password);
        void googleClassroomLogin(String emailId, String password, String accessToken);
    }
}
