/*
 * Stand-ins for the two servers the app reaches, on 127.0.0.1 port 80 (stubs/hosts points their
 * names here). Run with: java stubs/server/StubServers.java
 *
 * - LicenceServer stands for drm.appmaker.example: it ALWAYS refuses (valid_login "0"), whatever
 *   it is asked, with a Csum made from the request so the app sees a well-formed refusal.
 * - VideoSite stands for m.youtube.com: get_video_info, watch and the media files of a folder
 *   (files per video ID: get_video_info lists ID.mp4 as itag 18 and ID.webm as itag 43; watch links
 *   ID.3gp over rtsp).
 *
 * Settings (system properties): licence.version, licence.updateURL, licence.paymentURL,
 * video.folder.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class StubServers {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/Remote/checkPayment.php", LicenceServer::checkPayment);
		server.createContext("/get_video_info", VideoSite::getVideoInfo);
		server.createContext("/watch", VideoSite::watch);
		server.createContext("/media/", VideoSite::media);
		server.start();
		System.out.println("stand-in servers listening on 127.0.0.1:80");
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static class LicenceServer {
		static void checkPayment(HttpExchange ex) throws IOException {
			Map<String, String> q = query(ex);
			String login = q.getOrDefault("login", ""), timestamp = q.getOrDefault("timestamp", "");
			String item = q.getOrDefault("item_number", ""), version = q.getOrDefault("appVersion", "");
			String csum = md5(login + timestamp + item + "SALT_PLACEHOLDER_1" + item + version + login
					+ timestamp + "SALT_PLACEHOLDER_2");
			String json = "{\"Csum\":\"" + csum + "\",\"valid_login\":\"0\""
					+ ",\"currentAppVersion\":\"" + System.getProperty("licence.version", "2") + "\""
					+ ",\"currentAppUpdateURL\":\"" + System.getProperty("licence.updateURL", "http://localhost/update") + "\""
					+ ",\"paymentURL\":\"" + System.getProperty("licence.paymentURL", "http://localhost/pay?login=") + "\"}";
			send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
		}

		static String md5(String in) {
			try {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(in.getBytes()))
					hex.append(String.format("%02x", b));
				return hex.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static class VideoSite {
		static File file(String name) {
			return new File(System.getProperty("video.folder", "stubs/media"), new File(name).getName());
		}

		static void getVideoInfo(HttpExchange ex) throws IOException {
			String id = query(ex).getOrDefault("video_id", "");
			String body, formats = "";
			for (String[] type : new String[][] { { ".mp4", "18" }, { ".webm", "43" } })
				if (file(id + type[0]).isFile())
					formats += (formats.isEmpty() ? "" : ",") + "url=" + enc("http://m.youtube.com/media/" + id + type[0])
							+ "&quality=medium&itag=" + type[1];
			if (!formats.isEmpty()) {
				body = "status=ok&title=" + enc("Stand-in video " + id) + "&url_encoded_fmt_stream_map=" + enc(formats);
			} else {
				body = "status=fail&errorcode=150&reason=" + enc("No video for " + id);
			}
			send(ex, 200, body.getBytes(StandardCharsets.UTF_8));
		}

		static void watch(HttpExchange ex) throws IOException {
			String id = query(ex).getOrDefault("v", "");
			boolean found = file(id + ".3gp").isFile();
			String page = "<html><head><title>YouTube - Stand-in video " + id + "</title></head><body>"
					+ (found ? "<a href=\"rtsp://m.youtube.com/media/" + id + ".3gp\">watch</a>" : "not found")
					+ "</body></html>";
			send(ex, found ? 200 : 404, page.getBytes(StandardCharsets.UTF_8));
		}

		static void media(HttpExchange ex) throws IOException {
			File f = file(ex.getRequestURI().getPath());
			if (f.isFile())
				send(ex, 200, Files.readAllBytes(f.toPath()));
			else
				send(ex, 404, new byte[0]);
		}
	}
}
