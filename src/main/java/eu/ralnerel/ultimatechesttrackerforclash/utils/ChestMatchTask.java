/*
 * Matches a partly known chest code against the stored chest cycle on a background thread, then
 * updates an Activity screen or a floating window View with the result. doInBackground passes the
 * code to findMatchPositions, which returns the start offsets where the code fits; onPostExecute
 * hands that list to updateViews on the UI thread. Mode picks between match statistics and the
 * register buttons for the next chest, and the widget flag picks the target type and view ids.
 * setMode and setWidget must be called before execute, and widget mode also needs setContext.
 */
package eu.ralnerel.ultimatechesttrackerforclash.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.dao.SettingsStore;
import eu.ralnerel.ultimatechesttrackerforclash.model.Chest;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChestMatchTask extends AsyncTask {

	/**
	 * TRACKER_UPDATE shows match counts and type odds; REGISTER_CHEST shows the register buttons
	 * for the chest types that can come next.
	 */
	public enum Mode {
		TRACKER_UPDATE, REGISTER_CHEST;
	}

	private Context context;
	/**
	 * Either an Activity or a View, depending on the widget flag; every use casts it to match.
	 */
	private Object target;
	private Mode mode;
	// true when the target is a floating window View instead of an Activity
	private boolean widget = false;

	public ChestMatchTask(Object target) {
		this.target = target;
	}

	private Context getContext(){
		return context;
	}

	/**
	 * Because || binds looser than &&, this is true when a chest id is already stored, or else
	 * when a non-empty pattern is saved and exactly one position matched.
	 */
	private boolean isUniqueMatch(List<Integer> positions){
		Context context = null;
		// In Activity mode the target itself serves as the Context; in widget mode the context set
		// through setContext is used.
		if(!widget){
			context = (Context)target;
		}else{
			context = getContext();
		}

		String chestsPattern = SettingsStore.getChestsPattern(context);
		boolean result = SettingsStore.getChestId(context) != -1 || chestsPattern != null && !chestsPattern.isEmpty() && positions.size() == 1;
		return result;
	}

	/**
	 * Only code[0] is read, and its length must not exceed the signature's length, or the
	 * substring call below throws.
	 */
	protected List<Integer> findMatchPositions(String... code) {
		String previousChestCode = code[0];
		List<Chest> chests = null;
		if(!widget){
			chests = ChestUtils.loadChests((Activity)target);
		}else{
			chests = ChestUtils.loadChests(getContext());
		}
		String chestSequence = ChestUtils.buildSignature(chests);
		// Append the start of the sequence so that matches can wrap around the cycle
		chestSequence += chestSequence.substring(0, previousChestCode.length());
		List<Integer> result = new ArrayList<Integer>();
		// The letters u, l and e act as wildcards
		String patternString = previousChestCode.replaceAll("[ule]","\\.");
		if (!patternString.isEmpty()) {
			// The anchors make a region match only when it equals the whole pattern, because
			// Matcher uses anchoring bounds by default, so ^ and $ bind to the region's ends. An
			// empty code gets no anchors, and the empty pattern then matches in every region, so
			// every offset is reported.
			patternString = "^" + patternString + "$";
		}
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(chestSequence);
		// Offsets are folded with this modulus, so an offset of 245 is stored as 5; with the
		// contains check, each folded position appears once, in order of first match.
		int patternSize = 24 * 10;
		int seqLength = chestSequence.length();
		// Every (offset, end) region is tried, so the cost grows with the square of the sequence
		// length; a match counts only for a region whose length equals the code's length.
		for (int offset = 0; offset < seqLength; offset++) {
			for (int i = offset + 1; i <= seqLength; i++) {
				matcher.region(offset, i);
				if (matcher.find() ) {
					int pos = offset % patternSize;
					if(!result.contains(pos)) {
						result.add(pos);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Needed in widget mode, where target is a View and settings and chests are read through this
	 * context.
	 */
	public void setContext(Context context){
		this.context = context;
	}

	public void setMode(Mode mode){
		this.mode = mode;
	}

	/**
	 * Runs on the UI thread from onPostExecute. Both TRACKER_UPDATE paths return early after a
	 * unique match, so the super.onPostExecute call at the end runs only in the other cases.
	 */
	protected void updateViews(final List<Integer> chestIndexes) {
	if(!widget){
		switch (mode) {
		case TRACKER_UPDATE:
				// A unique match stores the current chest's id and redraws the tracker views
				// instead of showing statistics.
				if(isUniqueMatch(chestIndexes)){
					SettingsStore.setChestId(ChestUtils.getCurrentChest().getId());
					ChestUtils.updateChestViews((Activity) target);
					return;
				}else {
					final List<Chest> chests = ChestUtils.chestsForIndices(chestIndexes);
					CustomTextView chestCoincidences = (CustomTextView) ((Activity) target).findViewById(R.id.coincidencesViewNew);
					// Here the count is the number of chests returned for the indices, while the
					// widget branch counts the indices themselves.
					int coincidences = chests.size();
					chestCoincidences.setText(coincidences + " " + ((Activity) target).getResources().getString(R.string.coincidences));
					chestCoincidences.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StringBuilder currentNumbersSb = new StringBuilder();
							for (Chest chest : chests) {
								currentNumbersSb.append(chest.getId() + ", ");
							}
							// trim drops the final space and substring the final comma, so ids 3
							// and 7 build "3, 7, " and end as "3, 7"; with no chests the list
							// stays empty.
							String currentNumbers = currentNumbersSb.toString().trim();
							String balloonText = "Next Possible Chests\n" + (currentNumbers.isEmpty() ? "" : currentNumbers.substring(0, currentNumbers.length() - 1));
							new SimpleTooltip.Builder((Activity)target)
									.anchorView(v)
									.backgroundColor(Color.WHITE)
									.gravity(Gravity.BOTTOM)
									.modal(true)
									.contentView(R.layout.tooltip_layout, R.id.textTooltip)
									.text(balloonText).build()
									.show();
						}
					});

					int silverCount = 0;
					int goldCount = 0;
					int giantCount = 0;
					int magicCount = 0;
					for (Chest chest : chests) {
						if (chest.getType().equals(Chest.ChestType.SILVER)) {
							silverCount++;
						} else if (chest.getType().equals(Chest.ChestType.GOLD)) {
							goldCount++;
						} else if (chest.getType().equals(Chest.ChestType.GIANT)) {
							giantCount++;
						} else if (chest.getType().equals(Chest.ChestType.MAGIC)) {
							magicCount++;
						}
					}

					// Each share is count / total * 100 in double arithmetic; for 1 giant chest
					// among 3 matches the giant share is 33.33...
					double silverPercent = (((double) silverCount / (double) chests.size()) * 100);
					double goldPercent = (((double) goldCount / (double) chests.size()) * 100);
					double giantPercent = (((double) giantCount / (double) chests.size()) * 100);
					double magicPercent = (((double) magicCount / (double) chests.size()) * 100);

					// Locale.ROOT fixes the decimal separator to '.', which the ".00" replacement
					// below depends on. CEILING rounds up, so 33.333... prints as 33.34 and a
					// whole 100 prints as "100.00", trimmed to "100"; a value such as "12.50"
					// keeps both decimals.
					DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
					df.setRoundingMode(RoundingMode.CEILING);
					TextView chestC1 = (TextView) ((Activity) target).findViewById(R.id.textViewC1);
					TextView chestC2 = (TextView) ((Activity) target).findViewById(R.id.textViewC2);
					TextView chestC3 = (TextView) ((Activity) target).findViewById(R.id.textViewC3);
					TextView chestC4 = (TextView) ((Activity) target).findViewById(R.id.textViewC4);

					String formattedStr1 = df.format(silverPercent).replace(".00", "");
					String formattedStr2 = df.format(goldPercent).replace(".00", "");
					final String formattedStr3 = df.format(giantPercent).replace(".00", "");
					final String formattedStr4 = df.format(magicPercent).replace(".00", "");

					chestC1.setText(formattedStr1 + "%");
					chestC2.setText(formattedStr2 + "%");
					chestC3.setText(formattedStr3 + "%");
					chestC4.setText(formattedStr4 + "%");

					break;
				}
			case REGISTER_CHEST:
				final RelativeLayout silverRegister = (RelativeLayout) ((Activity) target).findViewById(R.id.silverRegister_p);
				final RelativeLayout goldRegister = (RelativeLayout) ((Activity) target).findViewById(R.id.goldRegister_p);
				final RelativeLayout giantRegister = (RelativeLayout) ((Activity) target).findViewById(R.id.giantRegister_p);
				final RelativeLayout magicalRegister = (RelativeLayout) ((Activity) target).findViewById(R.id.magicRegister_p);
				// With a known chest id, the chest after it in the cycle (wrapIndex(id + 1))
				// decides which single register layout is shown.
				if(SettingsStore.getChestId() != -1) {
					Chest currentChest = ChestUtils.loadChests(MainActivity.getInstance()).get(ChestUtils.wrapIndex((SettingsStore.getChestId() + 1)));
					if (currentChest.getType().equals(Chest.ChestType.SILVER)) {
						silverRegister.setVisibility(View.VISIBLE);
					} else if (currentChest.getType().equals(Chest.ChestType.GOLD)) {
						goldRegister.setVisibility(View.VISIBLE);
					} else if (currentChest.getType().equals(Chest.ChestType.GIANT)) {
						giantRegister.setVisibility(View.VISIBLE);
					} else if (currentChest.getType().equals(Chest.ChestType.MAGIC)) {
						magicalRegister.setVisibility(View.VISIBLE);
					}
				}else if(SettingsStore.getChestsPattern() != null) {
					List<Chest> currentChest = ChestUtils.chestsForIndices(chestIndexes);
					for (Chest chest : currentChest) {
						if (chest.getType().equals(Chest.ChestType.SILVER)) {
							silverRegister.setVisibility(View.VISIBLE);
						} else if (chest.getType().equals(Chest.ChestType.GOLD)) {
							goldRegister.setVisibility(View.VISIBLE);
						} else if (chest.getType().equals(Chest.ChestType.GIANT)) {
							giantRegister.setVisibility(View.VISIBLE);
						} else if (chest.getType().equals(Chest.ChestType.MAGIC)) {
							magicalRegister.setVisibility(View.VISIBLE);
						}
					}
				}else{
					silverRegister.setVisibility(View.VISIBLE);
					goldRegister.setVisibility(View.VISIBLE);
					giantRegister.setVisibility(View.VISIBLE);
					magicalRegister.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
		}

	}else{
		switch (mode) {
		case TRACKER_UPDATE:
			if(isUniqueMatch(chestIndexes)){
				SettingsStore.setChestId(getContext(), ChestUtils.getSelectedChest(getContext()).getId());
				ChestUtils.updateFloatingWindow((View)target);
				return;
			}
			// Unlike the Activity branch, the widget shows only counts and percentages and
			// attaches no tooltip.
			CustomTextView chestCoincidences = (CustomTextView) ((View)target).findViewById(R.id.coincidences_fw);
			int coincidences = chestIndexes.size();
			chestCoincidences.setText(coincidences + " " + ((View)target).getResources().getString(R.string.coincidences));

			int silverCount = 0;
			int goldCount = 0;
			int giantCount = 0;
			int magicCount = 0;
			List<Chest> chests = ChestUtils.chestsForIndices(getContext(), chestIndexes);
			for(Chest chest : chests){
				if(chest.getType().equals(Chest.ChestType.SILVER)){
					silverCount++;
				}else if(chest.getType().equals(Chest.ChestType.GOLD)){
					goldCount++;
				}else if(chest.getType().equals(Chest.ChestType.GIANT)){
					giantCount++;
				}else if(chest.getType().equals(Chest.ChestType.MAGIC)){
					magicCount++;
				}
			}

			double silverPercent = (((double)silverCount / (double)chests.size()) * 100);
			double goldPercent = (((double)goldCount / (double)chests.size()) * 100);
			double giantPercent = (((double)giantCount / (double)chests.size()) * 100);
			double magicPercent = (((double)magicCount / (double)chests.size()) * 100);

			DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
			df.setRoundingMode(RoundingMode.CEILING);
			TextView chestC1 = (TextView) ((View)target).findViewById(R.id.textViewC1_fw);
			TextView chestC2 = (TextView) ((View)target).findViewById(R.id.textViewC2_fw);
			TextView chestC3 = (TextView) ((View)target).findViewById(R.id.textViewC3_fw);
			TextView chestC4 = (TextView) ((View)target).findViewById(R.id.textViewC4_fw);

			String formattedStr1 = df.format(silverPercent).replace(".00",  "");
			String formattedStr2 = df.format(goldPercent).replace(".00",  "");
			String formattedStr3 = df.format(giantPercent).replace(".00",  "");
			String formattedStr4 = df.format(magicPercent).replace(".00", "");

			chestC1.setText(formattedStr1 + "%");
			chestC2.setText(formattedStr2 + "%");
			chestC3.setText(formattedStr3 + "%");
			chestC4.setText(formattedStr4 + "%");

			break;
		case REGISTER_CHEST:
			final ImageView silverRegister = (ImageView) ((View)target).findViewById(R.id.imageViewSilver_fw);
			final ImageView silverRegisterPlus = (ImageView) ((View)target).findViewById(R.id.plusSilver_fw);
			final ImageView goldRegister = (ImageView) ((View)target).findViewById(R.id.imageViewGolden_fw);
			final ImageView goldRegisterPlus = (ImageView) ((View)target).findViewById(R.id.plusGolden_fw);
			final ImageView giantRegister = (ImageView) ((View)target).findViewById(R.id.imageViewGiant_fw);
			final ImageView giantRegisterPlus = (ImageView) ((View)target).findViewById(R.id.plusGiant_fw);
			final ImageView magicalRegister = (ImageView) ((View)target).findViewById(R.id.imageViewMagical_fw);
			final ImageView magicalRegisterPlus = (ImageView) ((View)target).findViewById(R.id.plusMagical_fw);

			// All four flags start true, so with no chest id and no non-empty pattern every
			// register button stays shown.
			boolean isSilver = true;
			boolean isGold = true;
			boolean isGiant = true;
			boolean isMagical = true;

			if(SettingsStore.getChestId(getContext()) != -1) {
				// The next chest after the stored id decides the single visible type; a type
				// outside the four hides every button.
				Chest currentChest = ChestUtils.loadChests(getContext()).get(ChestUtils.wrapIndex((SettingsStore.getChestId(getContext()) + 1)));
				if (currentChest.getType().equals(Chest.ChestType.SILVER)) {
					isSilver = true;
					isGold = false;
					isGiant = false;
					isMagical = false;
				} else if (currentChest.getType().equals(Chest.ChestType.GOLD)) {
					isSilver = false;
					isGold = true;
					isGiant = false;
					isMagical = false;
				} else if (currentChest.getType().equals(Chest.ChestType.GIANT)) {
					isSilver = false;
					isGold = false;
					isGiant = true;
					isMagical = false;
				} else if (currentChest.getType().equals(Chest.ChestType.MAGIC)) {
					isSilver = false;
					isGold = false;
					isGiant = false;
					isMagical = true;
				} else {
					isSilver = false;
					isGold = false;
					isGiant = false;
					isMagical = false;
				}
			}else if(SettingsStore.getChestsPattern(getContext()) != null && !SettingsStore.getChestsPattern(getContext()).isEmpty()) {
				// Flags are cleared first, then set for each type present among the matched
				// chests.
				isSilver = false;
				isGold = false;
				isGiant = false;
				isMagical = false;

				List<Chest> currentChest = ChestUtils.chestsForIndices(chestIndexes);
				for (Chest chest : currentChest) {
					if (chest.getType().equals(Chest.ChestType.SILVER)) {
						isSilver = true;
					} else if (chest.getType().equals(Chest.ChestType.GOLD)) {
						isGold = true;
					} else if (chest.getType().equals(Chest.ChestType.GIANT)) {
						isGiant = true;
					} else if (chest.getType().equals(Chest.ChestType.MAGIC)) {
						isMagical = true;
					}
				}
			}

			// Each chest icon is shown or hidden together with its plus sign, so unlike the
			// Activity branch this one also hides buttons.
			if(isSilver) {
				silverRegister.setVisibility(View.VISIBLE);
				silverRegisterPlus.setVisibility(View.VISIBLE);
			}else{
				silverRegister.setVisibility(View.GONE);
				silverRegisterPlus.setVisibility(View.GONE);
			}

			if(isGold) {
				goldRegister.setVisibility(View.VISIBLE);
				goldRegisterPlus.setVisibility(View.VISIBLE);
			}else{
				goldRegister.setVisibility(View.GONE);
				goldRegisterPlus.setVisibility(View.GONE);
			}

			if(isGiant) {
				giantRegister.setVisibility(View.VISIBLE);
				giantRegisterPlus.setVisibility(View.VISIBLE);
			}else{
				giantRegister.setVisibility(View.GONE);
				giantRegisterPlus.setVisibility(View.GONE);
			}

			if(isMagical) {
				magicalRegister.setVisibility(View.VISIBLE);
				magicalRegisterPlus.setVisibility(View.VISIBLE);
			}else{
				magicalRegister.setVisibility(View.GONE);
				magicalRegisterPlus.setVisibility(View.GONE);
			}

			break;
		default:
			break;
		}
	}

		super.onPostExecute(chestIndexes);
	}

	@Override
	protected Object doInBackground(Object[] chestCodes) {
		return findMatchPositions((String[]) chestCodes);
	}

	@Override
	protected void onPostExecute(Object result) {
		updateViews((List<Integer>) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Must be set before execute, since the background step and the UI-thread step both check it
	 * to pick the target type.
	 */
	public void setWidget(boolean widget){
		this.widget = widget;
	}
}
