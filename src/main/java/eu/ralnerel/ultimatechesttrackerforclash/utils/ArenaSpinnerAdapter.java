/*
 * Supplies arena rows for a spinner from a list of names: the open drop-down list shows each name
 * with an arena picture, while the collapsed spinner shows only the name in dark text on a
 * transparent background. Both paths inflate the same row layout and reuse a recycled row through
 * a holder stored in the view's tag.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.ralnerel.ultimatechesttrackerforclash.R;

import java.util.List;

public class ArenaSpinnerAdapter extends ArrayAdapter<String> {

    private List<String> arenas;
    private Context context;

    public ArenaSpinnerAdapter(Context context, int resource, List<String> arenas) {
        super(context, resource, arenas);
        this.arenas = arenas;
        this.context = context;
    }


    /**
     * Builds a drop-down row. The picture is picked by position, not by name, so position 0 loads
     * the drawable named "arena1" and position 4 loads "arena5"; the list order must follow that
     * numbering.
     */
    public View getArenaView(int position, View convertView, ViewGroup parent) {

        ArenaViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.popup_chest_click_spinner_item, null);
            holder = new ArenaViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iw_arena);
            holder.label = (TextView) convertView.findViewById(R.id.tw_arena);

            // The holder spares the two child lookups on every later reuse of this row.
            convertView.setTag(holder);
        }else {
            holder = (ArenaViewHolder) convertView.getTag();
        }

        String arena = arenas.get(position);
        int drawableId = ChestUtils.getDrawableId(context, "arena" + (position + 1));

        holder.label.setText(arena);
        Glide.with(context).load(drawableId).into(holder.image);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getArenaView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArenaViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.popup_chest_click_spinner_item, parent, false);
            holder = new ArenaViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iw_arena);
            holder.label = (TextView) convertView.findViewById(R.id.tw_arena);
            // Colour, hidden picture and transparent background are set only when the row is first
            // inflated; a recycled row keeps them, so only the text changes below.
            holder.label.setTextColor(Color.parseColor("#333333"));
            holder.image.setVisibility(View.GONE);
            convertView.findViewById(R.id.layoutSpinner).setBackgroundColor(Color.TRANSPARENT);
            convertView.setTag(holder);
        }else{
            holder = (ArenaViewHolder) convertView.getTag();
        }
        String arena = arenas.get(position);
        holder.label.setText(arena);
        return convertView;
    }

    class ArenaViewHolder {
        ImageView image;
        TextView label;
    }
}
