/*
 * Lists the chest rotation in a list view and marks the row of the last known chest. The
 * constructor starts LastChestLoader, which works out that chest's id in the background from the
 * stored chest id or the saved pattern. When the loader finishes, it stores the id in lastIndex
 * and calls notifyDataSetChanged, so getView redraws the rows with the highlight.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;

import java.util.List;

public class ChestRotationAdapter extends BaseAdapter {

	private Context context;
	private List<Chest> chests;
	/**
	 * Holds a chest id, not a row position, and is compared with getId() in getView; -1 is what
	 * the loader returns when no single chest is found.
	 */
	private int lastIndex = -1;


	public ChestRotationAdapter(Context context, List<Chest> chests) {
		this.context = context;
		this.chests = chests;

		// The loader runs asynchronously; rows drawn before it finishes are redrawn with the mark.
		new LastChestLoader(context).execute();
	}


	public Chest getChest(int index) {
		return chests.get(index);
	}

	@Override
	public int getCount() {
		return chests.size();
	}

	@Override
	public Object getItem(int i) {
		return getChest(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		ChestViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.menu_item_chests_rotation, null);
			holder = new ChestViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.chest_img);
			holder.message = (TextView) view.findViewById(R.id.chest_message);
			View infoBtn = view.findViewById(R.id.info_btn);
			ChestUtils.addPressAnimation(infoBtn);
			view.setTag(holder);
		} else {
			holder = (ChestViewHolder) view.getTag();
		}

		Chest chest = getChest(i);
		// The name is reset on every bind, so the "(last)" suffix added below never piles up on a
		// recycled row.
		holder.message.setText(chest.getDisplayName());
		holder.message.setTag(chest.getType());
		holder.message.setTextColor(chest.getColor());

		holder.image.setImageResource(chest.getIconResource(context));

		if(lastIndex == chest.getId()){
			view.setBackgroundColor(Color.parseColor("#4b00cc29"));
			String initialText = holder.message.getText().toString();
			holder.message.setText(initialText + " (" + context.getResources().getString(R.string.last) + ")");
		}else{
			// The transparent reset clears a highlight that a recycled row may carry over from
			// another chest.
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		return view;
	}

	class ChestViewHolder {
		ImageView image;
		TextView message;
	}

	public class LastChestLoader extends AsyncTask<Integer, Void, Integer> {

		Context context;

		public LastChestLoader(Context context) {
			this.context = context;
		}

		/**
		 * With no stored chest id, the saved pattern must decode to exactly one chest, taken as
		 * element 0 of the returned list; otherwise the result is -1. With a stored id, that id
		 * indexes the full chest list and that chest's id is returned.
		 */
		protected Integer findLastIndex(Integer... chestCodes) {
			String previousChestCode = SettingsStore.getChestsPattern();
			int chestIndex;
			List<Chest> chests;
			if(SettingsStore.getChestId() == -1) {
				// With no stored id and an empty pattern there is nothing to match, so no row is
				// marked.
				if (previousChestCode.isEmpty()) return -1;

				List<Integer> indexesList = ChestUtils.indicesForCode(context, previousChestCode);
				chests = ChestUtils.chestsForIndicesLast(indexesList);
				if(chests.size() == 1){
					chestIndex = 0;
				}else{
					return -1;
				}

			}else{
				chestIndex = SettingsStore.getChestId();
				chests = ChestUtils.loadChests(MainActivity.getInstance());
			}

			return chests.get(chestIndex).getId();
		}

		protected void onLastIndexLoaded(Integer lastChestId) {
			// Runs on the UI thread after the background lookup; the redraw here is what applies
			// the mark to rows already on screen.
			lastIndex = lastChestId;
			notifyDataSetChanged();
			super.onPostExecute(lastChestId);
		}

		protected void updateProgress(Void... voids){
			super.onProgressUpdate(voids);
		}

		@Override
		protected Integer doInBackground(Integer[] chestCodes) {
			return findLastIndex(chestCodes);
		}

		@Override
		protected void onPostExecute(Integer lastChestId) {
			onLastIndexLoaded(lastChestId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			updateProgress(values);
		}
	}

}
