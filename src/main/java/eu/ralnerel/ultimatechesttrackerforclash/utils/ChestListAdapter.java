/*
 * Feeds an expandable list with group title strings and, under each title, the Chest objects
 * stored in a map keyed by that title. Group views show the title in a header. Child rows show a
 * chest icon, an info button and the chest's display name, coloured by chest type. The widget
 * flag, set through setWidget, decides which row gets a tint: in normal mode it is the row just
 * before the current chest, and in widget mode it is the row whose id matches the stored chest id.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;

import java.util.HashMap;
import java.util.List;

public class ChestListAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private List<String> groups;
    /**
     * Each title in groups must be a key here, because getChestAt and getChildrenCount call
     * methods on the list the title maps to without checking it.
     */
    private HashMap<String, List<Chest>> chests;
    /**
     * False by default. While it stays false, getChildView uses the selected-chest highlighting
     * instead of the stored-chest-id highlighting.
     */
    private boolean widget = false;

    public ChestListAdapter(Activity activity, List<String> groups, HashMap<String, List<Chest>> chests) {
        super();
        this.activity = activity;
        this.groups = groups;
        this.chests = chests;
    }

    /**
     * Resolves the group title by position, then that title's chest list, then the child by
     * position. Both positions must be in range.
     */
    public Chest getChestAt(int groupPosition, int childPosition) {
        return this.chests.get(groups.get(groupPosition)).get(childPosition);
    }

    public void setWidget(boolean widget) {
        this.widget = widget;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChestAt(groupPosition, childPosition);
    }

    /**
     * The child position is reused in every group, so ids are unique only within one group;
     * hasStableIds returns false to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChestViewHolder viewHolder;

        // Reuses a recycled row when one is offered and keeps its view lookups in the tag, so the
        // findViewById calls run only once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.list_item, null);
            viewHolder = new ChestViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChestViewHolder) convertView.getTag();
        }

        final ImageView chest = viewHolder.chestImage;
        final TextView message = viewHolder.message;
        final ImageView button = viewHolder.infoButton;
        final Chest item = getChestAt(groupPosition, childPosition);

        // A zero resource id means the chest has no icon. The icon and info button are then set to
        // GONE, which also undoes VISIBLE left over from a recycled row.
        if (item.getIconResource(this.activity) != 0) {
            Glide.with(activity).load(item.getIconResource(activity)).into(chest);

            chest.setImageResource(item.getIconResource(convertView.getContext()));
            chest.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setImageResource(R.drawable.bt_cr_info);

            ChestUtils.addPressAnimation(button);
        } else {
            chest.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        message.setText(item.getDisplayName());
        message.setTag(item.getType());

        // Typed rows are top-start aligned and coloured by type, and a type with no match in the
        // chain keeps whatever colour the recycled row had. Rows without a type are centred and
        // get one fixed colour.
        if (item.getType() != null) {
            message.setGravity(Gravity.TOP | Gravity.START);
            String color = "";

            if (item.getType().equals(Chest.ChestType.SILVER)) {
                color = "#54b2e3";
            } else if (item.getType().equals(Chest.ChestType.GOLD)) {
                color = "#ffcf36";
            } else if (item.getType().equals(Chest.ChestType.GIANT)) {
                color = "#e79113";
            } else if (item.getType().equals(Chest.ChestType.MAGIC)) {
                color = "#ff61ff";
            } else if (item.getType().equals(Chest.ChestType.SUPER)) {
                color = "#8868fc";
            } else if (item.getType().equals(Chest.ChestType.LEGENDARY)) {
                color = "#aaffdd";
            } else if (item.getType().equals(Chest.ChestType.EPIC)) {
                color = "#ad33f6";
            }
            if (!color.isEmpty()) {
                message.setTextColor(Color.parseColor(color));
            }
        } else {
            message.setGravity(Gravity.CENTER);
            message.setTextColor(Color.parseColor("#B8EDFF"));
        }

        if (!widget) {
            if (ChestUtils.hasSelectedChest()) {
                // Mark the chest preceding the current one as the last one
                if (ChestUtils.getCurrentChest().getId() - 1 == item.getId()) {
                    // For example, if the current chest has id 42, only the row with id 41 gets
                    // this tint and the localised "last" suffix. Every other row is reset to
                    // transparent.
                    convertView.setBackgroundColor(Color.parseColor("#4b00cc29"));
                    message.setText(message.getText() + " (" + activity.getResources().getString(R.string.last) + ")");
                } else {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            // A value of -1 means no chest id is stored, so no row is tinted. The background sits
            // on the message's grandparent and is reset first, so a recycled row loses an earlier
            // tint.
            int id = SettingsStore.getChestId();
            ((ViewGroup) message.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);

            if (id != -1) {
                if (id == item.getId()) {
                    ((ViewGroup) message.getParent().getParent()).setBackgroundColor(Color.parseColor("#4b00cc29"));
                }
            }
        }

        return convertView;
    }

    /**
     * Like getChestAt, this needs the group's title to be present in the map.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return this.chests.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the header text is bound. isExpanded is not used, so expanded and collapsed groups
        // look the same.
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.list_group, null);
        }

        CustomTextView lblListHeader = (CustomTextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks are delivered for all rows.
        return true;
    }

    /**
     * Holds the three views found in a list_item row so that recycled rows skip the lookups.
     */
    class ChestViewHolder {
        ImageView chestImage;
        TextView message;
        ImageView infoButton;

        public ChestViewHolder(View view) {
            chestImage = (ImageView) view.findViewById(R.id.chest_img);
            message = (TextView) view.findViewById(R.id.chest_message);
            infoButton = (ImageView) view.findViewById(R.id.info_btn);
        }
    }
}
