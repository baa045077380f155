// Stands in for the device SDK's camera listener (com.tutk.IOTC.IRegisterIOTCListener): the
// callbacks a Camera makes to each registered listener.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	/** resultCode is one of Camera's CONNECTION_STATE_* values. */
	void receiveSessionInfo(Camera camera, int resultCode);

	/** resultCode is one of Camera's CONNECTION_STATE_* values. */
	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
