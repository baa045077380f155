/*
 * Represents a smart power strip on top of SmartDevBase. Each cmd method hands a request for this
 * device's UID to the shared control object mIotcHACtrl, and the device's replies come back later
 * as raw bytes through onReadFromRDTChannel. That method logs the bytes in hex and parses them
 * into a result object. It then reports switcher count, single-switcher state, all-switcher state
 * and new WiFi-setting results to the registered listener. Replies that fail to parse or carry any
 * other operation fall through to the base class. The connection lifecycle overrides only log and
 * then defer to the base class.
 */
package com.tutk.SmartHome.device;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.CMD_11_WifiInfo;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_4_NumOfSwitchers;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_5_SwitcherStatus;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_6_AllSwitcherStatus;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.util.ArrayList;

public class TUTKPowerStrip extends SmartDevBase{
	public static final String TAG	= "TUTKPowerStrip";

	//****************************************************//
	//	IRegisterPowerStripListener
	//****************************************************//
	public interface IRegisterPowerStripListener {
		public void didResponse_SwitcherNum( 
				int numOfSwitchers, 
				String strUid );
		
		public void didResponse_SwitcherOnOff(
				int idxOfSwitcher, 
				boolean isON, 
				String strUid );

		public void didResponse_AllStatus(
				boolean arrSwitcherStatus[],
				String strUid );

		public void didResponse_GetWifiList( ArrayList<CMD_11_WifiInfo> wifiList );
		
		public void didRespone_NewSetWifi( int nResult, String strUid );
	}
	/**
	 * Listener called from onReadFromRDTChannel; it may stay null, in which case matched replies
	 * are still consumed but nobody is told.
	 */
	public IRegisterPowerStripListener		delegate_PowerStrip;

	//****************************************************//
	//	member
	//****************************************************//
	public boolean 			mbON;
	short 				mDevPID;
	boolean 			mArrSwitcher[];		// mark for each switcher is ON or OFF

	//****************************************************//
	//	initialize member
	//****************************************************//
	public void init() {
		Glog.D( TAG, "init:"+mstrUid );
		super.init();
		
		// Set after the base init, so both init and initWithDb leave it at -1.
		mDevPID = -1;
	}
	
	//****************************************************//
	//	initialize member
	//****************************************************//
	public void initWithDb(
			String uid,
			ClassCode usClassCode,
			String strProdName,
			String strName,
			String strPwd,
			int nSmartLocId) {
		Glog.D( TAG, "initWithDb:" + uid );
		super.initWithDb(	uid,
							usClassCode,
							strProdName,
							strName,
							strPwd,
							nSmartLocId);
		
		mDevPID = -1;
	}//initWithDb
	
	//****************************************************//
	//	connect
	//****************************************************//
	public void connect( int time_in_ms ) {
		Glog.D( TAG, mstrUid + ":connect with TimeOut:" + time_in_ms + "(ms)" );
		super.connect( time_in_ms );
	}
	
	//****************************************************//
	//	disconnect
	//****************************************************//
	public void disconnect() {
		Glog.D( TAG, "disconnect:"+mstrUid );
		super.disconnect();
	}

	//****************************************************//
	//	TimeOut in connect IOTC server
	//****************************************************//
	public void timeoutIOTCConnect( Object theTimer ) {
		Glog.D( TAG, "timeoutIOTCConnect:"+mstrUid );
		super.timeoutIOTCConnect( theTimer );
	}

	//****************************************************//
	//	connected with IOTC server
	//****************************************************//
	public void didFinishIOTCConnect(  String strUid, int nSID ) {
		Glog.D( TAG, mstrUid + "didFinishIOTCConnect SID:" + nSID );
		super.didFinishIOTCConnect( strUid, nSID );
	}// didFinishIOTCConnect

	//****************************************************//
	//	TimeOut in connect RDT with IOTC server
	//****************************************************//
	public void timeoutRDTConnect( Object theTimer ) {
		Glog.D( TAG, mstrUid + "timeoutRDTConnect" );
		super.timeoutRDTConnect( theTimer );
	}

