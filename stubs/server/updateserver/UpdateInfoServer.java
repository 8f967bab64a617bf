/*
 * STAND-IN for the app's update-info server, which can't be had here. It answers GET and POST
 * for the files of one folder, by their names, with their contents; any other name gets 404.
 * UpdateHelper asks it for <package>[.<language>][.<version code>].v2.html, whose lines are
 * "key value" pairs stored into the app's preferences.
 *
 * Run: java stubs/server/updateserver/UpdateInfoServer.java <folder> [port, default 8765]
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateInfoServer {

    /** Serves folder on the loopback address at port (0 picks a free one); stop() ends it. */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String method = exchange.getRequestMethod();
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        int status;
        byte[] body;
        if (!method.equals("GET") && !method.equals("POST")) {
            status = 405;
            body = new byte[0];
        } else if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            status = 404;
            body = new byte[0];
        } else {
            status = 200;
            body = Files.readAllBytes(file.toPath());
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("serving " + args[0] + " at http://localhost:" + server.getAddress().getPort());
    }
}
