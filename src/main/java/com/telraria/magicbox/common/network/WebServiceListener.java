/*
 * Callbacks WebService makes: start from its constructor, then success, parsed HTTP 400 errors, or
 * a classified failure.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;

public interface WebServiceListener {

    void onServiceBegin(int serviceCode);

    void onServiceSuccess(MasterResponse response, int servicecode);

    /**
     * errorCode carries the caller's task code, not an HTTP status.
     */
    void onServiceError(String message, int errorCode, int errorType);

    void onValidationError(ValidationError[] validationError, int servicecode);
}
