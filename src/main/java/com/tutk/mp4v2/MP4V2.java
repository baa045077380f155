package com.tutk.mp4v2;

public class MP4V2 {
	/**
	 * Load the native library once per process. A load failure is only printed, so the first
	 * native call afterwards throws UnsatisfiedLinkError instead of the class failing to load.
	 */
	static
	{
	    	try {
	    		System.loadLibrary("LocalRecord");
	    		/* exception handler so we don't die when this fails */
	    	} catch (UnsatisfiedLinkError ule) {
	    		ule.printStackTrace();
	  	}
	}
	
	/*
	 * native interface
	 */
	private native long nativeOpen(String path);
	private native boolean nativeSetVideoTrack(long nativeHandle, int nHeight, int nWidth);
	private native boolean nativeSetAudioTrack(long nativeHandle, int nChannles, int nFrequency);
	private native void nativeClose(long nativeHandle);
	private native void nativeWriteH264Video(long nativeHandle, byte[] data, int len, int frame_type);
	private native void nativeWriteH264Audio(long nativeHandle, byte[] data, int len, int frame_type);
	private native long nativeGetVideoTimeStamp(long nativeHandle);
	private native long nativeGetAudioTimeStamp(long nativeHandle);
	
	/*
	 * Java object
	 */
	private long nativeHandle;
	
	/*
	 * public interface
	 */
	public MP4V2() {}
	public void SetVideoTrack(int nHeight, int nWidth)
	{
		nativeSetVideoTrack(nativeHandle, nHeight, nWidth);
	}
	public void SetAudioTrack(int nChannles, int nFrequency)
	{
		nativeSetAudioTrack(nativeHandle, nChannles, nFrequency);
	}
	
	public void Open(String path)
	{
		nativeHandle = nativeOpen(path);
	}

	public synchronized void Close()
	{
		if (nativeHandle != 0) {
			nativeClose(nativeHandle);
			nativeHandle = 0;
		}
	}
	
	/**
	 * WriteVideo and WriteAudio lock this instance, so a video write and an audio write never run
	 * at the same time. Close holds the same lock, so it never runs during a write.
	 */
	public synchronized void WriteVideo(byte[] abytes, int len, int frame_type)
	{
		if (nativeHandle == 0) return;
		nativeWriteH264Video(nativeHandle, abytes, len, frame_type);
	}

	public synchronized void WriteAudio(byte[] abytes, int len, int frame_type)
	{
		if (nativeHandle == 0) return;
		nativeWriteH264Audio(nativeHandle, abytes, len, frame_type);
	}

	public long GetVideoTimeStamp()
	{
		return	nativeGetVideoTimeStamp(nativeHandle);
	}

	public long GetAudioTimeStamp()
	{
		return	nativeGetAudioTimeStamp(nativeHandle);
	}

}
