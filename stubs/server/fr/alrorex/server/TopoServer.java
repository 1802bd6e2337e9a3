/*
 * Stand-in for the app's web server (ConnectionHelper.BASE_URI, system property fr.alrorex.server),
 * which cannot be had here. It runs on the JDK's com.sun.net.httpserver on 127.0.0.1 and answers
 * each URL the app calls from the content of a data folder, read again on every request (tests may
 * write into it at any time). Basic-auth credentials are not asked for: whatever comes is accepted.
 *
 * Data folder format (all JSON in UTF-8; every file is optional, a missing one counts as empty):
 *
 *   sites.json            [site, ...]: objects as Site(JSONObject) reads them (id, nom, latitude,
 *                         longitude, pays, ...), each with "idmaj" (number): its sync id.
 *                         WS/InfoDetailsV11.php?lastId=N answers {"updatedSites": sites whose idmaj
 *                         is above N, "updatedTopos": printed guidebooks whose idmaj is above N},
 *                         both in idmaj order (so the last site carries the highest id); without
 *                         lastId, all of them. An array with nothing updated is left out.
 *   guidebooks.json       [guidebook, ...]: printed guidebooks as Guidebook(JSONObject) reads them
 *                         (id_topo, editeur_topo, nom_topo, image_topo, thumb_topo), each with
 *                         "idmaj" (number).
 *   photo_topo_couv/resized/<thumb_topo>    printed guidebook covers, served as they are.
 *   digital.json          [digital guidebook, ...]: as DigitalGuidebook(JSONObject) reads them (id,
 *                         nom, id_store, free, type, date_parution, date_maj "yyyy-MM-dd HH:mm:ss",
 *                         details_fr, details_en, site, ..., packs with child_guidebooks_store_id).
 *                         WS/toposNumDetailsV15.php?lastDate=yyyyMMdd answers those whose date_maj
 *                         is on or after that day; without lastDate, all of them (preprod is not
 *                         used).
 *   digital/<id>/secteurs.json   [sector, ...] (id, nom, desc_fr, desc_en, ordre; id_topo is
 *                         filled in when missing), and digital/<id>/voies.json [route, ...] (id,
 *                         secteur, numero, nom, cotation, ...). WS/secteursEtVoiesV14.php?id=<id_store>
 *                         answers {"secteurs", "voies", "topoInfoSupp": [{"id_topo", "details_fr",
 *                         "details_en"}]} for the guidebook with that store id.
 *   digital/<id>/cover.jpg                  the guidebook picture: topos_num/thumbs/<id>.jpg and
 *                                           <id>.jpg in the zip
 *   digital/<id>/sector_<sid>.jpg           sector background, in clear: <id>_<sid>.ocx in the zip,
 *                                           encrypted under "img" + key
 *   digital/<id>/sector_<sid>.svg           sector route overlay, in clear, one element a route with
 *                                           id "V" + route numero: <id>_<sid>.dat in the zip,
 *                                           encrypted under key
 *   digital/<id>/thumb_<sid>.jpg            sector thumbnail: secteur_<sid>.jpg in the zip
 *   digital/<id>/caption_fr.png, caption_en.png, access.jpg: caption_<id>_fr.png,
 *                                           caption_<id>_en.png, access_<id>.jpg in the zip
 *                         key = id_store cut to 27 characters (ConnectionHelper.getDecryptKey); the
 *                         cipher is the one AndroidUtils.decrypt undoes (AES/ECB/PKCS5Padding, key
 *                         bytes = SHA-256 of the key string). The zip holds the sectors listed in
 *                         secteurs.json (a pack: its picture and its children's files; likewise its
 *                         secteurs, voies and topoInfoSupp are its children's). WS/deliverFreeTopoNumV11.php?topoId=<id> sends it for a free
 *                         guidebook (free != 0) and refuses a paid one (403);
 *                         WS/deliverTopoNumV11.php (POST idStore, purchase_data, purchase_signature)
 *                         sends it when the guidebook is free or purchase_data is a JSON object whose
 *                         "productId" is idStore (the store id lower-cased), else refuses (403).
 *   meteo/<siteId>.json   {"url": weather web page, "forecasts": [{"time": {"from", "to"},
 *                         "weather": {"id", "description" (text, or {"<lang>": text, ...}), "icon",
 *                         "iOSIcon"}, "temperature": degrees Celsius (number)}, ...]}.
 *                         WS/GetMeteoBySite.php?idsite=&unit=&lang= answers {"RESULT": "SUCCESS",
 *                         "DATA": {"url": url, "0": forecast, "1": ...}} with temperatures in
 *                         Fahrenheit for unit=imperial and descriptions in lang; no file gives
 *                         {"RESULT": "UNKNOWN_SITE"}.
 *   photosite/<siteId>/big/<name>, photosite/<siteId>/miniature/<name>: site photos, served as they
 *                         are; photosite/<siteId>/comments.json {"<name>": comment, ...}.
 *                         WS/listeMiniaturesV12.php?id=<siteId> answers [{"nom_photo", "commentaire"}]
 *                         for the files in big/, by name.
 *   news.json             [{"topo_id", "picture_url", "web_url"}, ...], answered by v1/news; a
 *                         picture_url without "://" is a path under this server (e.g. news/1.jpg,
 *                         a file of the data folder, served as it is).
 *   uploads/<siteId>/<n>/ written by the photo upload WS/uploadPhoto.php (R.string.photo_upload_url;
 *                         multipart): fields.json
 *                         {"username", "email", "commentaire", "id_site", "langue", "post_ca"} and
 *                         each uploaded_file<i> under its file name; n counts the uploads from 1.
 *                         Answers text lines: "OK", then "<field> <file name> <bytes>" a file.
 *
 * Start: TopoServer.start(dataFolder, port) (port 0: a free one), or
 * java fr.alrorex.server.TopoServer <data folder> [port], which prints the base URL. A small sample
 * data folder is stubs/server-data; tests write their own into TestServer.dataDir().
 */
