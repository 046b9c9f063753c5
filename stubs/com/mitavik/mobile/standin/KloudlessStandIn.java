// Stand-in for the Kloudless API (its CRM calls and its sign-in page), for runs and tests on this
// machine. Accounts, tokens, leads and CRM objects live in memory.
package com.mitavik.mobile.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves under /v1/ (the API base URL is {@link #baseUrl()}):
 * <ul>
 * <li>GET accounts/{id}: the account, for its bearer token;</li>
 * <li>GET oauth/token: which account a bearer token belongs to; DELETE oauth/token?token=: revokes it;</li>
 * <li>GET accounts/{id}/crm/schemas/{raw_type}: the fields of a CRM object type
 * ({"raw":{"object":{"fields":[{"name","label","type","updateable"}]}}});</li>
 * <li>POST accounts/{id}/crm/leads (body {"raw":{field: value}}): creates a lead, answers its id;
 * PUT accounts/{id}/crm/leads/{lead_id}: replaces its fields;</li>
 * <li>POST accounts/{id}/crm/objects?raw_type=: creates a CRM object of that type.</li>
 * </ul>
 * The sign-in page is GET /v1/oauth/?redirect_uri=...: a form whose submission (GET /v1/oauth/login with
 * account and password) sends the browser to redirect_uri#access_token=...&account_id=...
 * Every API call but revoking needs "Authorization: Bearer token" of the account in its path.
 */
public final class KloudlessStandIn {
    private static final Pattern ACCOUNT = Pattern.compile("/v1/accounts/([^/]+)(/.*)?");

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** account id → {"id", "account", "service"} */
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** token → account id */
    private final Map<String, String> tokens = new HashMap<>();
    /** account id → lead id → fields */
    private final Map<String, Map<String, Map<String, String>>> leads = new HashMap<>();
    private final List<JsonObject> objects = new ArrayList<>();
    private final List<String> leadFields = new ArrayList<>(
            java.util.Arrays.asList("FirstName", "LastName", "Company", "Title", "Email", "Phone", "Website"));
    private int nextId = 1;

    private KloudlessStandIn(HttpServer server) {
        this.server = server;
    }

    public static KloudlessStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        KloudlessStandIn standIn = new KloudlessStandIn(server);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } catch (RuntimeException e) {
                standIn.send(exchange, 500, "{\"error\":\"" + e + "\"}", "application/json");
            } finally {
                exchange.close();
            }
        });
        server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public synchronized void addAccount(String accountId, String name, String password, String token) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("id", accountId);
        account.put("account", name);
        // Every account reports the fixed service "salesforce", whatever was connected, while the
        // real API reports each account's own service.
        account.put("service", "salesforce");
        account.put("password", password);
        account.put("token", token);
        accounts.put(accountId, account);
        tokens.put(token, accountId);
    }

    /** The lead fields the schema lists (the standard ones unless set). */
    public synchronized void setLeadFields(List<String> fields) {
        leadFields.clear();
        leadFields.addAll(fields);
    }

    public synchronized Map<String, Map<String, String>> leads(String accountId) {
        Map<String, Map<String, String>> byId = leads.get(accountId);
        return byId == null ? Collections.emptyMap() : new LinkedHashMap<>(byId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/v1/oauth/") && method.equals("GET")) {
            send(exchange, 200, "<html><body><form action=\"/v1/oauth/login\" method=\"get\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + query.get("redirect_uri") + "\">"
                    + "<input name=\"account\"><input name=\"password\" type=\"password\">"
                    + "<input type=\"submit\"></form></body></html>", "text/html");
            return;
        }
        if (path.equals("/v1/oauth/login") && method.equals("GET")) {
            for (Map<String, String> account : accounts.values()) {
                if (account.get("account").equals(query.get("account"))
                        && account.get("password").equals(query.get("password"))) {
                    exchange.getResponseHeaders().add("Location", query.get("redirect_uri")
                            + "#access_token=" + account.get("token") + "&token_type=bearer&account_id=" + account.get("id"));
                    send(exchange, 302, "", "text/plain");
                    return;
                }
            }
            send(exchange, 403, "wrong account or password", "text/plain");
            return;
        }
        if (path.equals("/v1/oauth/token") && method.equals("DELETE")) {
            tokens.remove(query.get("token"));
            send(exchange, 204, null, null);
            return;
        }
        String accountId = tokenAccount(exchange);
        if (accountId == null) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}", "application/json");
            return;
        }
        if (path.equals("/v1/oauth/token") && method.equals("GET")) {
            JsonObject token = new JsonObject();
            token.addProperty("account_id", accountId);
            // The token answer carries a fixed client id and scope, where the real API reports
            // those of the application and grant the token was issued for.
            token.addProperty("client_id", "stand-in");
            token.addProperty("scope", "salesforce.crm");
            send(exchange, 200, token.toString(), "application/json");
            return;
        }
        Matcher matcher = ACCOUNT.matcher(path);
        if (!matcher.matches() || !matcher.group(1).equals(accountId)) {
            send(exchange, matcher.matches() ? 403 : 404, "{\"error\":\"not found\"}", "application/json");
            return;
        }
        String rest = matcher.group(2) == null ? "" : matcher.group(2);
        if (rest.isEmpty() && method.equals("GET")) {
            Map<String, String> account = new LinkedHashMap<>(accounts.get(accountId));
            account.remove("password");
            account.remove("token");
            send(exchange, 200, gson.toJson(account), "application/json");
        } else if (rest.startsWith("/crm/schemas/") && method.equals("GET")) {
            // The schema is the same list of lead fields for any raw_type, each typed "string" and
            // updateable, while the real API returns the fields, types and permissions of the
            // requested object type.
            JsonArray fields = new JsonArray();
            for (String name : leadFields) {
                JsonObject field = new JsonObject();
                field.addProperty("name", name);
                field.addProperty("label", name.replaceAll("([a-z])([A-Z])", "$1 $2"));
                field.addProperty("type", "string");
                field.addProperty("updateable", true);
                fields.add(field);
            }
            JsonObject object = new JsonObject();
            object.add("fields", fields);
            JsonObject raw = new JsonObject();
            raw.add("object", object);
            JsonObject schema = new JsonObject();
            schema.add("raw", raw);
            schema.addProperty("raw_type", rest.substring("/crm/schemas/".length()));
            send(exchange, 200, schema.toString(), "application/json");
        } else if (rest.equals("/crm/leads") && method.equals("POST")) {
            String leadId = "lead" + nextId++;
            Map<String, String> fields = rawFields(exchange);
            leads.computeIfAbsent(accountId, k -> new LinkedHashMap<>()).put(leadId, fields);
            send(exchange, 201, leadJson(leadId, fields), "application/json");
        } else if (rest.startsWith("/crm/leads/") && method.equals("PUT")) {
            String leadId = rest.substring("/crm/leads/".length());
            Map<String, Map<String, String>> byId = leads.get(accountId);
            if (byId == null || !byId.containsKey(leadId)) {
                send(exchange, 404, "{\"error\":\"no such lead\"}", "application/json");
                return;
            }
            Map<String, String> fields = rawFields(exchange);
            byId.put(leadId, fields);
            send(exchange, 200, leadJson(leadId, fields), "application/json");
        } else if (rest.equals("/crm/objects") && method.equals("POST")) {
            JsonObject object = JsonParser.parseString(body(exchange)).getAsJsonObject();
            object.addProperty("id", "object" + nextId++);
            object.addProperty("raw_type", query.get("raw_type"));
            objects.add(object);
            send(exchange, 201, object.toString(), "application/json");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}", "application/json");
        }
    }

    private String tokenAccount(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return tokens.get(auth.substring("Bearer ".length()));
    }

    private Map<String, String> rawFields(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(body(exchange)).getAsJsonObject();
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.has("raw") && body.get("raw").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("raw").entrySet()) {
                fields.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return fields;
    }

    private String leadJson(String leadId, Map<String, String> fields) {
        JsonObject lead = new JsonObject();
        lead.addProperty("id", leadId);
        lead.add("raw", gson.toJsonTree(fields));
        return lead.toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return result;
    }

    private void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
