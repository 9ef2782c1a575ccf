/*
 * Stand-in for the course's upload service (uploadService.php), which cannot
 * be reached from here: it takes the multipart/form-data POST that
 * PromptValidator.sendToServer() sends and stores the assessment file.
 *
 * Run: java stubs/UploadService.java [port] [folder]   (defaults 8080 and uploads)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadService {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> upload(exchange, folder));
        server.start();
        System.out.println("Upload service on http://127.0.0.1:" + port + "/, storing in " + folder.toAbsolutePath());
    }

    private static void upload(HttpExchange exchange, Path folder) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String fileName = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
        if (boundaryAt >= 0) {
            // ISO-8859-1 keeps each byte of the body as one char, so the file is stored unchanged
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(boundaryAt + 9).split(";")[0].replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                parts.put(name.group(1), part.substring(headersEnd + 4, part.lastIndexOf("\r\n")));
                Matcher file = FILE_NAME.matcher(headers);
                if (name.group(1).equals("validationFile") && file.find()) {
                    fileName = Paths.get(file.group(1)).getFileName().toString();
                }
            }
        }
        for (String needed : new String[] {"login", "password", "group", "increment", "validationFile"}) {
            if (!parts.containsKey(needed)) {
                answer(exchange, 400, "Missing part: " + needed);
                return;
            }
        }
        Path stored = folder.resolve(parts.get("group")).resolve("I" + parts.get("increment"))
                .resolve(fileName == null ? "validation.xml" : fileName);
        Files.createDirectories(stored.getParent());
        byte[] content = parts.get("validationFile").getBytes(StandardCharsets.ISO_8859_1);
        Files.write(stored, content);
        answer(exchange, 200, "Stored " + stored + " (" + content.length + " bytes) for " + parts.get("login"));
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(status + " " + text);
    }
}
