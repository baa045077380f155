/*
 * Represents a smart plug: it keeps the on/off value and the watt, ampere and volt readings as
 * decimal strings, and sends queries, password changes and on/off edits through the inherited
 * iotcHACtrl. The static editAccessory reads the inherited functionAmount and functionStatus
 * entries, decodes each with AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion and routes
 * the values to the setters, which the getters then read back. Sending an on/off change does not
 * update openStatus; the field changes only when editAccessory or setSmartPlugOpenStatus runs.
 */
package com.tutk.smarthome.dev.Accessory;

import android.util.Log;

import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.util.ArrayList;

public class SmartPlugAccessory extends AccessoryBase {
  /**
   * Holds whatever integer was decoded or passed in, with no range check; it stays 0 until a
   * setter runs.
   */
  private int openStatus;

  /**
   * Each reading stays an empty string until its setter runs with a non-negative fraction, so
   * getters can return "" before any data arrives.
   */
  private String watt = "";
  private String ampere = "";
  private String volt = "";
  /**
   * Code list handed as is to the base class query by sendCMD27QueryFunction, so editing it
   * changes what a query asks for.
   */
  private static final int[] functioncode = { 1, 3, 5, 7, 253, 151 };

  /**
   * Returns whatever the base query returns for this class's code list.
   */
  @Override
  public int sendCMD27QueryFunction() {
    //openStatus fc =0x1
    return super.sendCMD27QueryFunction(functioncode);
  }
  /**
   * Uses the strUid argument, not this accessory's uid field, and passes all three strings
   * straight through.
   */
  @Override
  public void sendChangePassword(String strUid, String strOldPassword, String strNewPassword) {
    iotcHACtrl.hacmd_ChangePassword(strUid, strOldPassword, strNewPassword);
  }

