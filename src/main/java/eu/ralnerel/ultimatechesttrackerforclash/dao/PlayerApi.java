/*
 * Builds player and chest request URLs and sends them through ApiClient.get, then turns a player
 * response body into a ResultPayload with Gson. The base URL comes from the system property
 * ucrct.api.url, with the RoyaleAPI host as fallback. Callers fetch the raw string first and pass
 * it to parsePlayer, which holds no state between calls.
 */
package eu.ralnerel.ultimatechesttrackerforclash.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import eu.ralnerel.ultimatechesttrackerforclash.data.ApiClient;
import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;

import java.lang.reflect.Type;
import java.util.Date;

public class PlayerApi {

    public static String fetchPlayer(String tag) {
        // The property is read on every call, so a change applies to the next request; tag ABC
        // gives base + "/player/ABC".
        return ApiClient.get(System.getProperty("ucrct.api.url", "https://api.royaleapi.com")
                + String.format("/player/%s", tag), true);
    }

    public static String fetchChests(String tag) {
        return ApiClient.get(System.getProperty("ucrct.api.url", "https://api.royaleapi.com")
                + String.format("/player/%s/chests", tag), true);
    }

    /**
     * A fresh Gson is built on each call, with a custom Date adapter registered before create().
     */
    public static ResultPayload parsePlayer(String response) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Dates arrive as epoch milliseconds
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                if (!json.isJsonNull()) {
                    // A JSON null date maps to a null Date field instead of failing on
                    // getAsJsonPrimitive.
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                } else {
                    return null;
                }
            }
        });

        Gson gson = gsonBuilder.create();
        return gson.fromJson(response, ResultPayload.class);
    }
}
