/*
 * Requests an AES key with a GET and hands the GetAESKeyResponse to the listener. The query string
 * carries the device type, the device UUID, the stored tenant name and an app id. getData takes
 * the device type from the portrait_only boolean resource and reads the app id from the persisted
 * tenant config, falling back to TenantManager's app id. onResponse forwards a non-empty reply as
 * success and otherwise reports a technical error with error type 1.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.model.GetAESKeyResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

public class GetAESKeyService extends WebService {

    /**
     * Holds the devicetype query value and is set again on every getData call before the URL is
     * built.
     */
    String deviceType;

    public GetAESKeyService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }


    @Override
    public void getData(Object... mObjects) {


        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        TenantManager tenantManager =TenantManager.getInstance();
        // Builds where the portrait_only resource is true send Android-phone; all others send
        // android.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            deviceType = "Android-phone";
        } else {
            deviceType = "android";
        }
        // The persisted tenant config wins when it has an appId, and TenantManager's app id is
        // used otherwise. The URL below repeats the same choice, so both always agree.
        AppLogs.e("@@@ in AES KEy Service App ID :" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") !=null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()));

        // The device type is set and the app id logged even when the method returns here without
        // sending.
        if (webConstant == null)
            return;
        AppLogs.e( "APP ID : " + PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"));
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // 0 is Volley's GET constant. Parameters are appended in the order devicetype, uuid,
        // tenant, appid, and no request body is passed.
        appHttpClient.sendGSONRequest(0, webConstant.URL_AES_KEY + "?devicetype=" + deviceType +
                "&uuid=" + AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getLoginDetails("tenantName")+
                "&appid=" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") !=null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID())
                , null, GetAESKeyResponse.class, WebManager.getHeaders(), this, this, tag);
    }

    @Override
    public void onResponse(Object o) {
        final GetAESKeyResponse getAESKeyResponse = (GetAESKeyResponse) o;
        // An empty reply, or a null listener on success, leads to the error branch below.
        if (!AppUtil.isObjectEmpty(getAESKeyResponse) && getAESKeyResponse != null) {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(getAESKeyResponse, taskCode);
                return;
            }

        }
        if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
        }
    }
}
