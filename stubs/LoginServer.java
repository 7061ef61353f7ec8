// Stand-in for the site's sign-in service, so that the app can sign in on this machine; it is not
// the real service. Run: java stubs/LoginServer.java 8089, then set "api_url" in the app's
// settings_prefs to http://127.0.0.1:8089/ (see README.md).
// It answers POST /v1/user?api=1 (form fields ce and cp, or ac) from stubs/accounts.txt, with the
// tabs and categories of stubs/site.json, and sets two fresh session cookies on a success.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginServer {
    /** The accounts and site files; run from the project's root. */
    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/user", LoginServer::user);
        server.start();
        System.out.println("Sign-in stand-in on http://127.0.0.1:" + port + "/");
    }

    static void user(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"status\":\"error\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        // accounts.txt: one account a line, "e-mail,password,access code,first name,last name".
        List<String> accounts = Files.readAllLines(DIR.resolve("accounts.txt"));
        for (int id = 0; id < accounts.size(); id++) {
            String[] account = accounts.get(id).split(",", -1);
            if (account.length < 5) {
                continue;
            }
            boolean byPassword = account[0].equalsIgnoreCase(form.getOrDefault("ce", "")) && account[1].equals(form.get("cp"));
            boolean byCode = !account[2].isEmpty() && account[2].equals(form.get("ac"));
            if (byPassword || byCode) {
                String site = Files.readString(DIR.resolve("site.json")).trim();
                exchange.getResponseHeaders().add("Set-Cookie", "SESS=" + UUID.randomUUID() + "; path=/; HttpOnly");
                exchange.getResponseHeaders().add("Set-Cookie", "TOKEN=" + UUID.randomUUID() + "; path=/");
                reply(exchange, 200, "{\"status\":\"success\",\"id\":\"" + (id + 1) + "\",\"first\":" + quote(account[3])
                        + ",\"last\":" + quote(account[4]) + "," + site.substring(site.indexOf('{') + 1));
                return;
            }
        }
        reply(exchange, 200, "{\"status\":\"failed\"}");
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
