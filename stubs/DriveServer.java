// Stand-in server for the six cloud drives and the update check (the real servers can't be had here): serves a folder tree per drive from a folder on disk.
// ASCII-only source (Chinese texts unicode-escaped), so it compiles under any locale.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every drive action and the update check from one local HTTP process. Each drive is a
 * folder under root, and a fid is a slash path inside it. A login is a Cookie header that holds
 * every pair in <drive>.cookie. A <drive>.password file makes list require pwd, and a
 * <drive>.verify file makes every action except file answer 403 verify. Shares are kept only in
 * memory, for the life of the process.
 */
public class DriveServer {
  static final String DRIVES = "quark|uc|xunlei|baidu|c139|pan123";
  static final String ACTIONS = "account|quota|list|move|delete|share|shareinfo|save|download|file";
  static final String NO_DIR = "\u76ee\u5f55\u4e0d\u5b58\u5728", NO_FILE = "\u6587\u4ef6\u4e0d\u5b58\u5728";
  static final String OK = "{\"ok\":true}";
  static Path root;
  static volatile boolean ignoreRange;
  record Share(String drive, List<String> fids, String pwd) {}
  static final Map<String, Share> shares = new ConcurrentHashMap<>();

  // An error answer: HTTP status plus JSON body.
  static class Fail extends RuntimeException {
    final int code; final String body;
    Fail(int code, String body) { this.code = code; this.body = body; }
  }
  static Fail fail(int code, String msg) { return new Fail(code, "{\"error\":" + q(msg) + "}"); }

  public static void main(String[] args) throws Exception {
    root = Paths.get(args[0]).toAbsolutePath();
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
    s.createContext("/", DriveServer::handle);
    s.setExecutor(Executors.newFixedThreadPool(16));
    s.start();
    System.out.println("DriveServer listening on " + s.getAddress().getPort());
    System.out.flush();
  }

  static void handle(HttpExchange ex) {
    DriveServer r = new DriveServer(ex);
    try { r.route(); }
    catch (Exception e) {
      Fail f = e instanceof Fail x ? x : fail(500, "" + e.getMessage());
      try { r.send(f.code, f.body); } catch (IOException ignored) { } // headers already sent or client gone
    } finally { ex.close(); }
  }

  // One request.
  final HttpExchange ex;
  final Map<String, List<String>> p = new HashMap<>(); // query params, UTF-8 decoded

  DriveServer(HttpExchange ex) {
    this.ex = ex;
    String rq = ex.getRequestURI().getRawQuery();
    if (rq != null) for (String kv : rq.split("&")) {
      String[] t = kv.split("=", 2);
      p.computeIfAbsent(URLDecoder.decode(t[0], UTF_8), k -> new ArrayList<>())
          .add(t.length > 1 ? URLDecoder.decode(t[1], UTF_8) : "");
    }
  }

  String one(String k) { return p.containsKey(k) ? p.get(k).get(0) : null; }
  List<String> all(String k) { return p.getOrDefault(k, List.of()); }
  int num(String k, int def) { String v = one(k); return v == null || v.isEmpty() ? def : Math.max(1, Integer.parseInt(v)); }
  String host() { return "http://" + ex.getRequestHeaders().getFirst("Host"); }

  void route() throws Exception {
    String[] parts = ex.getRequestURI().getPath().replaceFirst("^/", "").split("/", 3);
    String first = parts[0], act = parts.length > 1 ? parts[1] : "";
    boolean two = parts.length == 2;
    if (two && first.equals("admin") && act.equals("ignore-range")) {
      ignoreRange = "true".equals(one("on"));
      send(200, OK);
    } else if (two && first.equals("update") && act.equals("latest")) {
      latest();
    } else if (two && first.equals("update") && Files.isRegularFile(root.resolve("update/" + act))) {
      serveFile(root.resolve("update/" + act));
    } else if (first.matches(DRIVES) && act.matches(ACTIONS) && two != act.equals("file")) {
      drive(first, act, two ? null : parts[2]);
    } else throw fail(404, "not found");
  }

