/*
 * Compile-time release switches: whether the OTA version check runs, and the endpoint it queries
 * when it does.
 */
package com.tutk.smarthome;

public class ReleaseConfig {
    public final static boolean OTA_CHECK_VERSION = false; // true.檢查版本  false.不檢查版本

    public final static String URL_OTA_VERSION_CHECK = "http://203.0.113.10/api/v?pd=KalayHome+GCT_App_Version";

}