	//****************************************************//
	//	connected RDT
	//****************************************************//
	public void didFinishRDTConnect( String strUid, int idRDT, int bResend ) {
		Glog.D( TAG, mstrUid + "didFinishRDTConnect idRDT:" + idRDT );
		super.didFinishRDTConnect( strUid, idRDT, bResend );
	}

	//****************************************************//
	//	get session info update
	//****************************************************//
	public void onUpdateSessionCheck(
			String strUid,
			int nSID,
			int nRDT_ID,
			int nRemote_RDT_Resent,
			Object objSInfo ) {
		super.onUpdateSessionCheck( strUid, nSID, nRDT_ID, nRemote_RDT_Resent, objSInfo );
	}

	//****************************************************//
	//	get RDT data from connected device
	//****************************************************//
	public void onReadFromRDTChannel(
			String strUid,
			int sid,
			int rdtID,
			byte[] read_buff ) {
		Glog.D( TAG, mstrUid + "onReadFromRDTChannel idRDT:" );
		// Builds a hex dump of the whole buffer; for example the bytes 0x01 and 0xA0 give "RDT
		// Read(2): 0x01 0xA0 ".
		String dbg = "RDT Read("+read_buff.length+"): ";
		for( byte val : read_buff ) {
			dbg += String.format("0x%02X ", val );
		}
		
		Glog.D( TAG, dbg );
		
		boolean ret = false;
		// The result holder is an inner class of the control object, so an existing mIotcHACtrl is
		// needed here; the parser fills pDataOut.data.
		IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut = mIotcHACtrl.new SHACMDRESULTALL();
		
		//	parser RDT data and get the data object out
		ret = IOTCHomeAutomationCtrl.parseRDTRecvData( null, read_buff.length, read_buff, pDataOut );

		// Tracks whether this class consumed the reply; only when it stays false is the base class
		// given the bytes, so each reply reaches one handler.
		boolean proc = false;
		if( ret == true ) {
			switch( pDataOut.data.operation ) {
			
				//****************************************************//
				//	0x4, Report the numbers of outlets 
				//****************************************************//
				case TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE: {
					// The cast relies on the parser's data object having the concrete type that
					// matches its operation; any other type throws ClassCastException.
					SHACMDRESULT_4_Cmd_4_NumOfSwitchers newData = 
							(SHACMDRESULT_4_Cmd_4_NumOfSwitchers)pDataOut.data;
							
					if( delegate_PowerStrip != null ) {
						delegate_PowerStrip.didResponse_SwitcherNum(
								newData._4_numOfSwitchers, strUid );
					}
					
					proc = true;
				}
					break;
				
				//****************************************************//
				//	0x5, Receive to do ON/OFF of each outlet
				//****************************************************//
				case TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET: {
					SHACMDRESULT_4_Cmd_5_SwitcherStatus newData = 
							(SHACMDRESULT_4_Cmd_5_SwitcherStatus)pDataOut.data;
						
					if( delegate_PowerStrip != null ) {
						delegate_PowerStrip.didResponse_SwitcherOnOff( 
								newData._5_switcher_status.index,
								newData._5_switcher_status.isON,
								strUid );
					}
						
					proc = true;
				}
					break;
					
				//****************************************************//
				//	0x6, Report entire outlet's current status
				//****************************************************//
				case TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET: {
					SHACMDRESULT_4_Cmd_6_AllSwitcherStatus newData = 
							(SHACMDRESULT_4_Cmd_6_AllSwitcherStatus)pDataOut.data;
	
					// Copies only the first nNumOfTotalSwtStatus entries into a new array; a count
					// of 4 gives the listener a length-4 array, and a count larger than
					// pTotalSwtStatus throws ArrayIndexOutOfBoundsException.
					boolean arrSwitcherStatus[] = new boolean[newData._6_total_switcher_status.nNumOfTotalSwtStatus];
					for( int i = 0; i < newData._6_total_switcher_status.nNumOfTotalSwtStatus; i++ ) {
						arrSwitcherStatus[i] = newData._6_total_switcher_status.pTotalSwtStatus[i];
					}

					if( delegate_PowerStrip != null ) { 
						delegate_PowerStrip.didResponse_AllStatus( arrSwitcherStatus, strUid ); 
					}

					proc = true;
				}
					break;
	
				//****************************************************//
				//	Report the WIFI AP found
				//****************************************************//
				case TYPE_11_GET_WIFI_LIST: {
					SHACMDRESULT_4_Cmd_11_Get_Wifi_List data = 
							(SHACMDRESULT_4_Cmd_11_Get_Wifi_List)pDataOut.data;
	
					if( delegate_PowerStrip != null ) { 
					}
					// Still marked as handled, so the base class does not receive this reply.
					proc = true;
				}
					break;

				//****************************************************//
				//	0x15, Change WiFi Parameter
				//****************************************************//
				case TYPE_15_NEW_SET_WIFI_PARAMETER: {
					SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter newData = 
							(SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter)pDataOut.data;
	
					if( delegate_PowerStrip != null ) { 
						// The device's result code pResponse is passed through unchanged as
						// nResult.
						delegate_PowerStrip.didRespone_NewSetWifi( newData._15_new_set_wifi_parameter.pResponse, strUid ); 
					}
					proc = true;
				}
					break;

				default:
					break;
			}
		}

		// if not process by power strip, process by super obj.
		if( !proc ) {
			// Reached for parse failures and for every operation not matched by a case above.
			super.onReadFromRDTChannel( strUid, sid, rdtID, read_buff );
		}
	}

