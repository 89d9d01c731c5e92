package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's servers: the config server (fetch_config), the Newbee ad server,
 * the statistics server, the impression/click trackers and the image file server.
 * One small HTTP server on 127.0.0.1 on a free port. It answers from the files in stubs/data
 * (classpath "stubs/") and records every request it received.
 */
public final class StubServer {
  private final HttpServer server;
  private final List<String> received = Collections.synchronizedList(new ArrayList<>());

  private StubServer(HttpServer server) {
    this.server = server;
  }

  public static StubServer start() {
    try {
      HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      StubServer stub = new StubServer(http);
      http.createContext("/", stub::handle);
      http.setExecutor(Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
      }));
      http.start();
      return stub;
    } catch (IOException e) {
      throw new IllegalStateException("stub server could not start", e);
    }
  }

  public String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** Snapshot of every request: "METHOD /path[?query] body". */
  public List<String> received() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }

  public void clear() {
    received.clear();
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      byte[] body = readAll(ex.getRequestBody());
      String path = ex.getRequestURI().getPath();
      String query = ex.getRequestURI().getRawQuery();
      received.add((ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " "
          + describe(ex.getRequestHeaders().getFirst("Content-Type"), body)).stripTrailing());
      if (path.equals("/sdkserver/fetch_config")) {
        String data = resource("config.json");
        reply(ex, 200, "application/json", "{\"code\":0,\"msg\":\"ok\",\"data\":"
            + (data == null ? "{}" : data) + "}");
      } else if (path.equals("/sdkserver/fetch_config_error")) {
        reply(ex, 200, "application/json", "{\"code\":500,\"msg\":\"server error\"}");
      } else if (path.startsWith("/newbee/")) {
        reply(ex, 200, "application/json", "{\"code\":0,\"msg\":\"ok\",\"ads\":"
            + ads(path.substring("/newbee/".length())) + "}");
      } else if (path.startsWith("/img/")) {
        byte[] img = bytes("img/" + path.substring("/img/".length()));
        if (img == null) {
          reply(ex, 404, "text/plain", "not found");
        } else {
          send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", img);
        }
      } else if (path.startsWith("/track/") || path.startsWith("/stats")) {
        reply(ex, 200, "text/plain", "ok");
      } else {
        reply(ex, 404, "text/plain", "not found");
      }
    } finally {
      ex.close();
    }
  }

  private String ads(String slotId) {
    String all = resource("ads.json");
    if (all == null) return "[]";
    try {
      JSONArray list = new JSONObject(all).optJSONArray(slotId);
      return list == null ? "[]" : list.toString();
    } catch (JSONException e) {
      return "[]";
    }
  }

  /** Text resource under stubs/, with "{base}" replaced; null when absent. */
  private String resource(String name) {
    byte[] b = bytes(name);
    return b == null ? null : new String(b, StandardCharsets.UTF_8).replace("{base}", base());
  }

  private static byte[] bytes(String name) {
    if (name.contains("..")) return null;
    try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubs/" + name)) {
      return in == null ? null : readAll(in);
    } catch (IOException e) {
      return null;
    }
  }

  private static String describe(String contentType, byte[] body) {
    if (body.length == 0) return "";
    String type = contentType == null ? "" : contentType.toLowerCase();
    boolean text = type.startsWith("text/") || type.contains("json") || type.contains("form");
    return text ? new String(body, StandardCharsets.UTF_8) : "<" + body.length + " bytes>";
  }

  private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
    send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }
}
