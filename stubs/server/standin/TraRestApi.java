/*
 * Stand-in for the second app's REST server (the host TRAMainService names; the app reaches it
 * through its PREF_REST_URL setting, R.string.tra_rest_url by default). It serves the one call the
 * app makes: POST /tra/api/groups with the form fields account and password. A known account with
 * its password gets {"result":1,"groups":[{"name":...,"magenturl":...},...]}, its groups with their
 * keys; anything else gets {"result":0}. Accounts (account / password: groups (keys)):
 *   agent@example.com / agent1234: Sales (sales-01), Support (support-01)
 *   solo@example.com / solo1234: Warehouse (warehouse-01)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TraRestApi implements HttpHandler {

    public static final String PATH = "/tra/api/groups";

    /** account -> { password, groups as JSON } */
    private static final Map<String, String[]> ACCOUNTS = Map.of(
            "agent@example.com", new String[] {"agent1234",
                    "[{\"name\":\"Sales\",\"magenturl\":\"sales-01\"},{\"name\":\"Support\",\"magenturl\":\"support-01\"}]"},
            "solo@example.com", new String[] {"solo1234",
                    "[{\"name\":\"Warehouse\",\"magenturl\":\"warehouse-01\"}]"});

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] account = ACCOUNTS.get(form.getOrDefault("account", ""));
        String answer = account != null && account[0].equals(form.get("password"))
                ? "{\"result\":1,\"groups\":" + account[1] + "}"
                : "{\"result\":0}";

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
