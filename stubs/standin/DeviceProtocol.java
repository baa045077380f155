// Part of the device stand-in (see standin.Devices): reads the frames the app writes to a device
// and answers in the frame layout the app's parsers read, keeping the state the app sets.
// Frame: 'I','O','T','C', length (1 byte, or 2 bytes little-endian on newer firmware), stage,
// operation (2 bytes little-endian), body, 'G','C'; the length counts stage, operation and body.
// A reply uses the length size of the app's last frame on that session.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class DeviceProtocol {
	private static final int WIFI_ENTRY = 128 + 64 + 1;
	private static int reportSid;

	static void receive(Link link, byte[] f) {
		if (f.length < 10 || f[0] != 'I' || f[1] != 'O' || f[2] != 'T' || f[3] != 'C') return;
		int len1 = f[4] & 0xFF, len2 = len1 | (f[5] & 0xFF) << 8;
		// Exactly one of the two readings fits the frame size; an oversized 1-byte length fits neither.
		boolean two = 7 + len1 != f.length && 8 + len2 == f.length;
		int h = two ? 6 : 5;
		if (f.length < h + 5) return;
		int op = (f[h + 1] & 0xFF) | (f[h + 2] & 0xFF) << 8;
		byte[] body = Arrays.copyOfRange(f, h + 3, f.length - 2);
		link.twoByteLength = two;
		Devices.Device d = link.device;
		synchronized (d) {
			answer(link, d, op, body);
		}
	}

	private static void answer(Link link, Devices.Device d, int op, byte[] b) {
		switch (op) {
		case 1: {	// passive mode: pid, ack, data length, outlet command text
			if (b.length < 5) return;
			int n = Math.min((b[3] & 0xFF) | (b[4] & 0xFF) << 8, b.length - 5);
			byte[] out = outlet(d, new String(b, 5, n, StandardCharsets.US_ASCII));
			if (out == null) return;
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(b[0]); o.write(b[1]); o.write(1); o.write(out.length); o.write(out.length >> 8);
			o.write(out, 0, out.length);
			send(link, 1, o.toByteArray());
			break;
		}
		case 2:		// device class, answered at stage 3 like the request
			send(link, 3, 2, new byte[] { (byte) d.classCode, (byte) (d.classCode >> 8) });
			break;
		case 3:
			send(link, 3, d.prodName.getBytes(StandardCharsets.UTF_8));
			break;
		case 4:
			send(link, 4, new byte[] { (byte) d.switches.length });
			break;
		case 5: {
			int idx = b[0];
			boolean valid = idx >= 0 && idx < d.switches.length;
			if (valid) d.switches[idx] = b[1] != 0;
			send(link, 5, new byte[] { (byte) idx, (byte) (valid && d.switches[idx] ? 1 : 0) });
			break;
		}
		case 6: {
			byte[] out = new byte[1 + d.switches.length];
			out[0] = (byte) d.switches.length;
			for (int i = 0; i < d.switches.length; i++) out[1 + i] = (byte) (d.switches[i] ? 1 : 0);
			send(link, 6, out);
			break;
		}
		case 7:		// client authentication: 1 accepts the password, 0 refuses it
			send(link, 7, new byte[] { (byte) (text(b, 0, 32).equals(d.password) ? 1 : 0) });
			break;
		case 8: {	// change password: old at 0-31, new at 32-63
			String newPwd = text(b, 32, 32);
			boolean ok = text(b, 0, 32).equals(d.password) && !newPwd.isEmpty();
			if (ok) d.password = newPwd;
			send(link, 8, new byte[] { (byte) (ok ? 1 : 0) });
			break;
		}
		case 9:		// chat: the device acknowledges with the serial number and message
			send(link, 9, b);
			break;
		case 11:
			wifiList(link, d, b);
			break;
		case 15:	// new Wi-Fi: SSID at 0-127, pass phrase at 128-159
			d.ssid = text(b, 0, 128);
			d.wifiPassword = text(b, 128, 32);
			send(link, 15, new byte[] { 1 });
			break;
		case 16: {
			byte[] out = new byte[128 + 18 + 2 + 32];
			put(out, 0, d.ssid.getBytes(StandardCharsets.UTF_8), 128);
			put(out, 128, mac(d).getBytes(StandardCharsets.US_ASCII), 18);
			for (String[] ap : d.accessPoints)
				if (ap[0].equals(d.ssid)) out[146] = (byte) (ap[1].isEmpty() || ap[1].equalsIgnoreCase("NONE") ? 0 : 1);
			put(out, 148, d.wifiPassword.getBytes(StandardCharsets.UTF_8), 32);
			send(link, 16, out);
			break;
		}
		case 17: {
			List<Integer> types = new ArrayList<>();
			// A gateway's own entry (AID 0, type 1) is the device itself: the app adds it, the lists
			// leave it out. A Wi-Fi device's single accessory at AID 0 is listed.
			for (Devices.Accessory a : d.accessories) if ((a.aid != 0 || a.type != 1) && !types.contains(a.type)) types.add(a.type);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(types.size());
			for (int t : types) writeInt(o, t);
			send(link, 17, o.toByteArray());
			break;
		}
		case 19: {	// pairing: the next pairable accessory joins; 5 means none answered in time
			List<byte[]> recs = new ArrayList<>();
			int status = 5;
			if (!d.pairable.isEmpty()) {
				Devices.Accessory a = d.pairable.remove(0);
				d.accessories.add(a);
				recs.add(record(a));
				status = 1;
			}
			sendRecords(link, 19, new byte[] { (byte) status }, recs);
			break;
		}
		case 20: {	// delete: total, index, amount, AIDs; answered with the AIDs removed
			ByteArrayOutputStream gone = new ByteArrayOutputStream();
			for (int i = 3; i < b.length && i < 3 + (b[2] & 0xFF); i++) {
				Devices.Accessory a = d.accessory(b[i] & 0xFF);
				if (a != null) {
					d.accessories.remove(a);
					gone.write(a.aid);
				}
			}
			byte[] aids = gone.toByteArray();
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(1); o.write(0); o.write(aids.length); o.write(aids, 0, aids.length);
			send(link, 20, o.toByteArray());
			break;
		}
		case 24:
		case 31: {	// accessories of one type, or all of them
			int type = op == 24 ? readInt(b, 0) : -1;
			List<byte[]> recs = new ArrayList<>();
			for (Devices.Accessory a : d.accessories) if ((a.aid != 0 || a.type != 1) && (op == 31 || a.type == type)) recs.add(record(a));
			sendRecords(link, op, new byte[0], recs);
			break;
		}
		case 25: {	// message settings of the accessories of one type
			int type = readInt(b, 0);
			List<byte[]> recs = new ArrayList<>();
			for (Devices.Accessory a : d.accessories) if (a.type == type && !a.messages.isEmpty()) recs.add(messageRecord(a));
			sendRecords(link, 25, new byte[0], recs);
			break;
		}
		case 26: {	// per accessory: aid, type, count, then code, message, 7 unused, alter time
			List<byte[]> recs = new ArrayList<>();
			int i = 3;
			for (int n = 0; n < (b[2] & 0xFF) && i + 6 <= b.length; n++) {
				Devices.Accessory a = d.accessory(b[i] & 0xFF);
				int count = b[i + 5] & 0xFF;
				i += 6;
				for (int k = 0; k < count && i + 10 <= b.length; k++, i += 10)
					if (a != null) a.messages.put(b[i] & 0xFF, new int[] { b[i + 1] & 0xFF, b[i + 9] & 0xFF });
				if (a != null) recs.add(messageRecord(a));
			}
			sendRecords(link, 26, new byte[0], recs);
			break;
		}
		case 27: {	// query: aid, type, function code per entry
			List<byte[]> recs = new ArrayList<>();
			for (int i = 3, n = 0; n < (b[2] & 0xFF) && i + 6 <= b.length; n++, i += 6) {
				Devices.Accessory a = d.accessory(b[i] & 0xFF);
				if (a == null || a.type != readInt(b, i + 1)) continue;
				int code = b[i + 5] & 0xFF;
				byte[] v = a.functions.get((code & 1) == 0 ? code - 1 : code);
				recs.add(entry(a, code, v == null ? new byte[0] : v));
			}
			sendRecords(link, 27, new byte[0], recs);
			break;
		}
		case 28: {	// edit: aid, type, function code, value count, 16-bit values per entry
			List<byte[]> recs = new ArrayList<>();
			int i = 3;
			for (int n = 0; n < (b[2] & 0xFF) && i + 7 <= b.length; n++) {
				Devices.Accessory a = d.accessory(b[i] & 0xFF);
				boolean match = a != null && a.type == readInt(b, i + 1);
				int code = b[i + 5] & 0xFF;
				int len = Math.min(2 * (b[i + 6] & 0xFF), b.length - i - 7);
				byte[] v = Arrays.copyOfRange(b, i + 7, i + 7 + (len & ~1));
				i += 7 + len;
				if (!match) continue;
				a.functions.put((code & 1) == 0 ? code - 1 : code, v);
				recs.add(entry(a, code, v));
			}
			sendRecords(link, 28, new byte[0], recs);
			break;
		}
		case 29:
			send(link, 29, new byte[] { (byte) d.version[0], (byte) (d.version[0] >> 8),
					(byte) d.version[1], (byte) (d.version[1] >> 8), (byte) d.version[2], (byte) (d.version[2] >> 8) });
			break;
		default:	// 30, 32, 33 from the app acknowledge the device's reports; nothing to answer
			break;
		}
	}

	static int push(Devices.Device d, int op, int aid, int status, int operationNumber) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		synchronized (d) {
			o.write(++reportSid); o.write(1); o.write(0); o.write(1);
			if (op == 32) {
				Devices.Accessory a = d.accessory(aid);
				o.write(aid);
				writeInt(o, a == null ? 0 : a.type);
			} else if (op != 33) {
				throw new IllegalArgumentException("push op must be 32 or 33");
			}
			o.write(status); o.write(operationNumber);
		}
		return broadcast(d, op, o.toByteArray());
	}

	static int report(Devices.Device d, int aid, int code, int[] values) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		synchronized (d) {
			Devices.Accessory a = d.accessory(aid);
			byte[] v = new byte[2 * values.length];
			for (int i = 0; i < values.length; i++) {
				v[2 * i] = (byte) values[i];
				v[2 * i + 1] = (byte) (values[i] >> 8);
			}
			a.functions.put((code & 1) == 0 ? code - 1 : code, v);
			o.write(++reportSid); o.write(1); o.write(0); o.write(1);
			byte[] e = entry(a, code, v);
			o.write(e, 0, e.length);
		}
		return broadcast(d, 30, o.toByteArray());
	}

	private static int broadcast(Devices.Device d, int op, byte[] body) {
		List<Link> open;
		synchronized (d.links) {
			open = new ArrayList<>(d.links);
		}
		int n = 0;
		for (Link l : open) {
			if (!l.isOpen()) continue;
			send(l, op, body);
			n++;
		}
		return n;
	}

	/** STT outlet commands in passive mode: ":AAX[cc]\n" in, "$AAX[cc][ value]\r" out. */
	private static byte[] outlet(Devices.Device d, String cmd) {
		if (cmd.length() < 4 || cmd.charAt(0) != ':') return null;
		String addr = cmd.substring(1, 3), ch = cmd.length() >= 6 ? cmd.substring(4, 6) : "";
		double watt = d.outletOn ? d.load : 0;
		String out;
		switch (cmd.charAt(3)) {
		case 'M': out = "M" + (int) d.version[0] + "." + (int) d.version[1] + "." + (int) d.version[2]; break;
		case 'S': out = "S" + (d.outletOn ? '0' : '1'); break;	// '0' is on
		case 'Y':
			d.outletOn = cmd.charAt(4) == '0';
			out = "Y" + cmd.charAt(4);
			break;
		case 'R':
			d.energy = 0;
			out = "R" + ch;
			break;
		case 'V': out = "V" + ch + " " + Math.round(d.volt * 1000); break;
		case 'I': out = "I" + ch + " " + Math.round(watt / d.volt * 1000); break;
		case 'W': out = "W" + ch + " " + Math.round(watt * 100); break;
		case 'E': out = "E" + ch + " " + Math.round(d.energy * 1000); break;
		case 'P': out = "P" + ch + " +" + (watt > 0 ? 1000 : 0); break;
		default: return null;
		}
		return ("$" + addr + out + "\r").getBytes(StandardCharsets.US_ASCII);
	}

	/** Op 11 reply frames: session ID, index, total, amount, then SSID, security, signal each. */
	private static void wifiList(Link link, Devices.Device d, byte[] b) {
		int per = (maxBody(link) - 5) / WIFI_ENTRY;
		int total = Math.max(1, (d.accessPoints.size() + per - 1) / per);
		for (int f = 0; f < total; f++) {
			List<String[]> part = d.accessPoints.subList(Math.min(f * per, d.accessPoints.size()), Math.min((f + 1) * per, d.accessPoints.size()));
			byte[] out = new byte[5 + part.size() * WIFI_ENTRY];
			out[0] = b.length > 0 ? b[0] : 0;
			out[1] = b.length > 1 ? b[1] : 0;
			out[2] = (byte) f;
			out[3] = (byte) total;
			out[4] = (byte) part.size();
			for (int i = 0; i < part.size(); i++) {
				int at = 5 + i * WIFI_ENTRY;
				put(out, at, part.get(i)[0].getBytes(StandardCharsets.UTF_8), 128);
				put(out, at + 128, part.get(i)[1].getBytes(StandardCharsets.UTF_8), 64);
				out[at + 192] = (byte) Integer.parseInt(part.get(i)[2]);
			}
			send(link, 11, out);
		}
	}

	/** Accessory as ops 19, 24 and 31 list it: aid, type, count, then code, value count, values. */
	private static byte[] record(Devices.Accessory a) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(a.aid);
		writeInt(o, a.type);
		o.write(a.functions.size());
		for (Map.Entry<Integer, byte[]> e : a.functions.entrySet()) {
			byte[] v = wire(a, e.getValue());
			o.write(e.getKey());
			o.write(v.length / 2);
			o.write(v, 0, v.length);
		}
		return o.toByteArray();
	}

	/** One function of an accessory as ops 27, 28 and 30 carry it. */
	private static byte[] entry(Devices.Accessory a, int code, byte[] v) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(a.aid);
		writeInt(o, a.type);
		o.write(code);
		o.write(v.length / 2);
		v = wire(a, v);
		o.write(v, 0, v.length);
		return o.toByteArray();
	}

	/**
	 * Values are kept as the app writes them, 16 bits low byte first. The gateway accessory sends
	 * its two-value functions (arm state and mode) high byte first, the order GatewayAccessory reads.
	 */
	private static byte[] wire(Devices.Accessory a, byte[] v) {
		if (a.type != 1 || v.length != 4) return v;
		return new byte[] { v[1], v[0], v[3], v[2] };
	}

	private static byte[] messageRecord(Devices.Accessory a) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(a.aid);
		writeInt(o, a.type);
		o.write(a.messages.size());
		for (Map.Entry<Integer, int[]> e : a.messages.entrySet()) {
			o.write(e.getKey());
			o.write(e.getValue()[0]);
			o.write(new byte[7], 0, 7);
			o.write(e.getValue()[1]);
		}
		return o.toByteArray();
	}

	/**
	 * Sends records after the prefix and a total, index, amount header. Records that do not fit one
	 * frame go in further frames, each a complete list of its own (total 1, index 0).
	 */
	private static void sendRecords(Link link, int op, byte[] prefix, List<byte[]> recs) {
		int room = maxBody(link) - prefix.length - 3;
		int i = 0;
		do {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int n = 0;
			while (i < recs.size() && (n == 0 || data.size() + recs.get(i).length <= room)) {
				data.write(recs.get(i), 0, recs.get(i).length);
				i++;
				n++;
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(prefix, 0, prefix.length);
			o.write(1); o.write(0); o.write(n);
			byte[] bytes = data.toByteArray();
			o.write(bytes, 0, bytes.length);
			send(link, op, o.toByteArray());
		} while (i < recs.size());
	}

	private static int maxBody(Link link) {
		// 1-byte length: at most 255 for stage, operation and body. 2-byte: the app reads 1024 at once.
		return link.twoByteLength ? 1024 - 8 - 3 : 255 - 3;
	}

	private static void send(Link link, int op, byte[] body) {
		send(link, 5, op, body);
	}

	private static void send(Link link, int stage, int op, byte[] body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('I'); o.write('O'); o.write('T'); o.write('C');
		int len = 3 + body.length;
		o.write(len);
		if (link.twoByteLength) o.write(len >> 8);
		o.write(stage); o.write(op); o.write(op >> 8);
		o.write(body, 0, body.length);
		o.write('G'); o.write('C');
		link.send(o.toByteArray());
	}

	private static String text(byte[] b, int off, int max) {
		int end = off;
		while (end < b.length && end < off + max && b[end] != 0) end++;
		return off >= b.length ? "" : new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	private static void put(byte[] dst, int off, byte[] src, int max) {
		System.arraycopy(src, 0, dst, off, Math.min(src.length, max));
	}

	private static String mac(Devices.Device d) {
		int h = d.uid.hashCode();
		return String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
	}

	private static void writeInt(ByteArrayOutputStream o, int v) {
		o.write(v); o.write(v >> 8); o.write(v >> 16); o.write(v >> 24);
	}

	private static int readInt(byte[] b, int off) {
		int v = 0;
		for (int i = 0; i < 4 && off + i < b.length; i++) v |= (b[off + i] & 0xFF) << (8 * i);
		return v;
	}
}
