/*
 * Stand-in for the publisher's content server, which can't be had here: serves stubs/data on this
 * machine (`java stubs/ShelfServer.java [port]`, or started by the tests). Billing answers unpaid
 * unless a test's own call set paid; sign-in checks readers.json.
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

    /** set by a test's own call: purchases are paid; the PIN the bundle asks for */
    public static volatile boolean paid;
    public static volatile String pin;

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
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery() + "&";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String answer;
        if (path.equals("bundle")) {
            answer = read("bundle.json");
            if (pin != null && !query.contains("pin=" + pin + "&")) {
                code = 403;
                answer = "PIN required";
            }
        } else if (path.equals("issues")) {
            answer = read("issues.json");
        } else if (path.startsWith("issues/") && path.endsWith(".zip")) {
            sendZip(exchange, data.resolve(path.substring(0, path.length() - 4)));
            return;
        } else if (path.equals("purchases/verify")) {
            code = paid ? 200 : 402;
            answer = paid ? "{\"verified\": true}" : "Payment required";
        } else if (path.equals("signin") || path.equals("reader/data")) {
            // each reader: {"email": .., "password": .., "fullname": .., "token": .., "data": {..}}
            Matcher reader = Pattern.compile("\\{\"email\": \"(.*?)\", \"password\": \"(.*?)\", \"fullname\": "
                    + "\"(.*?)\", \"token\": \"(.*?)\", \"data\": (\\{.*?\\})\\}").matcher(read("readers.json"));
            String token = URLDecoder.decode(query.replaceAll(".*token=([^&]*)&.*", "$1"), "UTF-8");
            code = 401;
            answer = "Wrong email or password";
            while (reader.find()) {
                if (path.equals("signin") && reader.group(1).equals(field(body, "email"))
                        && reader.group(2).equals(field(body, "password"))) {
                    code = 200;
                    answer = "{\"token\": \"" + reader.group(4) + "\", \"fullname\": \"" + reader.group(3) + "\"}";
                } else if (path.equals("reader/data") && reader.group(4).equals(token)) {
                    code = 200;
                    answer = reader.group(5);
                }
            }
        } else {
            answer = read(path);
        }
        send(exchange, code, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** the folder, zipped */
    private void sendZip(HttpExchange exchange, Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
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

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
