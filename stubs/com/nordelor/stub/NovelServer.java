/*
 * Stand-in for the online novels server that com.nordelor.ireader talks to (list.aspx and the TXT
 * files it names). Plain Java on com.sun.net.httpserver, listening on the loopback address only.
 * The app's host names stay as they are in ListUrls and MFBookSearchActivity: a run points them at
 * this machine with a hosts file for the JVM (-Djdk.net.hosts.file, see README), and starts this
 * server on port 80 of 127.0.0.1. Requests in proxy form (absolute URIs) are answered as well.
 *
 * Every answer is computed from the folder of books it is given:
 *   ROOT/CID-ClassName/Name.txt   a novel of category CID (the numbers of ListUrls), with an
 *                                 optional picture Name.png or Name.jpg beside it
 * A book's author is taken from a line "作者：..." near its top, its introduction from the first
 * other lines of text; it counts as finished when its last line says "完" (IsIndex 1). Answers:
 *   list.aspx?method=GetTypeList&CID=n[&page=N]   the books of category n, by name
 *   GetTopList / GetHitsList / GetNewList / GetIndexList [&page=N]
 *       largest first / most downloaded or viewed first / newest file first / every book by name
 *   list.aspx?method=GetSreach&K=word             books whose name or author holds the word (the
 *       word is percent-encoded GB2312, as the app sends it), with IsSuccess
 *   /files/CID/Name.txt, /covers/CID/Name.png     the files themselves
 * Lists are JSON {"DataList":[...]} with PAGE_SIZE books a page, charset in Content-Type.
 */
package com.nordelor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelServer {
    public static final int PAGE_SIZE = 10;

    private final File root;
    private final HttpServer server;
    private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();

    /** One novel found in the folder. */
    private static class Novel {
        int id;
        int cid;
        String className;
        String name;
        String author = "";
        String intro = "";
        boolean finished;
        File file;
        File cover;
    }

    public NovelServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (uri.getHost() != null)
                host = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
            if (path.endsWith("/list.aspx")) {
                Map<String, String> q = query(uri.getRawQuery());
                byte[] body = list(q, host).toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", body);
            } else if (path.startsWith("/files/") || path.startsWith("/covers/")) {
                Novel n = find(path);
                File f = n == null ? null : path.startsWith("/files/") ? n.file : n.cover;
                if (f == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                hits.merge(n.file.getPath(), 1, Integer::sum);
                send(ex, 200, f.getName().endsWith(".txt") ? "text/plain"
                        : f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject list(Map<String, String> q, String host) throws IOException, JSONException {
        String method = q.getOrDefault("method", "");
        List<Novel> books = scan();
        JSONObject answer = new JSONObject();
        switch (method) {
            case "GetTypeList":
                int cid = Integer.parseInt(q.getOrDefault("CID", "0"));
                books.removeIf(n -> n.cid != cid);
                break;
            case "GetTopList":
                books.sort(Comparator.comparingLong((Novel n) -> n.file.length()).reversed());
                break;
            case "GetHitsList":
                books.sort(Comparator.comparingInt((Novel n) -> hits.getOrDefault(n.file.getPath(), 0)).reversed());
                break;
            case "GetNewList":
                books.sort(Comparator.comparingLong((Novel n) -> n.file.lastModified()).reversed());
                break;
            case "GetIndexList":
                break;
            case "GetSreach":
                String word = q.getOrDefault("K", "");
                books.removeIf(n -> word.isEmpty() || !(n.name.contains(word) || n.author.contains(word)));
                answer.put("IsSuccess", !books.isEmpty());
                break;
            default:
                throw new IOException("unknown method " + method);
        }
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(books.size(), page * PAGE_SIZE); i++) {
            Novel n = books.get(i);
            String dir = n.cid + "/" + encode(n.name);
            JSONObject o = new JSONObject();
            o.put("BookID", n.id);
            o.put("BookName", n.name);
            o.put("Author", n.author);
            o.put("BookImg", n.cover == null ? "" : "http://" + host + "/covers/" + dir + n.cover.getName().substring(n.name.length()));
            o.put("ClassName", n.className);
            o.put("FileSize", String.valueOf((n.file.length() + 1023) / 1024));
            o.put("Content", n.intro);
            o.put("IsIndex", n.finished ? 1 : 0);
            o.put("FilePath", "http://" + host + "/files/" + dir + ".txt");
            data.put(o);
        }
        answer.put("DataList", data);
        return answer;
    }

    /** Reads the folder anew on each request, so books added while it runs are served. */
    private List<Novel> scan() throws IOException {
        List<Novel> books = new ArrayList<Novel>();
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs == null)
            return books;
        for (File dir : dirs) {
            int dash = dir.getName().indexOf('-');
            if (dash < 1)
                continue;
            File[] txts = dir.listFiles((d, name) -> name.endsWith(".txt"));
            if (txts == null)
                continue;
            for (File txt : txts) {
                Novel n = new Novel();
                n.cid = Integer.parseInt(dir.getName().substring(0, dash));
                n.className = dir.getName().substring(dash + 1);
                n.name = txt.getName().substring(0, txt.getName().length() - 4);
                n.file = txt;
                for (String ext : new String[] {".png", ".jpg"}) {
                    File c = new File(dir, n.name + ext);
                    if (c.exists())
                        n.cover = c;
                }
                readHead(n);
                books.add(n);
            }
        }
        books.sort(Comparator.comparing((Novel n) -> n.name));
        for (int i = 0; i < books.size(); i++)
            books.get(i).id = i + 1;
        return books;
    }

    private static void readHead(Novel n) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(n.file), StandardCharsets.UTF_8));
        try {
            StringBuilder intro = new StringBuilder();
            String line;
            for (int i = 0; i < 20 && (line = r.readLine()) != null && intro.length() < 120; i++) {
                line = line.trim();
                if (line.startsWith("作者：") || line.startsWith("作者:"))
                    n.author = line.substring(3).trim();
                else if (!line.isEmpty() && !line.equals(n.name))
                    intro.append(line);
            }
            n.intro = intro.toString();
            String last = "";
            while ((line = r.readLine()) != null)
                if (!line.trim().isEmpty())
                    last = line.trim();
            n.finished = last.contains("完");
        } finally {
            r.close();
        }
    }

    private Novel find(String path) throws IOException {
        String[] parts = path.split("/", 4);
        if (parts.length < 4)
            return null;
        String rest = URLDecoder.decode(parts[3], "UTF-8");
        for (Novel n : scan()) {
            if (String.valueOf(n.cid).equals(parts[2]) && rest.startsWith(n.name)
                    && rest.length() - n.name.length() == 4)
                return n;
        }
        return null;
    }

    /** The search word comes percent-encoded from GB2312 bytes; the other values are ASCII. */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "GB2312"));
        }
        return q;
    }

    private static String encode(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
