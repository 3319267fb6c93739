/*
 * STAND-IN SERVER for the outside hosts the app names, which cannot be reached here. It answers
 * them from the files next to this one (plain placeholder images):
 *   api.flickr.com          https  /services/rest/?method=flickr.photos.search&text=WORDS...
 *                                  lists the photos in photos/ whose title (file name, '-' as space)
 *                                  holds every word of the text, in the JSON the app parses
 *   farm66.staticflickr.com https  /65535/<id>_<secret>_q.jpg and _c.jpg: those photos
 *   www.flickr.com          https  /photos/<owner>/<id>/: a plain licence page for a photo
 *   backgrounds.example     http   /topbackgrounds/<list>.json built from the folder
 *                                  backgrounds/topbackgrounds/<list>/ (its images and thumbs/), and the files
 *   stickers.example        https  /v1/index.json built from the folders in stickers/v1/,
 *                                  /v1/<category>.json from that folder's images, and the files
 * It listens on 127.0.0.1, ports 80 and 443. The JVM that runs the app is pointed at it by settings
 * alone (pom.xml's surefire argLine): -Djdk.net.hosts.file=stubs/server/hosts maps the host names to
 * 127.0.0.1 and -Djavax.net.ssl.trustStore=stubs/server/trust.jks trusts its certificate (server.jks,
 * made with keytool for those names).
 * Run it from the project root as its own process: java stubs/server/StandInServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final File ROOT = new File("stubs/server");
	static final String FARM = "66", SERVER = "65535", SECRET = "5ec2e7", OWNER = "10000001@N00";

	public static void main(String[] args) throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(new File(ROOT, "server.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StandInServer::handle);
			s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stand-in server on 127.0.0.1:80 and :443");
	}

	static void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			System.out.println(host + " " + ex.getRequestURI());
			if (host.equals("api.flickr.com") && path.equals("/services/rest/")) {
				send(ex, 200, "application/json", search(param(query, "method"), param(query, "text")).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("farm" + FARM + ".staticflickr.com") && path.matches("/" + SERVER + "/\\d+_" + SECRET + "_[qc]\\.jpg")) {
				// The bytes are the PNG files in photos/, although Flickr's farm hosts serve JPEG
				// under these names. _q and _c give the same file here, while Flickr serves a
				// small square and a larger size.
				int id = Integer.parseInt(path.substring(SERVER.length() + 2, path.indexOf('_')));
				File[] photos = photos();
				if (id < 1 || id > photos.length) {
					send(ex, 404, "text/plain", "not found".getBytes());
				} else {
					// The app reads the photo with URL.getContent() and casts it to an InputStream,
					// which the JVM's own image content handlers would not give for image/*.
					send(ex, 200, "application/octet-stream", Files.readAllBytes(photos[id - 1].toPath()));
				}
			} else if (host.equals("www.flickr.com") && path.startsWith("/photos/")) {
				send(ex, 200, "text/html", ("<html><body><h1>Photo " + path.substring(8)
						+ "</h1><p>Licence: Attribution 2.0 Generic (CC BY 2.0)</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("backgrounds.example") && path.matches("/topbackgrounds/\\w+\\.json")) {
				File dir = new File(ROOT, "backgrounds" + path.substring(0, path.length() - 5));
				StringBuilder sb = new StringBuilder("{\"base\":\"http://backgrounds.example" + path.substring(0, path.length() - 5) + "/\",\"images\":[");
				for (String name : images(dir)) {
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"image\":\"" + name + "\",\"thumbnail\":\"thumbs/" + name + "\"}");
				}
				file404IfMissing(ex, dir, sb.append("]}").toString());
			} else if (host.equals("stickers.example") && path.equals("/v1/index.json")) {
				StringBuilder sb = new StringBuilder("{\"base\":\"https://stickers.example/v1/\",\"categories\":[");
				File[] dirs = new File(ROOT, "stickers/v1").listFiles(File::isDirectory);
				Arrays.sort(dirs);
				for (File d : dirs) {
					List<String> names = images(d);
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"name\":\"" + d.getName() + "\",\"url\":\"" + d.getName()
							+ ".json\",\"icon\":\"" + d.getName() + "/" + (names.isEmpty() ? "" : names.get(0)) + "\"}");
				}
				send(ex, 200, "application/json", sb.append("]}").toString().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("stickers.example") && path.matches("/v1/\\w+\\.json")) {
				File dir = new File(ROOT, "stickers" + path.substring(0, path.length() - 5));
				StringBuilder sb = new StringBuilder("{\"base\":\"https://stickers.example" + path.substring(0, path.length() - 5) + "/\",\"stickers\":[");
				for (String name : images(dir)) {
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"url\":\"" + name + "\"}");
				}
				file404IfMissing(ex, dir, sb.append("]}").toString());
			} else {
				// Any other path is a file under the host's folder.
				String folder = host.equals("backgrounds.example") ? "backgrounds" : host.equals("stickers.example") ? "stickers" : null;
				File f = folder == null ? null : new File(new File(ROOT, folder), path);
				if (f != null && !path.contains("..") && f.isFile()) {
					send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** Photo search: every word of the text must be a word of the title. */
	static String search(String method, String text) {
		if (!"flickr.photos.search".equals(method)) {
			return "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method \\\"" + method + "\\\" not found\"}";
		}
		List<String> words = Arrays.asList(text == null ? new String[0] : text.toLowerCase(Locale.ROOT).trim().split("\\s+"));
		File[] photos = photos();
		StringBuilder sb = new StringBuilder();
		int total = 0;
		for (int i = 0; i < photos.length; i++) {
			String title = photos[i].getName().replaceFirst("\\.png$", "").replace('-', ' ');
			// Only whole words of the file-based title are matched, and all of them must appear;
			// Flickr's text search also looks at descriptions and tags.
			if (!words.get(0).isEmpty() && Arrays.asList(title.toLowerCase(Locale.ROOT).split(" ")).containsAll(words)) {
				sb.append(total++ == 0 ? "" : ",").append("{\"id\":\"" + (i + 1) + "\",\"owner\":\"" + OWNER + "\",\"secret\":\"" + SECRET
						+ "\",\"server\":\"" + SERVER + "\",\"farm\":" + FARM + ",\"title\":\"" + title
						+ "\",\"ispublic\":1,\"isfriend\":0,\"isfamily\":0}");
			}
		}
		// Always one page with perpage 100, whatever the query asks, where Flickr pages its
		// results by the page and per_page arguments.
		return "{\"photos\":{\"page\":1,\"pages\":1,\"perpage\":100,\"total\":\"" + total + "\",\"photo\":[" + sb + "]},\"stat\":\"ok\"}";
	}

	static File[] photos() {
		File[] photos = new File(ROOT, "photos").listFiles((d, n) -> n.endsWith(".png"));
		Arrays.sort(photos);
		return photos;
	}

	static List<String> images(File dir) {
		List<String> names = new ArrayList<>();
		String[] list = dir.list((d, n) -> n.endsWith(".png"));
		if (list != null) {
			names.addAll(Arrays.asList(list));
			names.sort(null);
		}
		return names;
	}

	static void file404IfMissing(HttpExchange ex, File dir, String json) throws Exception {
		if (dir.isDirectory()) {
			send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes());
		}
	}

	static String param(String query, String name) throws Exception {
		for (String p : query == null ? new String[0] : query.split("&")) {
			if (p.startsWith(name + "=")) {
				return URLDecoder.decode(p.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
