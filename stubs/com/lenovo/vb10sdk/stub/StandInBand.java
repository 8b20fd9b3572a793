/*
 * Stand-in for the VB10 wristband itself, a Bluetooth LE device that can't be had here. It keeps
 * what a band keeps (its owner, clock, alarms, goal, user info, dial, vibration and assistant
 * settings, the messages shown, its step and sleep slots, its firmware versions) and speaks the
 * frames the band SDK writes and parses: each write it is sent is read as the band would read it,
 * and every answer is computed from what it holds. It reaches the phone through an Air (the host's
 * radio: scan reports, notifications on the RX characteristic, the end of a link), and takes the
 * Nordic DfuService's firmware packets as a DfuService.Target.
 */
package com.lenovo.vb10sdk.stub;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import com.lenovo.vb10sdk.ble.gattattributes.GattCharacteristic;
import com.lenovo.vb10sdk.ble.gattattributes.GattService;
import com.lenovo.vb10sdk.utils.FileUtils;

import no.nordicsemi.android.dfu.DfuService;

public class StandInBand implements DfuService.Target {

	/** The host's radio, as the band sees it. */
	public interface Air {
		/** A notification on the RX characteristic of the open link. */
		void notify(byte[] frame);

		/** The band ends the open link (status as the phone's stack reports it). */
		void drop(int status);

		/** The band advertises again; scanners of the phone in range hear it. */
		void advertise();
	}

	public enum Mode { APP, BOOTLOADER, DFU }

	/** Link ends as Android reports them: the peer terminated, or the link timed out. */
	private static final int PEER_TERMINATED = 19;
	public static final int LINK_TIMEOUT = 8;

	private static final long SLOT = 3 * 60 * 1000L;
	private static final long REBOOT_MS = 500;
	private static final byte CC = (byte) 0xCC;
	private static final int RSSI = -60;

	private final String address;
	private Air air;
	private Mode mode = Mode.APP;
	private boolean inRange = true;
	private boolean linked;

	private String stVersion = "V00.00.45";
	private String btVersion = "0.3.0";
	private int battery = 80;

	private byte[] owner;
	private long clockOffset = 8 * 3600 * 1000L;
	private final List<int[]> alarms = new ArrayList<>();
	private int height, weight;
	private int goalSteps, goalCalorie, goalDistance, goalSleep;
	private int dial = -1;
	private final Map<Integer, int[]> vibration = new HashMap<>();
	private int antiLost = -1;
	private int[] weather;
	private String city;
	private int phoneBattery = -1;
	private boolean cameraOn;
	private boolean ringing;
	private boolean replyOffered;
	private final List<String> shown = new ArrayList<>();
	private ByteArrayOutputStream message;

	/** Step and sleep slots of three minutes, keyed by the slot's end. */
	private final TreeMap<Long, Integer> steps = new TreeMap<>();
	private final TreeMap<Long, Integer> sleep = new TreeMap<>();
	private final Set<Long> synced = new HashSet<>();
	private final List<Long> sent = new ArrayList<>();

	private ByteArrayOutputStream image;
	private int imageLeft, imagePackets;
	private boolean imageGood;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dfuDone = new Runnable() {
		@Override
		public void run() {
			finishDfu();
		}
	};

	public StandInBand(String address) {
		this.address = address;
	}

	// ---- the radio's side ----

	public synchronized void setAir(Air air) {
		this.air = air;
	}

	/** The address it advertises: the bootloader and the DFU mode change the first octet. */
	public synchronized String address() {
		return mode == Mode.APP ? address : (mode == Mode.DFU ? "CF" : "DF") + address.substring(2);
	}

	public synchronized boolean isAdvertising() {
		return inRange && !linked;
	}

	/**
	 * Always -60 here, whatever the range or link state, whereas a real radio's signal strength
	 * changes with distance and surroundings.
	 */
	public synchronized int rssi() {
		return RSSI;
	}