	//****************************************************//
	//	written RDT data to remote device
	//****************************************************//
	public void onWriteToRDTChannel(
			int nRDT_WriteRetVal,
			String strUid,
			int sid,
			int RDTid,
			byte[] write_buff ) {
		Glog.D( TAG, mstrUid + "onWriteToRDTChannel..." );
		super.onWriteToRDTChannel( nRDT_WriteRetVal, strUid, sid, RDTid, write_buff );
	}
	
	//****************************************************//
	//	Query how many switcher on power strip
	//****************************************************//
	public void cmdQuerySwitcherNum() {
		// Only sends the request; the count arrives later through onReadFromRDTChannel and
		// didResponse_SwitcherNum.
		mIotcHACtrl.hacmd_ReportSwitcherNum( mstrUid );
	}
	
	//****************************************************//
	//	Switch ON/OFF on specific switcher
	//	@param
	//		nSwitchIdx: the switch which want to operate
	//		bON: switch setting ON/OFF
	//****************************************************//
	public void cmdSwitchOnOff( int nSwitchIdx, boolean bON ) {
		// The index is sent unchecked; the device's answer is reported through
		// didResponse_SwitcherOnOff.
		mIotcHACtrl.hacmd_ActiveSwitcher( mstrUid, nSwitchIdx, bON );
	}
	
	//****************************************************//
	//	Query entire switchers status
	//****************************************************//
	public void cmdQueryAllStatus() {
		// The full status comes back as a type 6 reply and reaches didResponse_AllStatus.
		mIotcHACtrl.hacmd_ReportSwitcherStatus( mstrUid );
	}
	
	//****************************************************//
	//	TUTK_CMD_SN for Chat message
	//	strMsg is the chat message sent to the smart device
	//****************************************************//
	public void cmdQueryChatMessage( byte SN, String strMessage ) {
		mIotcHACtrl.hacmd_ChatMessage( mstrUid, SN, strMessage );
	}

	//****************************************************//
	//	cmdSET_New_Set_WIFI_Parameter
	//	set WiFi parameter
	//****************************************************//
	public void cmd15NewSetWifi( String strUid, String ssid, String authkey ) {
		// Addressed to mstrUid; the device's answer is reported through didRespone_NewSetWifi.
		mIotcHACtrl.hacmd_15NewSetWifi( mstrUid, ssid, authkey );
	}
	
	//****************************************************//
	//	cmdGET_WIFI_LIST
	//	get WiFi list from power strip
	//****************************************************//
	public void cmd11GetWifiList( short nSID ) {
		// The reply is parsed as a type 11 result in onReadFromRDTChannel.
		mIotcHACtrl.hacmd_11GetWifiList( mstrUid, nSID );
	}
}
