/*
 * Callback contract for connection progress: IOTC and RDT connect results and timeouts, RDT
 * channel reads and writes, and session-check updates, mostly keyed by device UID.
 */
package com.tutk.smarthome;

public interface ConnectionObserver {
	public void timeoutIOTCConnect();
	public void didFinishIOTCConnect(String _uid, int _nResendCount);
	public void didFinishRDTConnect(String _uid, int _nChID, int _nSID);
	public void onWriteToRDTChannel(int _nSize, String _uid, int _nSID, int _nErrorCode, byte[] _DataBuf);
	public void onReadFromRDTChannel(String _uid, int _nErrorCode, int _nSize, byte[] _DataBuf);
	public void onUpdateSessionCheck(String _uid,int _nErrorCode, int _nSizeStruct,int _nChannelID, Object _pSessionSt);
	public void timeoutRDTConnect();
}
