/*
 * Groups the two roles of the notification screen. The presenter fetches notifications filtered by
 * read state, and the view shows progress, errors or the MasterResponse it receives.
 */
package com.telraria.magicbox.notification.contract;

import com.telraria.magicbox.common.model.MasterResponse;

public class NotificationContract {

  public interface View {

    void showProgress();
    void hideProgress();
    void showErrorInUsername(int value);
    void onNotificationSuccess(MasterResponse masterResponse);
    void showError(String message);
  }

  public interface Presenter {

    void getNotificationReadUnreadData(int isLoading, boolean isRead);
  }
}
