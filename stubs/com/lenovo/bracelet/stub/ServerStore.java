/*
 * Stand-in for the app's own server: what BraceletServer keeps, in memory, of what the app sends
 * (tokens, user info, goals, settings, bound band, sport and sleep totals and details by day,
 * avatars, upgrade results), and the firmware releases it offers, as files (firmware/ble/<version>.hex,
 * firmware/st/<version>.bin, each with an optional <version>.note) under the folder of the setting
 * "bracelet.server.data" (default: <tmp>/bracelet-server). Answers are computed from these.
 */
package com.lenovo.bracelet.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lenovo.bracelet.http.base.BaseUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ServerStore {

	static final String FIRMWARE_PATH = "/firmware/";
	/** File suffixes of the firmware kinds (BaseUrls.PARAMS_VERSION) by update option 1..4. */
	static final String[] SUFFIXES = {".apk", ".ipa", ".hex", ".bin"};

	static class User {
		String gender, personalSetting, goalsetting, deviceSetting, devmac;
		/** By module ("2" sleep, "3" sport): totals and details by day yyyyMMdd. */
		Map<String, TreeMap<String, JsonObject>> totals = new HashMap<String, TreeMap<String, JsonObject>>();
		Map<String, TreeMap<String, String>> details = new HashMap<String, TreeMap<String, String>>();
		byte[] image;
	}

	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<JsonObject> upgradeResults = new ArrayList<JsonObject>();
	private final SecureRandom random = new SecureRandom();

	public static File dataDir() {
		return new File(System.getProperty("bracelet.server.data",
				new File(System.getProperty("java.io.tmpdir"), "bracelet-server").getPath()));
	}

	synchronized String newToken(String userid) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		String token = hex(bytes);
		tokens.put(token, userid);
		if (!users.containsKey(userid)) {
			users.put(userid, new User());
		}
		return token;
	}

	synchronized String userOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	synchronized void putImage(String userid, byte[] image) {
		users.get(userid).image = image;
	}

	synchronized byte[] image(String userid) {
		return users.get(userid).image;
	}

	synchronized List<JsonObject> upgradeResults() {
		return new ArrayList<JsonObject>(upgradeResults);
	}

	/**
	 * One call of rest.fcgi; returns the retstring, or null for a module or option it doesn't know.
	 */
	synchronized String call(String userid, String svc, String options, JsonObject params) {
		User user = users.get(userid);
		if ("1".equals(svc)) {
			return setting(user, options, params);
		} else if ("2".equals(svc) || "3".equals(svc)) {
			return history(user, svc, options, params);
		} else if ("4".equals(svc)) {
			int kind = Integer.parseInt(options) - 1;
			return kind >= 0 && kind < BaseUrls.PARAMS_VERSION.length ? release(kind) : null;
		} else if ("5".equals(svc) && "1".equals(options)) {
			upgradeResults.add(params);
			return String.valueOf(upgradeResults.size());
		}
		return null;
	}

	private String setting(User user, String options, JsonObject params) {
		JsonArray list = new JsonArray();
		JsonObject item = new JsonObject();
		switch (options) {
		case "1":
			user.gender = text(params, "gender");
			user.personalSetting = text(params, "setting");
			return "";
		case "2":
			user.goalsetting = text(params, "setting");
			return "";
		case "3":
			user.deviceSetting = text(params, "setting");
			return "";
		case "4":
			user.devmac = text(params, "devmac");
			return "";
		case "6":
			if (user.personalSetting != null) {
				item.addProperty("devmac", user.devmac);
				item.addProperty("personalSetting", user.personalSetting);
				item.addProperty("gender", user.gender);
				list.add(item);
			}
			return list.toString();
		case "7":
			if (user.goalsetting != null) {
				item.addProperty("goalsetting", user.goalsetting);
				list.add(item);
			}
			return list.toString();
		case "8":
			if (user.deviceSetting != null) {
				item.addProperty("deviceSetting", user.deviceSetting);
				list.add(item);
			}
			return list.toString();
		case "9":
		case "10":
			// 9: the accounts the band is bound to; 10: unbinds it from each of them
			String mac = String.valueOf(text(params, "devmac")).trim();
			int count = 0;
			for (User u : users.values()) {
				if (u.devmac != null && u.devmac.trim().equalsIgnoreCase(mac)) {
					count++;
					if ("10".equals(options)) {
						u.devmac = null;
					}
				}
			}
			return String.valueOf(count);
		default:
			return null;
		}
	}

	/** Sleep ("2") and sport ("3"): 1 totals kept, 2 totals given, 3 details kept, 4 details given. */
	private String history(User user, String svc, String options, JsonObject params) {
		if (!user.totals.containsKey(svc)) {
			user.totals.put(svc, new TreeMap<String, JsonObject>());
			user.details.put(svc, new TreeMap<String, String>());
		}
		switch (options) {
		case "1":
			JsonObject total = params.deepCopy();
			total.remove("options");
			user.totals.get(svc).put(day(text(params, "datetime")), total);
			return "";
		case "3":
			user.details.get(svc).put(day(text(params, "datetime")), text(params, "detail"));
			return "";
		case "2":
		case "4":
			String begin = day(text(params, "datebegin"));
			String end = day(text(params, "dateend"));
			JsonArray list = new JsonArray();
			TreeMap<String, ?> days = "2".equals(options) ? user.totals.get(svc) : user.details.get(svc);
			for (Map.Entry<String, ?> e : days.subMap(begin, true, end, true).entrySet()) {
				JsonObject item;
				if ("2".equals(options)) {
					item = ((JsonObject) e.getValue()).deepCopy();
					item.addProperty("datetime", calendar(e.getKey()));
				} else {
					item = new JsonObject();
					item.addProperty("calendar", calendar(e.getKey()));
					item.addProperty("detail", (String) e.getValue());
				}
				list.add(item);
			}
			return list.toString();
		default:
			return null;
		}
	}

	/** The newest release of a kind: version, download url, note and MD5 of its file. */
	private String release(int kind) {
		JsonArray list = new JsonArray();
		File newest = null;
		File[] files = new File(dataDir(), "firmware/" + BaseUrls.PARAMS_VERSION[kind]).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (name.endsWith(SUFFIXES[kind]) && (newest == null
					|| name.compareToIgnoreCase(newest.getName()) > 0)) {
				newest = files[i];
			}
		}
		if (newest != null) {
			String version = newest.getName().substring(0, newest.getName().length() - SUFFIXES[kind].length());
			Properties notes = new Properties();
			File noteFile = new File(newest.getParentFile(), version + ".note");
			if (noteFile.exists()) {
				try (FileInputStream in = new FileInputStream(noteFile)) {
					notes.load(in);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			JsonObject note = new JsonObject();
			note.addProperty("versionname", version);
			note.addProperty("size", (newest.length() + 1023) / 1024 + "KB");
			for (String section : new String[] {"newadd", "debug", "update", "other"}) {
				note.addProperty(section, notes.getProperty(section, ""));
			}
			JsonObject item = new JsonObject();
			item.addProperty("version", version);
			item.addProperty("url", System.getProperty(BraceletServer.PROPERTY) + FIRMWARE_PATH + BaseUrls.PARAMS_VERSION[kind] + "/" + newest.getName());
			item.addProperty("note", note.toString());
			item.addProperty("md5", md5(firmwareFile(BaseUrls.PARAMS_VERSION[kind] + "/" + newest.getName())));
			list.add(item);
		}
		return list.toString();
	}

	/**
	 * Offers a release: its file and release note (the sections newadd, debug, update, other; may be
	 * null) under the data directory, for kind "ble" (Bluetooth) or "st" (the band's firmware).
	 */
	public static void publishFirmware(String kind, String version, byte[] file, Properties note) throws IOException {
		int k = java.util.Arrays.asList(BaseUrls.PARAMS_VERSION).indexOf(kind);
		File dir = new File(dataDir(), "firmware/" + kind);
		dir.mkdirs();
		Files.write(new File(dir, version + SUFFIXES[k]).toPath(), file);
		if (note != null) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, version + ".note"))) {
				note.store(out, null);
			}
		}
	}

	/** A firmware file by its path under firmware/, or null. */
	byte[] firmwareFile(String path) {
		File root = new File(dataDir(), "firmware");
		File file = new File(root, path);
		try {
			if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
				return null;
			}
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	static String text(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** A date as yyyyMMdd, from yyyy-MM-dd, yyyyMMdd or with a time after it. */
	static String day(String date) {
		String digits = String.valueOf(date).replaceAll("[^0-9]", "");
		return digits.length() >= 8 ? digits.substring(0, 8) : digits;
	}

	static String calendar(String day) {
		return day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8);
	}

	static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