	public synchronized UUID service() {
		return mode == Mode.BOOTLOADER ? GattService.OTA_SERVICE : GattService.NORMAL_SERVICE;
	}

	public synchronized UUID tx() {
		return mode == Mode.BOOTLOADER ? GattCharacteristic.OTA_TX : GattCharacteristic.NORMAL_TX;
	}

	public synchronized UUID rx() {
		return mode == Mode.BOOTLOADER ? GattCharacteristic.OTA_RX : GattCharacteristic.NORMAL_RX;
	}

	/**
	 * Advertising data and scan response, 31 bytes each: flags, the complete local name and
	 * manufacturer data (test company id 0xFFFF, the address, then the owner field at 19..27, read
	 * as SdkUtils.scanRecordParser reads it; byte 28 stays 0, bound from Android); the response
	 * lists the UART service.
	 */
	public synchronized byte[] scanRecord() {
		byte[] r = new byte[62];
		byte[] head = {2, 1, 6, 5, 9, 'V', 'B', '1', '0', 19, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
		System.arraycopy(head, 0, r, 0, head.length);
		String[] octets = address.split(":");
		for (int i = 0; i < 6; i++) {
			r[13 + i] = (byte) Integer.parseInt(octets[i], 16);
		}
		if (owner != null) {
			r[20] = owner[0];
			r[19] = owner[1];
			System.arraycopy(owner, 2, r, 21, 7);
		}
		r[31] = 17;
		r[32] = 7;
		long msb = service().getMostSignificantBits(), lsb = service().getLeastSignificantBits();
		for (int i = 0; i < 8; i++) {
			r[33 + i] = (byte) (lsb >>> (8 * i));
			r[41 + i] = (byte) (msb >>> (8 * i));
		}
		return r;
	}

	/** A link is open: the band stops advertising. */
	public synchronized boolean linkUp() {
		if (!inRange || linked) {
			return false;
		}
		linked = true;
		return true;
	}

	/** The phone closed the link. */
	public synchronized void linkDown() {
		if (linked) {
			linked = false;
			ringing = false;
			if (inRange && air != null) {
				air.advertise();
			}
		}
	}

	/** One write on the TX characteristic. */
	public synchronized void receive(byte[] w) {
		if (w == null || w.length == 0) {
			return;
		}
		if (mode == Mode.BOOTLOADER) {
			bootloader(w);
		} else if (mode == Mode.APP) {
			if (w.length >= 2 && w[0] == (byte) 0xAA) {
				ownerFrame(w);
			} else if (w.length >= 2 && w[0] == CC) {
				frame(w[1] & 0xFF, Arrays.copyOfRange(w, Math.min(3, w.length), w.length));
			}
		}
	}

	// ---- what a tester does with a band ----

	public synchronized void addSteps(long time, int count) {
		Long key = slotEnd(time);
		steps.put(key, Math.min(0x7FFF, count + (steps.containsKey(key) ? steps.get(key) : 0)));
		synced.remove(key);
	}

	/** A sleep slot: its value is the band's measure of that slot's sleep (1 .. 0x3FFF). */
	public synchronized void addSleep(long time, int value) {
		Long key = slotEnd(time);
		sleep.put(key, value & 0x3FFF);
		synced.remove(key);
	}

	/** Takes the band out of the phone's reach (the link times out) or brings it back. */
	public synchronized void setInRange(boolean inRange) {
		if (this.inRange == inRange) {
			return;
		}
		this.inRange = inRange;
		if (!inRange && linked && air != null) {
			linked = false;
			air.drop(LINK_TIMEOUT);
		} else if (inRange && air != null) {
			air.advertise();
		}
	}

	public synchronized void setBattery(int battery) {
		this.battery = battery;
	}

	/** Binds the band to a user as the phone does (its first nine characters). */
	public synchronized void bindTo(String userid) {
		owner = Arrays.copyOf(userid.getBytes(StandardCharsets.UTF_8), 9);
	}

	public synchronized boolean findPhone() {
		return event(0x3B);
	}

	public synchronized boolean stopFindPhone() {
		return event(0x3C);
	}

	/** The band's button in camera mode; without camera mode nothing is sent. */
	public synchronized boolean shutter() {
		return cameraOn && event(0x23);
	}

	public synchronized boolean muteCall() {
		return ringing && event(0x10);
	}

	/** Rejects the call with the phone's auto-reply text: offered only when the phone said so. */
	public synchronized boolean rejectCallWithMessage() {
		if (!(ringing && replyOffered && event(0x17))) {
			return false;
		}
		ringing = false;
		return true;
	}

	// ---- what a tester reads from a band ----

	public synchronized Mode mode() {
		return mode;
	}

	public synchronized boolean isLinked() {
		return linked;
	}

	public synchronized String owner() {
		return owner == null ? null : new String(owner, StandardCharsets.UTF_8);
	}

	/** The alarms as written: {slot (0 = off), hour, minute, days of week}. */
	public synchronized List<int[]> alarms() {
		return new ArrayList<>(alarms);
	}

	public synchronized int[] userInfo() {
		return new int[] {height, weight};
	}

	public synchronized int[] goal() {
		return new int[] {goalSteps, goalCalorie, goalDistance, goalSleep};
	}

	public synchronized int dial() {
		return dial;
	}

	/** {time, count} for a vibration frame type (0x97 call .. 0x9A alarm), or null. */
	public synchronized int[] vibration(int type) {
		return vibration.get(type);
	}

	/** 0 off, 1 on, 2 lost; -1 when never set. */
	public synchronized int antiLost() {
		return antiLost;
	}

	public synchronized int[] weather() {
		return weather;
	}

	public synchronized String city() {
		return city;
	}

	public synchronized int phoneBattery() {
		return phoneBattery;
	}

	public synchronized boolean isCameraOn() {
		return cameraOn;
	}

	public synchronized boolean isRinging() {
		return ringing;
	}

	/** Whether the ringing call offers rejecting it with the phone's auto-reply text. */
	public synchronized boolean isReplyOffered() {
		return ringing && replyOffered;
	}

	/** The texts shown, in order: calls, messages and notices, and call ends. */
	public synchronized List<String> shown() {
		return new ArrayList<>(shown);
	}

	/** Slots not yet taken by a confirmed sync. */
	public synchronized int unsyncedSlots() {
		Set<Long> keys = new HashSet<>(steps.keySet());
		keys.addAll(sleep.keySet());
		keys.removeAll(synced);
		return keys.size();
	}

	public synchronized String stVersion() {
		return stVersion;
	}

	public synchronized String btVersion() {
		return btVersion;
	}

	/** Today's steps by the band's own clock. */
	private synchronized int totalSteps() {
		int day = localDay(System.currentTimeMillis());
		int total = 0;
		for (Map.Entry<Long, Integer> e : steps.entrySet()) {
			total += localDay(e.getKey() - 1) == day ? e.getValue() : 0;
		}
		return total;
	}

	// ---- the frames ----

	private void ownerFrame(byte[] w) {
		if (w[1] == 0x17 && w.length >= 11) {
			owner = Arrays.copyOfRange(w, 2, 11);
		} else if (w[1] == 0x18) {
			owner = null;
		}
	}

	private void frame(int type, byte[] b) {
		switch (type) {
		case 0x31: // date and time: local, then UTC
			if (b.length >= 12) {
				long local = utc(b, 0), utc = utc(b, 6);
				clockOffset = Math.round((local - utc) / 900000.0) * 900000L;
			}
			break;
		case 0x62:
			reply(0x82, stVersion.getBytes(StandardCharsets.US_ASCII));
			break;
		case 0x6C:
			reply(0x8D, btVersion.getBytes(StandardCharsets.US_ASCII));
			break;
		case 0x63:
			reply(0x83, new byte[] {0, 0, 0, (byte) battery});
			break;
		case 0xD0:
			reply(0xD0, new byte[] {1});
			break;
		case 0x6A:
			totalStepsReply();
			break;
		case 0xA2:
			history();
			break;
		case 0xA1: // the phone confirms the sync: the band erases what it sent
			synced.addAll(sent);
			sent.clear();
			break;
		case 0x33:
			alarms(b);
			break;
		case 0x35:
			if (b.length >= 2 && b[0] != 0 && b[1] != 0) {
				height = b[0] & 0xFF;
				weight = b[1] & 0xFF;
				reply(0x35, new byte[0]);
			}
			break;
		case 0x45:
			if (b.length >= 8) {
				goalSteps = u16(b, 0);
				goalCalorie = u16(b, 2);
				goalDistance = u16(b, 4);
				goalSleep = u16(b, 6);
				reply(0x45, new byte[0]);
			}
			break;
		case 0x3D:
			if (b.length >= 1 && validDial(b[0] & 0xFF)) {
				dial = b[0] & 0xFF;
				reply(0x3D, new byte[] {b[0]});
			}
			break;
		case 0x97: case 0x98: case 0x99: case 0x9A:
			if (b.length >= 3) {
				vibration.put(type, new int[] {u16(b, 0), b[2] & 0xFF});
			}
			break;
		case 0x3E:
			antiLost = b.length > 0 ? b[0] : 0;
			break;
		case 0x05:
			if (b.length >= 6) {
				weather = new int[] {b[0], b[1], b[2], b[3], b[4], b[5]};
			}
			break;
		case 0x13:
			city = text(b, 0, b.length);
			break;
		case 0x15:
			phoneBattery = b.length >= 4 ? (int) u32(b, 0) : -1;
			break;
		case 0x21:
			cameraOn = true;
			break;
		case 0x22:
			cameraOn = false;
			break;
		case 0x01: case 0x02: case 0x03: case 0x08: case 0x0A: case 0x0B: case 0x16:
			if (b.length >= 2 && b[0] == (byte) 0xBB && b[1] == 0x11) {
				replyOffered = type == 0x16;
			}
			messagePart(b);
			break;
		case 0x06:
			ringing = false;
			shown.add("call ended");
			break;
		case 0x07:
			ringing = false;
			shown.add("call missed");
			break;
		case 0xBD: // OTA: which mode runs
			reply(0xBD, new byte[0]);
			break;
		case 0xBB: // OTA reset: restart into the bootloader, unanswered (the phone waits for the new link)
			restart(Mode.BOOTLOADER);
			break;
		case 0x39: // Bluetooth chip update: restart into its DFU mode
			image = new ByteArrayOutputStream();
			restart(Mode.DFU);
			break;
		default:
			break;
		}
	}

	private void alarms(byte[] b) {
		List<int[]> written = new ArrayList<>();
		for (int i = 0; i + 4 <= b.length && written.size() < 3; i += 4) {
			int[] a = {b[i] & 0xFF, b[i + 1] & 0xFF, b[i + 2] & 0xFF, b[i + 3] & 0xFF};
			if (a[0] > 3 || a[1] > 23 || a[2] > 59) {
				return;
			}
			written.add(a);
		}
		alarms.clear();
		alarms.addAll(written);
		reply(0x33, new byte[0]);
	}

	private static boolean validDial(int d) {
		int style = d >> 4, n = d & 0x0F;
		return style <= 2 && n >= 1 && n <= 7;
	}

	/** BB and a kind start a call, message or notice; the frames after it carry the rest. */
	private void messagePart(byte[] b) {
		if (b.length >= 2 && b[0] == (byte) 0xBB) {
			if ((b[1] & 0xFF) == 0x11) {
				ringing = true;
			}
			message = new ByteArrayOutputStream();
			shown.add("");
		}
		if (message != null) {
			message.write(b, 0, b.length);
			shown.set(shown.size() - 1, decode(message.toByteArray()));
		}
	}

	/**
	 * A call carries the number; a message or notice its length (title field and content), the
	 * title field (36 bytes for SMS, 18 for notices), then the content: shown as title, a line
	 * break and content.
	 */
	private static String decode(byte[] m) {
		if ((m[1] & 0xFF) == 0x11 || m.length < 4) {
			return text(m, 2, m.length);
		}
		int title = (m[1] & 0xFF) == 0x22 ? 36 : 18;
		int end = Math.min(m.length, 4 + u16(m, 2));
		String content = text(m, Math.min(4 + title, end), end);
		return text(m, 4, Math.min(4 + title, end)) + (content.isEmpty() ? "" : "\n" + content);
	}

	private void totalStepsReply() {
		int total = totalSteps();
		byte[] b = {(byte) (total >> 24), (byte) (total >> 16), (byte) ((total >> 8) & 0x7F), (byte) total};
		if (version(stVersion) >= 38) {
			long now = System.currentTimeMillis();
			Long key = slotEnd(now);
			int current = steps.containsKey(key) ? steps.get(key) : 0;
			byte[] rec = record(key - 60000L, current, false);
			b = Arrays.copyOf(b, 11);
			System.arraycopy(rec, 0, b, 4, 7);
		}
		reply(0x8A, b);
	}

	/** Two records a frame, each behind one lead byte; then the end of the sync. */
	private void history() {
		long now = System.currentTimeMillis();
		List<byte[]> records = new ArrayList<>();
		sent.clear();
		for (Map.Entry<Long, Integer> e : steps.entrySet()) {
			if (e.getKey() <= now && !synced.contains(e.getKey()) && e.getValue() > 0) {
				records.add(record(e.getKey(), e.getValue(), false));
				sent.add(e.getKey());
			}
		}
		for (Map.Entry<Long, Integer> e : sleep.entrySet()) {
			if (e.getKey() <= now && !synced.contains(e.getKey()) && e.getValue() > 0) {
				records.add(record(e.getKey(), e.getValue(), true));
				sent.add(e.getKey());
			}
		}
		for (int i = 0; i < records.size(); i += 2) {
			int n = Math.min(2, records.size() - i);
			byte[] body = new byte[8 * n - 1];
			System.arraycopy(records.get(i), 0, body, 0, 7);
			if (n == 2) {
				System.arraycopy(records.get(i + 1), 0, body, 8, 7);
			}
			reply(0xA4, body);
		}
		reply(0xA5, new byte[0]);
	}

	/** yy MM dd HH mm by the band's clock, then the value (sleep has the top bit set). */
	private byte[] record(long time, int value, boolean isSleep) {
		Calendar c = local(time);
		int v = isSleep ? 0x8000 | value : value;
		return new byte[] {(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) (v >> 8), (byte) v};
	}

	// ---- firmware ----

	private void bootloader(byte[] w) {
		if (imageLeft > 0) {
			image.write(w, 0, w.length);
			imageLeft -= w.length;
			imagePackets++;
			if (imagePackets % 64 == 0 || imageLeft <= 0) {
				reply(0xB5, new byte[0]);
			}
			return;
		}
		if (w.length < 2 || w[0] != CC) {
			return;
		}
		byte[] b = Arrays.copyOfRange(w, Math.min(3, w.length), w.length);
		switch (w[1] & 0xFF) {
		case 0xBD:
			reply(0xBE, new byte[0]);
			break;
		case 0xB9: // start: data type, then the length
			image = new ByteArrayOutputStream();
			imageLeft = b.length >= 5 ? (int) u32(b, 1) : 0;
			imagePackets = 0;
			imageGood = false;
			reply(0xB6, new byte[0]);
			break;
		case 0xBA: // end: the CRC of what was sent
			byte[] data = image == null ? new byte[0] : image.toByteArray();
			if (b.length >= 7 && u16(b, 5) == FileUtils.crc16_compute(data, data.length)) {
				imageGood = true;
				reply(0xB5, new byte[0]);
			}
			break;
		case 0xBB:
			reply(0xBC, new byte[0]);
			if (imageGood) {
				String v = imageVersion(image.toByteArray());
				stVersion = v != null ? v : stVersion;
				image = null;
				imageGood = false;
				restart(Mode.APP);
			}
			break;
		default:
			break;
		}
	}

	/** Nordic DFU packets for the Bluetooth chip, while the band waits in its DFU mode. */
	@Override
	public void write(String toAddress, byte[] packet) throws IOException {
		synchronized (this) {
			if (mode != Mode.DFU || !inRange || toAddress == null
					|| !toAddress.substring(2).equalsIgnoreCase(address.substring(2))) {
				throw new IOException("no band in DFU mode at " + toAddress);
			}
			image.write(packet, 0, packet.length);
		}
		handler.removeCallbacks(dfuDone);
		// The image counts as complete once one second passes with no new packet, and finishDfu
		// never checks it, whereas a Nordic DFU bootloader validates the received image (CRC or
		// init packet) before it activates it.
		handler.postDelayed(dfuDone, 1000);
	}

	private synchronized void finishDfu() {
		if (mode == Mode.DFU) {
			String v = imageVersion(image.toByteArray());
			btVersion = v != null ? v.substring(1) : btVersion;
			image = null;
			restart(Mode.APP);
		}
	}

	/** A firmware image for the stand-in begins with its version: 'V', then up to a zero byte. */
	private static String imageVersion(byte[] data) {
		if (data.length < 2 || data[0] != 'V') {
			return null;
		}
		int end = 0;
		while (end < data.length && end < 16 && data[end] != 0) {
			end++;
		}
		return new String(data, 0, end, StandardCharsets.US_ASCII);
	}

	/** Reboots into a mode: the link ends and the band advertises again REBOOT_MS later. */
	private void restart(Mode to) {
		cameraOn = false;
		ringing = false;
		mode = to;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				rebooted();
			}
		}, REBOOT_MS);
	}

	private synchronized void rebooted() {
		if (linked && air != null) {
			linked = false;
			air.drop(PEER_TERMINATED);
		}
		if (inRange && air != null) {
			air.advertise();
		}
	}

	// ---- helpers ----

	private boolean event(int type) {
		if (!linked || mode != Mode.APP) {
			return false;
		}
		reply(type, new byte[0]);
		return true;
	}

	private void reply(int type, byte[] body) {
		if (!linked || air == null) {
			return;
		}
		byte[] f = new byte[3 + body.length];
		f[0] = CC;
		f[1] = (byte) type;
		System.arraycopy(body, 0, f, 3, body.length);
		air.notify(f);
	}

	private static long slotEnd(long time) {
		return Math.floorDiv(time, SLOT) * SLOT + SLOT;
	}

	private Calendar local(long utc) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(utc + clockOffset);
		return c;
	}

	private int localDay(long utc) {
		Calendar c = local(utc);
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}

	private static long utc(byte[] b, int i) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(2000 + b[i], b[i + 1] - 1, b[i + 2], b[i + 3], b[i + 4], b[i + 5]);
		return c.getTimeInMillis();
	}

	private static int version(String v) {
		try {
			return Integer.parseInt(v.substring(1, 3)) * 10000 + Integer.parseInt(v.substring(4, 6)) * 100
					+ Integer.parseInt(v.substring(7, 9));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int u16(byte[] b, int i) {
		return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
	}

	private static long u32(byte[] b, int i) {
		return ((long) u16(b, i) << 16) | u16(b, i + 2);
	}

	/** The UTF-8 runs between zero bytes, one a line. */
	private static String text(byte[] b, int from, int to) {
		StringBuilder sb = new StringBuilder();
		int start = from;
		for (int i = from; i <= to; i++) {
			if (i == to || b[i] == 0) {
				if (i > start) {
					sb.append(sb.length() > 0 ? "\n" : "").append(new String(b, start, i - start, StandardCharsets.UTF_8));
				}
				start = i + 1;
			}
		}
		return sb.toString();
	}
}
