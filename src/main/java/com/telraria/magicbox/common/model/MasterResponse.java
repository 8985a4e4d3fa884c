package com.telraria.magicbox.common.model;

import java.io.Serializable;

/**
 * Base of every model that Gson fills from a server reply. A reply that fails carries "error" (a
 * numeric code as text) and "error_description"; both stay null otherwise. Null fields are left
 * out when a subclass is sent as a request body.
 */
public class MasterResponse implements Serializable {

    public String error;
    public String error_description;
}