  @Override
  public void sendChangeSmartPlugOpenStatus(int openStatus) {
    
    // Builds one entry that sets PLUG_EDIT_ISONOFF with a single value. openStatus is cast to short,
    // so values outside the short range wrap.
    AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
    // Fills the entry with this accessory's own aid and type, so the edit is addressed to this
    // plug only.
    accessoryDataInfo.nAID = this.aid;
    accessoryDataInfo.nAccessoryType = this.type;
    accessoryDataInfo.nFunctionCode = FUNCTION_CODE.PLUG_EDIT_ISONOFF;
    accessoryDataInfo.nFunctionCodeAmount = 1;
    accessoryDataInfo.pFunctionCodeInfo.add((short) openStatus);
    ArrayList<AccessoryDataInfo> pAccessoryDataInfo = new ArrayList<AccessoryDataInfo>();
    pAccessoryDataInfo.add(accessoryDataInfo);
    // Sends the one-entry list for this accessory's uid; no local field is touched here.
    iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, pAccessoryDataInfo);

  }

  /**
   * Stores the value as given after logging it; editAccessory calls this with decoded index 0.
   */
  @Override
  public void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
    Log.d("shen", "p   "+openStatus);
    this.openStatus = openStatus;
  }

  @Override
  public int getSmartPlugOpenStatus() throws NoSuchMethodException {
    return openStatus;
  }

  /**
   * The fraction is zero-padded to three digits after the point: Watt 12 with pointWatt 5 gives
   * "12.005", 45 gives "12.045", 123 gives "12.123", and 1234 gives "12.1234". A negative
   * pointWatt matches no branch, so the previous watt string is kept.
   */
  @Override
  public void setWatt(int Watt, int pointWatt) {
    Log.d("shen", "Watt = " + Watt + " pointWatt = " + pointWatt);
    if (pointWatt > 99) {
      watt = String.valueOf(Watt) + "." + String.valueOf(pointWatt);
    } else if (pointWatt > 9) {
      watt = String.valueOf(Watt) + ".0" + String.valueOf(pointWatt);
    } else if (pointWatt >= 0) {
      watt = String.valueOf(Watt) + ".00" + String.valueOf(pointWatt);
    }
    Log.d("shen", "watt = " + watt);
  }

  /**
   * Same formatting rules as setWatt: Ampere 1 with pointAmpere 50 gives "1.050"; a negative
   * fraction keeps the previous string.
   */
  @Override
  public void setAmpere(int Ampere, int pointAmpere) {
    Log.d("shen", "Ampere = " + Ampere + " pointAmpere = " + pointAmpere);
    if (pointAmpere > 99) {
      ampere = String.valueOf(Ampere) + "." + String.valueOf(pointAmpere);
    } else if (pointAmpere > 9) {
      ampere = String.valueOf(Ampere) + ".0" + String.valueOf(pointAmpere);
    } else if (pointAmpere >= 0) {
      ampere = String.valueOf(Ampere) + ".00" + String.valueOf(pointAmpere);
    }
    Log.d("shen", "ampere = " + ampere);
  }

  /**
   * Same formatting rules as setWatt: Volt 230 with pointVolt 15 gives "230.015"; a negative
   * fraction keeps the previous string.
   */
  @Override
  public void setVolt(int Volt, int pointVolt) {
    Log.d("shen", "Volt = " + Volt + " pointVolt = " + pointVolt);
    if (pointVolt > 99) {
      volt = String.valueOf(Volt) + "." + String.valueOf(pointVolt);
    } else if (pointVolt > 9) {
      volt = String.valueOf(Volt) + ".0" + String.valueOf(pointVolt);
    } else if (pointVolt >= 0) {
      volt = String.valueOf(Volt) + ".00" + String.valueOf(pointVolt);

    }
    Log.d("shen", "volt = " + volt);
  }

  /**
   * Zero-pads to four digits: 7 gives "0007", 42 gives "0042", 999 gives "0999", and 1000 or more
   * is returned without padding.
   */
  public String parsePoint(int pointValue) {
    String sPoint = "";
    if (pointValue < 10) {
      sPoint += "000" + String.valueOf(pointValue);
    } else if (pointValue < 100) {
      sPoint += "00" + String.valueOf(pointValue);
    } else if (pointValue < 1000) {
      sPoint += "0" + String.valueOf(pointValue);
    } else {
      sPoint = String.valueOf(pointValue);
    }
    return sPoint;
  }

  /**
   * Returns "" until setWatt has stored a value.
   */
  @Override
  public String getWatt() throws NoSuchMethodException {
    return watt;
  }

  @Override
  public String getAmpere() throws NoSuchMethodException {
    return ampere;
  }

  @Override
  public String getVolt() throws NoSuchMethodException {
    return volt;
  }

  // First pass reads every function code; second pass re-applies the even codes so they take precedence.
  static SmartPlugAccessory editAccessory(SmartPlugAccessory accessory) {
    // Expects functionStatus to hold at least functionAmount entries, since each index is read
    // with get.
    for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
      // Entries whose decoding returns null are skipped, including for the name codes that do not
      // use the decoded array.
      int pFunctionCodeInfoLittelEndianConversion[] = AccessoryFactory
          .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));
      if (pFunctionCodeInfoLittelEndianConversion != null) {
        try {
          switch (accessory.functionStatus.get(kCount).nFunctionCode) {
            // In this pass GET and EDIT codes are treated alike, and the on/off value is always
            // index 0.
            case FUNCTION_CODE.PLUG_GET_ISONOFF:
            case FUNCTION_CODE.PLUG_EDIT_ISONOFF:
              accessory.setSmartPlugOpenStatus(pFunctionCodeInfoLittelEndianConversion[0]);
              break;
            case FUNCTION_CODE.PLUG_GET_Watt:
            case FUNCTION_CODE.PLUG_EDIT_Watt:
              // nFunctionCodeAmount picks the layout: with 1, only a one-value array sets the
              // integer part with fraction 0; with 2, a two-value array such as [230, 15] gives
              // "230.015", and any other length still needs index 0 and uses fraction 0. Any other
              // amount leaves the reading unchanged.
              switch (accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
                case 1:
                  // A length mismatch here leaves watt untouched, unlike the two-value case, which
                  // falls back to fraction 0.
                  if (pFunctionCodeInfoLittelEndianConversion.length == accessory.functionStatus
                      .get(kCount).nFunctionCodeAmount) {
                    accessory.setWatt(pFunctionCodeInfoLittelEndianConversion[0], 0);
                  }
                  break;
                case 2:

                  if (pFunctionCodeInfoLittelEndianConversion.length == accessory.functionStatus
                      .get(kCount).nFunctionCodeAmount) {
                    pFunctionCodeInfoLittelEndianConversion = AccessoryFactory
                        .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus
                            .get(kCount));
                    accessory.setWatt(pFunctionCodeInfoLittelEndianConversion[0],
                        pFunctionCodeInfoLittelEndianConversion[1]);
                  } else {
                    accessory.setWatt(pFunctionCodeInfoLittelEndianConversion[0], 0);
                  }
                  break;
                default:
                  break;
              }
              break;
            // Same amount and length rules as the watt branch above.
            case FUNCTION_CODE.PLUG_GET_Ampere:
            case FUNCTION_CODE.PLUG_EDIT_Ampere:
              switch (accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
                case 1:
                  if (pFunctionCodeInfoLittelEndianConversion.length == accessory.functionStatus
                      .get(kCount).nFunctionCodeAmount) {
                    accessory.setAmpere(pFunctionCodeInfoLittelEndianConversion[0], 0);
                  }
                  break;
                case 2:
                  if (pFunctionCodeInfoLittelEndianConversion.length == accessory.functionStatus
                      .get(kCount).nFunctionCodeAmount) {
                    pFunctionCodeInfoLittelEndianConversion = AccessoryFactory
                        .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus
                            .get(kCount));
                    accessory.setAmpere(pFunctionCodeInfoLittelEndianConversion[0],
                        pFunctionCodeInfoLittelEndianConversion[1]);
                  } else {
                    accessory.setAmpere(pFunctionCodeInfoLittelEndianConversion[0], 0);
                  }
                  break;
                default:
                  break;
              }
              break;
            // Same amount and length rules as the watt branch above.
            case FUNCTION_CODE.PLUG_GET_Volt:
            case FUNCTION_CODE.PLUG_EDIT_Volt:
              switch (accessory.functionStatus.get(kCount).nFunctionCodeAmount) {
                case 1:
                  if (pFunctionCodeInfoLittelEndianConversion.length == accessory.functionStatus
                      .get(kCount).nFunctionCodeAmount) {
                    accessory.setVolt(pFunctionCodeInfoLittelEndianConversion[0], 0);
                  }
                  break;
                case 2:
                  if (pFunctionCodeInfoLittelEndianConversion.length == accessory.functionStatus
                      .get(kCount).nFunctionCodeAmount) {
                    pFunctionCodeInfoLittelEndianConversion = AccessoryFactory
                        .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus
                            .get(kCount));
                    accessory.setVolt(pFunctionCodeInfoLittelEndianConversion[0],
                        pFunctionCodeInfoLittelEndianConversion[1]);
                  } else {
                    accessory.setVolt(pFunctionCodeInfoLittelEndianConversion[0], 0);
                  }
                  break;
                default:
                  break;
              }
              break;
            // The name comes from the entry's raw _V_FCI bytes, not from the decoded array.
            case FUNCTION_CODE.TUTK_CMD_GET_Name:

                accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);

              break;
            case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
              accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);

              break;

          }
        } catch (NoSuchMethodException e1) {
          // A NoSuchMethodException from a setter is printed and the loop continues with the next
          // entry.
          e1.printStackTrace();
        }
      }
    }

    // PLUG_EDIT_Watt, PLUG_EDIT_Ampere and PLUG_EDIT_Volt use index 1 as the fraction here when it
    // is present, and 0 when the decoded values hold a single entry.
    for (int kCount = 0; kCount < accessory.functionAmount; kCount++) {
      // This pass handles only EDIT codes, so an EDIT value wins over a GET value whatever the
      // list order: with PLUG_EDIT_ISONOFF 1 followed by PLUG_GET_ISONOFF 0, the first pass ends
      // at 0 and this pass restores 1.
      int pFunctionCodeInfoLittelEndianConversion[] = AccessoryFactory
          .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus.get(kCount));

      if (pFunctionCodeInfoLittelEndianConversion != null) {
        try {

          switch (accessory.functionStatus.get(kCount).nFunctionCode) {
            case FUNCTION_CODE.PLUG_EDIT_ISONOFF:
              accessory.setSmartPlugOpenStatus(pFunctionCodeInfoLittelEndianConversion[0]);
              break;
            case FUNCTION_CODE.PLUG_EDIT_Watt:
              pFunctionCodeInfoLittelEndianConversion = AccessoryFactory
                  .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus
                      .get(kCount));
              accessory
                  .setWatt(pFunctionCodeInfoLittelEndianConversion[0], pFunctionCodeInfoLittelEndianConversion.length > 1 ? pFunctionCodeInfoLittelEndianConversion[1] : 0);
              break;
            case FUNCTION_CODE.PLUG_EDIT_Ampere:
              pFunctionCodeInfoLittelEndianConversion = AccessoryFactory
                  .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus
                      .get(kCount));
              accessory.setAmpere(pFunctionCodeInfoLittelEndianConversion[0],
                  pFunctionCodeInfoLittelEndianConversion.length > 1 ? pFunctionCodeInfoLittelEndianConversion[1] : 0);
              break;
            case FUNCTION_CODE.PLUG_EDIT_Volt:
              pFunctionCodeInfoLittelEndianConversion = AccessoryFactory
                  .byteTo_V_FunctionCodeInfoParseConversion(accessory.functionStatus
                      .get(kCount));
              accessory
                  .setVolt(pFunctionCodeInfoLittelEndianConversion[0], pFunctionCodeInfoLittelEndianConversion.length > 1 ? pFunctionCodeInfoLittelEndianConversion[1] : 0);
              break;
            case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
              accessory.setName(accessory.functionStatus.get((kCount))._V_FCI);

              break;

          }
        } catch (NoSuchMethodException e1) {
          e1.printStackTrace();
        }
      }
    }

    // Returns the same object it was given, changed in place.
    return accessory;
  }
}
