/*
 * Stand-in for the TMap data API server (the calls of com.cysanix.Tmap.TMapData and the tile paths
 * of TileSourceManager), JDK only. It answers from stubs/data/tmap/tmap.tsv (POIs, business
 * categories, address entries, WGS84) over http and, with the self-signed certificate in
 * stubs/data/tmap/tmap.p12, over https. Routing is not rebuilt: a route is one line from the start
 * through the waypoints to the end. The API-key (js) and biz-app-id (bizInfo) checks are a licence
 * check and are always refused.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class TmapServer {

    private static final char[] PASS = "changeit".toCharArray();
    private static final Pattern TILE = Pattern.compile(
            "/tms/1\\.0\\.0/(hd_tile|topEnBase|topCnBase|topKoBaseSD|topKoContrast)/(\\d+)/(\\d+)/(\\d+)\\.png");

    private final List<Map<String, String>> pois = new ArrayList<>();
    private final List<Map<String, String>> cats = new ArrayList<>();
    private final List<Map<String, String>> addrs = new ArrayList<>();
    /** invokeStatistics calls counted per "invokeCate/invokeResult" */
    private final Map<String, Integer> stats = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> tiles = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;

    private static File dataDir() {
        return new File(System.getProperty("stubs.dir", "stubs"), "data/tmap");
    }

    public static TmapServer start(int port, int httpsPort) throws Exception {
        TmapServer s = new TmapServer();
        s.load(new File(dataDir(), "tmap.tsv"));
        HttpHandler h = s::handle;
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", h);
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        s.https.createContext("/", h);
        s.http.start();
        s.https.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir(), "tmap.p12"))) {
            ks.load(in, PASS);
        }
        return ks;
    }

    private static SSLContext serverContext() throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** An SSLContext trusting only the stand-in's self-signed certificate. */
    public static SSLContext clientContext() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("tmap", keyStore().getCertificate("tmap"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /** Reads the tab-separated records; a "#kind" line names the columns of that kind, "-" is empty. */
    private void load(File file) throws IOException {
        Map<String, String[]> heads = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("# ") || line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                heads.put(f[0].substring(1), f);
                continue;
            }
            String[] head = heads.get(f[0]);
            Map<String, String> rec = new LinkedHashMap<>();
            for (int i = 1; i < head.length; i++) {
                rec.put(head[i], "-".equals(f[i]) ? "" : f[i]);
            }
            (f[0].equals("poi") ? pois : f[0].equals("cat") ? cats : addrs).add(rec);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.startsWith("{")) {
                q.putAll(params(body));
            }
            Matcher tile = TILE.matcher(path);
            if (tile.matches()) {
                tile(ex, tile);
            } else if (path.equals("/tmap/js") || path.equals("/tlp/js")) {
                reply(ex, 401, "<error><id>401</id><message>인증되지 않은 키입니다. (stand-in: 키 인증은 항상 거절됩니다)</message></error>");
            } else if (path.equals("/tmap/bizInfo")) {
                reply(ex, 200, "<bizInfo><bizValidation>FAIL</bizValidation></bizInfo>");
            } else if (path.equals("/tmap/invokeStatistics")) {
                statistics(ex, q);
            } else if (path.equals("/tmap/geo/reverseLabel")) {
                Map<String, String> p = nearest(pois, num(q, "centerLat"), num(q, "centerLon"));
                reply(ex, 200, "<poiInfo>" + el("id", p.get("id")) + el("name", p.get("name"))
                        + el("poiLat", p.get("lat")) + el("poiLon", p.get("lon")) + "</poiInfo>");
            } else if (path.equals("/tmap/geo/reversegeocoding")) {
                reverseGeocoding(ex, q);
            } else if (path.equals("/tmap/pois")) {
                searchPois(ex, q);
            } else if (path.equals("/tmap/pois/search/around")) {
                aroundPois(ex, q);
            } else if (path.equals("/tmap/poi/categories")) {
                categories(ex, q);
            } else if (path.equals("/tmap/routes") || path.equals("/tmap/routes/pedestrian")
                    || path.equals("/tmap/routes/bicycle")) {
                route(ex, new double[] {num(q, "startY"), num(q, "startX"), num(q, "endY"), num(q, "endX")},
                        q.get("startName"), q.get("endName"));
            } else if (path.equals("/tmap/routes/prediction")) {
                prediction(ex, body);
            } else {
                reply(ex, 404, "<error><message>없는 경로입니다: " + esc(path) + "</message></error>");
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "<error><message>잘못된 요청입니다: " + esc(String.valueOf(e.getMessage())) + "</message></error>");
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static double num(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) {
            throw new IllegalArgumentException(key + " 없음");
        }
        return Double.parseDouble(v.trim());
    }

    private static int count(Map<String, String> q) {
        String c = q.get("count");
        return c == null ? 20 : Math.max(1, Math.min(200, Integer.parseInt(c.trim())));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double dist(Map<String, String> r, double lat, double lon) {
        return distance(lat, lon, Double.parseDouble(r.get("lat")), Double.parseDouble(r.get("lon")));
    }

    private static Map<String, String> nearest(List<Map<String, String>> list, double lat, double lon) {
        Map<String, String> best = null;
        for (Map<String, String> r : list) {
            if (best == null || dist(r, lat, lon) < dist(best, lat, lon)) {
                best = r;
            }
        }
        return best;
    }

    private void statistics(HttpExchange ex, Map<String, String> q) throws IOException {
        String cate = q.get("invokeCate"), res = q.get("invokeResult");
        boolean ok = q.get("bizAppId") != null && cate != null && !cate.isEmpty()
                && ("su".equals(res) || "fa".equals(res));
        int n = ok ? stats.merge(cate + "/" + res, 1, Integer::sum) : 0;
        reply(ex, 200, "<invokeStatistics>" + el("result", ok ? "OK" : "FAIL") + el("count", "" + n) + "</invokeStatistics>");
    }

    private void reverseGeocoding(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat = num(q, "lat"), lon = num(q, "lon");
        Map<String, String> a = nearest(addrs, lat, lon);
        StringBuilder sb = new StringBuilder("<addressInfo>");
        sb.append(el("fullAddress", a.get("city_do") + " " + a.get("gu_gun") + " " + a.get("legalDong")
                + (a.get("ri").isEmpty() ? "" : " " + a.get("ri")) + " " + a.get("bunji")));
        sb.append(el("addressType", q.get("addressType")));
        for (String k : new String[] {"city_do", "gu_gun", "legalDong", "legalDongCode", "ri", "roadName",
                "buildingIndex", "buildingName"}) {
            sb.append(el(k, a.get(k)));
        }
        sb.append(el("mappingDistance", "" + Math.round(dist(a, lat, lon))));
        sb.append(el("roadCode", a.get("roadCode"))).append(el("bunji", a.get("bunji")));
        reply(ex, 200, sb.append("</addressInfo>").toString());
    }

    private static String address(Map<String, String> p) {
        return p.get("upperAddrName") + " " + p.get("middleAddrName") + " " + p.get("lowerAddrName") + " "
                + p.get("detailAddrName") + " " + p.get("firstNo") + (p.get("secondNo").isEmpty() ? "" : "-" + p.get("secondNo")) + " "
                + p.get("roadName") + " " + p.get("buildingNo1");
    }

    /** Keyword search (searchType=all: name or address), or within a radius with searchtypCd=R. */
    private void searchPois(HttpExchange ex, Map<String, String> q) throws IOException {
        String kw = q.getOrDefault("searchKeyword", "").trim();
        if (kw.isEmpty()) {
            throw new IllegalArgumentException("searchKeyword 없음");
        }
        List<Map<String, String>> hits = new ArrayList<>();
        if ("R".equals(q.get("searchtypCd"))) {
            double lat = num(q, "centerLat"), lon = num(q, "centerLon");
            for (Map<String, String> p : around(lat, lon, num(q, "radius"))) {
                if (p.get("name").contains(kw)) {
                    hits.add(p);
                }
            }
            replyPois(ex, hits, count(q), lat, lon, q.get("radius"));
        } else {
            for (Map<String, String> p : pois) {
                if (p.get("name").contains(kw) || address(p).contains(kw)) {
                    hits.add(p);
                }
            }
            replyPois(ex, hits, count(q), Double.NaN, 0, null);
        }
    }

    /** POIs within radius km of the point, nearest first. */
    private List<Map<String, String>> around(double lat, double lon, double radiusKm) {
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> p : pois) {
            if (dist(p, lat, lon) <= radiusKm * 1000) {
                hits.add(p);
            }
        }
        hits.sort((a, b) -> Double.compare(dist(a, lat, lon), dist(b, lat, lon)));
        return hits;
    }

    /** Around a point by business category name or code (categories split by ';'); radius 1 km unless given. */
    private void aroundPois(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat = num(q, "centerLat"), lon = num(q, "centerLon");
        String radius = q.getOrDefault("radius", "1");
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> p : around(lat, lon, Double.parseDouble(radius))) {
            for (String c : q.getOrDefault("categories", "").split(";")) {
                c = c.trim();
                if (!c.isEmpty() && (c.equals(p.get("upperBizName")) || c.equals(p.get("middleBizName"))
                        || c.equals(p.get("lowerBizName")) || c.equals(bizCode(p)))) {
                    hits.add(p);
                    break;
                }
            }
        }
        replyPois(ex, hits, count(q), lat, lon, radius);
    }

    private String bizCode(Map<String, String> p) {
        for (Map<String, String> c : cats) {
            if (c.get("middleBizName").equals(p.get("middleBizName")) && c.get("lowerBizName").equals(p.get("lowerBizName"))) {
                return c.get("lowerBizCode");
            }
        }
        return null;
    }

    private static void replyPois(HttpExchange ex, List<Map<String, String>> hits, int count, double lat, double lon,
            String radius) throws IOException {
        StringBuilder sb = new StringBuilder("<searchPoiInfo>").append(el("totalCount", "" + hits.size()))
                .append(el("count", "" + Math.min(count, hits.size()))).append("<pois>");
        for (Map<String, String> p : hits.subList(0, Math.min(count, hits.size()))) {
            sb.append("<poi>");
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().equals("lat") || e.getKey().equals("lon")) {
                    String l = e.getKey().equals("lat") ? "Lat" : "Lon";
                    sb.append(el("front" + l, e.getValue())).append(el("noor" + l, e.getValue()));
                } else {
                    sb.append(el(e.getKey(), e.getValue()));
                }
            }
            if (!Double.isNaN(lat)) {
                sb.append(el("distance", String.format(Locale.ROOT, "%.3f", dist(p, lat, lon) / 1000)));
            }
            sb.append(el("radius", radius)).append("</poi>");
        }
        reply(ex, 200, sb.append("</pois></searchPoiInfo>").toString());
    }

    /** Without codeType one entry per middle category; with it the lower ones whose code starts with it. */
    private void categories(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("codeType");
        StringBuilder sb = new StringBuilder("<bizCategories>");
        String last = null;
        for (Map<String, String> c : cats) {
            if (code == null) {
                if (c.get("middleBizCode").equals(last)) {
                    continue;
                }
                last = c.get("middleBizCode");
            } else if (!c.get("lowerBizCode").startsWith(code.trim())) {
                continue;
            }
            sb.append("<bizCategory>");
            for (String k : new String[] {"upperBizCode", "upperBizName", "middleBizCode", "middleBizName"}) {
                sb.append(el(k, c.get(k)));
            }
            if (code != null) {
                sb.append(el("lowerBizCode", c.get("lowerBizCode"))).append(el("lowerBizName", c.get("lowerBizName")));
            }
            sb.append("</bizCategory>");
        }
        reply(ex, 200, sb.append("</bizCategories>").toString());
    }

    /** pts: lat, lon pairs from start through the waypoints to the end. */
    private static void route(HttpExchange ex, double[] pts, String startName, String endName) throws IOException {
        StringBuilder coords = new StringBuilder();
        double total = 0;
        for (int i = 0; i < pts.length; i += 2) {
            coords.append(i == 0 ? "" : " ").append(pts[i + 1]).append(',').append(pts[i]);
            if (i > 0) {
                total += distance(pts[i - 2], pts[i - 1], pts[i], pts[i + 1]);
            }
        }
        reply(ex, 200, "<kml><Document>" + el("name", startName == null ? null : startName + " → " + endName)
                + el("totalDistance", "" + Math.round(total)) + "<Placemark><LineString>"
                + el("coordinates", coords.toString()) + "</LineString></Placemark></Document></kml>");
    }

    private static final Pattern NUM = Pattern.compile("\"(lat|lon)\"\\s*:\\s*\"?(-?[0-9.Ee+-]+)");

    /** Reads lat, lon of a JSON object text; null when either is missing. */
    private static double[] latLon(String obj) {
        Double lat = null, lon = null;
        Matcher m = NUM.matcher(obj);
        while (m.find()) {
            if (m.group(1).equals("lat")) {
                lat = Double.valueOf(m.group(2));
            } else {
                lon = Double.valueOf(m.group(2));
            }
        }
        if (lat == null || lon == null) {
            throw new IllegalArgumentException("lat/lon 없음: " + obj);
        }
        return new double[] {lat, lon};
    }

    private static String object(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\\{[^}]*\\}|\\[[^\\]]*\\])").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void prediction(HttpExchange ex, String json) throws IOException {
        String dep = object(json, "departure"), dest = object(json, "destination"), way = object(json, "wayPoint");
        if (dep == null || dest == null) {
            throw new IllegalArgumentException("departure/destination 없음");
        }
        List<Double> pts = new ArrayList<>();
        List<String> objs = new ArrayList<>();
        objs.add(dep);
        if (way != null) {
            Matcher m = Pattern.compile("\\{[^}]*\\}").matcher(way);
            while (m.find()) {
                objs.add(m.group());
            }
        }
        objs.add(dest);
        for (String o : objs) {
            double[] ll = latLon(o);
            pts.add(ll[0]);
            pts.add(ll[1]);
        }
        double[] a = new double[pts.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = pts.get(i);
        }
        route(ex, a, null, null);
    }

    private void tile(HttpExchange ex, Matcher m) throws IOException {
        int z = Integer.parseInt(m.group(2));
        long x = Long.parseLong(m.group(3)), y = Long.parseLong(m.group(4));
        if (z < 3 || z > 19 || x >= (1L << z) || y >= (1L << z)) {
            reply(ex, 404, "<error><message>없는 타일입니다</message></error>");
            return;
        }
        int size = m.group(1).equals("topKoBaseSD") ? 256 : 512;
        byte[] png = tiles.computeIfAbsent(size, s -> {
            BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new java.awt.Color(0xE4EADC));
            g.fillRect(0, 0, s, s);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
        send(ex, 200, "image/png", png);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An element, left out when the value is null or empty. */
    private static String el(String tag, String value) {
        return value == null || value.isEmpty() ? "" : "<" + tag + ">" + esc(value) + "</" + tag + ">";
    }

    private static void reply(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml;charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Args: [httpPort [httpsPort]], default 8083 and 8443. */
    public static void main(String[] args) throws Exception {
        TmapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083,
                args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("TMap stand-in: " + s.url() + " " + s.httpsUrl());
    }
}
