/*
 * Wraps a native AAC encoder from the fdk_aac library. init creates a native handle, Encode passes
 * PCM bytes through that handle into a caller buffer, and release frees it.
 */
package com.tutk.fdk;

public class AACEnc {
	
	static {
		try 
		{
			// A load failure is swallowed here, so the first call to a native method would throw
			// UnsatisfiedLinkError.
			System.loadLibrary("fdk_aac");
		} 
		catch (UnsatisfiedLinkError e) 
		{
			
		}
	}
	private int nativeHandle;
	public AACEnc()
	{
		
	}
	
	public boolean init(int nSampleRate, int nChannelCount)
	{
		nativeHandle = nativeInitial(nSampleRate, nChannelCount);
		// A handle of -1 from the native side means setup failed, and the other methods then skip
		// the native call.
		return (nativeHandle != -1);
	}
	
	public void release()
	{
		if( nativeHandle != -1)
			nativeDeInitial(nativeHandle);
	}
	
	public int Encode(byte[] pcmData, int pcmData_len, byte[] aacData)
	{
		if( nativeHandle != -1)
			return nativeEncode(nativeHandle, pcmData,pcmData_len, aacData);
		else
			return -1;
	}
	
	private native int nativeInitial(int nSampleRate, int nChannelCount);
	private native void nativeDeInitial(int handle);
	private native int nativeEncode(int handle, byte[] pcmData, int pcmData_len, byte[] aacData);
}
