/*
 * Stand-in for the analytics report server, which can't be had here: it accepts POSTs on
 * 127.0.0.1 (port 8765 unless given), keeps and prints each body and answers 200.
 * Run it with: java stubs/ReportServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.add(body);
                System.out.println("received " + exchange.getRequestURI() + ": " + body);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ReportServer(port);
        System.out.println("report server stand-in on 127.0.0.1:" + port);
    }
}
