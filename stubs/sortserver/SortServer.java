/*
 * Stand-in for the site's sorting server, which is not rebuilt here (the real one also drives the bays'
 * put-to-light units). It answers the hand-held app's requests, computing each reply from the request:
 * GET <base>getHHTResponse.php?awb=Bay-<bay>;<code> replies one line "bag;destination;message;flag".
 * Shipment codes and their destinations come from a routes file, one "code destination" a line.
 * Run alone: java stubs/sortserver/SortServer.java <port> <routes file>
 */
package sortserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortServer {

    private static final Pattern AWB = Pattern.compile("awb=Bay-(\\d+);(.+)");

    private final Map<String, String> routes = new HashMap<>();
    private final Map<String, Integer> bags = new HashMap<>();

    /** Starts the stand-in on 127.0.0.1:port (0: any free port). */
    public static HttpServer start(int port, Path routesFile) throws IOException {
        SortServer sorter = new SortServer();
        for (String line : Files.readAllLines(routesFile)) {
            String[] route = line.trim().split("\\s+", 2);
            if (route.length == 2) {
                sorter.routes.put(route[0], route[1]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", sorter::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher awb = AWB.matcher(query == null ? "" : query);
        String reply = exchange.getRequestURI().getPath().endsWith("/getHHTResponse.php") && awb.matches()
                ? reply(awb.group(1), URLDecoder.decode(awb.group(2), StandardCharsets.UTF_8))
                : "Server Error: expected getHHTResponse.php?awb=Bay-<bay>;<code>";
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String reply(String bay, String code) {
        int bag = bags.getOrDefault(bay, 1);
        if (code.startsWith("EMP")) {
            return ";;Operator " + code + " at bay " + bay + ";false";
        }
        if (code.startsWith("NEWBAG-")) {
            bags.put(bay, ++bag);
            return bag + ";;New bag " + bag + " opened;false";
        }
        if (code.startsWith("CLSBAG-")) {
            return bag + ";;Bag " + bag + " closed;false";
        }
        if (code.startsWith("DELINK-")) {
            return bag + ";;Bag " + bag + " delinked;false";
        }
        if (code.startsWith("BAG-SEAL")) {
            return bag + ";;Bag seal " + code + " recorded;false";
        }
        String destination = routes.get(code);
        if (destination == null) {
            return "ERR;;Unknown shipment " + code + ";false";
        }
        return bag + ";" + destination + ";Put " + code + " in bag " + bag + ";true";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Sorting server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
