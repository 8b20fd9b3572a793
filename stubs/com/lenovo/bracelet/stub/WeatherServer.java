/*
 * Stand-in for the two weather servers the app asks, which can't be had here: the city-code
 * weather API (weatherapi.market.xiaomi.com/wtr-v2/weather?cityId=, read by
 * RequestWeatherForCodeHandler) and World Weather Online's free API
 * (api.worldweatheronline.com/free/v2/weather.ashx?...&q=lat,lng, read by
 * RequestForeignWeatherHandler). A local HTTP server on the JDK's com.sun.net.httpserver that
 * answers both in the JSON forms those handlers parse, from the weather it holds per place in
 * weather.csv (next to this file): by the place's area id, or for the place nearest to the
 * coordinates (within 50 km). An area id it holds no weather for gets HTTP 404; coordinates with
 * no place near get World Weather Online's error answer. The setting "bracelet.weather" (scheme,
 * host and port) points the app's two weather addresses at it.
 */
package com.lenovo.bracelet.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

	public static final String PROPERTY = "bracelet.weather";
	/** The data file, relative to the project's folder (the working directory of the build and the start). */
	public static final String DATA = "stubs/com/lenovo/bracelet/stub/weather.csv";

	private static HttpServer server;
	private static List<String[]> places;

	/**
	 * Starts the server once per JVM, on the port of the setting "bracelet.weather" or, when that
	 * is unset, on a free port that it then writes into the setting. Returns the server's base URL.
	 */
	public static synchronized String start() throws IOException {
		places = load(new File(DATA));
		String base = System.getProperty(PROPERTY);
		int port = base == null ? 0 : URI.create(base).getPort();
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", WeatherServer::handle);
				server.start();
			} catch (BindException e) {
				// already served in this JVM by the copy of another Robolectric sandbox
				server = null;
				return base;
			}
		}
		if (base == null) {
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty(PROPERTY, base);
		}
		return base;
	}

	/** Rows of the data file: area id, city, English name, lat, lng, text, code, temp, high, low, PM2.5. */
	static List<String[]> load(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split(",", -1));
			}
		}
		return rows;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String answer = null;
		if (path.equals("/wtr-v2/weather")) {
			answer = byCityId(param(query, "cityId"));
		} else if (path.equals("/free/v2/weather.ashx")) {
			// World Weather Online's own API answers only when the query carries a valid key
			// parameter, and it gives XML unless format=json is asked for. This stub reads no
			// parameter but q, so it gives the JSON answer with any key or with none.
			answer = byPlace(param(query, "q"));
		}
		byte[] body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	/** The city-code API's answer (forecast, realtime, aqi), or null for an area id it holds nothing for. */
	static String byCityId(String cityId) {
		for (String[] p : places) {
			if (!p[0].isEmpty() && p[0].equals(cityId)) {
				JsonObject forecast = new JsonObject();
				forecast.addProperty("city", p[1]);
				forecast.addProperty("city_en", p[2]);
				forecast.addProperty("temp1", p[8] + "℃~" + p[9] + "℃");
				JsonObject realtime = new JsonObject();
				realtime.addProperty("temp", p[7]);
				realtime.addProperty("weather", p[5]);
				JsonObject aqi = new JsonObject();
				aqi.addProperty("pm25", p[10]);
				JsonObject today = new JsonObject();
				today.addProperty("tempMax", p[8]);
				today.addProperty("tempMin", p[9]);
				JsonObject answer = new JsonObject();
				answer.add("forecast", forecast);
				answer.add("realtime", realtime);
				answer.add("aqi", aqi);
				answer.add("today", today);
				return answer.toString();
			}
		}
		return null;
	}

	/** World Weather Online's answer for "lat,lng": the nearest place within 50 km, else its error. */
	static String byPlace(String q) {
		String[] nearest = null;
		double best = 50;
		String[] latLng = q == null ? new String[0] : q.split(",");
		if (latLng.length == 2) {
			try {
				double lat = Double.parseDouble(latLng[0].trim());
				double lng = Double.parseDouble(latLng[1].trim());
				for (String[] p : places) {
					double km = km(lat, lng, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
					if (km <= best) {
						best = km;
						nearest = p;
					}
				}
			} catch (NumberFormatException e) {
				nearest = null;
			}
		}
		JsonObject data = new JsonObject();
		if (nearest == null) {
			data.add("error", array("msg", "Unable to find any matching weather location to the query submitted!"));
		} else {
			// World Weather Online's own answer carries many more fields in each of these entries,
			// such as weatherDesc and humidity, and its weather array can hold several days. This
			// stub fills only these few fields and a single day.
			JsonObject current = new JsonObject();
			current.addProperty("temp_C", nearest[7]);
			current.addProperty("weatherCode", nearest[6]);
			JsonArray currentArray = new JsonArray();
			currentArray.add(current);
			JsonObject area = new JsonObject();
			area.add("region", array("value", nearest[2]));
			JsonArray areaArray = new JsonArray();
			areaArray.add(area);
			JsonObject day = new JsonObject();
			day.addProperty("maxtempC", nearest[8]);
			day.addProperty("mintempC", nearest[9]);
			JsonArray dayArray = new JsonArray();
			dayArray.add(day);
			data.add("current_condition", currentArray);
			data.add("nearest_area", areaArray);
			data.add("weather", dayArray);
		}
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		return answer.toString();
	}

	private static JsonArray array(String name, String value) {
		JsonObject o = new JsonObject();
		o.addProperty(name, value);
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}
}
