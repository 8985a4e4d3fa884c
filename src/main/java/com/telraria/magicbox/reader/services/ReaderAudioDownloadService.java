/*
 * Requests the reader audio data for a product over HTTP GET and passes the parsed
 * GetReaderAudioResponse to the listener. The product id from the request is appended straight
 * after the download URL constant, followed by the stored login token, and AppHttpClient calls
 * back into onResponse.
 */
package com.telraria.magicbox.reader.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.model.GetReaderAudioRequest;
import com.telraria.magicbox.reader.model.GetReaderAudioResponse;

/** * The Class ReaderAudioDownloadService. */
public class ReaderAudioDownloadService extends WebService {

    public ReaderAudioDownloadService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override public void getData(Object... obj) {
        // The first vararg must be a GetReaderAudioRequest; an empty call or another type throws
        // here.
        GetReaderAudioRequest request = (GetReaderAudioRequest) obj[0];
        WebConstant webConstant = (MagicBoxApp.getAppInstance().getWebConstantInstance());
        if (webConstant != null) {
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // product_id is concatenated without encoding and sits right after the constant, so
            // the constant must already end at the point where the id belongs.
            httpClient.sendGSONRequest(com.android.volley.Request.Method.GET,
                    webConstant.URL_DOWNLOAD_AUDIO_FILE
                            + request.product_id
                            + "&token="
                            +  PersistenceManager.getLoginDetails("token"),
                    null, GetReaderAudioResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }
    @Override public void onResponse(Object response) {

        GetReaderAudioResponse resp = (GetReaderAudioResponse) response;
        // Any reply, null or empty included, goes to onServiceSuccess; unlike the other reader
        // services there is no emptiness check, so the listener must cope with such a reply.
        if (serviceListener != null) {
            serviceListener.onServiceSuccess(resp, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
