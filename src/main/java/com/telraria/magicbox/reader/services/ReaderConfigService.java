/*
 * Downloads the reader configuration over HTTP GET, stores it, and then notifies the listener.
 * getData takes no request object: the URL is the config constant followed directly by the login
 * token and a fixed android device type. onResponse treats an empty reply as an error, otherwise
 * persisting it through PersistenceManager before calling onServiceSuccess.
 */
package com.telraria.magicbox.reader.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.model.ReaderConfigurationResponse;

/** * Service class for reader configuration Api */
public class ReaderConfigService extends WebService {

    public ReaderConfigService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    /**
     * Any arguments passed in are ignored.
     */
    @Override public void getData(Object... obj) {
        WebConstant webConstant = (MagicBoxApp.getAppInstance().getWebConstantInstance());
        if (webConstant != null) {
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // The token is appended right after the constant, so the constant must end with the
            // token parameter's name.
            httpClient.sendGSONRequest(com.android.volley.Request.Method.GET,
                    webConstant.URL_READER_CONFIG +
                            PersistenceManager.getLoginDetails("token") +
                            "&devicetype=android",
                    null, ReaderConfigurationResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override public void onResponse(Object response) {

        ReaderConfigurationResponse resp = (ReaderConfigurationResponse) response;
        // An empty or null reply is reported with the generic technical-error text and error type
        // 1, and nothing is persisted.
        if (AppUtil.isObjectEmpty(resp) || resp == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech),
                        taskCode, 1);
            }
        } else {
            // Persisting first means the stored configuration is already current when the listener
            // runs.
            PersistenceManager.persistReaderConfiguration(resp);
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(resp, taskCode);
            }
        }
    }
}
