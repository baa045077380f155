/*
 * Drives a powerline outlet that speaks a short ASCII serial protocol carried inside the
 * home-automation passive command. The cmd methods format requests such as ":07W01\n" and send
 * them through mIotcHACtrl.hacmd_Passive tagged with mDevPID, which init and initWithDb set to
 * STT_UART_Protocol_PID. Replies arrive in onReadFromRDTChannel, which has
 * IOTCHomeAutomationCtrl.parseRDTRecvData decode the packet. It handles authentication,
 * password-change and passive results itself and hands other operations, or an unparsable packet,
 * to SmartDevBase. For passive replies it checks the frame bounds, switches on the letter at index
 * 3, pulls the address and channel digits, scales the numeric field and reports it through
 * delegate_STT_PLOutlet.
 */
package com.tutk.SmartHome.device;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_1_Passive;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.SmartDevBase;

import java.util.ArrayList;

/**********************************************
 *                This is Derived class                 *
 * Specialized for STT Powerline Outlet device *
 **********************************************/
public class Outlet_STT_PL extends SmartDevBase
{
    /**
     * Log tag passed to every Glog.D call in this class.
     */
    public static  final String TAG    =           "Outlet_STT_PL";
    /**
     * PID stamped into outgoing passive commands through mDevPID, and one of the two PIDs
     * onReadFromRDTChannel accepts for incoming passive data.
     */
    public static  final int STT_UART_Protocol_PID     =           3;

    /************************
     *    Callback delegate      *
     ************************/
    public interface IRegisterSTT_PLOutletListener
    {
        /**
         * Gets the pResponse value of a client authentication (type 7) reply; the base listener
         * receives the same value.
         */
        void didResponse_queryDevicePasswordCompleted(String strUIDCallback, short usResult);

        /**
         * Called on a change-password (type 8) reply; onReadFromRDTChannel passes null for both
         * password strings, so only response_error carries information.
         */
        void didResponse_ChangePassword(String strUIDCallback, String old_password, String new_password, short response_error);

        /**
         * Energy reading: the decimal field after the space, multiplied by 0.001, or 0 when the
         * field is empty or not positive.
         */
        void didResponse_E(String strUIDCallback, byte nModuleAddr, byte nPortNumber,float fWattHourValue);

        /**
         * Current reading, decoded exactly like energy with the 0.001 scale.
         */
        void didResponse_I(String strUIDCallback, byte nModuleAddr, byte nChannel,float fCurrent);

        /**
         * version is a 10-byte array copied from index 4 of the frame onward, zero-filled past the
         * end of the frame.
         */
        void didResponse_M(String strUIDCallback, byte nModuleAddr, byte version[]);

        /**
         * Signed power factor: the digits after the '+' or '-' at index 7, times 0.001, negated
         * for '-'.
         */
        void didResponse_P(String strUIDCallback, byte nModuleAddr, byte nChannel,float fPowerFactorValue);

        /**
         * Acknowledges an 'R' frame; address and channel are both 0 when the frame is 5 bytes or
         * shorter.
         */
        void didResponse_R(String strUIDCallback, byte nModuleAddr, byte nChannel);

        /**
         * mbON is true only when the byte after the address is the character '0', the same mapping
         * cmdSetOnOff uses.
         */
        void didResponse_S(String strUIDCallback, byte nModuleAddr, boolean mbON);

        /**
         * Voltage reading, decoded with the same layout and 0.001 scale as energy.
         */
        void didResponse_V(String strUIDCallback, byte nModuleAddr, byte nChannel,float fVoltage);

        /**
         * Power reading; unlike the other readings it is scaled by 0.01.
         */
        void didResponse_W(String strUIDCallback, byte nModuleAddr, byte nChannel,float fPowerWattValue);

        /**
         * Reply to cmdSetOnOff; mbON follows the same '0'-means-on rule as didResponse_S.
         */
        void didResponse_Y(String strUIDCallback, byte nModuleAddr, boolean mbON);
    }
    /**
     * Receives every decoded outlet reply; each call site checks it for null, so replies are
     * discarded while it is unset.
     */
    public IRegisterSTT_PLOutletListener      delegate_STT_PLOutlet;

    public  int mLastUpdateOnOffTick;
    public  int mLastSendCmdOnOffTick;

