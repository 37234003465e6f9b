// Stand-in for the weather service (OpenWeatherMap's API, not reachable here): a small server on loopback.
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the two requests of the weather widget's worker on a loopback port: {@code /data/2.5/weather} and
 * {@code /data/2.5/forecast/daily}, each with {@code id}, {@code lat}, {@code lon} (and {@code cnt}). The
 * weather is computed from the request: warmer nearer the equator, the condition by latitude band, the sun
 * up six hours either side of the place's solar noon. Temperatures are kelvins, wind speeds metres a second.
 */
public final class LoopbackWeatherService implements AutoCloseable {

    private static final String[][] CONDITIONS = {{"10d", "light rain"}, {"01d", "clear sky"}, {"03d", "scattered clouds"},
            {"13d", "light snow"}, {"04d", "broken clouds"}, {"11d", "thunderstorm"}};

    private final HttpServer mServer;
    private final AtomicInteger mRequests = new AtomicInteger();

    private LoopbackWeatherService() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/data/2.5/weather", exchange -> answer(exchange, false));
        mServer.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, true));
        mServer.start();
    }

    /** Starts a server on a free loopback port. */
    public static LoopbackWeatherService start() throws IOException {
        return new LoopbackWeatherService();
    }

    /** The address to set as the weather service's: {@code http://127.0.0.1:port}. */
    public String url() {
        return "http://" + mServer.getAddress().getAddress().getHostAddress() + ":" + mServer.getAddress().getPort();
    }

    /** How many requests were answered. */
    public int requestCount() {
        return mRequests.get();
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange, boolean forecast) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        int status = HttpURLConnection.HTTP_OK;
        String body;
        try {
            body = (forecast ? forecast(query) : weather(query)).toString();
        } catch (RuntimeException | JSONException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            body = "{\"cod\":400,\"message\":\"" + e + "\"}";
        }
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        mRequests.incrementAndGet();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double temperature(double lat) {
        return 303.15 - Math.abs(lat) * 0.5;
    }

    private static JSONArray condition(int index) throws JSONException {
        final String[] condition = CONDITIONS[index % CONDITIONS.length];
        return new JSONArray().put(new JSONObject().put("icon", condition[0]).put("description", condition[1]));
    }

    private static JSONObject weather(Map<String, String> query) throws JSONException {
        // Unlike OpenWeatherMap, which needs only an id or a lat and lon, this stub answers 400
        // when id, lat or lon is missing. It also ignores any appid, where the real service
        // answers 401 without a valid key.
        final long id = Long.parseLong(query.get("id"));
        final double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
        final long now = System.currentTimeMillis() / 1000;
        final long solarNoon = now - now % 86400 + 43200 - Math.round(lon * 240);
        return new JSONObject().put("id", id).put("dt", now)
                .put("weather", condition((int) Math.min(3, Math.abs(lat) / 17.5)))
                .put("main", new JSONObject().put("temp", temperature(lat)).put("pressure", 1013 + Math.round(lat / 10))
                        .put("humidity", Math.min(100, 40 + Math.round(Math.abs(lon) / 4))))
                .put("wind", new JSONObject().put("speed", 1 + Math.round(Math.abs(lat + lon)) % 12))
                .put("sys", new JSONObject().put("sunrise", solarNoon - 6 * 3600).put("sunset", solarNoon + 6 * 3600));
    }

    private static JSONObject forecast(Map<String, String> query) throws JSONException {
        final long id = Long.parseLong(query.get("id"));
        final double lat = Double.parseDouble(query.get("lat"));
        final int count = Integer.parseInt(query.containsKey("cnt") ? query.get("cnt") : "5");
        final long now = System.currentTimeMillis() / 1000;
        final JSONArray list = new JSONArray();
        for (int day = 1; day <= count; day++)
            list.put(new JSONObject().put("dt", now - now % 86400 + day * 86400L + 43200)
                    .put("temp", new JSONObject().put("day", temperature(lat) + day - 3))
                    .put("weather", condition((int) (id + day))));
        return new JSONObject().put("city", new JSONObject().put("id", id)).put("cnt", count).put("list", list);
    }
}
