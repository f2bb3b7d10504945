/*
 * Stand-in for the publisher's content server, which can't be had here: serves stubs/data on this
 * machine. Run alone with `java stubs/ShelfServer.java [port]`; the tests start it themselves.
 * Billing: purchases/verify refuses (unpaid) unless a test's own call set paid. Sign-in: checks
 * readers.json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShelfServer {

    /** set by a test's own call: purchases/verify then answers paid */
    public static volatile boolean paid;
    /** set by a test's own call: the PIN the bundle asks for, over the data's own */
    public static volatile String pin;

    private static final Pattern READER = Pattern.compile(
            "\\{\"email\": \"(.*?)\", \"password\": \"(.*?)\", \"fullname\": \"(.*?)\", \"token\": \"(.*?)\", \"data\": (\\{.*?\\})\\}");

    private final Path data;
    private final HttpServer server;

    public ShelfServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ShelfServer(Paths.get("stubs/data"), args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Shelf server on 127.0.0.1, serving stubs/data");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("bundle")) {
                String bundle = read("bundle.json");
                String wanted = pin != null ? pin : field(bundle, "pin");
                if (wanted != null && !wanted.equals(param(query, "pin"))) {
                    send(exchange, 403, "PIN required");
                } else {
                    send(exchange, 200, bundle);
                }
            } else if (path.equals("issues")) {
                send(exchange, 200, read("issues.json"));
            } else if (path.startsWith("issues/") && path.endsWith(".zip")) {
                sendZip(exchange, data.resolve(path.substring(0, path.length() - 4)));
            } else if (path.equals("purchases/verify")) {
                send(exchange, paid ? 200 : 402, paid ? "{\"verified\": true}" : "Payment required");
            } else if (path.equals("signin")) {
                Matcher reader = findReader("email", field(body, "email"));
                boolean valid = reader != null && reader.group(2).equals(field(body, "password"));
                send(exchange, valid ? 200 : 401, valid ? "{\"token\": \"" + reader.group(4)
                        + "\", \"fullname\": \"" + reader.group(3) + "\"}" : "Wrong email or password");
            } else if (path.equals("reader/data")) {
                Matcher reader = findReader("token", param(query, "token"));
                send(exchange, reader != null ? 200 : 401, reader != null ? reader.group(5) : "Not signed in");
            } else {
                Path file = data.resolve(path);
                boolean found = Files.isRegularFile(file);
                send(exchange, found ? 200 : 404, found ? read(path) : "Not found");
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private Matcher findReader(String key, String value) throws IOException {
        Matcher reader = READER.matcher(read("readers.json"));
        while (reader.find()) {
            if (reader.group(key.equals("email") ? 1 : 4).equals(value)) {
                return reader;
            }
        }
        return null;
    }

    private void sendZip(HttpExchange exchange, Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            send(exchange, 404, "No such issue");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        send(exchange, 200, bytes.toByteArray());
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** a string field of flat JSON */
    private static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String param(String query, String key) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
