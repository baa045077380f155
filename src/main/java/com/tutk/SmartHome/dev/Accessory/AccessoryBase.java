/*
 * Base class holding an accessory's identity (UID string, numeric AID, AccessoryType), its
 * database key, and its name and firmware text decoded from UTF-16LE. It also keeps a list of
 * Function_Status entries whose count is kept in functionAmount. Two accessories are equal when
 * UID, AID and type all match. The function list is what getByteArray serializes, and it is also
 * what the edit commands overwrite: setAccessoryName and startFWUpgrade replace it with one entry
 * and pass this object to the controller, so a controller must be attached with setIotcHACtrl
 * before any command is sent. Every device-specific capability method throws NoSuchMethodException
 * here, and subclasses override the ones their device supports.
 */
package com.tutk.smarthome.dev.Accessory;

import com.tutk.smarthome.IOTCHomeAutomationCtrl;
import com.tutk.smarthome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AccessoryBase implements Accessory {
    /**
     * Charset used to decode the name and firmware bytes in setName and setFWVersion and to encode
     * the outgoing name in setAccessoryName; UTF-16LE gives two bytes per character, e.g. "A"
     * becomes 0x41 0x00.
     */
    protected static final String CHARSET = "UTF-16LE";
    /**
     * Single data byte placed in the firmware-upgrade entry that startFWUpgrade builds.
     */
    public static final int FW_UPGRADE_STATUS_START = 0x01;

    protected String uid;
    protected int aid;
    protected AccessoryType type;
    private String avatorPath;

    protected IOTCHomeAutomationCtrl iotcHACtrl;
    private String name;
    protected int status;
    /**
     * Starts as an empty string rather than null, so getFWVersion returns a usable value before
     * setFWVersion is ever called.
     */
    private String mFWVersion = "";
    private int statusFWUpgrade;

    private int arm_mode = -1;
    private int last_mode = -1;

    protected int functionAmount;


    private HashMap<Integer, Function_Status> functionStatusMapping = new HashMap<>();
    /**
     * Entries serialized by getByteLength and getByteArray; both read the first functionAmount of
     * them, so the list must hold at least that many.
     */
    protected ArrayList<Function_Status> functionStatus = new ArrayList<>();
    private ArrayList<Function_Message> functionMessage = new ArrayList<>();

    /**
     * Held as a long even though the full constructor takes an int key; setDatabasePrimaryKey
     * accepts the full long range.
     */
    private long databasePrimaryKey;

    public AccessoryBase() {}

    /**
     * Leaves the database key at 0 and avatorPath null until they are set.
     */
    public AccessoryBase(String uid, int aid, AccessoryType type) {
        this();
        this.uid  = uid;
        this.aid = aid;
        this.type = type;
    }

    public AccessoryBase(int databasePrimaryKey, String uid, int aid, AccessoryType type, String avatorPath) {
        this();
        this.databasePrimaryKey = databasePrimaryKey;
        this.uid = uid;
        this.aid = aid;
        this.type = type;
        this.avatorPath  = avatorPath;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is UID, AID and type only; name, status and functions are ignored. uid.equals
        // is called on this side, so uid must be non-null, and any argument that is not an
        // AccessoryBase, including null, yields false.
        if(o instanceof AccessoryBase) {
            AccessoryBase obj = (AccessoryBase)o;
            return uid.equals(obj.getUID()) && aid == obj.getAID() && getType() == obj.getType();
        }

        return false;
    }

    @Override
    public long getDatabasePrimaryKey() {
        return databasePrimaryKey;
    }

    @Override
    public void setDatabasePrimaryKey(long databasePrimaryKey) {
        this.databasePrimaryKey = databasePrimaryKey;
    }

    void setUID(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public void setAvatorPath(String avatorPath) {
        this.avatorPath  = avatorPath;
    }

    @Override
    public String getAvatorPath() {
        return avatorPath;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setAID(int aid) {
        this.aid = aid;
    }

    @Override
    public int getAID() {
        return aid;
    }

    public void setType(AccessoryType type) {
        this.type = type;
    }

    @Override
    public AccessoryType getType() {
        return type;
    }

    @Override
    public void setFunctionAmount(int functionAmount) {
        this.functionAmount = functionAmount;
    }

    @Override
    public int getFunctionAmount() {
        return functionAmount;
    }

    @Override
    public ArrayList<Function_Status> getFunctionStatus() {
        return functionStatus;
    }

    @Override
    public String getName() {
        return name;
    }

    protected void setName(byte[] name) {
        // Decodes raw UTF-16LE bytes, e.g. 0x48 0x00 0x69 0x00 becomes "Hi"; an odd trailing byte
        // is decoded as the replacement character.
        this.name = new String(name, Charset.forName(CHARSET));
    }

    protected void setFWVersion(byte[] version) {
        mFWVersion = new String(version, Charset.forName(CHARSET));
    }

    @Override
    public String getFWVersion() {
        return mFWVersion;
    }

    @Override
    public int getFWUpgradeStatus() {
        return statusFWUpgrade;
    }

    protected void setFWUpgradeStatus(int status) {
        statusFWUpgrade = status;
    }

    /**
     * Size of the serialized form: a fixed 6-byte header plus, per function, 2 bytes for code and
     * amount and 2 bytes per amount unit. One entry with amount 4 gives 6 + 2 + 8 = 16. A
     * functionAmount larger than the list throws IndexOutOfBoundsException.
     */
    int getByteLength() {
        int ilength = 0;
        for (int k = 0; k < functionAmount; k++)
            ilength += 2 + functionStatus.get(k).nFunctionCodeAmount * 2;
        ilength += 6;
        return ilength;
    }

    /**
     * Layout: byte 0 is aid, byte 1 the type ID, bytes 2 to 4 stay zero, and byte 5 holds the
     * function count. Each function follows as its code byte, its amount byte and its raw _V_FCI
     * bytes. Each int is narrowed by a byte cast, so only the low 8 bits survive; aid 300 is
     * written as 44.
     */
    byte[] getByteArray() {
        int idx = 0;
        byte buffer[] = new byte[getByteLength()];
        buffer[idx++] = (byte) aid;
        buffer[idx++] = (byte) type.getTypeID();
        // Writes the count into byte 5 before idx moves, so the following idx += 4 lands on offset
        // 6, where the entries begin.
        buffer[idx + 3] = (byte) functionAmount;
        idx += 4;
        for (int k = 0; k < functionAmount; k++) {
            buffer[idx++] = (byte) functionStatus.get(k).nFunctionCode;
            buffer[idx++] = (byte) functionStatus.get(k).nFunctionCodeAmount;
            // Copies the array's actual length, not amount*2, and idx advances by that length.
            // Entries are therefore packed back to back, and unused reserved bytes end up as zeros
            // at the end of the buffer. If the arrays total more than getByteLength reserved,
            // arraycopy throws.
            System.arraycopy(functionStatus.get(k)._V_FCI, 0, buffer, idx, functionStatus.get(k)._V_FCI.length);
            idx += functionStatus.get(k)._V_FCI.length;
        }
        return buffer;
    }

    @Override
    public boolean equals(Accessory o) {
        // Routes through equals(Object), so both overloads give the same answer.
        return equals((Object)o);
    }

    @Override
    public void setIotcHACtrl(IOTCHomeAutomationCtrl ctrl) {
        iotcHACtrl = ctrl;
    }

    @Override
    public IOTCHomeAutomationCtrl getIotcHACtrl() {
        return iotcHACtrl;
    }

    /**
     * Builds one query record per requested function code, each tagged with this accessory's AID
     * and type ID, and passes them with uid to the controller's hacmd_27QueryFunction. Its result
     * is returned unchanged. An empty array yields an empty record array, and iotcHACtrl must
     * already be set.
     */
    protected int sendCMD27QueryFunction(int[] functioncode){
        _CMD_27_N_DataInfo[] buff_N = new _CMD_27_N_DataInfo[functioncode.length];
        for (int i = 0; i < functioncode.length; i++)
            buff_N[i] = new _CMD_27_N_DataInfo(aid, type.getTypeID(), functioncode[i]);
        return iotcHACtrl.hacmd_27QueryFunction(uid, buff_N);
    }

    /**
     * Replaces the whole function list with a single name entry (TUTK_CMD_EDIT_Name). Any earlier
     * entries are discarded, and this accessory itself is sent as the command 28 payload.
     */
    @Override
    public int setAccessoryName(String name) {
        // Encodes with CHARSET, so a name of n characters gives 2n bytes, e.g. "Hall" gives 8
        // bytes.
        byte pName[] = name.getBytes(Charset.forName(CHARSET));

        ArrayList<Accessory> pN_Accessory = new ArrayList<>();
        // The amount is the character count, not the byte count; at 2 bytes per character this
        // matches the amount*2 that getByteLength reserves ("Hall": amount 4, 8 bytes, total 6 + 2
        // + 8 = 16).
        Function_Status function_status = new Function_Status(FUNCTION_CODE.TUTK_CMD_EDIT_Name, name.length(), pName);
        getFunctionStatus().clear();
        getFunctionStatus().add(function_status);
        // Resets the count to the list size (1) so getByteLength and getByteArray cover exactly
        // the new entry.
        setFunctionAmount(getFunctionStatus().size());
        // The controller receives this object itself, carrying the single entry just set.
        pN_Accessory.add(this);
        return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
    }

    /**
     * Like setAccessoryName, this replaces the function list with one entry
     * (TUTK_CMD_EDIT_FW_UPGRADE) carrying the start flag.
     */
    @Override
    public int startFWUpgrade() {
        byte pData[] = new byte[1];

        pData[0] = FW_UPGRADE_STATUS_START;
        ArrayList<Accessory> pN_Accessory = new ArrayList<>();
        // Amount 1 with a one-byte payload: getByteLength reserves 2 value bytes for it (total 6 +
        // 2 + 2 = 10), and getByteArray fills only the first, leaving the last buffer byte zero.
        Function_Status function_status = new Function_Status(FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE, 1, pData);
        getFunctionStatus().clear();
        getFunctionStatus().add(function_status);
        // The same count reset as in setAccessoryName keeps serialization limited to this one
        // entry.
        setFunctionAmount(getFunctionStatus().size());
        pN_Accessory.add(this);
        return iotcHACtrl.hacmd_28EditQueryFunction(uid, pN_Accessory);
    }

    /**
     * Default for every device-specific capability from here to the end of the class: it throws
     * NoSuchMethodException, a checked exception, so callers must catch it. A subclass overrides
     * only the methods its device supports and leaves the rest throwing.
     */
    @Override
    public void sendChangeSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendChangeSmartPlugOpenStatus(int) implementation");
    }

    @Override
    public void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setSmartPlugOpenStatus(int) implementation");
    }

    @Override
    public int getSmartPlugOpenStatus() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getSmartPlugOpenStatus() implementation");
    }

    @Override
    public void setLight(int brightness, int colorR, int colorG, int colorB) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setLight(int, int, int, int) implementation");
    }

    @Override
    public void sendChangeColorTemperature(int colorTemperature) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendChangeColorTemperature(int) implementation");
    }

    @Override
    public void setColorTemperature(int colorTemperature) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setColorTemperature(int) implementation");
    }

    @Override
    public int getColorTemperature() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getColorTemperature() implementation");
    }

    @Override
    public void setColor(int color) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setColor(int) implementation");
    }

    @Override
    public int getColor() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getColor() implementation");
    }

    @Override
    public int getHue() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getHue() implementation");
    }

    @Override
    public int getHueAngle() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getHueValue() implementation");
    }

    @Override
    public int sendEditColor() throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendEditColor() implementation");
    }

    @Override
    public int sendEditColorHue(int hue) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendEditColor() implementation");
    }

    @Override
    public void sendChangeBrightness(int brightness) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendChangeBrightness(int) implementation");
    }

    @Override
    public void setBrightness(int brightness) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setBrightness(int) implementation");
    }

    @Override
    public int getBrightness() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getBrightness() implementation");
    }

    @Override
    public int getSaturation() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getSaturation() implementation");
    }

    @Override
    public void sendChangeColorSaturation(int saturation) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendChangeColorSaturation(int) implementation");
    }

    @Override
    public void sendChangeLightingOpenStatus(int openStatus) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendChangeLightingOpenStatus(int) implementation");
    }

    @Override
    public void setLightingOpenStatus(int openStatus) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setLightingOpenStatus(int) implementation");
    }

    @Override
    public int getLightingOpenStatus() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getLightingOpenStatus() implementation");
    }

    /**
     * The no-argument query throws by default; the protected int[] overload above does the actual
     * work and is available to subclasses implementing this one.
     */
    @Override
    public int sendCMD27QueryFunction() throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendCMD27QueryFunction() implementation");
    }

    @Override
    public String getWatt() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getWatt() implementation");
    }

    @Override
    public String getAmpere() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getAmpere() implementation");
    }

    @Override
    public String getVolt() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getVolt() implementation");
    }

    @Override
    public void setSampoAirConditionerOpenStatus(int openStatus) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setSampoAirConditionerOpenStatus(int) implementation");
    }

    @Override
    public void setTriggeredTypeOpenStatus(int openStatus) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setTriggeredTypeOpenStatus(int) implementation");
    }

    @Override
    public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getTriggeredTypeOpenStatus() implementation");
    }

    @Override
    public int getTrigger() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getTrigger() implementation");
    }

    @Override
    public void setTrigger(int trigger) throws NoSuchMethodException {
        throw new NoSuchMethodException("No getTrigger() implementation");
    }

    @Override
    public void sendChangeSirenOpenTrigger(int trigger) throws NoSuchMethodException {
        throw new NoSuchMethodException("No getTrigger() implementation");
    }

    @Override
    public int getAlarm() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getAlarm() implementation");
    }

    @Override
    public int getSOS() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getSOS() implementation");
    }

    @Override
    public int getPower() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getPower() implementation");
    }


    @Override
    public void setWatt(int Watt , int pointWatt) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setWatt() implementation");
    }

    @Override
    public void setAmpere(int Ampere , int pointAmpere) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setAmpere() implementation");
    }

    @Override
    public void setVolt(int Volt, int pointVolt) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setVolt() implementation");
    }

    @Override
    public int sendDayangSchedule() throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendDayangLightingSchedule() implementation");
    }

    @Override
    public List<int[]> getDayangScheduleData() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getDayangLightingScheduleData() implementation");
    }

    @Override
    public void setDayangScheduleData(List<int[]> nScheduleData) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setDayangLightingScheduleData() implementation");
    }

    @Override
    public void sendDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
        throw new NoSuchMethodException("No sendDayangLightingAutoColor() implementation");
    }

    @Override
    public void setDayangLightingAutoColor(int autocolor) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setDayangLightingAutoColor() implementation");
    }

    @Override
    public int getDayangLightingAutoColor() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getDayangLightingAutoColor() implementation");
    }

    /**
     * The gateway methods match GatewayAPI's signatures and also throw by default until a subclass
     * overrides them.
     */
    @Override
    public void setArm(int isArm) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setArm() implementation");
    }

    @Override
    public int getArm() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getArm() implementation");
    }

    @Override
    public void setLast_mode(int isLast_mode) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setLast_mode() implementation");
    }

    @Override
    public int getLast_mode() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getLast_mode() implementation");
    }

    @Override
    public void setAlarming_Status(int alarming_status) throws NoSuchMethodException {
        throw new NoSuchMethodException("No setAlarming_Status() implementation");
    }

    @Override
    public int getAlarming_Status() throws NoSuchMethodException {
        throw new NoSuchMethodException("No getAlarming_Status() implementation");
    }
}
