package com.tutk.smarthome;

import android.os.Message;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.cmdtype.SCMDFIFOITEM;
import com.tutk.smarthome.cmdtype.SIOTCHACTRLINFO;
import java.util.Timer;

public class IOTCHomeAutomationCtrl {
	private class Session_Worker implements Runnable {
		private final String TAG = "Session_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;
		private Timer timerSessionWorker = new Timer();

		public Session_Worker(IOTCHomeAutomationCtrl ctl, String strUid,
				SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}

		public void run() {
			Glog.D(TAG, "\t+++session_Worker mUid:" + mUid);

			// Sets this worker's bit 0x02 in byteWorkerIdentifyMsk and bumps nWorkerCount under
			// the same lock, so both change together; the exit block undoes both.
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x02;
				mIotcHACtrlInfo.nWorkerCount++;
			}

			boolean bContinue = true;
			// Without bWithSessionChk the worker registers and unregisters at once, with no checks
			// and no 906 messages.
			if (mIotcHACtrlInfo.bWithSessionChk) {
				while (bContinue) {
					try {
						// Sleeps before each check, so the first check comes after 5 s and a stop
						// is seen up to about 5 s late.
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// When the check is skipped or fails, nRet keeps 0xFFFFFFF in the 906 message.
					// nRet2 is never reassigned, so it is always sent as 0xFFFFFFF.
					int nRet = 0xFFFFFFF;
					int nRet2 = 0xFFFFFFF;
					/* get session info */
					if (mIotcHACtrlInfo.nSessionID >= 0
							&& mIotcHACtrlInfo.nSessionID != 5566) {
						// IOTC_Session_Check runs while holding the UI handler's monitor, so it
						// cannot overlap other code that locks the same handler.
						synchronized (mUIHandler) {
							nRet = IOTCAPIs.IOTC_Session_Check(
									mIotcHACtrlInfo.nSessionID,
									mIotcHACtrlInfo.pSessionStatus);
						}
						if (nRet >= 0) {
							mIotcHACtrlInfo.devInfo.ip = new String(
									mIotcHACtrlInfo.pSessionStatus.RemoteIP);
							// The cast to short wraps ports above 32767; for example, 50000 is
							// stored as -15536.
							mIotcHACtrlInfo.devInfo.port = (short) mIotcHACtrlInfo.pSessionStatus.RemotePort;
							mIotcHACtrlInfo.nConntMode = mIotcHACtrlInfo.pSessionStatus.Mode;
							mIotcHACtrlInfo.nDevNAT = mIotcHACtrlInfo.pSessionStatus.NatType;
							mIotcHACtrlInfo.nClientNAT = IOTCAPIs
									.IOTC_Get_Nat_Type();
						} else {
							Glog.D(TAG, ">>>Uid:" + mIotcHACtrlInfo.devInfo.uid + " IOTC_Session_Check ..." + nRet);
						}
					}
					// A 906 message is posted every pass, even when no check ran.
					DispatchMsgHandler.SParam4OnUpdateSessionCheck msgParam = mUIHandler.new SParam4OnUpdateSessionCheck(
							mIotcHACtrlInfo, nRet, nRet2);
					Message msg = mUIHandler.obtainMessage(
							906,
							msgParam);
					msg.sendToTarget();

					// The loop ends only when isConnectionAlive equals 0. An interrupt is just
					// printed and does not stop the worker.
					synchronized (mIotcHACtrlInfo.isConnectionAlive) {
						if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
							Glog.D(TAG,
									"\t\t----session_Worker----get condConnectionAlive signal...");
							bContinue = false;
							break;
						}
					}
				}
				Glog.D(TAG, "bContinue:" + String.valueOf(bContinue));
			}

			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x02);

				Glog.D(TAG, "\t                             to "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.nWorkerCount--;
			}

