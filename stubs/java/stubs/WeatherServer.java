// Stand-in for the weather service m.weather.com.cn: an HTTP server on 127.0.0.1 (port: argument,
// property weather.port, default 8088), reached as the JVM's http proxy (-Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=8088). GET http://m.weather.com.cn/data/<cityId>.html answers
// {"weatherinfo":{"city":..,"temp1":..,"weather1":..,"wind1":..}} from stubs/weather.txt (property
// weather.data): lines "cityId|city|temp1|weather1|wind1", UTF-8. An unknown id gets 404.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("weather.port", 8088);
		start(port);
		System.out.println("weather on 127.0.0.1:" + port);
	}

	public static HttpServer start(int port) throws IOException {
		final Map<String, String> cities = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("weather.data", "stubs/weather.txt")), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length == 5) {
				// Four fields only; the service's weatherinfo also carries later days' forecasts.
				cities.put(f[0].trim(), "{\"weatherinfo\":{\"city\":\"" + f[1] + "\",\"temp1\":\"" + f[2]
						+ "\",\"weather1\":\"" + f[3] + "\",\"wind1\":\"" + f[4] + "\"}}");
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Matcher m = Pattern.compile("/data/(\\w+)\\.html").matcher(ex.getRequestURI().getPath());
				String json = m.matches() ? cities.get(m.group(1)) : null;
				byte[] body = (json == null ? "not found" : json).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", json == null ? "text/plain" : "application/json; charset=utf-8");
				ex.sendResponseHeaders(json == null ? 404 : 200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}
}
