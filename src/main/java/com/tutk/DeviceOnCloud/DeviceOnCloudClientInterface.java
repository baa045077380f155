package com.tutk.DeviceOnCloud;

/**
 * Interface to listen status callback of DeviceOnCloud.
 * 
 */
public interface DeviceOnCloudClientInterface {
    /**
     * Constant value of upload success.
     */
    public static final int UPLOADOK = 0;
    /**
     * Constant value of download success.
     */
    public static final int DOWNLOADOK = 1;
    /**
     * Constant value of error.
     */
    public static final int ERROR = -1;
    
    /**
     * This function is used to get the callback of upload action.
     * 
     * @param error_code error code
     */
    public void uploadok(int error_code);
    
    /**
     * This function is used to get the callback of download action.
     * 
     * @param error_code error code
     */
    public void downloadok(int error_code);
    
    /**
     * This function is used to get the callback of some error occurred.
     * 
     * @param error_code error code
     */
    public void error(int error_code);

}
