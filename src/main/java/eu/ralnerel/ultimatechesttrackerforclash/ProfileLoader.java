/*
 * Fetches a player profile or posts a token request off the main thread, then packs the reply into
 * a ResultPayload serialized as JSON and hands that string to the callback on the main thread.
 * doInBackground calls fetch with the task's String arguments, and onPostExecute passes fetch's
 * return to deliverResult. The last raw reply and a request counter are static, so all instances
 * share them, and each new loader resets the counter to zero.
 */
package eu.ralnerel.ultimatechesttrackerforclash;

import android.os.AsyncTask;

import com.google.gson.GsonBuilder;

import eu.ralnerel.ultimatechesttrackerforclash.data.ApiClient;
import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import eu.ralnerel.ultimatechesttrackerforclash.dao.PlayerApi;
import eu.ralnerel.ultimatechesttrackerforclash.utils.StringCallback;

public class ProfileLoader extends AsyncTask {

    private StringCallback callback = null;
    private RequestType requestType;

    /**
     * Raw text of the most recent reply from any loader; a null or empty reply is parsed as an
     * empty JSON object.
     */
    private static String lastResponse;
    private static int requestCount;

    public ProfileLoader(StringCallback callback, RequestType requestType) {
        this.callback = callback;
        this.requestType = requestType;
        ProfileLoader.requestCount = 0;
    }

    protected String fetch(final String... params) {
        switch (requestType) {
            case PROFILE:
                lastResponse = PlayerApi.fetchPlayer(params[0]);
                break;
            case TOKEN:
                lastResponse = ApiClient.post(params[0], null);
                break;
        }
        requestCount++;

        // The date is the fetch time in epoch milliseconds, set before parsing so even a failed
        // parse returns a timestamped payload.
        ResultPayload resultPayload = new ResultPayload();
        resultPayload.setDate(new Date().getTime());

        try {
            JSONObject response;
            if(lastResponse != null && !lastResponse.isEmpty()) {
                response = new JSONObject(lastResponse);
            } else {
                response = new JSONObject();
            }

            // Only a non-empty PROFILE reply without an "error" value is split into profile and
            // chests. TOKEN replies, errors and empty or null fetches go whole into the json
            // field, with null becoming "{}"; an error document also goes into the profile field,
            // where fetchProfile reads its message.
            if(requestType.equals(RequestType.PROFILE) && response.length() != 0 && response.isNull("error")) {
                // Achievements and battles are dropped so the stored profile JSON omits them.
                response.remove("achievements");
                response.remove("battles");

                String chestJson;

                if (!response.isNull("chestCycle")) {
                    // An embedded chestCycle is moved out of the profile; otherwise a second
                    // request for the same first parameter supplies the chests.
                    chestJson = String.valueOf(response.get("chestCycle"));
                    response.remove("chestCycle");
                } else {
                    ChestUtils.logDebug("Finding chests at endpoint...");
                    chestJson = PlayerApi.fetchChests(params[0]);
                    ChestUtils.logDebug("Chests: " + chestJson);
                }

                resultPayload.setProfileJson(String.valueOf(response));
                resultPayload.setChestsJson(String.valueOf(chestJson));
            } else {
                resultPayload.setJson(String.valueOf(response));
                if (!response.isNull("error")) resultPayload.setProfileJson(String.valueOf(response));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Gson's default builder leaves null fields out, so only the fields set above appear in
        // the result string.
        return new GsonBuilder().create().toJson(resultPayload, ResultPayload.class);
    }

    protected void deliverResult(final String result) {
        callback.onResult(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public enum RequestType {
        PROFILE,
        TOKEN
    }
}
