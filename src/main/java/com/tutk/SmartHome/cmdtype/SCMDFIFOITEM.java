/*
 * Pairs one command payload with the delay in milliseconds that is kept with it in a command FIFO.
 */
package com.tutk.smarthome.cmdtype;

public class SCMDFIFOITEM {

	public byte[] data;
	public int nSleepInMS;

	/**
	 * Keeps the caller's array reference without copying it, so later changes to that array show
	 * through here.
	 */
	public SCMDFIFOITEM(byte[] in, int sleep) {
		this.data = in;
		this.nSleepInMS = sleep;
	}
}
