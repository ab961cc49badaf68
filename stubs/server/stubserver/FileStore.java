/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the file store (what the OSS stand-in uploads and the app downloads).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file store of the stand-in server (for the OSS stand-in and plain HTTP downloads): PUT keeps the bytes
 * of a path in memory, GET gives them back (404 when missing).
 */
public class FileStore {

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();

	public byte[] get(String path) {
		return files.get(path);
	}

	public void put(String path, byte[] bytes, String contentType) {
		files.put(path, bytes);
		types.put(path, contentType == null ? "application/octet-stream" : contentType);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		if ("PUT".equals(exchange.getRequestMethod())) {
			put(path, StubServer.readAll(exchange.getRequestBody()),
					exchange.getRequestHeaders().getFirst("Content-Type"));
			System.out.println("file " + path + " stored");
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		byte[] bytes = files.get(path);
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", types.get(path));
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
