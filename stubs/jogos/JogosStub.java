/*
 * Stand-in for the games-of-the-day feed that the home screen reads (its URL is the app's "jogosUrl"
 * setting). Plain JDK com.sun.net.httpserver: GET /jogos answers the JSON array of games in jogos.json
 * beside it, read afresh on each request. Run it alone from the repository root with
 *   java stubs/jogos/JogosStub.java [port]
 * or in-process (tests): JogosStub.start(0) listens on 127.0.0.1 on a free port.
 */
package jogos;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class JogosStub {
    private final HttpServer server;

    private JogosStub(HttpServer server) {
        this.server = server;
    }

    public static JogosStub start(int port) throws IOException {
        JogosStub stub = new JogosStub(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        stub.server.createContext("/jogos", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/jogos/jogos.json"));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        stub.server.start();
        return stub;
    }

    /** The feed's URL, as the jogosUrl setting takes it. */
    public String feedUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/jogos";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Games feed stand-in on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8092).feedUrl());
    }
}
