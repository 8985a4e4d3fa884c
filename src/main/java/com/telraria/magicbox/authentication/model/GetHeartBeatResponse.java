/*
 * Session heartbeat reply: checkHeartbeat holds whether the session is alive plus an int code.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * GetHeartBeatResponse.java
 *
 */

public class GetHeartBeatResponse extends MasterResponse {

    @SerializedName("checkHeartbeat")
    public Heartbeat checkHeartbeat;

    public class Heartbeat {

        /**
         * Primitive, so a missing value reads as false, the same as a session reported as not
         * alive.
         */
        @SerializedName("sessionAlive")
        public boolean sessionAlive;

        @SerializedName("code")
        public int code;
    }

}
