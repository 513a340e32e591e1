/*
 * Decides between showing the stored player and showing the tag form. onActivityCreated looks up
 * the stored PLAYER_TAG in PlayerStatsDao and, if a player is found, replaces itself with
 * PlayerStatsFragment. Otherwise it wires the load button, which normalises and checks the typed
 * tag, hides the keyboard and calls fetchPlayer. fetchPlayer hands the tag to
 * ChestUtils.fetchProfile with a DebugListener whose three callbacks store the player, show the
 * API's error or show a toast.
 */
package eu.ralnerel.ultimatechesttrackerforclash.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;
import eu.ralnerel.ultimatechesttrackerforclash.model.ResultPayload;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;
import eu.ralnerel.ultimatechesttrackerforclash.utils.DebugListener;
import eu.ralnerel.ultimatechesttrackerforclash.utils.PlayerStatsDao;


/**
 * Loads the first player: a tag is typed, checked, fetched and stored, then PlayerStatsFragment
 * shows it. When the selected player is already stored, PlayerStatsFragment is shown at once.
 */
public class StatsFragment extends Fragment {

    /**
     * A tag is three or more of the game's tag characters, in upper case and without the leading
     * '#', the form the callers normalise it to; for example "2PP" or "8L9QGR".
     */
    public static boolean isValidPlayerTag(String tag) {
        // matches needs the whole string to fit: "2PP" passes, "2P" is too short and "2PA" fails
        // on the A. Lower case fails too, so the tag must already be upper-cased.
        return tag.matches("[0289PYLQGRJCUV]{3,}");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    /**
     * Views are looked up through the activity, like the other screens, so this runs after the
     * fragment's layout is in place.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();

        // findPlayer gives null for an empty PLAYER_TAG as well as for a tag no longer stored.
        PlayerStatsDao playerStatsDao = new PlayerStatsDao(activity);
        // The DAO is opened for this one lookup and closed straight after.
        playerStatsDao.open();
        PlayerLocal storedPlayer = playerStatsDao.findPlayer(SettingsStore.getString(activity, "PLAYER_TAG"));
        playerStatsDao.close();
        if (storedPlayer != null) {
            MainActivity.getInstance().showFragment(new PlayerStatsFragment());
            // Returning here leaves the load button unwired, because this fragment is being
            // replaced.
            return;
        }

        final EditText input = (EditText) activity.findViewById(R.id.input_player_tag);
        View btnLoad = activity.findViewById(R.id.btn_load_player);
        ChestUtils.addPressAnimation(btnLoad);
        btnLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normalised as in the tag dialog of PopupManagerTags: "#2pp abc" becomes "2PPABC".
                String tag = input.getText().toString().toUpperCase().replaceAll("[^a-zA-Z0-9]", "");
                // A tag that is empty, shorter than three characters or has any character outside
                // the set marks the field with the error and fetches nothing.
                if (tag.isEmpty() || !isValidPlayerTag(tag)) {
                    input.setError(activity.getString(R.string.ui_tag_error));
                    return;
                }
                ChestRotationFragment.hideKeyboard(activity, input);
                fetchPlayer(activity, tag);
            }
        });
    }

    /**
     * Fetches the tag and, on a good reply, stores it as the selected player and shows it. An
     * error document shows its message; no usable reply shows "request failed".
     */
    private static void fetchPlayer(final Activity activity, String tag) {
        ChestUtils.fetchProfile(tag, new DebugListener() {
            @Override
            public void onResponseGood(ResultPayload result, JsonObject profile) {
                super.onResponseGood(result, profile);

                PlayerLocal player = new PlayerLocal();
                // The tag is taken from the reply's profile rather than from the typed text, so
                // the stored form is the server's.
                player.setTag(profile.get("tag").getAsString());
                player.setJsonProfile(result.getProfileJson());
                player.setJsonChests(result.getChestsJson());
                player.setDateUpdated(result.getDate());

                // insert also stores the tag as PLAYER_TAG. A new player drops the arena chosen
                // for the previous one, as PlayerStatsFragment does when it adds a tag.
                PlayerStatsDao playerStatsDao = new PlayerStatsDao(activity);
                playerStatsDao.open();
                playerStatsDao.insert(player);
                playerStatsDao.close();
                SettingsStore.remove(activity, "SETTINGS_ARENA_NUMBER");

                // Shown only after the insert, so PlayerStatsFragment finds the new player under
                // PLAYER_TAG.
                MainActivity.getInstance().showFragment(new PlayerStatsFragment());
            }

            @Override
            public void onInvalidResponse(String jsonResponse) {
                super.onInvalidResponse(jsonResponse);
                // A reply that could not be used shows only the generic request-failed text, and
                // nothing is stored.
                ChestUtils.showToast(activity, activity.getString(R.string.request_failed));
            }

            @Override
            public void onResponseBad(ResultPayload result, JsonObject profile) {
                super.onResponseBad(result, profile);
                // The message comes from the error document in profile; the stored player and tag
                // are left unchanged.
                ChestUtils.showApiError(activity, profile);
            }
        });
    }
}
