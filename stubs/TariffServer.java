/*
 * Stand-in for the courier's tariff server, so that the app runs and is tested on this machine.
 * JDK only. Run: java stubs/TariffServer.java [port]   (8080 by default)
 *
 * GET /tariff?origin=JAKARTA&destination=BANDUNG&weight=3
 *   200 {"tariff":[{"service":"OKE","price":24000,"etd":"3-5"}, ...]}
 *   400 {"error":"..."} for an unknown city or a weight that is not a positive number.
 * A service's price is the rate per kilogram for the route (same city, same region or
 * between regions) times the service's factor, times the weight rounded up to whole
 * kilograms, at least 1.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TariffServer {
    // Each region, then its cities.
    static final String[][] REGIONS = {
        {"JAVA", "JAKARTA", "BANDUNG", "SEMARANG", "YOGYAKARTA", "SURABAYA", "MALANG"},
        {"SUMATERA", "MEDAN", "PALEMBANG", "PADANG", "BANDAR LAMPUNG"},
        {"KALIMANTAN", "BALIKPAPAN", "PONTIANAK", "BANJARMASIN"},
        {"SULAWESI", "MAKASSAR", "MANADO"},
        {"BALI", "DENPASAR"},
    };
    // Rupiah per kilogram for the regular service.
    static final long RATE_SAME_CITY = 7000, RATE_SAME_REGION = 10000, RATE_OTHER_REGION = 20000;
    // Service, price factor in percent, delivery time in days.
    static final String[][] SERVICES = {{"OKE", "80", "3-5"}, {"REG", "100", "2-3"}, {"YES", "180", "1"}};

    static final Map<String, String> REGION_OF = new HashMap<>();
    static {
        for (String[] region : REGIONS)
            for (int i = 1; i < region.length; i++) REGION_OF.put(region[i], region[0]);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/tariff", TariffServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        int status = 200;
        String body;
        try {
            body = tariff(q.getOrDefault("origin", ""), q.getOrDefault("destination", ""), q.getOrDefault("weight", ""));
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"error\":\"" + e.getMessage().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String tariff(String origin, String destination, String weight) {
        String from = origin.trim().toUpperCase(Locale.ROOT), to = destination.trim().toUpperCase(Locale.ROOT);
        for (String city : new String[] {from, to})
            if (!REGION_OF.containsKey(city)) throw new IllegalArgumentException("Unknown city: " + city);
        double kg;
        try {
            kg = Double.parseDouble(weight.trim());
        } catch (NumberFormatException e) {
            kg = Double.NaN;
        }
        if (!(kg > 0) || Double.isInfinite(kg)) throw new IllegalArgumentException("Weight must be a positive number");
        long wholeKg = Math.max(1, (long) Math.ceil(kg));
        long rate = from.equals(to) ? RATE_SAME_CITY
                : REGION_OF.get(from).equals(REGION_OF.get(to)) ? RATE_SAME_REGION : RATE_OTHER_REGION;
        StringBuilder json = new StringBuilder("{\"tariff\":[");
        for (String[] s : SERVICES) {
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            long price = rate * Long.parseLong(s[1]) / 100 * wholeKg;
            json.append(String.format("{\"service\":\"%s\",\"price\":%d,\"etd\":\"%s\"}", s[0], price, s[2]));
        }
        return json.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Tariff server stand-in on http://localhost:" + port + "/tariff");
    }
}
