/*
 * Loads a course's table of contents with a GET request and forwards the decoded
 * GetCourseTocResponse to a listener. getData appends the caller's first argument to the
 * course-details base URL. onResponse then reports success or a generic error, keyed by the task
 * code from construction.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.GetCourseTocResponse;

public class GetCourseTocService extends WebService {

    public GetCourseTocService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);

    }

    @Override
    public void getData(Object... obj) {

        // If the constants are null, nothing is sent and the listener hears nothing.
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // obj[0] can be any object, because string concatenation calls its toString. For example,
        // the value 17 gives base + "17", and a null value gives base + "null". This request uses
        // WebManager.getKeaHeaders rather than getHeaders.
        if (constants != null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, constants.URL_GET_COURSE_DETAILS +
                            obj[0], null,
                    GetCourseTocResponse.class, WebManager.getKeaHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object response) {
        GetCourseTocResponse mResponse = (GetCourseTocResponse) response;
        // Both checks must pass for success. A response that is empty or null is reported with
        // error_tech and ERROR_TYPE_SIMPLE.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            // With a null listener, the result is simply not delivered.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
