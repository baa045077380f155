/*
 * Callback contract for RDT device checks: one call reports the gathered query results, the other
 * reports error codes.
 */
package general;

import com.tutk.smarthome.dev.ClassCode;

public interface CheckRDTDevListener{
	public void getRDTDeviceCompleted( String strProdName, ClassCode usDevClassCode, short pPassResponse, int c15WiFiResponse, char[] devVer);
	public void getRDTCheckingErr(int nErrorCodeMain, int nErrCodeSub, int nErrorType);
}
