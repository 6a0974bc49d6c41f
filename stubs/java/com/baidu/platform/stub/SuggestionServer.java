/*
 * Stand-in for the suggestion server that BaseSearch sends its requests to: a small loopback HTTP
 * server (the JDK's com.sun.net.httpserver) answering GET /place/v2/suggestion from a place-name
 * file (stubs/suggestion/places.tsv: name, city, district, lat, lng a line). A place matches when
 * its name holds the query (case ignored); with city_limit=true only places in the region's city
 * are kept. Start by hand: java -cp target/classes com.baidu.platform.stub.SuggestionServer PORT
 * and point the library at it with -Dbaidu.search.server=http://127.0.0.1:PORT
 */
package com.baidu.platform.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the tab-separated place lines once when constructed, skipping blank lines and lines
 * starting with #. Each GET on the suggestion path decodes the raw query string into parameters,
 * filters the places in file order, and writes the matches back as one JSON body.
 */
public class SuggestionServer {

    private final List<String[]> places = new ArrayList<String[]>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port (0 for a free one). */
    public SuggestionServer(Path placesFile, int port) throws IOException {
        for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/place/v2/suggestion", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(query(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /**
     * Only query, region and city_limit are read here, so an ak key has no effect, whereas the
     * public suggestion service requires one.
     */
    private String answer(Map<String, String> params) {
        String keyword = params.get("query");
        if (keyword == null || keyword.isEmpty()) {
            return "{\"status\":2,\"message\":\"query is required\",\"result\":[]}";
        }
        keyword = keyword.toLowerCase(Locale.ROOT);
        String region = params.get("region");
        boolean cityLimit = "true".equals(params.get("city_limit")) && region != null;
        StringBuilder sb = new StringBuilder("{\"status\":0,\"message\":\"ok\",\"result\":[");
        boolean first = true;
        for (String[] place : places) {
            if (!place[0].toLowerCase(Locale.ROOT).contains(keyword)
                    || (cityLimit && !place[1].equalsIgnoreCase(region))) {
                continue;
            }
            sb.append(first ? "" : ",").append("{\"name\":").append(quote(place[0]))
                    .append(",\"city\":").append(quote(place[1]))
                    .append(",\"district\":").append(quote(place[2]))
                    .append(",\"location\":{\"lat\":").append(place[3])
                    .append(",\"lng\":").append(place[4]).append("}}");
            first = false;
        }
        return sb.append("]}").toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SuggestionServer s = new SuggestionServer(Paths.get("stubs/suggestion/places.tsv"), port);
        System.out.println("suggestion server at " + s.address());
    }
}
