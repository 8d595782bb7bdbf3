// Stand-in for the business's sync server, which is not part of this project.
// Run: java stubs/SyncServer.java [port]   (default 8080, loopback only)
// POST /heartbeat {"device": ..., "timestamp": ...} prints one line per heartbeat;
// a body without a device gets 400, any other path 404.
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SyncServer {
    private static final Pattern DEVICE = Pattern.compile("\"device\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern TIMESTAMP = Pattern.compile("\"timestamp\"\\s*:\\s*(\\d+)");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher device = DEVICE.matcher(body);
            Matcher timestamp = TIMESTAMP.matcher(body);
            int status = 200;
            if (!"POST".equals(exchange.getRequestMethod()) || !"/heartbeat".equals(exchange.getRequestURI().getPath())) {
                status = 404;
            } else if (!device.find()) {
                status = 400;
            } else {
                String sent = timestamp.find() ? Instant.ofEpochMilli(Long.parseLong(timestamp.group(1))).toString() : "?";
                System.out.println("heartbeat from device " + device.group(1) + " sent at " + sent);
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("SyncServer listening on http://127.0.0.1:" + port);
    }
}