			Glog.D(TAG,
					"\t---session_Worker uid:"
							+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid
									: "(null)"));
			
			// Clears the owner's thread field once this worker has unregistered.
			mIotcHACtrl.mThdSession_Worker = null;			
		}
	}

	private class Write_Worker implements Runnable {
		private final String TAG = "Write_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;

		public Write_Worker(IOTCHomeAutomationCtrl ctl, String strUid,
				SIOTCHACTRLINFO dictData, DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}

		public void run() {
			Glog.D(TAG, "\t+++write_Worker mUid:" + mUid);

			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				mIotcHACtrlInfo.nWorkerCount++;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x04;
			}

			int last_checkCmdFIFO = 0;
			boolean bContinue_checkCmdFIFO = true;

			while (bContinue_checkCmdFIFO) {
				last_checkCmdFIFO = (int) getTickCount();
				SCMDFIFOITEM rdtWriteData = null;
				try {
					// Waits only while the queue is empty. A worker blocked here cannot see
					// isConnectionAlive go to 0 until something notifies rdtCmdFIFO.
					synchronized (mIotcHACtrlInfo.rdtCmdFIFO) {
						if (mIotcHACtrlInfo.rdtCmdFIFO.isEmpty()) {
							mIotcHACtrlInfo.rdtCmdFIFO.wait();
						}
						// A wake-up that finds no item, including an interrupt, skips the write
						// and goes straight to the alive check.
						if (mIotcHACtrlInfo.rdtCmdFIFO.size() >= 1) {
							rdtWriteData = mIotcHACtrlInfo.rdtCmdFIFO
									.remove(0);
						}
					}
					if (rdtWriteData != null) {
						String debug = "RDT write: ";
						for (byte v : rdtWriteData.data)
							debug += String.format("0x%02X ", v);
						debug += String
								.format("\n ---- with sleep %d(ms)",
										rdtWriteData.nSleepInMS);
						Glog.D(TAG, "IOTC " + debug);
						// Sends with a 10000 ms timeout. Items go out one at a time in queue
						// order, because only the head is removed.
						int nRet = IOTCAPIs.IOTC_Session_Write_Reliable(
								mIotcHACtrlInfo.nSessionID, rdtWriteData.data,
								rdtWriteData.data.length,
								mIotcHACtrlInfo.nChannelID, 10000);
						Glog.D(TAG,
								"---- IOTC_Session_Write_Reliable ------"
										+ TAG + "  nRet = " + nRet
										+ "--------------------------------------");
						if (nRet < 0) {
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
							Glog.D(TAG, " Uid:" + mIotcHACtrlInfo.devInfo.uid
										+ " IOTC_Session_Write ret:" + nRet);
							Glog.D(TAG, "==!!!!!!!!!===================================================================================");
						}
						// The 905 result is posted even when nRet is negative, so failures are
						// reported there as well as logged.
						DispatchMsgHandler.SParam4WriteToRDTChannel msgParam4WriteToRDT = mUIHandler.new SParam4WriteToRDTChannel(
								nRet, mIotcHACtrlInfo, rdtWriteData.data);
						Message msg4WriteToRDT = mUIHandler.obtainMessage(
								905,
								msgParam4WriteToRDT);
						msg4WriteToRDT.sendToTarget();
						// The item's own delay runs after its write and before the next item is
						// taken, which spaces out consecutive commands.
						Thread.sleep(rdtWriteData.nSleepInMS);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				synchronized (mIotcHACtrlInfo.isConnectionAlive) {
					Glog.D(TAG,
							"chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG,
								"\t\t----write_Worker----get condConnectionAlive signal...");
						bContinue_checkCmdFIFO = false;
						break;
					}
				}
			}
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x04);

				Glog.D(TAG, "\t                             to "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG,
					"\t---write_Worker uid:"
							+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid
									: "(null)"));
			
			mIotcHACtrl.mThdWrite_Worker = null;
		}
	}

	private class RdtFIFOConsumer_Worker implements Runnable {
		private final String TAG = "RdtFIFOConsumer_Worker";
		private IOTCHomeAutomationCtrl mIotcHACtrl;
		private String mUid;
		private SIOTCHACTRLINFO mIotcHACtrlInfo;
		private DispatchMsgHandler mUIHandler;

		public RdtFIFOConsumer_Worker(IOTCHomeAutomationCtrl ctl,
				String strUid, SIOTCHACTRLINFO dictData,
				DispatchMsgHandler uiMessageHandler) {
			mIotcHACtrl = ctl;
			mUid = strUid;
			mIotcHACtrlInfo = dictData;
			mUIHandler = uiMessageHandler;
		}

		public void run() {
			Glog.D(TAG, "\t+++rdtFIFOConsumer_Worker mUid:" + mUid);
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				mIotcHACtrlInfo.nWorkerCount++;
				mIotcHACtrlInfo.byteWorkerIdentifyMsk |= 0x10;
			}

			int last_checkFIFO = 0;
			boolean bContinue = true;
			while (bContinue) {
				last_checkFIFO = (int) getTickCount();
				byte[] data = null;
				try {

					// Uses the same wait rules as Write_Worker: to stop a worker blocked here, set
					// isConnectionAlive to 0 and notify rdtFIFO.
					synchronized (mIotcHACtrlInfo.rdtFIFO) {
						if (mIotcHACtrlInfo.rdtFIFO.isEmpty()) {
							mIotcHACtrlInfo.rdtFIFO.wait();
						}
						if (mIotcHACtrlInfo.rdtFIFO.size() >= 1) {
							data = mIotcHACtrlInfo.rdtFIFO.remove(0);

						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Posts 904 only when an item was taken; each array is posted in arrival order.
				if (data != null) {
					DispatchMsgHandler.SParam4ReadFromRDTChannel msgParam4ReadFromRDT = mUIHandler.new SParam4ReadFromRDTChannel(
							mIotcHACtrlInfo, data);
					Message msg4ReadFromRDT = mUIHandler.obtainMessage(
							904,
							msgParam4ReadFromRDT);
					msg4ReadFromRDT.sendToTarget();
				}
				synchronized (mIotcHACtrlInfo.isConnectionAlive) {
					Glog.D(TAG,
							"chk alive..." + mIotcHACtrlInfo.isConnectionAlive);
					if (mIotcHACtrlInfo.isConnectionAlive.equals(0)) {
						Glog.D(TAG,
								"\t\t----rdtFIFOConsumer_Worker----get condConnectionAlive signal...");
						bContinue = false;
						break;
					}
				}
			}
			synchronized (mIotcHACtrlInfo.nWorkerCount) {
				Glog.D(TAG, "\tchange byteWorkerIdentifyMsk from "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.byteWorkerIdentifyMsk &= ~(0x10);

				Glog.D(TAG, "\t                             to "
						+ String.format(
								"0x%X",
								Byte.valueOf(mIotcHACtrlInfo.byteWorkerIdentifyMsk)));
				mIotcHACtrlInfo.nWorkerCount--;
			}
			Glog.D(TAG,
					"\t---rdtFIFOConsumer_Worker uid:"
							+ ((mIotcHACtrlInfo.devInfo != null) ? mIotcHACtrlInfo.devInfo.uid
									: "(null)"));
			
			mIotcHACtrl.mThdrdtFIFOConsumer_Worker = null;
		}
	}

	private Thread mThdSession_Worker = null;
	private Thread mThdWrite_Worker = null;
	private Thread mThdrdtFIFOConsumer_Worker = null;
}
