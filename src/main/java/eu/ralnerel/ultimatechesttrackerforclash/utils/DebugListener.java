/*
 * Implements every ResponseListener callback by logging its name through ChestUtils.logDebug,
 * which shows the order in which the callbacks fire. onBeforeResponse also logs the payload and
 * meta.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;

public class DebugListener implements ResponseListener {

    @Override
    public void onInvalidResponse(String response) {
        ChestUtils.logDebug("[DEBUG] invalidResponse()");
    }

    @Override
    public void onResponseBad(ResultPayload payload, JsonObject meta) {
        ChestUtils.logDebug("[DEBUG] responseBad()");
    }

    @Override
    public void onResponseGood(ResultPayload payload, JsonObject meta) {
        ChestUtils.logDebug("[DEBUG] responseGood()");
    }

    @Override
    public void onAfterResponse(String response) {
        ChestUtils.logDebug("[DEBUG] afterResponse()");
    }

    @Override
    public void onBeforeResponse(ResultPayload payload, JsonObject meta) {
        ChestUtils.logDebug("[DEBUG] beforeResponse()");
        // The payload must be non-null because toString is called on it. A null meta is simply
        // concatenated and logs as "null".
        ChestUtils.logDebug("[DEBUG] rp=" + payload.toString());
        ChestUtils.logDebug("[DEBUG] jo=" + meta);
    }
}
