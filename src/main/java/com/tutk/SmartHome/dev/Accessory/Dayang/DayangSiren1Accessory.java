/*
 * Holds the cached state of a siren accessory (open status, trigger, alarm, SOS, power) and
 * connects it to the home-automation control channel. sendCMD27QueryFunction asks the device for
 * the codes in functioncode. The static editAccessory later applies the inherited functionStatus
 * list to these fields, mapping each function code to a setter. sendChangeSirenOpenTrigger sends a
 * single edit command through iotcHACtrl, using the inherited aid, type and uid, so those must be
 * set first. The getters only return what the last setter or editAccessory pass stored.
 */
package com.tutk.smarthome.dev.Accessory.Dayang;

import com.tutk.smarthome.dev.Accessory.AccessoryDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.smarthome.dev.Accessory.TriggeredTypeAccessory;

import java.util.ArrayList;

public class DayangSiren1Accessory extends TriggeredTypeAccessory
{
	private int     openStatus;
	private int     trigger;
	private int     alarm;
	private int     sos;
	private int     power;
	/**
	 * Codes passed to the inherited sendCMD27QueryFunction(int[]); the status, alarm, SOS and
	 * power codes are not in this list.
	 */
	private static final int functioncode[] = new int[] { FUNCTION_CODE.PIR_GET_Trigger, FUNCTION_CODE.TUTK_CMD_GET_Name };

	public void setTriggeredTypeOpenStatus(int nOpenStatus)
	{
		openStatus = nOpenStatus;
	}

	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException
	{
		return openStatus;
	}
	public void setTrigger(int nTrigger)
	{
		trigger = nTrigger;
	}

	public int getTrigger() throws NoSuchMethodException
	{
		return trigger;
	}

	/**
	 * Builds one AccessoryDataInfo holding the PIR_EDIT_Trigger code and one value, and sends it
	 * as a one-element list. The int is cast to short, so values outside -32768..32767 wrap; for
	 * example 65536 is sent as 0.
	 */
	public void sendChangeSirenOpenTrigger(int nTrigger)
	{
		AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();

		accessoryDataInfo.nAID = aid;
		accessoryDataInfo.nAccessoryType = type;
		accessoryDataInfo.nFunctionCode = FUNCTION_CODE.PIR_EDIT_Trigger;
		// The 1 here matches the single value added to pFunctionCodeInfo on the next line.
		accessoryDataInfo.nFunctionCodeAmount = 1;
		accessoryDataInfo.pFunctionCodeInfo.add((short) nTrigger);

		ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
		pAccessoryDataInfo.add(accessoryDataInfo);

		iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);
	}

	public void setAlarm(int nAlarm)
	{
		alarm = nAlarm;
	}

	public void setSOS(int nSOS)
	{
		sos = nSOS;
	}

	public void setPower(int nPower)
	{
		power = nPower;
	}

	public int getAlarm() throws NoSuchMethodException
	{
		return alarm;
	}

	public int getSOS() throws NoSuchMethodException
	{
		return sos;
	}

	public int getPower() throws NoSuchMethodException
	{
		return power;
	}

	/**
	 * Delegates to the inherited overload with this class's code list and passes its result
	 * through unchanged.
	 */
	public int sendCMD27QueryFunction()
	{
		return sendCMD27QueryFunction(functioncode);
	}

	public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword)
	{
		iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
	}

	/**
	 * Decodes each of the first functionAmount entries of functionStatus with
	 * AccessoryFactory.intTo_V_FunctionCodeInfo and stores element 0 of the result in the matching
	 * field. Entries that decode to null are skipped. The name cases pass the raw _V_FCI instead.
	 * Returns the same instance it was given.
	 */
	public static DayangSiren1Accessory editAccessory(DayangSiren1Accessory accessory)
	{
		for (int kCount = 0; kCount < accessory.functionAmount; kCount++)
		{
			int parse_V_FCI[] = AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if (parse_V_FCI != null)
			{
				switch (accessory.functionStatus.get(kCount).nFunctionCode)
				{
				// These are the PIR codes 0x01..0x0c, which other device families in FUNCTION_CODE
				// also use, so the mapping only makes sense for entries that belong to this
				// accessory.
				case FUNCTION_CODE.PIR_GET_ISONOFF:
				case FUNCTION_CODE.PIR_EDIT_ISONOFF:
					accessory.setTriggeredTypeOpenStatus(parse_V_FCI[0]);
					break;

				case FUNCTION_CODE.PIR_GET_STATUS:
				case FUNCTION_CODE.PIR_EDIT_STATUS:
					accessory.status = parse_V_FCI[0];
					break;
				case FUNCTION_CODE.PIR_GET_Trigger:
				case FUNCTION_CODE.PIR_EDIT_Trigger:
					accessory.setTrigger(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_GET_Alarm:
				case FUNCTION_CODE.PIR_EDIT_Alarm:
					accessory.setAlarm(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_GET_SOS:
				case FUNCTION_CODE.PIR_EDIT_SOS:
					accessory.setSOS(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_GET_Power:
				case FUNCTION_CODE.PIR_EDIT_Power:
					accessory.setPower(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.TUTK_CMD_GET_Name:
				case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
				}
			}
		}

		// The second pass applies only EDIT codes, so an EDIT value wins over a GET value for the
		// same field whatever their order. For example, with PIR_EDIT_Trigger=3 listed before
		// PIR_GET_Trigger=1, the first pass leaves trigger at 1 and this pass restores 3.
		for (int kCount = 0; kCount < accessory.functionAmount; kCount++)
		{
			int parse_V_FCI[] = AccessoryFactory.intTo_V_FunctionCodeInfo(accessory.functionStatus.get(kCount));
			if (parse_V_FCI != null)
			{
				switch (accessory.functionStatus.get(kCount).nFunctionCode)
				{
				case FUNCTION_CODE.PIR_EDIT_ISONOFF:
					accessory.setTriggeredTypeOpenStatus(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_EDIT_STATUS:
					accessory.status = parse_V_FCI[0];
					break;
				case FUNCTION_CODE.PIR_EDIT_Trigger:
					accessory.setTrigger(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_EDIT_Alarm:
					accessory.setAlarm(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_EDIT_SOS:
					accessory.setSOS(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.PIR_EDIT_Power:
					accessory.setPower(parse_V_FCI[0]);
					break;
				case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
					accessory.setName(accessory.functionStatus.get(kCount)._V_FCI);
					break;
				default:
					break;
				}
			}
		}
		return accessory;
	}
}
