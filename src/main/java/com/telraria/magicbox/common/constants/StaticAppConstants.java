/*
 * Groups of int codes for error types and alerts. The groups reuse the same numbers, for example 1
 * in both, so a value only has meaning within its group.
 */
package com.telraria.magicbox.common.constants;

public interface StaticAppConstants {
     int ERROR_TYPE_SIMPLE = 1;
     int ERROR_TYPE_NO_NETWORK = 2;
     int ERROR_TYPE_AUTH_FAILURE = 3;

     int ALERT_CHECK_NETWORK = 1;
     int ALERT_CODE_103 = 2;
     int ALERT_SERVER_RESPONSE = 3;
     int ALERT_LOGIN_BROWSER = 4;
     int ALERT_CODE_3005 = 5;
     int ALERT_CODE_781_783 = 6;
     int ALERT_CODE_778_779_780_784_10000 = 7;
     int ALERT_UPDATED = 8;
     int ALERT_CODE_11002 = 9;
     int ERROR_TYPE_HTTP_MOVED_302 = 10;
}
