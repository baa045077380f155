package general;

import com.tutk.kalaySmartHome.KalayCamera.MyCamera;

/**
 * Results of a device check: a negative error code, or the camera once its channel is open.
 */
public interface CheckDevListener{
	public void getCheckingErr(int result);
	public void getConnected(MyCamera camera);
}
