/*
 * Looks up the user's profile image with a GET and passes the parsed UploadProfilePictureResponse,
 * whose inner object carries the file URL, to the listener with its taskCode. The caller's
 * UploadProfilePictureRequest goes to AppHttpClient as the body object, while the user name that
 * selects the image comes from stored login details.
 */
package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.model.UploadProfilePictureRequest;
import com.telraria.magicbox.home.model.UploadProfilePictureResponse;

public class UploadProfilePictureService extends WebService {

    public UploadProfilePictureService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        // params[0] is required: an empty call throws ArrayIndexOutOfBoundsException and an object
        // of another type throws ClassCastException.
        UploadProfilePictureRequest request = (UploadProfilePictureRequest) params[0];

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        if (webConstant != null) {

            AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);

            // The stored login userName is appended straight onto the path.
            String url = webConstant.URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH + PersistenceManager.getLoginDetails("userName");

            // request method 0 (GET)
            appHttpClient.sendGSONRequest(Request.Method.GET, url, request, UploadProfilePictureResponse.class, WebManager.getHeaders(), this, this, tag);

        }

    }


    @Override
    public void onResponse(Object objResponse) {
        UploadProfilePictureResponse response = (UploadProfilePictureResponse) objResponse;

        // Only a non-null response that AppUtil.isObjectEmpty does not judge empty counts as
        // success. Anything else becomes the generic technical error, and without a listener
        // either result is dropped.
        if (!AppUtil.isObjectEmpty(response) && response != null ) {
            if (serviceListener != null) {

                serviceListener.onServiceSuccess(response, taskCode);
                }

        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
