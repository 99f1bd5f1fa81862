package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the SDKs' ad server (ad services are not rebuilt here). It serves their endpoints on
 * this machine from the data file beside it and keeps joins, completions, missions and inquiries in
 * memory, so that later answers follow earlier calls. Tests and the start example run it in
 * process; by hand: java -cp target/classes adserver.AdServer [port] [data file].
 */
public class AdServer {
    public static final int PORT = 8642;
    private static HttpServer sServer;

    private final Map<String, String> units = new HashMap<>();
    private final Map<String, String[]> gadAds = new LinkedHashMap<>();
    private final Map<String, Set<String>> joins = new HashMap<>();
    private final Map<String, Set<String>> completes = new HashMap<>();
    private final Map<String, Set<String>> missions = new HashMap<>();
    private final List<String> inquiries = new ArrayList<>();
    private final Map<String, String> pointNames = new HashMap<>();
    private final Map<String, String> joinTexts = new LinkedHashMap<>();
    private final Map<String, String[]> sdkAds = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? args[1] : "stubs/adserver/ads.tsv");
        System.out.println("ad server on http://127.0.0.1:" + sServer.getAddress().getPort() + "/");
    }

    /**
     * Starts the server once for this process; later calls find it running.
     */
    public static synchronized void start() throws IOException {
        if (sServer == null)
            start(PORT, "stubs/adserver/ads.tsv");
    }

    public static synchronized void start(int port, String dataFile) throws IOException {
        AdServer server = new AdServer();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] row = line.split("\t", -1);
            if (line.startsWith("#") || row.length < 2)
                continue;
            if (row[0].equals("media"))
                server.units.put(row[1], row[2]);
            else if (row[0].equals("gad"))
                server.gadAds.put(row[1], row);
            else if (row[0].equals("sdkapp"))
                server.pointNames.put(row[1], row.length > 2 ? row[2] : "");
            else if (row[0].equals("sdkjoin"))
                server.joinTexts.put(row[1], row[2]);
            else if (row[0].equals("sdk"))
                server.sdkAds.put(row[1], row);
            else if (row[0].equals("sdkbulk"))
                for (int i = 0, idx = Integer.parseInt(row[2]); i < Integer.parseInt(row[1]); i++, idx++)
                    server.sdkAds.put("" + idx, new String[]{"sdk", "" + idx, "2", "Action " + idx, "", "10", "", "", "http://127.0.0.1:" + port + "/land/" + idx, "", "yes"});
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/", server::handle);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null)
            sServer.stop(0);
        sServer = null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parse(text, params);
        int files = text.split("filename=", -1).length - 1;
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        if (path.startsWith("/gad/"))
            answer = gad(path.substring(5), params, files);
        else if (path.startsWith("/sdk/"))
            answer = sdk(path.substring(5), params);
        else if (path.startsWith("/page/") && gadAds.containsKey(path.substring(6)))
            answer = page(gadAds.get(path.substring(6)));
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (path.startsWith("/page/") ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String gad(String endpoint, Map<String, String> p, int files) {
        String key = p.getOrDefault("key", "");
        String user = p.get("media") + "|" + p.get("uid");
        String[] ad = gadAds.get(key);
        if (endpoint.equals("log") || endpoint.equals("script"))
            return result(0, "");
        if (endpoint.equals("shown"))
            return ad == null ? result(20, "no advertisement") : result(0, "");
        if (!units.containsKey(p.get("media")))
            return result(10, "unknown media");
        switch (endpoint) {
            case "advertisements": {
                List<String> items = new ArrayList<>();
                for (String[] row : gadAds.values())
                    items.add(gadAd(row));
                return result(0, "", "unit", quote(units.get(p.get("media"))), "items", items.toString());
            }
            case "prepare":
            case "setup":
                return result(0, "");
            case "joins":
            case "missions":
            case "rewards": {
                List<String> items = new ArrayList<>();
                Map<String, Set<String>> source = endpoint.equals("joins") ? joins : endpoint.equals("missions") ? missions : completes;
                for (String joined : set(source, user)) {
                    String[] row = gadAds.get(joined);
                    items.add(endpoint.equals("rewards") ? object("advertisement", gadAd(row), "point", row[4])
                            : object("advertisement", gadAd(row), "status", set(completes, user).contains(joined) ? "1" : "0"));
                }
                return result(0, "", "items", items.toString());
            }
            case "inquiry":
                if (p.getOrDefault("text", "").isEmpty())
                    return result(40, "empty inquiry");
                inquiries.add(user + "|" + key + "|" + p.get("text") + "|" + files);
                return result(0, "", "inquiry", object("id", quote(String.valueOf(inquiries.size()))));
        }
        if (ad == null)
            return result(20, "no advertisement");
        String participation = object("filter1", quote("p-" + key + "-" + p.get("uid")));
        switch (endpoint) {
            case "advertisement":
                return result(0, "", "advertisement", gadAd(ad));
            case "join": {
                // a second join answers code 22 with the participation; status 1 once complete
                boolean again = !set(joins, user).add(key);
                String join = object("advertisement", gadAd(ad), "status", set(completes, user).contains(key) ? "1" : "0");
                return again ? result(22, "already joined", "join", join, "participation", participation) : result(0, "", "join", join);
            }
            case "action":
            case "complete":
                if (!set(joins, user).contains(key))
                    return result(30, "not joined");
                if (endpoint.equals("action"))
                    return result(0, "");
                return set(completes, user).add(key) ? result(0, "", "participation", participation) : result(31, "already rewarded");
            case "mission":
                set(missions, user).add(key);
                return result(0, files + " files received");
        }
        return null;
    }

    /**
     * The offerwall SDK's endpoints: answers carry "result" ("S" or an error code) and "message".
     * Joins and completions are kept per app and device.
     */
    private String sdk(String endpoint, Map<String, String> p) {
        if (!pointNames.containsKey(p.get("appcode")))
            return sdkResult("-100", "unknown app");
        if (endpoint.equals("ad/list")) {
            List<String> rows = new ArrayList<>();
            int offset = Integer.parseInt(p.getOrDefault("offset", "0")), limit = Integer.parseInt(p.getOrDefault("limit", "100"));
            List<String[]> ads = new ArrayList<>(sdkAds.values());
            for (String[] ad : ads.subList(Math.min(offset, ads.size()), Math.min(offset + limit, ads.size())))
                rows.add(object("ads_idx", quote(ad[1]), "type", ad[2], "title", quote(ad[3]), "package", quote(ad[4]), "points", ad[5],
                        "country", quote(ad[6]), "url", quote(ad[7]), "block_packages", quote(ad[9])));
            List<String> texts = new ArrayList<>();
            for (Map.Entry<String, String> text : joinTexts.entrySet())
                if (!text.getKey().equals("default"))
                    texts.add(quote(text.getKey()) + ":" + quote(text.getValue()));
            return object("result", quote("S"), "message", quote(""), "point_name", quote(pointNames.get(p.get("appcode"))),
                    "join_texts", "{" + String.join(",", texts) + "}", "join_text_default", quote(joinTexts.get("default")), "list_data", rows.toString());
        }
        if (endpoint.equals("media_user/ads_inquiry")) {
            if (p.getOrDefault("content", "").trim().isEmpty())
                return sdkResult("-201", "no content");
            inquiries.add(p.get("appcode") + "|" + p.get("uid") + "|" + p.get("ads_idx") + "|" + p.get("email") + "|" + p.get("content"));
            return sdkResult("S", "");
        }
        String[] ad = sdkAds.get(p.get("ads_idx"));
        String device = p.get("appcode") + "|" + p.get("dvc");
        if (ad == null)
            return endpoint.startsWith("ad/") ? sdkResult("-101", "no such ad") : null;
        if (set(completes, device).contains(ad[1]))
            return sdkResult("-104", "already completed");
        if (endpoint.equals("ad/join")) {
            set(joins, device).add(ad[1]);
            // a click ad rewards at join
            boolean rewarded = ad[2].equals("3") && set(completes, device).add(ad[1]);
            return object("result", quote("S"), "message", quote(""), "url", quote(ad[8]), "rewarded", String.valueOf(rewarded));
        }
        if (endpoint.equals("ad/complete")) {
            if (!set(joins, device).contains(ad[1]))
                return sdkResult("-103", "not joined");
            if (!"yes".equals(ad[10]))
                return sdkResult("-400", "no answer from the affiliate");
            set(completes, device).add(ad[1]);
            return sdkResult("S", "");
        }
        return null;
    }

    private static String sdkResult(String result, String message) {
        return object("result", quote(result), "message", quote(message));
    }

    /**
     * An advertisement's page: its button reports completion through the SDK's "gad" interface.
     */
    private static String page(String[] row) {
        return "<html><body><h1>" + row[2] + "</h1><button onclick=\"gad.complete('done')\">Done</button></body></html>";
    }

    private String gadAd(String[] row) {
        return object("key", quote(row[1]), "title", quote(row[2]), "url", quote(row[3]));
    }

    private static Set<String> set(Map<String, Set<String>> map, String user) {
        return map.computeIfAbsent(user, k -> new LinkedHashSet<>());
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static String result(int code, String message, String... more) {
        String[] pairs = new String[more.length + 4];
        pairs[0] = "code";
        pairs[1] = String.valueOf(code);
        pairs[2] = "message";
        pairs[3] = quote(message);
        System.arraycopy(more, 0, pairs, 4, more.length);
        return object(pairs);
    }

    /**
     * A JSON object from name, value pairs whose values are JSON already.
     */
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2)
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(pairs[i + 1]);
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return text == null ? "null" : '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
