/*
 * スタンドイン：通知サーバー
 * GET /link/notify/get.php?pname=P に、データファイル（1行に1パッケージ：P=ticker/title/text）の
 * P のメッセージを返す。P のメッセージがなければ空を返す。ファイルはリクエストごとに読む。
 * 起動：java stubs/notify/NotifyServer.java <port> <file>
 */
package notify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NotifyServer {

	public static HttpServer start(int port, final Path file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/link/notify/get.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String pname = "";
				String query = exchange.getRequestURI().getRawQuery();
				for (String param : query == null ? new String[0] : query.split("&")) {
					if (param.startsWith("pname=")) pname = URLDecoder.decode(param.substring(6), "UTF-8");
				}
				String message = "";
				for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
					if (line.startsWith(pname + "=")) message = line.substring(pname.length() + 1);
				}
				byte[] body = message.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("notify server: port " + args[0] + ", messages " + args[1]);
	}
}
