// Stand-in for the smart-home devices the app reaches through the device SDK (gateways with their
// accessories, Wi-Fi lights, plugs and sensors, power strips, outlets, cameras): the registry of
// devices read from a plain text data file. Sessions reach them through com.tutk.IOTC.IOTCAPIs;
// standin.DeviceProtocol answers the app's frames and keeps the state the app sets.
//
// Data file: the path in the system property smarthome.devices (default stubs/standin/devices.txt).
// One record per line, fields separated by '|', blanks around a field ignored, '#' starts a comment:
//   device|UID|password|class|product name|name|options
//       class: a ClassCode name (TUTKGateway, TUTK_Light, SmartPowerStrip, IP_Camera...) or number.
//       options, separated by blanks: offline  version=a.b.c  switches=N  ssid=NAME  wifipass=PASS
//       on (outlet switched on)  volt=V  load=W (outlet readings)
//   accessory|aid|type|name|functions      an accessory of the device above
//   pairable|aid|type|name|functions       joins the device above when the app pairs (op 19)
//       type: an AccessoryType name (PIR_SENSOR, LIGHT...) or number. The name is kept as function 253.
//       functions, separated by ';': code=v1,v2,... (16-bit values) or code="text" (UTF-16LE).
//   wifi|ssid|security|signal              an access point the device above can see
package standin;