package fr.alrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TopoServer {
	private static final int KEY_MAX_LENGTH = 27;

	private final File mDataDir;
	private final HttpServer mServer;

	private TopoServer(File dataDir, HttpServer server) {
		mDataDir = dataDir;
		mServer = server;
	}

	/**
	 * Starts a server on 127.0.0.1 and the given port (0: a free one) serving the given data folder.
	 */
	public static TopoServer start(File dataDir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		TopoServer topoServer = new TopoServer(dataDir, server);
		server.createContext("/", topoServer::handle);
		server.start();
		return topoServer;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Start command: args are the data folder and an optional port. */
	public static void main(String[] args) throws IOException {
		TopoServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(server.getBaseUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod()) && path.equals("/WS/uploadPhoto.php")) {
				uploadPhoto(exchange);
				return;
			}
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			switch (path) {
				case "/WS/InfoDetailsV11.php":
					sendJson(exchange, 200, sitesSync(params.get("lastId")));
					break;
				case "/WS/toposNumDetailsV15.php":
					sendJson(exchange, 200, digitalGuidebooksSync(params.get("lastDate")));
					break;
				case "/WS/secteursEtVoiesV14.php":
					sectorsAndRoutes(exchange, params.get("id"));
					break;
				case "/WS/deliverFreeTopoNumV11.php":
					deliver(exchange, findDigitalGuidebook("id", params.get("topoId")), null);
					break;
				case "/WS/deliverTopoNumV11.php":
					deliver(exchange, findDigitalGuidebook("id_store", params.get("idStore")), params);
					break;
				case "/WS/GetMeteoBySite.php":
					sendJson(exchange, 200, weather(params.get("idsite"), params.get("unit"), params.get("lang")));
					break;
				case "/WS/listeMiniaturesV12.php":
					sendJson(exchange, 200, gallery(params.get("id")));
					break;
				case "/v1/news":
					sendJson(exchange, 200, news());
					break;
				default:
					sendStatic(exchange, path);
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Sites and printed guidebooks whose sync id is above lastId (all without it). */
	private JsonObject sitesSync(String lastId) throws IOException {
		long last = lastId == null ? Long.MIN_VALUE : Long.parseLong(lastId.trim());
		JsonObject result = new JsonObject();
		JsonArray sites = updatedSince(readArray("sites.json"), last);
		JsonArray guidebooks = updatedSince(readArray("guidebooks.json"), last);
		if (sites.size() > 0) {
			result.add("updatedSites", sites);
		}
		if (guidebooks.size() > 0) {
			result.add("updatedTopos", guidebooks);
		}
		return result;
	}

	private static JsonArray updatedSince(JsonArray items, long last) {
		List<JsonObject> updated = new ArrayList<>();
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get("idmaj").getAsLong() > last) {
				updated.add(item.getAsJsonObject());
			}
		}
		updated.sort(Comparator.comparingLong(item -> item.get("idmaj").getAsLong()));
		JsonArray result = new JsonArray();
		updated.forEach(result::add);
		return result;
	}

	/** Digital guidebooks and packs modified on or after lastDate (yyyyMMdd; all without it). */
	private JsonArray digitalGuidebooksSync(String lastDate) throws IOException {
		JsonArray result = new JsonArray();
		for (JsonElement item : readArray("digital.json")) {
			String modified = item.getAsJsonObject().get("date_maj").getAsString().substring(0, 10).replace("-", "");
			if (lastDate == null || modified.compareTo(lastDate) >= 0) {
				result.add(item);
			}
		}
		return result;
	}

	private void sectorsAndRoutes(HttpExchange exchange, String storeId) throws IOException {
		JsonObject guidebook = findDigitalGuidebook("id_store", storeId);
		if (guidebook == null) {
			sendJson(exchange, 404, new JsonObject());
			return;
		}
		JsonArray sectors = new JsonArray();
		JsonArray routes = new JsonArray();
		JsonArray infos = new JsonArray();
		for (JsonObject part : parts(guidebook)) {
			String id = part.get("id").getAsString();
			for (JsonElement sector : readArray("digital/" + id + "/secteurs.json")) {
				if (!sector.getAsJsonObject().has("id_topo")) {
					sector.getAsJsonObject().addProperty("id_topo", part.get("id").getAsInt());
				}
				sectors.add(sector);
			}
			routes.addAll(readArray("digital/" + id + "/voies.json"));
			JsonObject info = new JsonObject();
			info.addProperty("id_topo", id);
			info.addProperty("details_fr", text(part, "details_fr"));
			info.addProperty("details_en", text(part, "details_en"));
			infos.add(info);
		}
		JsonObject result = new JsonObject();
		result.add("secteurs", sectors);
		result.add("voies", routes);
		result.add("topoInfoSupp", infos);
		sendJson(exchange, 200, result);
	}

	/**
	 * Sends the guidebook's zip: a free one always, a paid one only on the paid call (params not
	 * null) with purchase data naming it.
	 */
	private void deliver(HttpExchange exchange, JsonObject guidebook, Map<String, String> params) throws IOException {
		if (guidebook == null) {
			send(exchange, 404, "text/plain", "Unknown guidebook".getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean free = guidebook.get("free").getAsInt() != 0;
		if (!free && (params == null || !names(params.get("purchase_data"), params.get("idStore")))) {
			send(exchange, 403, "text/plain", "Not purchased".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/zip", zip(guidebook));
	}

	private static boolean names(String purchaseData, String sku) {
		try {
			JsonElement productId = JsonParser.parseString(purchaseData).getAsJsonObject().get("productId");
			return productId != null && productId.getAsString().equalsIgnoreCase(sku);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** Builds the guidebook's zip from its files, encrypting sector backgrounds and overlays. */
	private byte[] zip(JsonObject guidebook) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (JsonObject part : parts(guidebook)) {
				String id = part.get("id").getAsString();
				String storeId = part.get("id_store").getAsString();
				String key = storeId.substring(0, Math.min(storeId.length(), KEY_MAX_LENGTH));
				File dir = new File(mDataDir, "digital/" + id);
				addEntry(zip, id + ".jpg", new File(dir, "cover.jpg"), null);
				for (JsonElement sector : readArray("digital/" + id + "/secteurs.json")) {
					String sid = sector.getAsJsonObject().get("id").getAsString();
					addEntry(zip, id + "_" + sid + ".ocx", new File(dir, "sector_" + sid + ".jpg"), "img" + key);
					addEntry(zip, id + "_" + sid + ".dat", new File(dir, "sector_" + sid + ".svg"), key);
					addEntry(zip, "secteur_" + sid + ".jpg", new File(dir, "thumb_" + sid + ".jpg"), null);
				}
				addEntry(zip, "caption_" + id + "_fr.png", new File(dir, "caption_fr.png"), null);
				addEntry(zip, "caption_" + id + "_en.png", new File(dir, "caption_en.png"), null);
				addEntry(zip, "access_" + id + ".jpg", new File(dir, "access.jpg"), null);
			}
		}
		return bytes.toByteArray();
	}

	/** A pack delivers its own picture and its children's content; any other guidebook, its own. */
	private List<JsonObject> parts(JsonObject guidebook) throws IOException {
		List<JsonObject> parts = new ArrayList<>();
		parts.add(guidebook);
		if (guidebook.has("child_guidebooks_store_id")) {
			for (JsonElement childStoreId : guidebook.getAsJsonArray("child_guidebooks_store_id")) {
				JsonObject child = findDigitalGuidebook("id_store", childStoreId.getAsString());
				if (child != null) {
					parts.add(child);
				}
			}
		}
		return parts;
	}

	private static void addEntry(ZipOutputStream zip, String name, File file, String key) throws IOException {
		if (!file.isFile()) {
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		zip.putNextEntry(new ZipEntry(name));
		zip.write(key == null ? data : encrypt(data, key));
		zip.closeEntry();
	}

	/** The other way round of AndroidUtils.decrypt. */
	private static byte[] encrypt(byte[] data, String key) {
		try {
			byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The forecast stored for the site, temperatures in the unit and descriptions in the language asked. */
	private JsonObject weather(String siteId, String unit, String lang) throws IOException {
		JsonObject result = new JsonObject();
		File file = new File(mDataDir, "meteo/" + Integer.parseInt(siteId) + ".json");
		if (!file.isFile()) {
			result.addProperty("RESULT", "UNKNOWN_SITE");
			return result;
		}
		JsonObject stored = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
		JsonObject data = new JsonObject();
		data.add("url", stored.get("url"));
		int i = 0;
		for (JsonElement item : stored.getAsJsonArray("forecasts")) {
			JsonObject forecast = item.deepCopy().getAsJsonObject();
			double celsius = forecast.get("temperature").getAsDouble();
			forecast.addProperty("temperature", String.valueOf(Math.round("imperial".equals(unit) ? celsius * 9 / 5 + 32 : celsius)));
			JsonObject weather = forecast.getAsJsonObject("weather");
			if (weather.get("description").isJsonObject()) {
				JsonObject descriptions = weather.getAsJsonObject("description");
				weather.add("description", descriptions.has(lang) ? descriptions.get(lang) : descriptions.get("en"));
			}
			data.add(String.valueOf(i++), forecast);
		}
		result.addProperty("RESULT", "SUCCESS");
		result.add("DATA", data);
		return result;
	}

	/** The site's photos (files in photosite/<id>/big) with their comments. */
	private JsonArray gallery(String siteId) throws IOException {
		File dir = new File(mDataDir, "photosite/" + Integer.parseInt(siteId));
		File comments = new File(dir, "comments.json");
		JsonObject commentByName = comments.isFile() ? JsonParser.parseString(Files.readString(comments.toPath())).getAsJsonObject() : new JsonObject();
		String[] names = new File(dir, "big").list();
		JsonArray result = new JsonArray();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				JsonObject photo = new JsonObject();
				photo.addProperty("nom_photo", name);
				photo.addProperty("commentaire", text(commentByName, name));
				result.add(photo);
			}
		}
		return result;
	}

	/** The news items, picture paths of this server made into URLs. */
	private JsonArray news() throws IOException {
		JsonArray news = readArray("news.json");
		for (JsonElement item : news) {
			String picture = text(item.getAsJsonObject(), "picture_url");
			if (!picture.contains("://")) {
				item.getAsJsonObject().addProperty("picture_url", getBaseUrl() + picture);
			}
		}
		return news;
	}

	/** Stores the multipart fields and files under uploads/<id_site>/<n>. */
	private void uploadPhoto(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		List<MultipartPart> parts = MultipartPart.parse(exchange.getRequestBody().readAllBytes(), boundary);
		JsonObject fields = new JsonObject();
		for (MultipartPart part : parts) {
			if (part.fileName == null) {
				fields.addProperty(part.name, new String(part.content, StandardCharsets.UTF_8));
			}
		}
		File siteDir = new File(mDataDir, "uploads/" + Integer.parseInt(fields.get("id_site").getAsString()));
		siteDir.mkdirs();
		File dir = new File(siteDir, String.valueOf(siteDir.list().length + 1));
		dir.mkdirs();
		Files.writeString(new File(dir, "fields.json").toPath(), fields.toString());
		StringBuilder answer = new StringBuilder("OK\n");
		for (MultipartPart part : parts) {
			if (part.fileName != null) {
				String name = new File(part.fileName).getName();
				Files.write(new File(dir, name).toPath(), part.content);
				answer.append(part.name).append(' ').append(name).append(' ').append(part.content.length).append('\n');
			}
		}
		send(exchange, 200, "text/plain; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Pictures served as they are: site photos, printed covers, news pictures, digital thumbnails. */
	private void sendStatic(HttpExchange exchange, String path) throws IOException {
		String name = path.substring(1);
		if (name.startsWith("topos_num/thumbs/") && name.endsWith(".jpg")) {
			name = "digital/" + Integer.parseInt(name.substring(17, name.length() - 4)) + "/cover.jpg";
		} else if (!name.startsWith("photosite/") && !name.startsWith("photo_topo_couv/") && !name.startsWith("news/")) {
			name = null;
		}
		File file = name == null || name.contains("..") ? null : new File(mDataDir, name);
		if (file == null || !file.isFile()) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : "image/jpeg";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private JsonObject findDigitalGuidebook(String key, String value) throws IOException {
		for (JsonElement item : readArray("digital.json")) {
			if (value != null && text(item.getAsJsonObject(), key).equalsIgnoreCase(value)) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonArray readArray(String name) throws IOException {
		File file = new File(mDataDir, name);
		return file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
	}

	private static String text(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
		send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