  void drive(String drive, String act, String rest) throws Exception {
    if (!act.equals("file") && Files.exists(root.resolve(drive + ".verify")))
      throw new Fail(403, "{\"error\":\"verify\",\"url\":" + q(host() + "/" + drive + "/verify") + "}");
    if (!act.equals("shareinfo")) checkLogin(drive);
    Path dr = root.resolve(drive);
    switch (act) {
      case "account" -> send(200, "{\"name\":" + q(drive + "\u7528\u6237") + "}");
      case "quota" -> {
        long used = 0;
        if (Files.isDirectory(dr)) try (Stream<Path> w = Files.walk(dr)) {
          used = w.filter(Files::isRegularFile).mapToLong(x -> x.toFile().length()).sum();
        }
        send(200, "{\"total\":10737418240,\"used\":" + used + "}");
      }
      case "list" -> {
        Path pw = root.resolve(drive + ".password");
        if (Files.exists(pw) && one("pwd") == null) throw fail(403, "need_password");
        if (Files.exists(pw) && !one("pwd").equals(Files.readString(pw).trim())) throw fail(403, "\u5bc6\u7801\u9519\u8bef");
        String dir = norm(one("dir"));
        List<Path> kids = dir.isEmpty() && !Files.exists(dr) ? List.of() : children(resolve(drive, dir));
        int size = num("size", 100), from = Math.min((num("page", 1) - 1) * size, kids.size());
        int to = Math.min(from + size, kids.size());
        send(200, "{\"files\":" + entries(drive, kids.subList(from, to)) + ",\"hasMore\":" + (to < kids.size()) + "}");
      }
      case "move" -> {
        List<Path> srcs = existing(drive, all("fid"));
        Path to = Files.createDirectories(resolve(drive, one("to")));
        for (Path s : srcs) Files.move(s, to.resolve(s.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        send(200, OK);
      }
      case "delete" -> {
        for (Path s : existing(drive, all("fid"))) deleteTree(s);
        send(200, OK);
      }
      case "share" -> {
        existing(drive, all("fid"));
        StringBuilder code = new StringBuilder();
        while (code.length() < 8) code.append(Character.forDigit(ThreadLocalRandom.current().nextInt(36), 36));
        String pwd = one("pwd");
        List<String> fids = all("fid").stream().map(DriveServer::norm).toList();
        shares.put(code.toString(), new Share(drive, fids, pwd == null || pwd.isEmpty() ? null : pwd));
        send(200, "{\"code\":\"" + code + "\"}");
      }
      case "shareinfo" -> {
        Share sh = share();
        List<Path> items = one("dir") != null ? children(resolve(sh.drive, inShare(sh, one("dir"), NO_DIR)))
            : sh.fids.stream().map(f -> resolve(sh.drive, f)).filter(Files::exists).toList();
        send(200, "{\"files\":" + entries(sh.drive, items) + "}");
      }
      case "save" -> {
        Share sh = share();
        List<Path> srcs = existing(sh.drive, all("fid").stream().map(f -> inShare(sh, f, NO_FILE)).toList());
        Path to = Files.createDirectories(resolve(drive, one("to")));
        StringJoiner out = new StringJoiner(",", "[", "]");
        for (Path s : srcs) {
          Path dst = to.resolve(s.getFileName());
          if (!dst.equals(s)) { deleteTree(dst); copyTree(s, dst); } // overwrite
          out.add(q(fid(drive, dst)));
        }
        send(200, "{\"fids\":" + out + "}");
      }
      case "download" -> {
        file(drive, one("fid")); // each segment encoded, slashes kept
        send(200, "{\"url\":" + q(host() + "/" + drive + "/file/" + urlEnc(norm(one("fid"))).replace("%2F", "/")) + "}");
      }
      default -> serveFile(file(drive, rest)); // file/<fid>
    }
  }

  // Logged in when the Cookie header holds every pair from <drive>.cookie.
  void checkLogin(String drive) throws IOException {
    Path cf = root.resolve(drive + ".cookie");
    Set<String> have = new HashSet<>();
    for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
      for (String c : h.split(";")) have.add(c.trim());
    if (!Files.exists(cf) || !Arrays.stream(Files.readString(cf).split(";")).map(String::trim)
        .allMatch(c -> c.isEmpty() || have.contains(c))) throw fail(401, "\u672a\u767b\u5f55");
  }

  Share share() {
    Share sh = one("code") == null ? null : shares.get(one("code"));
    if (sh == null) throw fail(404, "\u5206\u4eab\u4e0d\u5b58\u5728\u6216\u5df2\u5931\u6548");
    if (sh.pwd != null && !sh.pwd.equals(one("pwd"))) throw fail(403, "\u63d0\u53d6\u7801\u9519\u8bef");
    return sh;
  }

  void latest() throws IOException {
    Path dir = root.resolve("update"), vf = dir.resolve("version.txt");
    if (!Files.isRegularFile(vf)) throw fail(404, "no release");
    StringJoiner a = new StringJoiner(",", "[", "]");
    try (Stream<Path> s = Files.list(dir)) {
      for (String n : s.filter(Files::isRegularFile).map(x -> x.getFileName().toString())
          .filter(n -> !n.equals("version.txt")).sorted().toList())
        a.add("{\"name\":" + q(n) + ",\"url\":" + q(host() + "/update/" + urlEnc(n)) + "}");
    }
    send(200, "{\"version\":" + q(Files.readString(vf).trim()) + ",\"assets\":" + a + "}");
  }

  // File bytes with HEAD, Range (unless ignore-range) and nolength=1 (chunked, whole file).
  void serveFile(Path f) throws IOException {
    long total = Files.size(f), a = 0, b = total - 1;
    Headers h = ex.getResponseHeaders();
    h.set("Accept-Ranges", "bytes");
    h.set("Content-Type", f.toString().endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream");
    String range = ex.getRequestHeaders().getFirst("Range");
    if (ex.getRequestMethod().equals("HEAD")) { // -1 = no body; length set by hand
      h.set("Content-Length", Long.toString(total));
      ex.sendResponseHeaders(200, -1);
      return;
    }
    boolean chunked = "1".equals(one("nolength"));
    boolean ranged = !chunked && !ignoreRange && range != null && range.matches("bytes=\\d+-\\d*");
    if (ranged) {
      String[] r = range.substring(6).split("-", -1);
      a = Long.parseLong(r[0]);
      if (!r[1].isEmpty()) b = Math.min(b, Long.parseLong(r[1]));
      if (a > b) throw fail(416, "bad range");
      h.set("Content-Range", "bytes " + a + "-" + b + "/" + total);
    }
    ex.sendResponseHeaders(ranged ? 206 : 200, chunked ? 0 : total == 0 ? -1 : b - a + 1); // 0 = chunked, -1 = empty
    copy(f, a, b - a + 1, ex.getResponseBody());
  }

  void send(int code, String json) throws IOException {
    byte[] b = json.getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, b.length);
    try (OutputStream o = ex.getResponseBody()) { o.write(b); }
  }

  // fid without surrounding slashes; 400 if it has a ".." segment.
  static String norm(String fid) {
    fid = fid == null ? "" : fid.replaceAll("^/+|/+$", "");
    if (Arrays.asList(fid.split("/")).contains("..")) throw fail(400, "bad fid");
    return fid;
  }

  static Path resolve(String drive, String fid) {
    Path x = root.resolve(drive);
    for (String seg : norm(fid).split("/")) if (!seg.isEmpty()) x = x.resolve(seg);
    return x;
  }

  // The regular file at fid, else 404.
  static Path file(String drive, String fid) {
    if (norm(fid).isEmpty() || !Files.isRegularFile(resolve(drive, fid))) throw fail(404, NO_FILE);
    return resolve(drive, fid);
  }

  // fid if it is a shared item or lies inside one, else 404.
  static String inShare(Share sh, String fid, String err) {
    String n = norm(fid);
    for (String f : sh.fids) if (n.equals(f) || n.startsWith(f + "/")) return n;
    throw fail(404, err);
  }

  // Paths of the given fids; 404 if any is missing (checked before changing anything).
  static List<Path> existing(String drive, List<String> fids) {
    if (fids.isEmpty()) throw fail(400, "no fid");
    for (String f : fids) if (norm(f).isEmpty() || !Files.exists(resolve(drive, f))) throw fail(404, NO_FILE);
    return fids.stream().map(f -> resolve(drive, f)).toList();
  }

  // Folder contents: folders first, then by name.
  static List<Path> children(Path d) throws IOException {
    if (!Files.isDirectory(d)) throw fail(404, NO_DIR);
    try (Stream<Path> s = Files.list(d)) {
      return s.sorted(Comparator.comparing(x -> (Files.isDirectory(x) ? "0" : "1") + x.getFileName())).toList();
    }
  }

  static String fid(String drive, Path x) {
    return root.resolve(drive).relativize(x).toString().replace(File.separatorChar, '/');
  }

  static String entries(String drive, List<Path> items) {
    StringJoiner j = new StringJoiner(",", "[", "]");
    for (Path x : items) {
      boolean dir = Files.isDirectory(x);
      j.add("{\"fid\":" + q(fid(drive, x)) + ",\"name\":" + q(x.getFileName().toString())
          + ",\"isdir\":" + dir + ",\"size\":" + (dir ? 0 : x.toFile().length()) + "}");
    }
    return j.toString();
  }

  static void deleteTree(Path x) throws IOException {
    if (Files.exists(x)) try (Stream<Path> w = Files.walk(x)) {
      for (Path y : w.sorted(Comparator.reverseOrder()).toList()) Files.delete(y);
    }
  }

  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> w = Files.walk(src)) {
      for (Path y : w.toList()) {
        Path t = dst.resolve(src.relativize(y).toString());
        if (Files.isDirectory(y)) Files.createDirectories(t);
        else Files.copy(y, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // Streams n bytes of f from offset, then closes out.
  static void copy(Path f, long from, long n, OutputStream out) throws IOException {
    try (InputStream in = Files.newInputStream(f); out) {
      in.skipNBytes(from); // seeks on a file
      byte[] buf = new byte[65536];
      for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) out.write(buf, 0, r);
    }
  }

  static String urlEnc(String s) { return URLEncoder.encode(s, UTF_8).replace("+", "%20"); }

  // JSON string literal with escaping.
  static String q(String s) {
    StringBuilder b = new StringBuilder("\"");
    for (char c : s.toCharArray())
      b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
    return b.append('"').toString();
  }
}
