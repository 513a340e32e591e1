/*
 * Shows saved players in a RecyclerView, one row per PlayerLocal, with each name read from the
 * player's JSON profile. Tapping a name stores that player's tag as the current one. Tapping
 * remove deletes the player from the list and, through the shared PlayerStatsDao, from the
 * database. Both actions clear the stored arena number and then call the TagActionListener. Rows
 * appear in the reverse of the order in which the list was passed in.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.PlayerLocal;

import java.util.Collections;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter {
    private List<PlayerLocal> players;
    private PlayerStatsDao playerStatsDao;
    private TagActionListener listener;
    private Context context;

    public TagListAdapter(Context context, PlayerStatsDao playerStatsDao, List<PlayerLocal> players, TagActionListener listener) {
        this.context = context;
        this.playerStatsDao = playerStatsDao;
        this.players = players;
        this.listener = listener;

        // Goes through setPlayers, so the caller's list is reversed in place at construction.
        setPlayers(this.players);
    }

    @Override
    public int getItemCount() {
        if (players != null) {
            return this.players.size();
        }

        return 0;
    }

    /**
     * Inflates without a parent, so neither parent nor viewType is used.
     */
    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.template_tag, null);
        return new TagViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TagViewHolder) holder, position);
    }

    /**
     * The DAO must already be open, because delete goes straight to its database.
     */
    public void removePlayer(PlayerLocal player) {
        SettingsStore.remove(context, "SETTINGS_ARENA_NUMBER");
        this.players.remove(player);

        playerStatsDao.delete(player.getTag());
        notifyDataSetChanged();
        listener.onTagRemoved();
    }

    public void bindHolder(TagViewHolder holder, int position) {
        final PlayerLocal player = this.players.get(position);
        // The profile JSON must have a "name" field that reads as a string; otherwise binding this
        // row throws.
        JsonObject profile = new Gson().fromJson(player.getJsonProfile(), JsonObject.class);
        TextView nameText = holder.nameView;

        nameText.setText(profile.get("name").getAsString());

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsStore.putString(context, "PLAYER_TAG", player.getTag());
                SettingsStore.remove(context, "SETTINGS_ARENA_NUMBER");
                listener.onTagSelected();
            }
        });

        RelativeLayout containerGroup = (RelativeLayout) holder.itemView.findViewById(R.id.containerTemplatePoint);
        // Backgrounds alternate by position. Positions 0, 2 and 4 get the rounded drawable, and
        // odd positions get resource 0, which clears a background left on a recycled row.
        containerGroup.setBackgroundResource(position % 2 == 0 ? R.drawable.rounded_background : 0);

        ImageView removeButton = holder.removeButton;

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removePlayer(player);
            }
        });
    }

    /**
     * Collections.reverse changes the given list itself. Passing the same list twice therefore
     * restores its first order.
     */
    public void setPlayers(List<PlayerLocal> players) {
        Collections.reverse(players);
        this.players = players;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface TagActionListener {
        void onTagSelected();
        void onTagRemoved();
    }

    /**
     * Finds the name and remove views and adds their press animations once per inflated row.
     */
    static final class TagViewHolder extends RecyclerView.ViewHolder {
        ImageView removeButton;
        TextView nameView;

        TagViewHolder(View view) {
            super(view);

            this.nameView = (TextView) view.findViewById(R.id.twUser);
            this.removeButton = (ImageView) view.findViewById(R.id.btnRemoveTag);

            ChestUtils.addPressAnimation(this.nameView);
            ChestUtils.addPressAnimation(this.removeButton);
        }
    }
}
