/*
 * Stand-in for the outside servers the app calls, so that no run or test reaches them (JDK only).
 * It answers, from the catalogue songs.tsv and the settings standin.properties beside it:
 *   api.jamendo.com /v3.0/tracks (Jamendo tab), rilds.com /api/search (Sildi tab),
 *   203.0.113.1 /judge/newjsmusic/ and /maba/client/ (update dialog, requestMbInfo),
 *   api.vk.com /method/audio.search with its captcha (MP3 tab), and the covers on usercontent.jamendo.com.
 * It is an HTTP proxy on 127.0.0.1: plain http in absolute form, https by CONNECT and then TLS with
 * a certificate for HOSTS made by keytool. main(store) runs it; launch() starts it as its own process
 * and points this JVM's http(s).proxyHost/Port and javax.net.ssl.trustStore at it.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class StandIn {
    static final String HOSTS = "api.jamendo.com,usercontent.jamendo.com,prod-1.storage.jamendo.com,rilds.com,api.vk.com,cs1.vkuseraudio.net";
    static final String PASS = "standin";
    static final Random RANDOM = new Random();
    static SSLSocketFactory tls;
    static final List<String[]> songs = new ArrayList<>();
    static final Properties settings = new Properties();
    static final Map<String, Integer> searches = new HashMap<>();
    static final Map<String, String> captchas = new HashMap<>();

    // ---- the server (its own process) ----

    public static void main(String[] args) throws Exception {
        File store = new File(args[0]);
        if (!store.exists()) {
            List<String> san = new ArrayList<>();
            for (String h : HOSTS.split(",")) san.add("dns:" + h);
            File tmp = new File(store.getPath() + "." + System.nanoTime());
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=Stand-in",
                    "-ext", "SAN=" + String.join(",", san), "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                    "-storepass", PASS, "-keypass", PASS).inheritIO().start().waitFor();
            Files.move(tmp.toPath(), store.toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        BufferedReader r = new BufferedReader(new InputStreamReader(data("songs.tsv"), StandardCharsets.UTF_8));
        for (String l; (l = r.readLine()) != null; ) if (!l.startsWith("#") && !l.trim().isEmpty()) songs.add(l.split("\t"));
        settings.load(new InputStreamReader(data("standin.properties"), StandardCharsets.UTF_8));
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("READY " + ss.getLocalPort());
        new Thread(() -> { // ends with the launching JVM (its stdin closes)
            try {
                while (System.in.read() >= 0) ;
            } catch (IOException ignored) {
            }
            System.exit(0);
        }).start();
        while (true) {
            final Socket s = ss.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static InputStream data(String name) throws IOException {
        String dir = System.getProperty("standin.data");
        return dir != null ? new FileInputStream(new File(dir, name)) : StandIn.class.getResourceAsStream(name);
    }

    static void serve(Socket sock) {
        try (Socket s = sock) {
            String[] req = request(s.getInputStream());
            if (req[0].equals("CONNECT")) {
                String host = req[1].split(":")[0];
                if (!Arrays.asList(HOSTS.split(",")).contains(host)) {
                    send(s.getOutputStream(), 502, "text/plain", new byte[0]);
                    return;
                }
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket t = (SSLSocket) tls.createSocket(s, host, s.getPort(), true);
                t.setUseClientMode(false);
                req = request(t.getInputStream());
                answer(t.getOutputStream(), "https://" + host + req[1]);
                t.close();
            } else {
                answer(s.getOutputStream(), req[1].startsWith("/") ? "http://" + req[2] + req[1] : req[1]);
            }
        } catch (Exception e) {
            System.out.println("error " + e);
        }
    }

    /** method, target, Host header */
    static String[] request(InputStream in) throws IOException {
        String[] first = line(in).split(" ");
        String host = "";
        for (String l; !(l = line(in)).isEmpty(); ) if (l.toLowerCase().startsWith("host:")) host = l.substring(5).trim();
        return new String[]{first[0], first[1], host};
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new EOFException();
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Gateway";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    static void answer(OutputStream out, String url) throws Exception {
        System.out.println("request " + url);
        URI u = new URI(url);
        String host = u.getHost(), path = u.getPath();
        Map<String, String> q = new LinkedHashMap<>();
        if (u.getRawQuery() != null) for (String p : u.getRawQuery().split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        String json = "application/json; charset=utf-8";
        if (host.equals("api.jamendo.com") && path.startsWith("/v3.0/tracks")) {
            send(out, 200, json, bytes(jamendo(q)));
        } else if (host.equals("rilds.com") && path.equals("/api/search")) {
            send(out, 200, "text/html; charset=utf-8", bytes(rilds(q.getOrDefault("query", ""))));
        } else if (host.equals("203.0.113.1") && path.equals("/judge/newjsmusic/")) {
            send(out, 200, json, bytes(obj("package_name", settings.getProperty("package_name"),
                    "dialog_state", Integer.valueOf(settings.getProperty("dialog_state")))));
        } else if (host.equals("203.0.113.1") && path.equals("/maba/client/")
                && settings.getProperty("maba." + q.get("st_modi") + ".mb_name") != null) {
            String k = "maba." + q.get("st_modi") + ".";
            send(out, 200, json, bytes(obj("mb_name", settings.getProperty(k + "mb_name"), "mb_desc", settings.getProperty(k + "mb_desc"))));
        } else if (host.equals("api.vk.com") && path.equals("/method/audio.search")) {
            send(out, 200, json, bytes(vk(q)));
        } else if (host.equals("api.vk.com") && path.equals("/captcha.php") && code(q.get("sid")) != null) {
            String code = code(q.get("sid"));
            BufferedImage img = new BufferedImage(130, 50, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 130, 50);
            g.setColor(Color.DARK_GRAY);
            for (int i = 0; i < 6; i++) g.drawLine(RANDOM.nextInt(130), RANDOM.nextInt(50), RANDOM.nextInt(130), RANDOM.nextInt(50));
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
            g.drawString(code, 15, 35);
            send(out, 200, "image/png", png(img));
        } else if (host.equals("usercontent.jamendo.com") && q.containsKey("id")) {
            int w = Math.min(600, Integer.parseInt(q.getOrDefault("width", "300")));
            int h = q.get("id").hashCode();
            BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(h & 0xffffff), w, w, new Color(~h & 0xffffff)));
            g.fillRect(0, 0, w, w);
            send(out, 200, "image/png", png(img));
        } else {
            send(out, 404, "text/plain", bytes("Not Found"));
        }
    }

    static List<String[]> find(String text) {
        String t = text.trim().toLowerCase();
        List<String[]> found = new ArrayList<>();
        for (String[] s : songs) {
            if ((s[1] + "\n" + s[3] + "\n" + s[5]).toLowerCase().contains(t)) found.add(s);
        }
        return found;
    }

    static List<String[]> page(List<String[]> l, String offset, String count) {
        int from = Math.min(l.size(), Integer.parseInt(offset));
        return l.subList(from, Math.min(l.size(), from + Integer.parseInt(count)));
    }

    /**
     * Any client_id is accepted and the headers always report success, unlike the Jamendo API,
     * which requires a valid client_id and reports a failure without one. license_ccurl is also
     * one fixed licence for every track, not each track's own.
     */
    static String jamendo(Map<String, String> q) {
        List<String> results = new ArrayList<>();
        String width = q.getOrDefault("imagesize", "300");
        List<String[]> found = find(q.getOrDefault("search", q.getOrDefault("namesearch", "")));
        if (q.containsKey("id")) found.removeIf(s -> !s[0].equals(q.get("id")));
        for (String[] s : page(found, q.getOrDefault("offset", "0"), q.getOrDefault("limit", "10"))) {
            String image = "https://usercontent.jamendo.com/?type=album&id=" + s[4] + "&width=" + width;
            results.add(obj("id", s[0], "name", s[1], "duration", Integer.valueOf(s[6]), "artist_id", s[2], "artist_name", s[3],
                    "album_id", s[4], "album_name", s[5], "album_image", image, "image", image + "&trackid=" + s[0],
                    "releasedate", s[7], "license_ccurl", "http://creativecommons.org/licenses/by-nc-sa/3.0/",
                    "shareurl", "https://www.jamendo.com/track/" + s[0],
                    "audio", "https://prod-1.storage.jamendo.com/?trackid=" + s[0] + "&format=" + q.getOrDefault("audioformat", "mp32"),
                    "audiodownload", "https://prod-1.storage.jamendo.com/download/track/" + s[0] + "/" + q.getOrDefault("audiodlformat", "mp32") + "/"));
        }
        return obj("headers", raw(obj("status", "success", "code", 0, "error_message", "", "warnings", "", "results_count", results.size())),
                "results", raw("[" + String.join(",", results) + "]"));
    }

    static String rilds(String query) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><title>Search</title></head><body><ul class=\"playlist\">\n");
        for (String[] s : find(query)) {
            int d = Integer.parseInt(s[6]);
            b.append("<li><a class=\"playlist-play no-ajax\" data-url=\"https://rilds.com/get/").append(s[0])
                    .append(".mp3\" href=\"#\"></a><div class=\"playlist-name\"><span class=\"playlist-name-artist\"><a href=\"/artist/")
                    .append(s[2]).append("\">").append(html(s[3])).append("</a></span> - <span class=\"playlist-name-title\"><a href=\"/track/")
                    .append(s[0]).append("\">").append(html(s[1])).append("</a></span></div><span class=\"playlist-duration\">")
                    .append(d / 60).append(':').append(String.format("%02d", d % 60)).append("</span></li>\n");
        }
        return b.append("</ul></body></html>").toString();
    }

    /** audio.search: every third search for the same q (any page) without a captcha answer asks for a captcha */
    static synchronized String vk(Map<String, String> q) {
        String term = q.getOrDefault("q", "").trim().toLowerCase();
        String sid = q.get("captcha_sid"), key = q.get("captcha_key");
        if (sid != null && key != null) {
            String code;
            synchronized (captchas) {
                code = captchas.remove(sid);
            }
            if (!key.equalsIgnoreCase(code)) return captcha(q);
            searches.put(term, 0);
        } else {
            int n = searches.getOrDefault(term, 0) + 1;
            searches.put(term, n);
            if (n % 3 == 0) return captcha(q);
        }
        List<String[]> found = find(term);
        List<String> items = new ArrayList<>();
        for (String[] s : page(found, q.getOrDefault("offset", "0"), q.getOrDefault("count", "30"))) {
            long id = Long.parseLong(s[0]);
            items.add(obj("id", id, "artist", s[3], "title", s[1], "duration", Integer.valueOf(s[6]),
                    "url", String.format("https://cs1.vkuseraudio.net/s/v1/ac/%08x/audios/%012x/index.m3u8?extra=%x", id * 7919, id * 104729, id)));
        }
        return obj("response", raw(obj("count", found.size(), "items", raw("[" + String.join(",", items) + "]"))));
    }

    static String captcha(Map<String, String> q) {
        String sid = String.valueOf(100000000000L + (RANDOM.nextLong() & 0xffffffffffL) % 900000000000L);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) code.append("abcdefghkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(30)));
        synchronized (captchas) {
            captchas.put(sid, code.toString());
        }
        System.out.println("captcha " + sid + " " + code);
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("access_token")) params.add(obj("key", e.getKey(), "value", e.getValue()));
        }
        return obj("error", raw(obj("error_code", 14, "error_msg", "Captcha needed", "request_params", raw("[" + String.join(",", params) + "]"),
                "captcha_sid", sid, "captcha_img", "https://api.vk.com/captcha.php?sid=" + sid)));
    }

    static String code(String sid) {
        synchronized (captchas) {
            return captchas.get(sid);
        }
    }

    /** a JSON object from keys and values: strings quoted, anything else written as it is */
    static String obj(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(str((String) kv[i])).append(':');
            b.append(kv[i + 1] instanceof String ? str((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    static StringBuilder raw(String json) {
        return new StringBuilder(json);
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---- the launcher (in the tests' or the start command's JVM) ----

    /** Starts the stand-in once a JVM (each Robolectric sandbox has its own copy of this class),
     *  sets this JVM's proxy and trustStore properties, returns its port */
    public static int launch() throws Exception {
        synchronized (System.class) {
            String started = System.getProperty("standin.port");
            return started != null ? Integer.parseInt(started) : start();
        }
    }

    static int start() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "standin-" + Integer.toHexString(HOSTS.hashCode()) + ".p12");
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true"));
        String dir = System.getProperty("standin.data");
        for (String d : new String[]{"stubs/server/standin", "../stubs/server/standin"}) {
            if (dir == null && new File(d, "songs.tsv").exists()) dir = d;
        }
        if (dir != null) cmd.add("-Dstandin.data=" + new File(dir).getAbsolutePath());
        cmd.addAll(Arrays.asList("-cp", new File(StandIn.class.getResource("StandIn.class").toURI()).getParentFile().getParent(),
                StandIn.class.getName(), store.getPath()));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String l;
        while ((l = r.readLine()) != null && !l.startsWith("READY ")) System.out.println("[stand-in] " + l);
        if (l == null) throw new IOException("stand-in did not start");
        int port = Integer.parseInt(l.substring(6));
        Thread t = new Thread(() -> {
            try {
                for (String s; (s = r.readLine()) != null; ) {
                    System.out.println("[stand-in] " + s);
                    if (s.startsWith("captcha ")) System.setProperty("standin.captcha." + s.split(" ")[1], s.split(" ")[2]);
                }
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("standin.port", String.valueOf(port));
        return port;
    }

    /** The code of a captcha the stand-in handed out (waits up to 5 s for its log line), or null */
    public static String captchaCode(String sid) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.getProperty("standin.captcha." + sid) == null && System.currentTimeMillis() < end) Thread.sleep(20);
        return System.getProperty("standin.captcha." + sid);
    }
}
