// Stand-in for the GIS map server ("GSS") the map screen talks to (the requests com.tordabex.GSS.GssConfig builds),
// plus a plain stand-in for the Naver static-map image service. JDK only; answers from the features
// in <stubs.dir>/data/gis/*.txt (UTM-K millimetres).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class GisServer {
    static final double MM_PER_PX = 0.26;
    static final int TILE = 256;
    static final Pattern NUM = Pattern.compile("-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?");
    static final Set<String> NETWORK = new LinkedHashSet<>(List.of("gd_valve", "gd_meter", "gd_regulating_station", "kne_regulator"));

    /** One feature of the data: geometry type P (point), L (line) or A (area) and its vertices. */
    static final class Feature {
        String table, id;
        char type;
        double[] xy;
        Map<String, String> attrs = new LinkedHashMap<>();

        String gmlId() { return table + "Z" + id; }
    }

    /** The last map view of a session: centre, scale, pixel size. */
    static final class View {
        double cx, cy, scale, w, h;
    }

    static final class Fail extends Exception {
        final String type;
        Fail(String type, String message) { super(message); this.type = type; }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private String dataset = "gis", crs = "UTM-K_mm";
    private final List<Integer> scales = new ArrayList<>();
    private final Map<String, Integer> layers = new LinkedHashMap<>();
    private int naverColour = 0x5B8C5AFF;
    private final List<Feature> features = new ArrayList<>();
    private final Set<String> tables = new LinkedHashSet<>();
    private final Map<String, View> views = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private final AtomicInteger sessions = new AtomicInteger();

    private GisServer(int port) throws IOException {
        load(Paths.get(System.getProperty("stubs.dir", "stubs"), "data", "gis"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(12, r -> {
            Thread t = new Thread(r, "gis-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/gss", this::handleGss);
        server.createContext("/naver", this::handleNaver);
        server.start();
    }

    public static GisServer start(int port) throws IOException {
        return new GisServer(port);
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/gss?"; }

    public String naverUrl() { return "http://127.0.0.1:" + port() + "/naver/map/staticmap.bin"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        GisServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GIS stand-in: " + s.url() + "  naver: " + s.naverUrl());
    }

    // ---------------------------------------------------------------- data

    private void load(Path dir) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.filter(p -> p.toString().endsWith(".txt")).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] p = line.split("\\|", -1);
                switch (p[0]) {
                    case "dataset": dataset = p[1]; break;
                    case "crs": crs = p[1]; break;
                    case "scales": for (String v : p[1].split(",")) scales.add(Integer.parseInt(v.trim())); break;
                    case "layer": layers.put(p[1], (int) Long.parseLong(p[2], 16)); break;
                    case "naver": naverColour = (int) Long.parseLong(p[1], 16); break;
                    default:
                        Feature f = new Feature();
                        f.table = p[0];
                        f.id = p[1];
                        f.type = p[2].charAt(0);
                        f.xy = numbers(p[2].substring(1));
                        if (p.length > 3 && !p[3].isEmpty()) {
                            for (String kv : p[3].split(";")) {
                                int i = kv.indexOf('=');
                                f.attrs.put(kv.substring(0, i), kv.substring(i + 1));
                            }
                        }
                        features.add(f);
                        tables.add(f.table);
                }
            }
        }
    }

    static double[] numbers(String s) {
        List<Double> l = new ArrayList<>();
        Matcher m = NUM.matcher(s == null ? "" : s);
        while (m.find()) l.add(Double.parseDouble(m.group()));
        double[] a = new double[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i);
        return a;
    }

    // ---------------------------------------------------------------- HTTP

    private void handleGss(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/gss/tile/")) {
                tile(ex, path.substring("/gss/tile/".length()));
                return;
            }
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String service = q.getOrDefault("service", ""), method = q.getOrDefault("method", "");
            String body;
            try {
                body = answer(ex, service, method, q);
            } catch (Fail f) {
                body = error(f.getMessage(), f.type, "service=" + service + " method=" + method);
            } catch (RuntimeException e) {
                body = error("요청을 처리할 수 없습니다: " + e, "RequestError", "service=" + service + " method=" + method);
            }
            send(ex, 200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * Reads only w and h (each clamped to 1..2048, 256 when absent) and answers a PNG of one flat
     * colour from the data's naver line, whereas Naver's static-map service also uses the
     * requested centre and zoom level and returns a rendered map image.
     */
    private void handleNaver(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            int w = clamp(q.get("w")), h = clamp(q.get("h"));
            send(ex, 200, "image/png", png(naverColour, w, h));
        } finally {
            ex.close();
        }
    }

    static int clamp(String v) {
        double[] n = numbers(v);
        return n.length == 0 ? TILE : (int) Math.max(1, Math.min(2048, n[0]));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Only the query condition is encoded (EUC-KR, by the app); the rest goes out raw. */
    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            String k = kv.substring(0, i), v = kv.substring(i + 1);
            m.put(k, k.equals("query") ? URLDecoder.decode(v, "EUC-KR") : URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private String answer(HttpExchange ex, String service, String method, Map<String, String> q) throws Fail {
        switch (service + "/" + method) {
            case "map/getOptions": return options(ex);
            case "map/": return map(ex, q);
            case "select/pointSelect": return collection(pointSelect(ex, q));
            case "select/areaSelect": return collection(areaSelect(area(q)));
            case "select/selectObjects": return collection(byIds(need(q, "objects")));
            case "query/query": return collection(query(q));
            case "rwo_update/kneSelectArea": checkCrs(q); return collection(areaSelect(area(q)));
            case "rwo_update/purgeAnalysis": checkCrs(q); return purge(q);
            case "valve_isolation_analysis/runTrace": return collection(trace(q));
            case "coordinate_system/transform": return transform(q);
            default:
                throw new Fail("ServiceError", "알 수 없는 서비스입니다: " + service + (method.isEmpty() ? "" : "/" + method));
        }
    }

    static String need(Map<String, String> q, String key) throws Fail {
        String v = q.get(key);
        if (v == null || v.isEmpty()) throw new Fail("ParameterError", "필수 인자가 없습니다: " + key);
        return v;
    }

    private void checkCrs(Map<String, String> q) throws Fail {
        String c = q.getOrDefault("crs", "");
        if (!c.isEmpty() && !c.equals(crs)) throw new Fail("CrsError", "알 수 없는 좌표계입니다: " + c);
    }

    static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) return "";
        Matcher m = Pattern.compile("GSSSESSION=([^;\\s]+)").matcher(cookie);
        return m.find() ? m.group(1) : "";
    }

    // ---------------------------------------------------------------- map service

    private String options(HttpExchange ex) {
        String sid = "S" + sessions.incrementAndGet();
        ex.getResponseHeaders().add("Set-Cookie", "GSSSESSION=" + sid + "; Path=/");
        StringBuilder sb = new StringBuilder(head()).append("<return><service_response session_id=\"").append(sid).append("\">");
        sb.append("<element key=\"view_scales\"><hash>");
        for (int i = 0; i < scales.size(); i++) {
            sb.append("<element key=\"").append(i + 1).append("\">").append(scales.get(i)).append("</element>");
        }
        sb.append("</hash></element><element key=\"layers\"><array>");
        for (String l : layers.keySet()) sb.append("<element>").append(esc(l)).append("</element>");
        sb.append("</array></element><element key=\"ace_names\"><array><element>default</element></array></element>");
        return sb.append("</service_response></return>").toString();
    }

    private String map(HttpExchange ex, Map<String, String> q) throws Fail {
        View v = new View();
        double[] c = numbers(need(q, "centre"));
        if (c.length < 2) throw new Fail("ParameterError", "centre 값이 올바르지 않습니다");
        v.cx = c[0];
        v.cy = c[1];
        v.scale = numbers(need(q, "view_scale"))[0];
        v.w = numbers(need(q, "pixel_width"))[0];
        v.h = numbers(need(q, "pixel_height"))[0];
        if (v.scale <= 0 || v.w <= 0 || v.h <= 0) throw new Fail("ParameterError", "지도 크기 또는 축척이 올바르지 않습니다");
        List<String> asked = new ArrayList<>();
        for (String l : need(q, "layers").split(",")) if (layers.containsKey(l)) asked.add(l);
        if (asked.isEmpty()) throw new Fail("LayerError", "알 수 없는 레이어입니다: " + q.get("layers"));
        views.put(session(ex), v);
        views.put("", v);

        double res = MM_PER_PX * v.scale, tw = TILE * res;
        double left = v.cx - v.w * res / 2, top = v.cy + v.h * res / 2;
        long col0 = (long) Math.floor(left / tw), rowTop = (long) Math.floor(top / tw);
        long offX = Math.round(left / res - col0 * TILE), offY = Math.round((rowTop + 1) * TILE - top / res);
        int ncols = (int) Math.ceil((offX + v.w) / TILE), nrows = (int) Math.ceil((offY + v.h) / TILE);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/gss/tile/";

        StringBuilder sb = new StringBuilder(head()).append("<return xmlns:gml=\"http://www.opengis.net/gml\"><service_response>");
        sb.append("<crs>").append(esc(crs)).append("</crs><centre><gml:Point><gml:pos>").append(fmt(v.cx)).append(' ')
                .append(fmt(v.cy)).append("</gml:pos></gml:Point></centre>");
        for (String l : asked) {
            sb.append("<map_layer_response><layer_name>").append(l).append("</layer_name><ncols>").append(ncols)
                    .append("</ncols><tile_width>").append(TILE).append("</tile_width><tile_height>").append(TILE)
                    .append("</tile_height><viewport_offset_x>").append(offX).append("</viewport_offset_x><viewport_offset_y>")
                    .append(offY).append("</viewport_offset_y><urls><collection>");
            for (int r = 0; r < nrows; r++) {
                for (int k = 0; k < ncols; k++) {
                    sb.append("<element>").append(base).append(l).append('/').append(fmt(v.scale)).append('/')
                            .append(col0 + k).append('/').append(rowTop - r).append(".png</element>");
                }
            }
            sb.append("</collection></urls></map_layer_response>");
        }
        return sb.append("</service_response></return>").toString();
    }

    /** /gss/tile/{layer}/{scale}/{col}/{row}.png: one plain colour a layer. */
    private void tile(HttpExchange ex, String rest) throws IOException {
        String[] p = rest.split("/");
        Integer colour = p.length == 4 && p[3].endsWith(".png") ? layers.get(p[0]) : null;
        if (colour == null) {
            send(ex, 404, "text/plain", "no such tile".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", png(colour, TILE, TILE));
    }

    // ---------------------------------------------------------------- select / query

    private List<Feature> pointSelect(HttpExchange ex, Map<String, String> q) throws Fail {
        View v = views.get(session(ex));
        if (v == null) v = views.get("");
        if (v == null) throw new Fail("SelectError", "지도 요청 정보가 없습니다");
        double[] px = numbers(need(q, "pixel_point"));
        if (px.length < 2) throw new Fail("ParameterError", "pixel_point 값이 올바르지 않습니다");
        double res = MM_PER_PX * v.scale;
        double[] hit = numbers(q.get("pixel_hit_radius"));
        double tol = (hit.length > 0 ? hit[0] : 10) * res;
        double[] line = new double[px.length / 2 * 2];
        for (int i = 0; i + 1 < px.length; i += 2) {
            line[i] = v.cx + (px[i] - v.w / 2) * res;
            line[i + 1] = v.cy - (px[i + 1] - v.h / 2) * res;
        }
        List<Feature> out = new ArrayList<>();
        for (Feature f : features) if (distance(f, line) <= tol) out.add(f);
        return out;
    }

    private double[] area(Map<String, String> q) throws Fail {
        double[] a = numbers(need(q, "area"));
        if (a.length < 6) throw new Fail("ParameterError", "영역 좌표가 부족합니다");
        return a;
    }

    private List<Feature> areaSelect(double[] poly) {
        List<Feature> out = new ArrayList<>();
        for (Feature f : features) if (intersects(f, poly)) out.add(f);
        return out;
    }

    private List<Feature> byIds(String ids) throws Fail {
        List<Feature> out = new ArrayList<>();
        for (String id : ids.split(",")) out.add(feature(id.trim()));
        return out;
    }

    private Feature feature(String gmlId) throws Fail {
        for (Feature f : features) if (f.gmlId().equals(gmlId)) return f;
        throw new Fail("ObjectError", "시설물을 찾을 수 없습니다: " + gmlId);
    }

    /** TABLE where TERM (and|or TERM)*, TERM = field matches "glob" | field = "value"; and binds tighter. */
    private List<Feature> query(Map<String, String> q) throws Fail {
        String ds = need(q, "dataset_name");
        if (!ds.equals(dataset)) throw new Fail("QueryError", "알 수 없는 데이터셋입니다: " + ds);
        String cond = need(q, "query");
        Matcher m = Pattern.compile("^\\s*(\\w+)\\s+where\\s+(.*)$", Pattern.DOTALL).matcher(cond);
        if (!m.matches()) throw new Fail("QueryError", "검색 조건이 올바르지 않습니다: " + cond);
        String table = m.group(1);
        if (!tables.contains(table)) throw new Fail("QueryError", "알 수 없는 테이블입니다: " + table);
        Pattern term = Pattern.compile("\\G\\s*(\\w+)\\s*(matches|=)\\s*\"(.*?)\"(?:\\s+(and|or)\\s+|\\s*$)", Pattern.DOTALL);
        String rest = m.group(2);
        List<List<String[]>> ors = new ArrayList<>();
        ors.add(new ArrayList<>());
        Matcher t = term.matcher(rest);
        int end = 0;
        while (end < rest.length() && t.find(end) && t.start() == end) {
            ors.get(ors.size() - 1).add(new String[] { t.group(1), t.group(2), t.group(3) });
            if ("or".equals(t.group(4))) ors.add(new ArrayList<>());
            end = t.end();
            if (t.group(4) == null) break;
        }
        if (end != rest.length() || ors.get(ors.size() - 1).isEmpty()) {
            throw new Fail("QueryError", "검색 조건이 올바르지 않습니다: " + cond);
        }
        List<Feature> hits = new ArrayList<>();
        for (Feature f : features) {
            if (!f.table.equals(table)) continue;
            for (List<String[]> ands : ors) {
                boolean ok = true;
                for (String[] c : ands) {
                    String val = f.attrs.getOrDefault(c[0], "");
                    ok &= c[1].equals("=") ? val.equals(c[2]) : val.matches(glob(c[2]));
                }
                if (ok) {
                    hits.add(f);
                    break;
                }
            }
        }
        int start = (int) Math.max(1, num(q.get("feature_start"), 1)), count = (int) num(q.get("feature_count"), hits.size());
        int from = Math.min(hits.size(), start - 1);
        return hits.subList(from, Math.min(hits.size(), from + Math.max(0, count)));
    }

    static String glob(String g) {
        StringBuilder sb = new StringBuilder("(?s)");
        String[] parts = g.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(".*");
            if (!parts[i].isEmpty()) sb.append(Pattern.quote(parts[i]));
        }
        return sb.toString();
    }

    static double num(String s, double dflt) {
        double[] n = numbers(s);
        return n.length > 0 ? n[0] : dflt;
    }

    // ---------------------------------------------------------------- analyses

    /** Trace over the pipe network (pipe end points are its nodes) from the start object, stopping at valves. */
    private List<Feature> trace(Map<String, String> q) throws Fail {
        if (num(q.get("analysis_type"), 2) != 2) throw new Fail("TraceError", "지원하지 않는 분석 유형입니다: " + q.get("analysis_type"));
        Feature start = feature(need(q, "start_objects"));
        boolean pipe = start.table.equals("gd_main");
        if (!pipe && !NETWORK.contains(start.table)) throw new Fail("TraceError", "차단분석을 지원하지 않는 시설물입니다: " + start.table);
        Map<String, List<Feature>> pipesAt = new HashMap<>();
        Map<String, double[]> nodes = new HashMap<>();
        for (Feature f : features) {
            if (!f.table.equals("gd_main")) continue;
            int n = f.xy.length;
            for (double[] end : new double[][] { { f.xy[0], f.xy[1] }, { f.xy[n - 2], f.xy[n - 1] } }) {
                String k = key(end);
                nodes.put(k, end);
                pipesAt.computeIfAbsent(k, x -> new ArrayList<>()).add(f);
            }
        }
        Set<Feature> found = new LinkedHashSet<>();
        Set<String> seen = new LinkedHashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        String open = null;
        found.add(start);
        if (pipe) {
            todo.add(key(new double[] { start.xy[0], start.xy[1] }));
            todo.add(key(new double[] { start.xy[start.xy.length - 2], start.xy[start.xy.length - 1] }));
        } else {
            for (Map.Entry<String, double[]> e : nodes.entrySet()) {
                if (distance(start, e.getValue()) <= 1000) open = e.getKey();
            }
            if (open == null) throw new Fail("TraceError", "배관망에 연결되지 않은 시설물입니다: " + start.gmlId());
            todo.add(open);
        }
        while (!todo.isEmpty()) {
            String k = todo.poll();
            if (!seen.add(k)) continue;
            boolean valve = false;
            for (Feature f : features) {
                if (NETWORK.contains(f.table) && distance(f, nodes.get(k)) <= 1000) {
                    found.add(f);
                    valve |= f.table.equals("gd_valve");
                }
            }
            if (valve && !k.equals(open)) continue;
            for (Feature p : pipesAt.get(k)) {
                if (!found.add(p)) continue;
                todo.add(key(new double[] { p.xy[0], p.xy[1] }));
                todo.add(key(new double[] { p.xy[p.xy.length - 2], p.xy[p.xy.length - 1] }));
            }
        }
        List<Feature> out = new ArrayList<>();
        for (Feature f : features) if (found.contains(f)) out.add(f);
        return out;
    }

    static String key(double[] p) { return Math.round(p[0]) + "," + Math.round(p[1]); }

    /** Pipes inside the area: length, volume, and the purge time through a rod of the given diameter. */
    private String purge(Map<String, String> q) throws Fail {
        double[] poly = area(q);
        double rod = num(q.get("purge_diameter"), 0), comp = num(q.get("compensate"), 0);
        if (rod <= 0 || comp <= 0) throw new Fail("PurgeError", "퍼지봉 지름과 보정계수는 0보다 커야 합니다");
        int count = 0;
        double length = 0, volume = 0, maxDia = 0;
        for (Feature f : features) {
            if (!f.table.equals("gd_main")) continue;
            double inside = 0;
            for (int i = 0; i + 3 < f.xy.length; i += 2) {
                double ax = f.xy[i], ay = f.xy[i + 1], dx = f.xy[i + 2] - ax, dy = f.xy[i + 3] - ay;
                for (int s = 0; s < 100; s++) {
                    double t = (s + 0.5) / 100;
                    if (inPolygon(ax + dx * t, ay + dy * t, poly)) inside += Math.hypot(dx, dy) / 100;
                }
            }
            if (inside <= 0) continue;
            double dia = num(f.attrs.get("diameter"), 0), m = inside / 1000;
            count++;
            length += m;
            volume += Math.PI * Math.pow(dia / 2000, 2) * m;
            maxDia = Math.max(maxDia, dia);
        }
        if (count == 0) throw new Fail("PurgeError", "영역 안에 배관이 없습니다");
        double flow = Math.PI * Math.pow(rod / 2000, 2) * 20 * 60; // m3/min at 20 m/s through the rod
        String header = "배관수,배관연장(m),최대관경(mm),배관체적(m3),퍼지봉지름(mm),보정계수,퍼지유량(m3/분),퍼지량(m3),퍼지시간(분)";
        String data = String.format(Locale.ROOT, "%d,%.1f,%.0f,%.3f,%.1f,%.2f,%.3f,%.3f,%.1f", count, length, maxDia, volume,
                rod, comp, flow, volume * comp, volume * comp / flow);
        return head() + "<return><service_response><result>true</result><header>" + esc(header) + "</header><data>" + data
                + "</data></service_response></return>";
    }

    /** WGS84 degrees (lon,lat pairs) to UTM-K mm: transverse Mercator on GRS80 (Snyder's series). */
    private String transform(Map<String, String> q) throws Fail {
        if (!"world_longlat_wgs84_degree".equals(q.get("from_crs")) || !crs.equals(q.get("to_crs"))) {
            throw new Fail("CrsError", "지원하지 않는 좌표변환입니다: " + q.get("from_crs") + " -> " + q.get("to_crs"));
        }
        double[] p = numbers(need(q, "points"));
        if (p.length < 2) throw new Fail("ParameterError", "points 값이 올바르지 않습니다");
        StringBuilder sb = new StringBuilder(head()).append("<return xmlns:gml=\"http://www.opengis.net/gml\"><service_response>");
        for (int i = 0; i + 1 < p.length; i += 2) {
            double[] xy = utmk(p[i], p[i + 1]);
            sb.append("<gml:Point><gml:pos>").append(fmt(Math.round(xy[0] * 1000))).append(' ')
                    .append(fmt(Math.round(xy[1] * 1000))).append("</gml:pos></gml:Point>");
        }
        return sb.append("</service_response></return>").toString();
    }

    static double[] utmk(double lonDeg, double latDeg) {
        double a = 6378137, f = 1 / 298.257222101, k0 = 0.9996, e2 = f * (2 - f), ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(latDeg), dl = Math.toRadians(lonDeg - 127.5);
        double n = a / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        double t = Math.tan(phi) * Math.tan(phi), c = ep2 * Math.cos(phi) * Math.cos(phi), aa = dl * Math.cos(phi);
        double y = k0 * (arc(phi, a, e2) - arc(Math.toRadians(38), a, e2) + n * Math.tan(phi) * (aa * aa / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24 + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        double x = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120);
        return new double[] { 1000000 + x, 2000000 + y };
    }

    static double arc(double phi, double a, double e2) {
        double e4 = e2 * e2, e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    // ---------------------------------------------------------------- geometry

    /** Segments of a geometry as x1,y1,x2,y2 quads; a point is one zero-length segment, an area is closed. */
    static List<double[]> segments(char type, double[] xy) {
        List<double[]> s = new ArrayList<>();
        int n = xy.length / 2;
        if (n == 1) s.add(new double[] { xy[0], xy[1], xy[0], xy[1] });
        for (int i = 0; i + 1 < n; i++) s.add(new double[] { xy[2 * i], xy[2 * i + 1], xy[2 * i + 2], xy[2 * i + 3] });
        if (type == 'A' && n > 2) s.add(new double[] { xy[2 * n - 2], xy[2 * n - 1], xy[0], xy[1] });
        return s;
    }

    /** Distance from a feature to a point or chain of points (0 when inside an area feature). */
    static double distance(Feature f, double[] line) {
        if (f.type == 'A') {
            for (int i = 0; i + 1 < line.length; i += 2) if (inPolygon(line[i], line[i + 1], f.xy)) return 0;
        }
        double best = Double.MAX_VALUE;
        for (double[] a : segments(f.type, f.xy)) {
            for (double[] b : segments('L', line)) best = Math.min(best, segDistance(a, b));
        }
        return best;
    }

    static boolean intersects(Feature f, double[] poly) {
        for (int i = 0; i + 1 < f.xy.length; i += 2) if (inPolygon(f.xy[i], f.xy[i + 1], poly)) return true;
        if (f.type == 'A' && inPolygon(poly[0], poly[1], f.xy)) return true;
        for (double[] a : segments(f.type, f.xy)) {
            for (double[] b : segments('A', poly)) if (cross(a, b)) return true;
        }
        return false;
    }

    static boolean inPolygon(double x, double y, double[] p) {
        boolean in = false;
        int n = p.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = p[2 * i], yi = p[2 * i + 1], xj = p[2 * j], yj = p[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    static boolean cross(double[] a, double[] b) {
        double d1 = side(b, a[0], a[1]), d2 = side(b, a[2], a[3]), d3 = side(a, b[0], b[1]), d4 = side(a, b[2], b[3]);
        return d1 * d2 < 0 && d3 * d4 < 0;
    }

    static double side(double[] s, double x, double y) {
        return (s[2] - s[0]) * (y - s[1]) - (s[3] - s[1]) * (x - s[0]);
    }

    static double segDistance(double[] a, double[] b) {
        if (cross(a, b)) return 0;
        return Math.min(Math.min(ptSeg(a[0], a[1], b), ptSeg(a[2], a[3], b)), Math.min(ptSeg(b[0], b[1], a), ptSeg(b[2], b[3], a)));
    }

    static double ptSeg(double x, double y, double[] s) {
        double dx = s[2] - s[0], dy = s[3] - s[1], len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - s[0]) * dx + (y - s[1]) * dy) / len));
        return Math.hypot(x - s[0] - t * dx, y - s[1] - t * dy);
    }

    // ---------------------------------------------------------------- replies

    static String head() { return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; }

    static String error(String message, String type, String trace) {
        return head() + "<root><error><message>" + esc(message) + "</message><type>" + esc(type) + "</type><stacktrace>"
                + esc(trace) + "</stacktrace></error></root>";
    }

    private String collection(List<Feature> list) {
        StringBuilder sb = new StringBuilder(head()).append("<return xmlns:gml=\"http://www.opengis.net/gml\" xmlns:sw=\"urn:sw\"")
                .append(" xmlns:swgml=\"urn:swgml\"><service_response><crs>").append(esc(crs)).append("</crs>");
        if (!list.isEmpty()) {
            double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
            for (Feature f : list) {
                for (int i = 0; i + 1 < f.xy.length; i += 2) {
                    x0 = Math.min(x0, f.xy[i]);
                    x1 = Math.max(x1, f.xy[i]);
                    y0 = Math.min(y0, f.xy[i + 1]);
                    y1 = Math.max(y1, f.xy[i + 1]);
                }
            }
            double pad = 20000; // 20 m around the found objects
            sb.append("<gml:boundedBy><gml:Envelope><gml:lowerCorner>").append(fmt(x0 - pad)).append(' ').append(fmt(y0 - pad))
                    .append("</gml:lowerCorner><gml:upperCorner>").append(fmt(x1 + pad)).append(' ').append(fmt(y1 + pad))
                    .append("</gml:upperCorner></gml:Envelope></gml:boundedBy>");
        }
        sb.append("<gml:featureMembers>");
        for (Feature f : list) {
            String name = "sw:" + dataset + "." + f.table;
            sb.append('<').append(name).append(" gml:id=\"").append(esc(f.gmlId())).append("\">");
            for (Map.Entry<String, String> e : f.attrs.entrySet()) {
                sb.append("<sw:").append(e.getKey()).append('>').append(esc(e.getValue())).append("</sw:").append(e.getKey()).append('>');
            }
            StringBuilder pos = new StringBuilder();
            for (int i = 0; i + 1 < f.xy.length; i += 2) {
                pos.append(i == 0 ? "" : " ").append(fmt(f.xy[i])).append(' ').append(fmt(f.xy[i + 1]));
            }
            if (f.type == 'P') {
                sb.append("<sw:location><gml:Point><gml:pos>").append(pos).append("</gml:pos></gml:Point></sw:location>");
            } else if (f.type == 'L') {
                sb.append("<sw:centre_line><gml:LineString><gml:posList>").append(pos).append("</gml:posList></gml:LineString></sw:centre_line>");
            } else {
                sb.append("<sw:extent><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>").append(pos)
                        .append("</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></sw:extent>");
            }
            sb.append("</").append(name).append('>');
        }
        return sb.append("</gml:featureMembers></service_response></return>").toString();
    }

    static String fmt(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A w x h PNG of one RGBA colour (colour type 6), built with java.util.zip. */
    private byte[] png(int rgba, int w, int h) {
        return pngs.computeIfAbsent(rgba + "/" + w + "x" + h, k -> {
            try {
                byte[] row = new byte[1 + w * 4];
                for (int i = 0; i < w; i++) {
                    for (int b = 0; b < 4; b++) row[1 + i * 4 + b] = (byte) (rgba >>> (24 - 8 * b));
                }
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9))) {
                    for (int y = 0; y < h; y++) z.write(row);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
                chunk(out, "IHDR", new byte[] { (byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
                        (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 6, 0, 0, 0 });
                chunk(out, "IDAT", raw.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
    }
}