    public  int mLastUpdateCurrentTick;
    public  int mLastSendCmdCurrentTick;

    public  int mLastUpdateWattTick;
    public  int mLastSendCmdWattTick;

    /**
     * PID sent with every passive command; 0 until init or initWithDb assigns
     * STT_UART_Protocol_PID.
     */
    public  short mDevPID;

    public  boolean mbON;

    public  int mCurrent;

    public  int mWatt;

    public Outlet_STT_PL()
    {

    }
    /**
     * Only logs the UID; it does not call the base class.
     */
    public void dealloc()
    {
        Glog.D(TAG, "dealloc"+ mstrUid);

    }
    /**
     * Sets the PID before super.init(), so the value is already in place while the base
     * initialisation runs.
     */
    public void init()
    {
        Glog.D(TAG, "init"+ mstrUid);
        mDevPID = STT_UART_Protocol_PID;
        super.init();
    }

    public void initWithDb(String uid, ClassCode usClassCode, String strProdName, String strName, String strPwd, int nSmartLocId)
    {
        super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);

        Glog.D(TAG, "initWithDb"+ mstrUid);

        // Gives devices restored from the database the same PID that init assigns.
        mDevPID = STT_UART_Protocol_PID;

        super.initWithDb(uid, usClassCode, strProdName, strName, strPwd, nSmartLocId);
    }
    /**
     * Only logs the UID and timeout; the base class does the connecting.
     */
    @Override
    public void connect(int time_in_ms)
    {
        Glog.D(TAG, "UID:" + mstrUid + "connect with TimeOut:" + time_in_ms);

        super.connect(time_in_ms);
    }

    @Override
    public void disconnect()
    {
        Glog.D(TAG, "UID:" + mstrUid + "disconnect");
        super.disconnect();
    }

    /**
     * The timer object is not passed on; the base timeoutIOTCConnect is called without arguments.
     */
    @Override
    public void timeoutIOTCConnect(Object theTimer)
    {
        Glog.D(TAG, "UID:" + mstrUid + "timeoutIOTCConnect");

        super.timeoutIOTCConnect();
    }

    @Override
    public void didFinishIOTCConnect(String strUidCallBack, int nSID)
    {
        Glog.D(TAG, "UID:" + mstrUid + "didFinishIOTCConnect SID:" + nSID);

        super.didFinishIOTCConnect(strUidCallBack,nSID);
    }

    /**
     * As with the IOTC timeout, the timer object is dropped and the base method is called without
     * arguments.
     */
    @Override
    public void timeoutRDTConnect(Object theTimer)
    {
        Glog.D(TAG, "UID:" + mstrUid + "timeoutRDTConnect");

        super.timeoutRDTConnect();
    }

    /**
     * Logs nRet under the label idRDT and forwards all three values unchanged.
     */
    @Override
    public void didFinishRDTConnect(String strUidCallBack, int nRet, int nSID)
    {
        Glog.D(TAG, "UID:" + mstrUid + "didFinishRDTConnect idRDT:" + nRet);

        super.didFinishRDTConnect(strUidCallBack,nRet,nSID);
    }

    /**
     * Pure pass-through to the base session check with every argument unchanged.
     */
    @Override
    public void onUpdateSessionCheck(String strUidCallBack, int nSID, int nRdtBufSize, int theAVResolution, Object theAVFrameRate)
    {

        super.onUpdateSessionCheck(strUidCallBack, nSID, nRdtBufSize, theAVResolution, theAVFrameRate);

    }

    /**
     * Reads the device address from the two ASCII digits at indices 1 and 2 of a reply frame and
     * stores it in valResult[0]; for "$07S0\r" the digits "07" give 7. pData needs at least 3
     * bytes and valResult at least one slot, and non-digit bytes make Integer.valueOf throw
     * NumberFormatException to the caller.
     */
    public void getAddress( byte[] pData, int[] valResult)
    {
        byte pAddr[] = {0,0};
        String strTransfer;

        pAddr[0] = pData[1];//high byte
        pAddr[1] = pData[2];//low byte
        strTransfer = new String(pAddr);
        int value = Integer.valueOf(strTransfer);
        valResult[0] = value;
    }

    /**
     * Pulls the address digits (indices 1-2) and channel digits (indices 4-5) as Strings; for
     * "$03E01 12345\r" the results are "03" and "01". Callers parse them with Integer.valueOf, so
     * pData needs at least 6 bytes and both pairs must be digits.
     */
    public void getAddressAndChannel(byte[] pData, ArrayList arrResult)
    {
        byte pAddr[] = {0,0};
        String strTransfer;

        pAddr[0] = pData[1];//high byte
        pAddr[1] = pData[2];//low byte
        strTransfer = new String(pAddr);
        // add(0, ...) and add(1, ...) insert rather than replace, so entries already in the list
        // move back and get(0)/get(1) return these two strings.
        arrResult.add(0,strTransfer);

        pAddr[0] = pData[4];//high byte
        pAddr[1] = pData[5];//low byte
        strTransfer = new String(pAddr);
        arrResult.add(1,strTransfer);

    }

    /**
     * Only a failed parse, or an operation other than types 7, 8 and 1, reaches
     * super.onReadFromRDTChannel; passive results count as handled even when their PID or frame is
     * rejected. A NumberFormatException from the digit parsing propagates out of this method.
     */
    public void onReadFromRDTChannel(String strUid, int nSID, int nRet, byte[] read_buff)
    {
        Glog.D(TAG, "UID:" + mstrUid + "onReadFromRDTChannel...");
        boolean bHandled = false;

        // parseRDTRecvData fills pDataOut.data with a result object whose concrete class matches
        // data.operation, which the casts in each case depend on.
        IOTCHomeAutomationCtrl.SHACMDRESULTALL pDataOut = mIotcHACtrl.new SHACMDRESULTALL();
        // bRet false means the packet could not be decoded, so bHandled stays false and the base
        // class receives the raw buffer.
        boolean bRet = IOTCHomeAutomationCtrl.parseRDTRecvData(null, read_buff.length, read_buff, pDataOut);
        if (bRet)
        {
            switch(pDataOut.data.operation)
            {

                case TYPE_7_CLIENT_AUTHENTICATION:
                {

                    SHACMDRESULT_4_Cmd_7_Client_Authentication result_7 = (SHACMDRESULT_4_Cmd_7_Client_Authentication) pDataOut.data;

                    if(delegate_STT_PLOutlet!=null)
                    {
                        delegate_STT_PLOutlet.didResponse_queryDevicePasswordCompleted(strUid, result_7._7_password.pResponse);
                    }

                    // The base listener gets the same response plus a connection status report
                    // built from the current mConnStatus and mLastIotcErrCode.
                    if(listener!=null)
                    {
                        listener.didResponse_queryDevicePassword(strUid, result_7._7_password.pResponse);
                        listener.connectionStatusChanged(mstrUid, mConnStatus,mLastIotcErrCode);
                    }

                    bHandled = true;

                    break;
                }

                case TYPE_8_CHANGE_PASSWORD:
                {
                    SHACMDRESULT_4_Cmd_8_Change_Password result = (SHACMDRESULT_4_Cmd_8_Change_Password) pDataOut.data;

                    // Both password arguments are null; only the response code from the result
                    // reaches the delegate.
                    if(delegate_STT_PLOutlet!=null)
                    {
                        delegate_STT_PLOutlet.didResponse_ChangePassword(strUid,
                                null ,
                                null,
                                result._8_change_password.pChange_Password_Response);
                    }
                    bHandled = true;

                    break;
                }

                // Passive results carry the device's own serial frame in _1_passive.pData, with
                // the frame length in nDataLen.
                case TYPE_1_PASSIVE_MODE:
                {
                    SHACMDRESULT_4_Cmd_1_Passive result = (SHACMDRESULT_4_Cmd_1_Passive) pDataOut.data;

                    // Only PIDs -1 and STT_UART_Protocol_PID are decoded; any other PID is logged
                    // and ignored.
                    switch(result._1_passive.usPID)
                    {
                        // Default PID is handled like the STT UART protocol PID
                        case -1:
                        case STT_UART_Protocol_PID:
                        {
                            int nDataLen = result._1_passive.nDataLen;
                            // Index 3 holds the command letter, so fewer than 4 bytes cannot form
                            // a frame; the upper bound keeps pData[nDataLen - 1] inside the array.
                            if(result._1_passive.pData == null || nDataLen < 4 || nDataLen > result._1_passive.pData.length)
                            {
                                Glog.D(TAG, "--Invalid data length !!!");
                                break;
                            }

                            int nHead = result._1_passive.pData[0];
                            // The tail is read at nDataLen - 1 rather than at the array end
                            // because pData may be longer than the frame.
                            int nTail = result._1_passive.pData[nDataLen -1];

                            // Frames start with '$' and end with '\r'
                            if((nHead == 0x24) && (nTail == 0x0d))
                            {
                                // Decodes the whole pData array, not only nDataLen bytes, and is
                                // used only for the log line.
                                String pDataString = new String(result._1_passive.pData);
                                Glog.D(TAG, "--onReadFromRDTChannel:"+pDataString);
                                // nAddr is a one-slot array so getAddress can write the address
                                // back; nAddr[0] and nChannel stay 0 in any branch that does not
                                // parse them.
                                int [] nAddr = {0};
                                int nChannel = 0;

                                // Preloaded with nAddr and a boxed nChannel; getAddressAndChannel
                                // inserts its strings in front of them, so these two entries are
                                // never read back.
                                ArrayList arraywithobjects = new ArrayList();
                                arraywithobjects.add(nAddr);
                                arraywithobjects.add(nChannel);

                                // The letter at index 3 selects the reply type; each branch reads
                                // address, channel and value fields at fixed offsets.
                                switch(result._1_passive.pData[3])
                                {
                                    case 'M':
                                    {
                                        getAddress(result._1_passive.pData, nAddr);

                                        byte[] version = new byte[10];
                                          // Copies from index 4 through the end of the frame, at
                                          // most 10 bytes; with nDataLen 9 that is 5 bytes and the
                                          // other 5 stay 0.
                                          System.arraycopy(result._1_passive.pData, 4, version, 0, Math.min(nDataLen - 4, version.length));

                                        if(delegate_STT_PLOutlet!=null)
                                        {
                                            delegate_STT_PLOutlet.didResponse_M(strUid, (byte)nAddr[0],version);
                                        }

                                        break;
                                    }

                                    case 'E':
                                    {
                                        // Needs a space at index 6 and at least one byte after it;
                                        // the value runs from index 7 up to, but not including,
                                        // the terminator at nDataLen - 1.
                                        if(nDataLen > 7 && result._1_passive.pData[6] == 0x20)
                                        {
                                            getAddressAndChannel(result._1_passive.pData, arraywithobjects);
                                            nAddr[0] = Integer.valueOf((String) arraywithobjects.get(0));
                                            nChannel = Integer.valueOf((String) arraywithobjects.get(1));
                                            int nStartIdx = 7;
                                            // For "$03E01 12345\r" nDataLen is 13, so the array
                                            // holds 13 - 1 - 7 = 5 bytes, "12345"; with nDataLen 8
                                            // it is empty.
                                            byte[] valueString = new byte[result._1_passive.nDataLen - 1 - nStartIdx];
                                              System.arraycopy(result._1_passive.pData, nStartIdx, valueString, 0, result._1_passive.nDataLen - 1 - nStartIdx);

                                            String pAddr = new String(valueString);
                                            int value = 0;
                                            // An empty field reads as 0 instead of reaching
                                            // Integer.valueOf, which throws NumberFormatException
                                            // on an empty string.
                                            if(pAddr.equals(""))
                                                value = 0;
                                            else
                                                value = Integer.valueOf(pAddr);

                                            float fEnergy = 0;

                                            // Zero and negative readings report 0; the digits
                                            // 12345 become 12.345.
                                            if(value > 0)
                                                fEnergy = (float)((float)value * 0.001);

                                            if(delegate_STT_PLOutlet!=null)
                                            {
                                                delegate_STT_PLOutlet.didResponse_E(strUid, (byte)nAddr[0], (byte)nChannel , fEnergy);
                                            }
                                        }
                                        else
                                        {
                                            // Only logged; the delegate gets no E callback when
                                            // nDataLen is 7 or less or index 6 is not a space.
                                            Glog.D(TAG, "--did NOT found <b>");
                                        }

                                        break;
                                    }

                                    case 'P':
                                    {
                                        // Same layout as E, except that index 7 must hold a sign
                                        // and the digits start at index 8.
                                        if(nDataLen > 7 && result._1_passive.pData[6] == 0x20)
                                        {
                                            // A frame without a sign at index 7 produces no
                                            // callback and no log, since the else below belongs to
                                            // the outer check.
                                            if(result._1_passive.pData[7] == '+' || result._1_passive.pData[7] == '-' )
                                            {
                                                getAddressAndChannel(result._1_passive.pData, arraywithobjects);
                                                nAddr[0] = Integer.valueOf((String) arraywithobjects.get(0));
                                                nChannel = Integer.valueOf((String) arraywithobjects.get(1));

                                                int nStartIdx = 8;
                                                // For "$03P01 -950\r" nDataLen is 12, giving 12 - 1
                                                // - 8 = 3 bytes, "950".
                                                byte[] valueString = new byte[result._1_passive.nDataLen - 1 - nStartIdx];
                                                System.arraycopy(result._1_passive.pData, nStartIdx, valueString, 0, result._1_passive.nDataLen - 1 - nStartIdx);

                                                String pAddr = new String(valueString);
                                                int value = 0;
                                                if(pAddr.equals(""))
                                                    value = 0;
                                                else
                                                    value = Integer.valueOf(pAddr);

                                                float fFactor = 0;

                                                // The digits 950 scale to 0.95, and a '-' sign then
                                                // makes it -0.95; a zero or negative digit field
                                                // reports 0 before the sign is applied.
                                                if(value > 0)
                                                    fFactor = (float)((float)value * 0.001);

                                                if(result._1_passive.pData[7] == '-')
                                                    fFactor = (float)(0 - fFactor);

                                                if(delegate_STT_PLOutlet!=null)
                                                {
                                                    delegate_STT_PLOutlet.didResponse_P(strUid, (byte) nAddr[0], (byte) nChannel, fFactor);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            Glog.D(TAG, "--did NOT found <b>");
                                        }

                                        break;
                                    }

                                    case 'R':
                                    {
                                        // With 5 bytes or fewer the address and channel stay 0,
                                        // yet the delegate is still called below.
                                        if(nDataLen > 5)
                                        {
                                            getAddressAndChannel(result._1_passive.pData,arraywithobjects);
                                            nAddr[0] = Integer.valueOf((String) arraywithobjects.get(0));
                                            nChannel = Integer.valueOf((String) arraywithobjects.get(1));
                                        }

                                        if(delegate_STT_PLOutlet!=null)
                                        {
                                            delegate_STT_PLOutlet.didResponse_R(strUid, (byte)nAddr[0], (byte)nChannel);
                                        }

                                        break;
                                    }

                                    case 'I':
                                    {
                                        // Same layout and 0.001 scale as E: "$03I01 1500\r"
                                        // reports 1.5.
                                        if(nDataLen > 7 && result._1_passive.pData[6] == 0x20)
                                        {
                                            getAddressAndChannel(result._1_passive.pData, arraywithobjects);
                                            nAddr[0] = Integer.valueOf((String) arraywithobjects.get(0));
                                            nChannel = Integer.valueOf((String) arraywithobjects.get(1));
                                            int nStartIdx = 7;
                                            byte[] valueString = new byte[result._1_passive.nDataLen - 1 - nStartIdx];
                                              System.arraycopy(result._1_passive.pData, nStartIdx, valueString, 0, result._1_passive.nDataLen - 1 - nStartIdx);

                                            String pAddr = new String(valueString);
                                            int value = 0;

                                            if(pAddr.equals(""))
                                                value = 0;
                                            else
                                                value = Integer.valueOf(pAddr);

                                            float fCurrent = 0;

                                            if(value > 0)
                                                fCurrent = (float)((float)value * 0.001);

                                            if(delegate_STT_PLOutlet!=null)
                                            {
                                                delegate_STT_PLOutlet.didResponse_I(strUid, (byte)nAddr[0], (byte)nChannel , fCurrent);
                                            }
                                        }
                                        else
                                        {
                                            Glog.D(TAG, "--did NOT found <b>");
                                        }

                                        break;
                                    }

                                    case 'V':
                                    {
                                        // Same layout and 0.001 scale as E: "$03V01 230000\r"
                                        // reports 230.0.
                                        if(nDataLen > 7 && result._1_passive.pData[6] == 0x20)
                                        {
                                            getAddressAndChannel(result._1_passive.pData, arraywithobjects);
                                            nAddr[0] = Integer.valueOf((String) arraywithobjects.get(0));
                                            nChannel = Integer.valueOf((String) arraywithobjects.get(1));
                                            int nStartIdx = 7;
                                            byte[] valueString = new byte[result._1_passive.nDataLen - 1 - nStartIdx];
                                              System.arraycopy(result._1_passive.pData, nStartIdx, valueString, 0, result._1_passive.nDataLen - 1 - nStartIdx);

                                            String pAddr = new String(valueString);
                                            int value = 0;

                                            if(pAddr.equals(""))
                                                value = 0;
                                            else
                                                value = Integer.valueOf(pAddr);

                                            float fVoltage = 0;

                                            if(value > 0)
                                                fVoltage = (float)((float)value * 0.001);

                                            if(delegate_STT_PLOutlet!=null)
                                            {
                                                delegate_STT_PLOutlet.didResponse_V(strUid, (byte)nAddr[0], (byte)nChannel , fVoltage);
                                            }
                                        }
                                        else
                                        {
                                            Glog.D(TAG, "--did NOT found <b>");
                                        }

                                        break;
                                    }

                                    case 'W':
                                    {
                                        // Same frame layout as E; only the scale differs.
                                        if(nDataLen > 7 && result._1_passive.pData[6] == 0x20)
                                        {
                                            getAddressAndChannel(result._1_passive.pData, arraywithobjects);
                                            nAddr[0] = Integer.valueOf((String) arraywithobjects.get(0));
                                            nChannel = Integer.valueOf((String) arraywithobjects.get(1));
                                            int nStartIdx = 7;
                                            byte[] valueString = new byte[result._1_passive.nDataLen - 1 - nStartIdx];
                                              System.arraycopy(result._1_passive.pData, nStartIdx, valueString, 0, result._1_passive.nDataLen - 1 - nStartIdx);

                                            String pAddr = new String(valueString);
                                            int value = 0;
                                            if(pAddr.equals(""))
                                                value = 0;
                                            else
                                                value = Integer.valueOf(pAddr);

                                            float fPowerInWatt = 0;

                                            // Scaled by 0.01 in double arithmetic and then
                                            // narrowed to float: "$03W01 12345\r" reports 123.45.
                                            if(value > 0)
                                                fPowerInWatt = (float)(value * 0.01);

                                            if(delegate_STT_PLOutlet!=null)
                                            {
                                                delegate_STT_PLOutlet.didResponse_W(strUid, (byte)nAddr[0], (byte)nChannel, fPowerInWatt);
                                            }
                                        }
                                        else
                                        {
                                            Glog.D(TAG, "--did NOT found <b>");
                                        }

                                        break;
                                    }

                                    case 'Y':
                                    {
                                        // The address is parsed before the length check; the state
                                        // byte at index 4 is read only when nDataLen exceeds 4,
                                        // and a shorter frame produces no callback.
                                        getAddress(result._1_passive.pData, nAddr);

                                        if(delegate_STT_PLOutlet!=null && nDataLen > 4)
                                        {
                                            // '0' means on, matching the digit cmdSetOnOff sends
                                            // for bON true; any other byte reports off.
                                            delegate_STT_PLOutlet.didResponse_Y(strUid, (byte) nAddr[0], result._1_passive.pData[4] == '0');
                                        }

                                        break;
                                    }

                                    case 'S':
                                    {
                                        // Decoded the same way as Y; this is the reply to
                                        // cmdQueryOnOff.
                                        getAddress(result._1_passive.pData, nAddr);

                                        if(delegate_STT_PLOutlet!=null && nDataLen > 4)
                                        {
                                            delegate_STT_PLOutlet.didResponse_S(strUid, (byte) nAddr[0], result._1_passive.pData[4] == '0');
                                        }

                                        break;
                                    }

                                    default:
                                    {
                                        // Logs the unrecognised letter in hex, for example 0x51
                                        // for 'Q'.
                                        Glog.D(TAG, "--Invalid command :" + String.format("0x%02X ", result._1_passive.pData[3]));
                                        break;
                                    }
                                }

                            }
                            else
                            {
                                Glog.D(TAG, "--Invalid START or STOP byte !!!");
                            }

                            break;
                        }

                        default:
                        {
                            Glog.D(TAG, "--Invalid PID !!!");
                            break;
                        }
                    }

                    // Set after the PID switch whatever it decided, so even rejected passive data
                    // is not forwarded to the base class.
                    bHandled = true;
                }
                break;

            }
        }

        // Reached for unparsable packets and for operations other than types 7, 8 and 1.
        if(!bHandled)
        {
            super.onReadFromRDTChannel(strUid,nSID,nRet,read_buff);
        }
    }

    /**
     * Logs and forwards every argument to the base class unchanged.
     */
    public  void onWriteToRDTChannel(int nRDT_WriteRetVal, String strUidCallBack, int nSID, int nRet, byte[] write_buff)
    {
        Glog.D(TAG, "UID:" + mstrUid + " onWriteToRDTChannel...");
        super.onWriteToRDTChannel(nRDT_WriteRetVal, strUidCallBack,nSID,nRet,write_buff);

    }

    /**
     * Builds ":AAM\n" with the address as two decimal digits, so nAddr 7 gives ":07M\n";
     * nPassiveLen 5 equals that string's length only for addresses 0 to 99. The reply arrives
     * later as an 'M' frame in onReadFromRDTChannel.
     */
    public void cmdQueryFirmwareVersion(byte nAddr)
    {
        String command = String.format(":%02dM\n",nAddr);
        int nPassiveLen = 5;
        byte[] passiveData = command.getBytes();
        // Sends with mDevPID, so init or initWithDb must have run first for the PID to be
        // STT_UART_Protocol_PID.
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * Builds ":AARCC\n" with two-digit address and channel, such as ":07R01\n"; nPassiveLen 7
     * matches that length for values 0 to 99. The device answers with an 'R' frame.
     */
    public void cmdResetEnergy(byte nAddr, byte nChannel)
    {
        String command = String.format(":%02dR%02d\n",nAddr,nChannel);
        int nPassiveLen = 7;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * Sends ":AAICC\n", such as ":07I01\n" (7 bytes); the answer is an 'I' frame scaled by 0.001.
     */
    public void cmdQueryCurrent(byte nAddr, byte nChannel)
    {
        String command = String.format(":%02dI%02d\n",nAddr,nChannel);
        int nPassiveLen = 7;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * Sends ":AAVCC\n", such as ":07V01\n" (7 bytes); the answer is a 'V' frame scaled by 0.001.
     */
    public void cmdQueryVoltage(byte nAddr, byte nChannel)
    {
        String command = String.format(":%02dV%02d\n",nAddr,nChannel);
        int nPassiveLen = 7;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * Sends ":AAWCC\n", such as ":07W01\n" (7 bytes); the answer is a 'W' frame scaled by 0.01.
     */
    public void cmdQueryPowerInWatt(byte nAddr, byte nChannel)
    {
        String command = String.format(":%02dW%02d\n",nAddr,nChannel);
        int nPassiveLen = 7;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * Sends ":AAECC\n", such as ":07E01\n" (7 bytes); the answer is an 'E' frame scaled by 0.001.
     */
    public void cmdQueryEnergy(byte nAddr, byte nChannel)
    {
        String command = String.format(":%02dE%02d\n",nAddr,nChannel);
        int nPassiveLen = 7;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * Sends ":AAPCC\n", such as ":07P01\n" (7 bytes); the answer is a signed 'P' frame.
     */
    public void cmdQueryPowerFactor(byte nAddr, byte nChannel)
    {
        String command = String.format(":%02dP%02d\n",nAddr,nChannel);
        int nPassiveLen = 7;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }

    /**
     * bON true sends digit 0 and false sends 1, as in ":07Y0\n"; unlike the other commands, the
     * length comes from the encoded string (6 bytes for a two-digit address) rather than a
     * constant.
     */
    public void cmdSetOnOff(byte nAddr, boolean bON)
    {
        String command = String.format(":%02dY%1d\n",nAddr,bON ? 0 : 1);

        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, command.getBytes().length, command.getBytes(), 700);
    }

    /**
     * Sends ":AAS\n", such as ":07S\n" (5 bytes); the answer is an 'S' frame whose byte at index 4
     * gives the on/off state.
     */
    public void cmdQueryOnOff(byte nAddr)
    {
        String command = String.format(":%02dS\n", nAddr);
        int nPassiveLen = 5;
        byte[] passiveData = command.getBytes();
        mIotcHACtrl.hacmd_Passive(mstrUid, mDevPID, true, nPassiveLen, passiveData, 700);
    }
}