import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Devices {
	public static final String PROPERTY = "smarthome.devices";
	public static final String DEFAULT_FILE = "stubs/standin/devices.txt";
	/** Port reported for every device in session checks and LAN search. */
	public static final int PORT = 20612;

	private static final Map<String, Device> devices = new LinkedHashMap<>();

	public static class Accessory {
		public int aid;
		public int type;
		/** Function values by query code (odd); an edit code is stored under code - 1. */
		public final Map<Integer, byte[]> functions = new LinkedHashMap<>();
		/** Op 26 message settings by function code: {message, last alter time}. */
		public final Map<Integer, int[]> messages = new LinkedHashMap<>();
	}

	public static class Device {
		public String uid, password, prodName, name;
		public short classCode;
		public volatile boolean online = true;
		/** Firmware version reported by op 29. */
		public char[] version;
		public boolean[] switches = new boolean[0];
		public final List<Accessory> accessories = new ArrayList<>();
		public final List<Accessory> pairable = new ArrayList<>();
		/** Visible access points: {ssid, security, signal}. */
		public final List<String[]> accessPoints = new ArrayList<>();
		public String ssid = "", wifiPassword = "";
		/** Outlet (passive mode) state and readings. */
		public boolean outletOn;
		public double volt = 110, load = 0, energy = 0;
		final List<Link> links = new ArrayList<>();

		public Accessory accessory(int aid) {
			for (Accessory a : accessories) if (a.aid == aid) return a;
			return null;
		}
	}

	/** Re-reads the data file; sessions to the devices read before are ended. */
	public static synchronized void load() {
		String path = System.getProperty(PROPERTY, DEFAULT_FILE);
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("device data file " + path + " unreadable", e);
		}
		for (Device d : devices.values()) dropLinks(d);
		devices.clear();
		Device dev = null;
		int n = 0;
		for (String raw : lines) {
			n++;
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			try {
				switch (f[0]) {
				case "device":
					dev = newDevice(f);
					devices.put(dev.uid, dev);
					break;
				case "accessory":
					dev.accessories.add(newAccessory(f));
					break;
				case "pairable":
					dev.pairable.add(newAccessory(f));
					break;
				case "wifi":
					dev.accessPoints.add(new String[] { f[1], f[2], f[3] });
					break;
				default:
					throw new IllegalArgumentException("unknown record " + f[0]);
				}
			} catch (RuntimeException e) {
				throw new IllegalStateException(path + ":" + n + ": " + e.getMessage(), e);
			}
		}
	}

	public static synchronized Device get(String uid) {
		return devices.get(uid);
	}

	public static synchronized Collection<Device> all() {
		return new ArrayList<>(devices.values());
	}

	/** Opens a session to an online device; null when it is offline. */
	public static Link open(Device dev) {
		if (!dev.online) return null;
		Link link = new Link(dev);
		synchronized (dev.links) {
			dev.links.add(link);
		}
		return link;
	}

	/** Takes a device off the network (its sessions end) or brings it back. */
	public static void setOnline(String uid, boolean online) {
		Device dev = get(uid);
		dev.online = online;
		if (!online) dropLinks(dev);
	}

	/**
	 * Makes a device push a report to every open session: op 32 (accessory aid, its type, status,
	 * operation number) or op 33 (status, operation number). Returns the number of sessions reached.
	 */
	public static int push(String uid, int op, int aid, int status, int operationNumber) {
		return DeviceProtocol.push(get(uid), op, aid, status, operationNumber);
	}

	/**
	 * Changes a function value of an accessory, as when a sensor triggers, and reports it (op 30)
	 * to every open session. Returns the number of sessions reached.
	 */
	public static int report(String uid, int aid, int functionCode, int... values) {
		return DeviceProtocol.report(get(uid), aid, functionCode, values);
	}

	private static void dropLinks(Device d) {
		synchronized (d.links) {
			for (Link l : d.links) l.dropped = true;
			d.links.clear();
		}
	}

	private static Device newDevice(String[] f) {
		Device d = new Device();
		d.uid = f[1];
		d.password = f[2];
		d.classCode = (short) (Character.isDigit(f[3].charAt(0)) ? Integer.decode(f[3]) : ClassCode.valueOf(f[3]).getValue());
		d.prodName = f[4];
		d.name = f.length > 5 ? f[5] : "";
		ClassCode cc = ClassCode.map(d.classCode);
		String ver = cc == ClassCode.SmartPowerStrip || cc == ClassCode.SmartOutlet_STT_TypeA
				|| cc == ClassCode.SmartOutlet_STT_TypeB || cc == ClassCode.IP_Camera ? "1.0.0" : "1.1.0";
		if (cc == ClassCode.SmartPowerStrip || cc == ClassCode.SmartOutlet_STT_TypeB) d.switches = new boolean[4];
		if (f.length > 6) {
			for (String opt : f[6].split("\\s+")) {
				if (opt.isEmpty()) continue;
				int eq = opt.indexOf('=');
				String key = eq < 0 ? opt : opt.substring(0, eq), val = eq < 0 ? "" : opt.substring(eq + 1);
				switch (key) {
				case "offline": d.online = false; break;
				case "on": d.outletOn = true; break;
				case "version": ver = val; break;
				case "switches": d.switches = new boolean[Integer.parseInt(val)]; break;
				case "ssid": d.ssid = val; break;
				case "wifipass": d.wifiPassword = val; break;
				case "volt": d.volt = Double.parseDouble(val); break;
				case "load": d.load = Double.parseDouble(val); break;
				default: throw new IllegalArgumentException("unknown option " + key);
				}
			}
		}
		String[] v = ver.split("\\.");
		d.version = new char[] { (char) Integer.parseInt(v[0]), (char) Integer.parseInt(v[1]), (char) Integer.parseInt(v[2]) };
		return d;
	}

	private static Accessory newAccessory(String[] f) {
		Accessory a = new Accessory();
		a.aid = Integer.parseInt(f[1]);
		a.type = Character.isDigit(f[2].charAt(0)) ? Integer.decode(f[2]) : AccessoryType.valueOf(f[2]).getTypeID();
		if (f.length > 3 && !f[3].isEmpty()) a.functions.put(253, f[3].getBytes(StandardCharsets.UTF_16LE));
		if (f.length > 4) {
			for (String fn : f[4].split(";")) {
				fn = fn.trim();
				if (fn.isEmpty()) continue;
				int eq = fn.indexOf('=');
				int code = Integer.decode(fn.substring(0, eq).trim());
				String val = fn.substring(eq + 1).trim();
				byte[] bytes;
				if (val.startsWith("\"")) {
					bytes = val.substring(1, val.length() - 1).getBytes(StandardCharsets.UTF_16LE);
				} else {
					String[] nums = val.split(",");
					bytes = new byte[nums.length * 2];
					for (int i = 0; i < nums.length; i++) {
						int x = Integer.decode(nums[i].trim());
						bytes[2 * i] = (byte) x;
						bytes[2 * i + 1] = (byte) (x >> 8);
					}
				}
				a.functions.put((code & 1) == 0 ? code - 1 : code, bytes);
			}
		}
		return a;
	}
}
