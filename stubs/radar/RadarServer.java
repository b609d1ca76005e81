package radar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the two radar web sites that the app downloads from, which can't be reached here:
 * a small HTTP server on 127.0.0.1 that the JVM's proxy settings (http.proxyHost, http.proxyPort)
 * point the app's URLs at. A GET is answered with the file FOLDER/host/path (the path decoded),
 * or with 404 where there is none. Through a proxy the request line carries the absolute URI;
 * otherwise the Host header names the site.
 */
public class RadarServer
{
	public static HttpServer start(final File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost()
					: exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			File file = new File(new File(folder, host), uri.getPath());
			if (file.isFile())
			{
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
