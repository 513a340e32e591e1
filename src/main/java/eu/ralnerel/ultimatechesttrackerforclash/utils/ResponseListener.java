/*
 * Callback set for one API response: hooks before and after it, one for an invalid raw response,
 * and separate good and bad outcomes that carry the parsed payload and meta object.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;

public interface ResponseListener {
    public void onBeforeResponse(ResultPayload payload, JsonObject meta);

    public void onAfterResponse(String response);

    public void onInvalidResponse(String response);

    public void onResponseGood(ResultPayload payload, JsonObject meta);

    public void onResponseBad(ResultPayload payload, JsonObject meta);
}
