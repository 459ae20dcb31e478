/*
 * Stand-in for an endpoint's upload server, for trying the program on this machine.
 *
 * It is not the real upload service: it listens on 127.0.0.1, takes a multipart/form-data POST on
 * any path, stores the part named "file" under its file name in the folder it is given, and
 * answers {"status_code":200}. A request without a file part answers {"status_code":400}, one whose
 * file cannot be stored {"status_code":500}, and any other method {"status_code":405}.
 *
 * Run: java stubs/UploadServer.java PORT FOLDER
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args[1]);
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("Upload stand-in listening on http://127.0.0.1:" + port + "/, storing in " + folder);
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        int statusCode;
        if (!"POST".equals(exchange.getRequestMethod())) {
            statusCode = 405;
        } else {
            statusCode = store(exchange, folder);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + statusCode);
        byte[] answer = ("{\"status_code\":" + statusCode + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Finds the "file" part of the body and writes its content to the folder.
     */
    private static int store(HttpExchange exchange, Path folder) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!contentType.startsWith("multipart/form-data") || !boundaryMatcher.find()) {
            return 400;
        }
        byte[] delimiter = ("--" + boundaryMatcher.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int partStart = indexOf(body, delimiter, 0);
        while (partStart >= 0) {
            int headersStart = partStart + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher fileMatcher = FILE_PART.matcher(headers);
            if (fileMatcher.find()) {
                // The content ends with the CRLF that comes before the next delimiter.
                byte[] content = Arrays.copyOfRange(body, headersEnd + headerEnd.length, next - 2);
                try {
                    Files.write(folder.resolve(Path.of(fileMatcher.group(1)).getFileName().toString()), content);
                    return 200;
                } catch (IOException | RuntimeException exception) {
                    System.out.println("Failed to store " + fileMatcher.group(1) + ": " + exception);
                    return 500;
                }
            }
            partStart = next;
        }
        return 400;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
