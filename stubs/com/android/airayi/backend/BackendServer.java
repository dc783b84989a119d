// Stand-in for the app's backend servers, which cannot be had: a small in-memory HTTP server on
// this machine that answers the paths the app calls, whatever the host, in the app's envelope
// {"Result":"Success|Continue|Error","Message":{"Code":..,"Msg":..,"Data":[..]}}. Content that
// only the operator makes comes from backend-data.json; what the app's calls create is kept in
// memory. Start it alone with `main` (port argument) or in-process with start(0).
package com.android.airayi.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BackendServer {
    /** One request: its method, the path's wildcard segments in order, and the JSON body. */
    public static class Call {
        public final String method;
        public final List<String> args = new ArrayList<>();
        public final JSONObject body;
        public final byte[] raw;
        /** The store this call works on. */
        public Store store;

        Call(String method, JSONObject body, byte[] raw) {
            this.method = method;
            this.body = body;
            this.raw = raw;
        }

        public String arg(int i) {
            return args.get(i);
        }

        public int intArg(int i) {
            return Integer.parseInt(args.get(i));
        }
    }

    public interface Route {
        /** Returns the reply: an envelope (see ok/error), or raw bytes. */
        Object handle(Call call);
    }

    private static class Entry {
        final String method;
        final String[] segments;
        final Route route;

        Entry(String method, String pattern, Route route) {
            this.method = method;
            this.segments = pattern.substring(1).split("/");
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private HttpServer server;
    public Store store;

    public BackendServer(Store store) {
        this.store = store;
        AuthRoutes.register(this);
        GroupRoutes.register(this);
        ImRoutes.register(this);
        // Before ActivityRoutes, whose OSS GET /* would take /getinsurance.
        MineRoutes.register(this);
        AuthCertRoutes.register(this);
        ContentRoutes.register(this);
        CourseRoutes.register(this);
        OrderRoutes.register(this);
        CalendarRoutes.register(this);
        BossRoutes.register(this);
        WalletRoutes.register(this);
        WebsiteRoutes.register(this);
        // Last: its OSS route GET /* takes every one-segment GET.
        ActivityRoutes.register(this);
    }

    /** Replaces the whole store, e.g. to start again from the data file. */
    public synchronized void resetStore(Store store) {
        this.store = store;
    }

    /**
     * pattern: a path whose "*" segments are captured into Call.args, and a last segment "**"
     * that captures the rest of the path as one argument.
     */
    public void on(String method, String pattern, Route route) {
        routes.add(new Entry(method, pattern, route));
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(Store.load());
        backend.listen(port);
        return backend;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The address to put in the airayi.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Object reply;
        try {
            reply = dispatch(exchange.getRequestMethod(), path, raw);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error("9999", String.valueOf(e));
        }
        byte[] out;
        int status = 200;
        if (reply == null) {
            status = 404;
            out = new byte[0];
        } else if (reply instanceof byte[]) {
            out = (byte[]) reply;
        } else {
            out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    Object dispatch(String method, String path, byte[] raw) {
        String[] parts = path.substring(1).split("/");
        for (Entry entry : routes) {
            if (!entry.method.equals(method) && !"*".equals(entry.method)) {
                continue;
            }
            Call call = match(entry, parts, method, raw);
            if (call != null) {
                synchronized (this) {
                    call.store = store;
                    return entry.route.handle(call);
                }
            }
        }
        System.out.println("backend: no route for " + method + " " + path);
        return null;
    }

    private static Call match(Entry entry, String[] parts, String method, byte[] raw) {
        String[] segs = entry.segments;
        boolean rest = segs[segs.length - 1].equals("**");
        if (rest ? parts.length < segs.length : parts.length != segs.length) {
            return null;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < segs.length; i++) {
            if (rest && i == segs.length - 1) {
                StringBuilder sb = new StringBuilder(parts[i]);
                for (int j = i + 1; j < parts.length; j++) {
                    sb.append('/').append(parts[j]);
                }
                args.add(sb.toString());
            } else if (segs[i].equals("*")) {
                args.add(parts[i]);
            } else if (!segs[i].equalsIgnoreCase(parts[i])) {
                return null;
            }
        }
        JSONObject body = null;
        if (raw.length > 0) {
            try {
                Object parsed = JSON.parse(new String(raw, StandardCharsets.UTF_8));
                body = parsed instanceof JSONObject ? (JSONObject) parsed : null;
            } catch (RuntimeException e) {
                body = null;
            }
        }
        Call call = new Call(method, body == null ? new JSONObject() : body, raw);
        call.args.addAll(args);
        return call;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A success envelope whose Data holds the given items (a List is spread into Data). */
    public static JSONObject ok(Object... data) {
        return envelope("Success", "0", "", data);
    }

    public static JSONObject okCode(String code, String msg, Object... data) {
        return envelope("Success", code, msg, data);
    }

    public static JSONObject error(String code, String msg) {
        return envelope("Error", code, msg);
    }

    private static JSONObject envelope(String result, String code, String msg, Object... data) {
        JSONArray items = new JSONArray();
        for (Object item : data) {
            if (item instanceof List) {
                items.addAll((List<?>) item);
            } else if (item != null) {
                items.add(item);
            }
        }
        JSONObject message = new JSONObject(true);
        message.put("Code", code);
        message.put("Msg", msg);
        message.put("Data", items);
        JSONObject reply = new JSONObject(true);
        reply.put("Result", result);
        reply.put("Message", message);
        return reply;
    }

    /** One page (from 1) of a list; a page past the end is empty. */
    public static List<Object> page(List<?> all, int page, int size) {
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("backend listening on " + backend.url());
    }
}
