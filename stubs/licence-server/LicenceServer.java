/*
 * Stand-in for the vendor's licence server, which cannot be had here. It always refuses: every
 * serial asked for at /calculatorMem/licenceCheck.php is answered "not registered".
 *
 * Start: java stubs/licence-server/LicenceServer.java PORT   (listens on 127.0.0.1)
 * Point the app at it with the preference pref_licence_server = http://localhost:PORT
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/calculatorMem/licenceCheck.php", exchange -> {
            byte[] answer = "not registered".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
        System.out.println("Licence server stand-in listening on port " + server.getAddress().getPort());
    }
}
