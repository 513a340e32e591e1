/*
 * Stand-in for the game's player API server and its key document, for tries and tests on this
 * machine. It serves a few players of its own, checks the "auth" header, and answers as the app
 * reads it (dao/PlayerApi, data/ApiClient, ProfileLoader):
 *   GET  /api_auth_key.json    {"key": Base64 of the token}
 *   GET  /player/{tag}         the player's profile
 *   GET  /player/{tag}/chests  how many chests until each kind
 *   POST /token                the key document again (ProfileLoader's TOKEN request)
 * Errors are {"error": true, "status": code, "message": "... | code"}.
 */
package gameapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GameApiServer {

    /** One token for the whole JVM: the app keeps the first key it reads until it restarts. */
    private static final String TOKEN = UUID.randomUUID().toString();

    /** Tag -> {profile JSON, chests JSON}. */
    private static final Map<String, String[]> PLAYERS = new LinkedHashMap<>();

    static {
        // tag, name, level, trophies, maxTrophies, wins, losses, draws, threeCrownWins,
        // challengeCardsWon, tournamentCardsWon, tournamentGames, totalDonations, clan donations
        // (null: no clan), arena name key, arena name, arenaID; chests until giant, magical,
        // superMagical, legendary, epic. Each giant/magical pair fits somewhere in chests.txt.
        add("2PP", "Ada", 6, 352, 380, 120, 95, 4, 30, 12, 0, 0, 410, null, "arena", "Arena 2", 2, 3, 12, 210, 560, 380);
        add("8L9QGR", "Bram", 9, 1410, 1530, 640, 588, 21, 190, 240, 0, 3, 5120, 120, "name", "Arena 7", 7, 10, 25, 96, 410, 170);
        add("YVJ2CU", "Cleo", 12, 4210, 4388, 2950, 2210, 64, 1130, 1480, 600, 41, 30240, 340, "name", "League 2", 13, 0, 4, 301, 77, 12);
        add("QRG08", "Dara", 10, 2480, 2655, 1120, 990, 30, 410, 560, 80, 12, 9100, null, "name", "Arena 11", 11, 15, 3, 450, 230, 49);
        add("LUC2J9", "Emil", 13, 5012, 5230, 4020, 3100, 88, 1640, 2100, 950, 77, 51200, 85, "name", "League 5", 16, 30, 8, 12, 140, 310);
    }

    private static void add(String tag, String name, int level, int trophies, int maxTrophies, int wins,
                            int losses, int draws, int threeCrownWins, int challengeCards, int tournamentCards,
                            int tournamentGames, int totalDonations, Integer clanDonations, String arenaKey,
                            String arenaName, int arenaId, int giant, int magical, int superMagical,
                            int legendary, int epic) {
        String profile = String.format(Locale.ROOT,
                "{\"tag\":\"%s\",\"name\":\"%s\",\"trophies\":%d,"
                        + "\"arena\":{\"%s\":\"%s\",\"arenaID\":%d},"
                        + "\"clan\":%s,"
                        + "\"stats\":{\"level\":%d,\"maxTrophies\":%d,\"challengeCardsWon\":%d,"
                        + "\"tournamentCardsWon\":%d,\"totalDonations\":%d,\"threeCrownWins\":%d},"
                        + "\"games\":{\"total\":%d,\"tournamentGames\":%d,\"wins\":%d,\"losses\":%d,\"draws\":%d}}",
                tag, name, trophies, arenaKey, arenaName, arenaId,
                clanDonations == null ? "null" : "{\"donations\":" + clanDonations + "}",
                level, maxTrophies, challengeCards, tournamentCards, totalDonations, threeCrownWins,
                wins + losses + draws, tournamentGames, wins, losses, draws);
        String chests = String.format(Locale.ROOT,
                "{\"giant\":%d,\"magical\":%d,\"superMagical\":%d,\"legendary\":%d,\"epic\":%d}",
                giant, magical, superMagical, legendary, epic);
        PLAYERS.put(tag, new String[]{profile, chests});
    }

    private final HttpServer server;

    private GameApiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 at this port (0: any free port). */
    public static GameApiServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameApiServer::handle);
        server.start();
        return new GameApiServer(server);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's player API and key document at this server (system properties). */
    public GameApiServer useAsApi() {
        System.setProperty("ucrct.api.url", getBaseUrl());
        System.setProperty("ucrct.key.url", getBaseUrl() + "/api_auth_key.json");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String keyDocument = "{\"key\":\"" + Base64.getEncoder().encodeToString(TOKEN.getBytes(StandardCharsets.UTF_8)) + "\"}";

        if (method.equals("GET") && parts.length == 2 && parts[1].equals("api_auth_key.json")) {
            reply(exchange, 200, keyDocument);
        } else if (method.equals("POST") && parts.length == 2 && parts[1].equals("token")) {
            reply(exchange, 200, keyDocument);
        } else if (method.equals("GET") && parts.length >= 3 && parts.length <= 4 && parts[1].equals("player")
                && (parts.length == 3 || parts[3].equals("chests"))) {
            String auth = exchange.getRequestHeaders().getFirst("auth");
            String[] player = PLAYERS.get(parts[2].replace("#", "").toUpperCase(Locale.ROOT));
            if (auth == null) {
                error(exchange, 401, "Missing auth token");
            } else if (!auth.equals(TOKEN)) {
                error(exchange, 403, "Invalid auth token");
            } else if (player == null) {
                error(exchange, 404, "Player not found");
            } else {
                reply(exchange, 200, player[parts.length == 3 ? 0 : 1]);
            }
        } else {
            error(exchange, 404, "Not found");
        }
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        reply(exchange, status, "{\"error\":true,\"status\":" + status + ",\"message\":\"" + message + " | " + status + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server (port from the first argument, else any free port) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        GameApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }
}
