/*
 * Gathers the static helpers behind the chest tracker: reading the chest cycle from the chests.txt
 * asset, encoding it as a letter string, matching the user's saved pattern against it, and filling
 * the main and floating tracker views from the result. Data flows from the asset through
 * getChestsCycle into listToString, and findPositions_new searches that string with a regex built
 * from the pattern. The position helpers then turn match starts into chests, and getLastChest
 * keeps a match only when it is the only one. The two view-update methods branch on whether a
 * chest ID is saved, a pattern is saved, or neither. Several helpers read the static main activity
 * set by the constructor, and chestCycle and lastRegisteredChest are static state shared by all
 * callers.
 */
package eu.ralnerel.ultimatechesttrackerforclash.eu.tudor.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.ralnerel.ultimatechesttrackerforclash.BackgroundWorkerPositions;
import eu.ralnerel.ultimatechesttrackerforclash.ChestClickPopup;
import eu.ralnerel.ultimatechesttrackerforclash.FloatingWindowIcon;
import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.R;
import eu.ralnerel.ultimatechesttrackerforclash.eu.tudor.utils.Chest.ChestType;
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;


import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class of the application
 */

public class Utils
{
	/**
	 * Set only by the constructor, so getDesc, the context-free fromIDToChestInDays,
	 * updateTracker_new and the error toast in rateThisApp need a Utils instance to have been
	 * created first.
	 */
	private static MainActivity main;
	/**
	 * Cache for listToString: built on the first call and returned unchanged on every later call,
	 * whatever list is passed.
	 */
	private static String chestCycle = null;


	/**
	 * Shared by both tracker updates: when a chest ID is saved it takes precedence over the cycle
	 * lookup, and its id is overwritten with that saved ID.
	 */
	public static Chest lastRegisteredChest;

	/**
	 * Each construction re-reads the current MainActivity instance into the static field, so the
	 * latest instance wins.
	 */
	public Utils()
	{
		main = MainActivity.getInstance();
	}

	public static void logDebug(String msg)
	{
		Log.d("DDEBUG", msg);
	}

	/**
	 * Uses the application context so the toast does not hold on to the caller, and always shows
	 * it for the long duration.
	 */
	public static void toast(Context context, String msg)
	{
		Toast.makeText(context.getApplicationContext(), msg,
		               Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps a chest type to its localized, upper-cased name, for example GOLD to the chest_gold
	 * string upper-cased. Any other type gives an empty string rather than null, so the result can
	 * be concatenated directly into tooltip text.
	 */
	public static String getChestTypeMessage(Context context, ChestType chestType)
	{
		String s;
		switch (chestType)
		{
			case SILVER:
				s = context.getResources().getString(R.string.chest_silver).toUpperCase();
				break;
			case GOLD:
				s = context.getResources().getString(R.string.chest_gold).toUpperCase();
				break;
			case GIANT:
				s = context.getResources().getString(R.string.chest_giant).toUpperCase();
				break;
			case MAGIC:
				s = context.getResources().getString(R.string.chest_magical).toUpperCase();
				break;
			case SUPERMAGICAL:
				s = context.getResources().getString(R.string.chest_super_magical).toUpperCase();
				break;
			case LEGENDARY:
				s = context.getResources().getString(R.string.chest_legendary).toUpperCase();
				break;
			case EPIC:
				s = context.getResources().getString(R.string.chest_epic).toUpperCase();
				break;
			default:
				s = "";
				break;
		}
		return s;
	}


	/**
	 * Looks a drawable up by its resource name in this app's package. Resources.getIdentifier
	 * returns 0 when no drawable has that name, so callers get 0 rather than an exception.
	 */
	public static int getDrawableID(Context context, String resourceName)
	{
		return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
	}

	/**
	 * Same mapping as getChestTypeMessage but to the description strings, read through the static
	 * main activity. An unmapped type returns null here instead of an empty string.
	 */
	public static String getDesc(ChestType chestType)
	{
		String string;
		switch (chestType)
		{
			case SILVER:
				string = main.getResources().getString(R.string.info_chest_silver);
				break;
			case GOLD:
				string = main.getResources().getString(R.string.info_chest_gold);
				break;
			case GIANT:
				string = main.getResources().getString(R.string.info_chest_giant);
				break;
			case MAGIC:
				string = main.getResources().getString(R.string.info_chest_magical);
				break;
			case SUPERMAGICAL:
				string = main.getResources().getString(R.string.info_chest_super_magical);
				break;
			case LEGENDARY:
				string = main.getResources().getString(R.string.info_chest_legendary);
				break;
			case EPIC:
				string = main.getResources().getString(R.string.info_chest_epic);
				break;
			default:
				string = null;
				break;
		}
		return string;
	}


	/**
	 * Reads the cycle fresh from the asset on every call and returns a new list, so callers may
	 * append to or change the result without affecting each other. On any read failure the stack
	 * trace is printed and whatever was read so far, possibly an empty list, is returned.
	 */
	public static List<Chest> getChestsCycle(Context context)
	{
		List<Chest> chests = new ArrayList<>();

		try
		{
			InputStream inputStream = context.getAssets().open("chests.txt");
			InputStreamReader inputreader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader buffreader = new BufferedReader(inputreader);
			int i = 0;
			String line;
			// One chest per line; a line's zero-based index becomes the chest's id, so the first
			// line is chest 0.
			while ((line = buffreader.readLine()) != null)
			{
				Chest chest = new Chest();
				chest.setId(i);
				// Matching ignores case against the enum names, and only the four basic types are
				// recognised; a line matching none still adds a chest with that id but with no
				// type set here.
				if (line.equalsIgnoreCase(ChestType.SILVER.toString()))
					chest.setType(ChestType.SILVER);
				else
				if (line.equalsIgnoreCase(ChestType.GOLD.toString()))
					chest.setType(ChestType.GOLD);
				else
				if (line.equalsIgnoreCase(ChestType.GIANT.toString()))
					chest.setType(ChestType.GIANT);
				else
				if (line.equalsIgnoreCase(ChestType.MAGIC.toString()))
					chest.setType(ChestType.MAGIC);
				chests.add(chest);
				i++;
			}
			buffreader.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return chests;
	}

	/**
	 * Encodes each chest as one letter: s silver, g gold, i giant, m magic, u super magical, l
	 * legendary, e epic. A chest with any other type adds nothing, which would shorten the string.
	 */
	public static String listToString(List<Chest> chests)
	{
		// Because of this check, the string is built from the first list ever passed, and later
		// arguments are ignored.
		if (chestCycle == null)
		{
			StringBuilder sb = new StringBuilder();
			for (Chest chest : chests)
			{
				switch (chest.getType())
				{
					case SILVER:
						sb.append("s");
						break;
					case GOLD:
						sb.append("g");
						break;
					case GIANT:
						sb.append("i");
						break;
					case MAGIC:
						sb.append("m");
						break;
					case SUPERMAGICAL:
						sb.append("u");
						break;
					case LEGENDARY:
						sb.append("l");
						break;
					case EPIC:
						sb.append("e");
						break;
					default:
						break;
				}
			}
			// Stored so later pattern searches reuse the encoding without rebuilding it.
			chestCycle = sb.toString();
		}
		return chestCycle;
	}

	/**
	 * Returns the zero-based cycle indexes at which the given letter pattern could start, with no
	 * duplicates and in order of first match. A pattern of letters from getChestsFromString's
	 * alphabet is expected.
	 */
	public static List<Integer> findPositions_new(Context context, String chestsPattern) // regexify
	{
		String history = chestsPattern;
		// The pattern must be no longer than this string, or the wrap-around substring on the next
		// line throws. Example: with a 240-letter cycle and a 3-letter pattern, the appended
		// letters let a match start at index 238 and run through index 240.
		String cycle = listToString(getChestsCycle(context));
		cycle += cycle.substring(0, history.length()); // cycle extended by the pattern length to match across the wrap
		List<Integer> positions = new ArrayList<>();

		String result = history.replaceAll("[ule]", "\\."); // super magical, legendary and epic chests match any chest
		// An empty pattern is left as an empty regex, which matches every region, so every start
		// index is then returned.
		if (!result.isEmpty()) result = "^" + result + "$"; // match from start to end
		// The pattern is compiled once and the same matcher is reused for every region below.
		Matcher m = Pattern.compile(result).matcher(cycle);
		int end = cycle.length();
		// Tries every region [i, j), about n²/2 attempts for an extended cycle of n letters, so
		// the search grows quadratically with the cycle length.
		for (int i = 0; i < end; i++)
		{
			for (int j = i + 1; j <= end; j++)
			{
				// With the matcher's default anchoring bounds, ^ and $ match at the region edges,
				// so find succeeds only when the whole slice matches. Each pattern character
				// matches exactly one letter, so only j = i + pattern length can succeed. Example:
				// pattern "gm" over "sgmg" matches region (1, 3) and adds position 1.
				m.region(i, j);
				if (m.find())
				{
					// Starts at 240 or beyond come from the appended wrap letters and fold back to
					// 0–239; the contains check keeps each position only once.
					int pos = i % 240;
					if (!positions.contains(pos))
						positions.add(pos);
				}
			}
		}
		return positions;
	}

	/**
	 * Get the list of chests from a line string
	 *
	 * @param line this string is like the one witch user register trough widget
	 * @return a list with {@link Chest}
	 */
	public static List<Chest> getChestsFromString(String line)
	{
		// Example: "s g m" and "sgm" both give silver, gold, magic. Tokens are compared ignoring
		// case, and any token outside s, g, i, m, u, l, e is skipped without error.
		List<Chest> chesturi = new ArrayList<>();
		List<String> args = new ArrayList<>();

		// A space anywhere switches to space-separated tokens, so multi-letter tokens such as "sg"
		// are dropped rather than split.
		if (line.contains(" "))
		{
			args = Arrays.asList(line.split(" "));
		} else
		{
			for (char c : line.toCharArray())
			{
				args.add(String.valueOf(c));
			}
		}

		for (String s : args)
		{
			if (s.equalsIgnoreCase("S"))
				chesturi.add(new Chest(ChestType.SILVER));
			else
			if (s.equalsIgnoreCase("G"))
				chesturi.add(new Chest(ChestType.GOLD));
			else
			if (s.equalsIgnoreCase("I"))
				chesturi.add(new Chest(ChestType.GIANT));
			else
			if (s.equalsIgnoreCase("M"))
				chesturi.add(new Chest(ChestType.MAGIC));
			else
			if (s.equalsIgnoreCase("U"))
				chesturi.add(new Chest(ChestType.SUPERMAGICAL));
			else
			if (s.equalsIgnoreCase("L"))
				chesturi.add(new Chest(ChestType.LEGENDARY));
			else
			if (s.equalsIgnoreCase("E"))
				chesturi.add(new Chest(ChestType.EPIC));
		}
		// Chests are created with only their type; no id is set here.
		return chesturi;
	}


	/**
	 * This clear the array index to a range of 0-239
	 *
	 * @param wins position that may be past the end of the cycle
	 * @return the position inside the cycle
	 */
	public static int getChestCycleID(int wins)
	{
		// Example: 245 gives 5, and 239 stays 239. A negative input gives a negative result, which
		// is not a valid index.
		return wins % 240;
	}

	/**
	 * A matched position is where the pattern starts, so adding the saved pattern's length gives
	 * the chest right after the last registered one. Example: position 10 with pattern "sgm" reads
	 * cycle index 13.
	 */
	public static List<Chest> getNextChestsFromPostitions(List<Integer> positions)
	{
		List<Chest> chests = new ArrayList<>();
		for (int pos : positions)
		{
			// The whole cycle asset is re-read for each position, so the cost grows with the
			// number of positions.
			Chest c = getChestsCycle(MainActivity.getInstance()).get(getChestCycleID(pos + PreferencesDAO.getChestsPattern().length()));
			chests.add(c);
		}
		return chests;
	}

	/**
	 * Same as the overload above, but reads the cycle and the saved pattern through the given
	 * context instead of MainActivity.
	 */
	public static List<Chest> getNextChestsFromPostitions(Context context, List<Integer> positions)
	{
		List<Chest> chests = new ArrayList<>();
		for (int pos : positions)
		{
			Chest c = getChestsCycle(context).get(getChestCycleID(pos + PreferencesDAO.getChestsPattern(context).length()));
			chests.add(c);
		}
		return chests;
	}

	/**
	 * Returns the last chest of each match rather than the next one: start plus pattern length
	 * minus 1. Example: position 10 with pattern "sgm" reads index 12, the chest matching "m".
	 */
	public static List<Chest> getChestsFromPositions(List<Integer> positions)
	{
		List<Chest> chests = new ArrayList<>();
		for (int pos : positions)
		{
			Chest c = getChestsCycle(MainActivity.getInstance())
					.get(getChestCycleID(pos + PreferencesDAO.getChestsPattern().length() - 1));
			chests.add(c);
		}
		return chests;
	}

	/**
	 * Context-taking twin of the method above, used where MainActivity's instance is not the right
	 * source, such as the floating window.
	 */
	public static List<Chest> getChestsFromPositions(Context context, List<Integer> positions)
	{
		List<Chest> chests = new ArrayList<>();
		for (int pos : positions)
		{
			Chest c = getChestsCycle(context)
					.get(getChestCycleID(pos + PreferencesDAO.getChestsPattern(context).length() - 1));
			chests.add(c);
		}
		return chests;
	}

	/**
	 * Returns the chest the user last opened, or null when it cannot be pinned down.
	 */
	public static Chest getLastChest()
	{
		Chest chest = null;
		String pattern = PreferencesDAO.getChestsPattern();
		// A saved chest ID, which is -1 when none is saved, wins outright and is used as a cycle
		// index with no modulo, so it must already lie in 0–239.
		if (PreferencesDAO.getChestID() != -1)
		{
			chest = getChestsCycle(MainActivity.getInstance()).get(PreferencesDAO.getChestID());
		} else
		if (pattern != null && !pattern.isEmpty())
		{
			// Without an ID, the saved pattern is searched, and only a single match identifies the
			// position. Zero or several matches leave the result null.
			List<Chest> chests = getChestsFromPositions(findPositions_new(MainActivity.getInstance(), pattern));
			if (chests.size() == 1)
				chest = chests.get(0);
		}
		return chest;
	}

	/**
	 * Context-taking twin of getLastChest, with the same precedence of saved ID over pattern
	 * search.
	 */
	public static Chest getLastChest(Context context)
	{
		Chest chest = null;
		String pattern = PreferencesDAO.getChestsPattern(context);
		if (PreferencesDAO.getChestID(context) != -1)
		{
			chest = getChestsCycle(context).get(PreferencesDAO.getChestID(context));
		} else
		if (pattern != null && !pattern.isEmpty())
		{
			List<Chest> chests = getChestsFromPositions(context, findPositions_new(context, pattern));
			if (chests.size() == 1)
				chest = chests.get(0);
		}
		return chest;
	}

	/**
	 * The pattern must contain at least one recognised letter; otherwise the list is empty and
	 * get(-1) throws.
	 */
	public static Chest getLastChestFromPattern(String pattern)
	{
		List<Chest> chests = getChestsFromString(pattern);
		return chests.get(chests.size() - 1);
	}

	/**
	 * True when getLastChest can identify a chest, either from a saved ID or from a unique pattern
	 * match. Each call repeats the pattern search.
	 */
	public static boolean isPositionFound()
	{
		return (getLastChest() != null);
	}

	public static boolean isPositionFound(Context context)
	{
		return (getLastChest(context) != null);
	}

	/**
	 * Counts the steps forward from index from to the first chest of the given type at or after
	 * it. Example: with from = 5 and the next giant at index 9 the result is 4. A chest of that
	 * type at from itself gives 0.
	 */
	public static int findChestType(int from, ChestType type)
	{
		List<Chest> chestsDouble = getChestsCycle(MainActivity.getInstance());
		// Appending the first 53 chests lets a search that starts near the end of the cycle
		// continue past index 239 into the wrapped start.
		chestsDouble.addAll(chestsDouble.subList(0, 53));//extend chest array to fit
		int i = 0;
		for (Chest c : chestsDouble)
		{
			// Chests before from are only counted, never compared, so the loop index stays equal
			// to the cycle index.
			if (i >= from)
				if (c.getType().equals(type))
				{
					break;
				}
			i++;
		}
		// If no chest of the type is found, the loop runs to the end and the result is the list
		// size minus from.
		return i - from;
	}

	/**
	 * Same search as the method above, but it extends a fresh list with a second fresh copy of the
	 * cycle, using the given context.
	 */
	public static int findChestType(Context context, int from, ChestType type)
	{
		List<Chest> chestsDouble = getChestsCycle(context);
		chestsDouble.addAll(getChestsCycle(context).subList(0, 53));//extend chest array to fit
		int i = 0;
		for (Chest c : chestsDouble)
		{
			if (i >= from)
				if (c.getType().equals(type))
				{
					break;
				}
			i++;
		}
		return i - from;
	}

	/**
	 * From a position the chest is, to a particular chest in the pattern in days
	 *
	 * @param from position of the current chest in the cycle
	 * @param chestType type of the chest to reach
	 * @return string
	 */
	public static String fromIDToChestInDays(int from, ChestType chestType)
	{
		// Sums the hours of the chests strictly between from and the next chest of the given type,
		// then rounds up to whole days. It returns the count plus a day or days label, for example
		// "2 days".
		int untilChest = findChestType(from, chestType);
		int hours = 0;
		Chest c;
		// Runs untilChest - 1 times, and from is incremented first, so it visits indexes from+1
		// through from+untilChest-1. The start chest and the target chest are both excluded.
		for (int i = 1; i < untilChest; i++)
		{
			from++;
			c = getChestsCycle(MainActivity.getInstance()).get(getChestCycleID(from));
			switch (c.getType())
			{
				case SILVER:
					hours = hours + 3;
					break;
				case GOLD:
					hours = hours + 8;
					break;
				case GIANT:
					hours = hours + 12;
					break;
				case MAGIC:
					hours = hours + 12;
					break;
				default:
					break;
			}
		}
		// Example: silver, gold and gold between give 3 + 8 + 8 = 19 hours, and 19 / 24 ≈ 0.79
		// rounds up to "1". Likewise 27 hours gives 1.125 and rounds up to "2".
		double k = ((double) hours / 24);
		// The pattern "#0" with CEILING rounding formats any fraction as the next whole number.
		NumberFormat f = new DecimalFormat("#0");
		f.setRoundingMode(RoundingMode.CEILING);
		String date = f.format(k);
		// Only exactly "1" gets the singular label; "0", which happens when the target is the very
		// next chest, gets the plural.
		if (date.equals("1"))
			date = date + " " + main.getResources().getString(R.string.day);
		else
			date = date + " " + main.getResources().getString(R.string.days);
		return date;
	}

	/**
	 * Context-taking twin of the method above, with the same hour sums and rounding; it reads the
	 * labels through the given context.
	 */
	public static String fromIDToChestInDays(Context context, int from, ChestType chestType)
	{
		int untilChest = findChestType(context, from, chestType);
		int hours = 0;
		Chest c;
		for (int i = 1; i < untilChest; i++)
		{
			from++;
			c = getChestsCycle(context).get(getChestCycleID(from));
			switch (c.getType())
			{
				case SILVER:
					hours = hours + 3;
					break;
				case GOLD:
					hours = hours + 8;
					break;
				case GIANT:
					hours = hours + 12;
					break;
				case MAGIC:
					hours = hours + 12;
					break;
				default:
					break;
			}
		}
		double k = ((double) hours / 24);
		NumberFormat f = new DecimalFormat("#0");
		f.setRoundingMode(RoundingMode.CEILING);
		String date = f.format(k);
		if (date.equals("1"))
			date = date + " " + context.getResources().getString(R.string.day);
		else
			date = date + " " + context.getResources().getString(R.string.days);
		return date;
	}


	/**
	 * Builds an English ordinal suffix from the last digit, for example 1 gives "1st", 22 gives
	 * "22nd" and 104 gives "104th".
	 */
	public static String ordinal(int i)
	{
		String[] sufixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
		String s;
		// Checks the last two digits first so that 11, 12, 13 and also 111 or 212 get "th" instead
		// of "st", "nd" or "rd".
		switch (i % 100)
		{
			case 11:
			case 12:
			case 13:
				s = i + "th";
				break;
			default:
				s = i + sufixes[i % 10];

		}
		return s;
	}

	/**
	 * Refreshes the floating-window tracker inside the given view from the saved chest ID, the
	 * saved pattern, and lastRegisteredChest. All lookups use the view's context, and the three
	 * display branches below mirror updateTracker_new.
	 */
	public static void updateFloatingActivity(View activity)
	{
		final Context context = activity.getContext();

		CustomTextView cw = (CustomTextView) activity.findViewById(R.id.coincidences_fw);
		ImageView c1 = (ImageView) activity.findViewById(R.id.c1_fw);
		TextView twC1 = (TextView) activity.findViewById(R.id.textViewC1_fw);
		ImageView c2 = (ImageView) activity.findViewById(R.id.c2_fw);
		TextView twC2 = (TextView) activity.findViewById(R.id.textViewC2_fw);
		ImageView c3 = (ImageView) activity.findViewById(R.id.c3_fw);
		TextView twC3 = (TextView) activity.findViewById(R.id.textViewC3_fw);
		ImageView c4 = (ImageView) activity.findViewById(R.id.c4_fw);
		TextView twC4 = (TextView) activity.findViewById(R.id.textViewC4_fw);
		final ImageView imageViewLastChest = (ImageView) activity.findViewById(R.id.imageViewLastChest_fw);
		final View btnInfoLastChest = (View) activity.findViewById(R.id.infoLastChest_fw);
		final View btnInfoNextChest = (View) activity.findViewById(R.id.infoUpcomingChest_fw);

		// Set anim for ? buttons
		animatePulse(imageViewLastChest);
		animatePulse(btnInfoLastChest);
		animatePulse(btnInfoNextChest);

		// When no position can be identified yet, a background REGISTER_CHEST worker is started
		// with the saved pattern; otherwise the corner and plus markers are shown for the type of
		// the chest after the last one.
		if (!Utils.isPositionFound(context))
		{
			BackgroundWorkerPositions backgroundWorkerPositions = new BackgroundWorkerPositions(activity);
			backgroundWorkerPositions.setContext(context);
			backgroundWorkerPositions.setWorkerType(BackgroundWorkerPositions.WorkerType.REGISTER_CHEST);
			backgroundWorkerPositions.setFloatingWidget(true);
			backgroundWorkerPositions.execute(PreferencesDAO.getChestsPattern(context));
		} else
		{
			//Rectangle corners in tracker
			ImageView iws = (ImageView) activity.findViewById(R.id.imageViewSilver_fw);
			ImageView pluss = (ImageView) activity.findViewById(R.id.plusSilver_fw);
			ImageView iwg = (ImageView) activity.findViewById(R.id.imageViewGolden_fw);
			ImageView plusg = (ImageView) activity.findViewById(R.id.plusGolden_fw);
			ImageView iwgiant = (ImageView) activity.findViewById(R.id.imageViewGiant_fw);
			ImageView plusgiant = (ImageView) activity.findViewById(R.id.plusGiant_fw);
			ImageView iwm = (ImageView) activity.findViewById(R.id.imageViewMagical_fw);
			ImageView plusmagical = (ImageView) activity.findViewById(R.id.plusMagical_fw);

			// should PLUS and chest be shown?
			boolean isSilver = false;
			boolean isGold = false;
			boolean isGiant = false;
			boolean isMagic = false;

			Chest chest;

			if (PreferencesDAO.getChestID(context) != -1)
			{
				// The chest after the saved ID wraps through the cycle index, so ID 239 looks at
				// chest 0.
				chest = getChestsCycle(context).get(getChestCycleID(PreferencesDAO.getChestID(context) + 1));

				if (chest.getType().equals(ChestType.SILVER))
					isSilver = true;
				else if (chest.getType().equals(ChestType.GOLD))
					isGold = true;
				else if (chest.getType().equals(ChestType.GIANT))
					isGiant = true;
				else if (chest.getType().equals(ChestType.MAGIC))
					isMagic = true;
			}

			// Each marker pair is shown only for the one matching type, and all four are hidden
			// when only a pattern match gave the position.
			if (isSilver)
			{
				iws.setVisibility(View.VISIBLE);
				pluss.setVisibility(View.VISIBLE);
			} else
			{
				iws.setVisibility(View.GONE);
				pluss.setVisibility(View.GONE);
			}

			if (isGold)
			{
				iwg.setVisibility(View.VISIBLE);
				plusg.setVisibility(View.VISIBLE);
			} else
			{
				iwg.setVisibility(View.GONE);
				plusg.setVisibility(View.GONE);
			}

			if (isGiant)
			{
				iwgiant.setVisibility(View.VISIBLE);
				plusgiant.setVisibility(View.VISIBLE);
			} else
			{
				iwgiant.setVisibility(View.GONE);
				plusgiant.setVisibility(View.GONE);
			}

			if (isMagic)
			{
				iwm.setVisibility(View.VISIBLE);
				plusmagical.setVisibility(View.VISIBLE);
			} else
			{
				iwm.setVisibility(View.GONE);
				plusmagical.setVisibility(View.GONE);
			}
		}

		// Everything below needs the coincidence text view; a layout without it keeps only the
		// markers and pulse animations set above.
		if (cw != null)
		{
			ImageView undo = (ImageView) activity.findViewById(R.id.buttonUndo_fw);
			// Branch order: a saved ID means one exact position; otherwise a saved pattern means a
			// search still runs; otherwise nothing is registered and all 240 positions remain
			// possible.
			if (PreferencesDAO.getChestID(context) != -1) //position is known
			{
				undo.setVisibility(View.INVISIBLE);
				cw.setText("1 " + context.getResources().getString(R.string.coincidence));

				// lastRegisteredChest is preferred so its object, with the saved ID written into
				// it, drives the days and counts below.
				Chest lastChest;
				//use last registered chest or last register chest from arraylist if not found
				if (lastRegisteredChest == null)
					lastChest = getChestsCycle(context).get(getChestCycleID(PreferencesDAO.getChestID(context)));
				else
				{
					lastChest = lastRegisteredChest;
					lastChest.setId(PreferencesDAO.getChestID(context));
				}

				// These step counts are shown in parentheses after the days text, for example "2
				// days (5)".
				int untilGiant = findChestType(context, lastChest.getId(), ChestType.GIANT);
				int untilMagic = findChestType(context, lastChest.getId(), ChestType.MAGIC);

				TextView twGiantNext = (TextView) activity.findViewById(R.id.txtNextGiant_fw);
				TextView twMagicNext = (TextView) activity.findViewById(R.id.txtNextMagical_fw);
				twGiantNext.setText(fromIDToChestInDays(context, lastChest.getId(), ChestType.GIANT) +
						" (" + untilGiant + ")");
				twMagicNext.setText(fromIDToChestInDays(context, lastChest.getId(), ChestType.MAGIC) +
						" (" + untilMagic + ")");

				// Fills the four preview slots with chests ID+1 to ID+4, wrapping through the
				// cycle index.
				for (int i = 1; i < 5; i++)
				{
					Chest chest = getChestsCycle(context).get(getChestCycleID(lastChest.getId() + i));
					if (i == 1)
					{
						c1.setImageResource(chest.getImgResource(true));
						twC1.setText("#1");
					} else if (i == 2)
					{
						c2.setImageResource(chest.getImgResource(true));
						twC2.setText("#2");
					} else if (i == 3)
					{
						c3.setImageResource(chest.getImgResource(true));
						twC3.setText("#3");
					} else if (i == 4)
					{
						c4.setImageResource(chest.getImgResource(true));
						twC4.setText("#4");
					}
				}
				RelativeLayout nextGiant = (RelativeLayout) activity.findViewById(R.id.nextGiant_fw);
				nextGiant.setVisibility(View.VISIBLE);
				RelativeLayout nextMagic = (RelativeLayout) activity.findViewById(R.id.nextMagical_fw);
				nextMagic.setVisibility(View.VISIBLE);

				/* ==== UPDATE LAST CHEST IMAGE === */

				imageViewLastChest.setImageResource(lastChest.getImgResource(false));
				// Copied to a final local so the click listeners below can capture it.
				final Chest chest = lastChest;
				imageViewLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.transparentOverlay(false)
								.gravity(Gravity.TOP)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.last_chest) + ": "
										+ Utils.getChestTypeMessage(context, chest.getType()) + "\n"
										+ context.getResources().getString(R.string.position) + ": #"
										+ chest.getId())
								.build();
						tooltip.show();
						// The floating window's tooltip hides the "more" button, unlike
						// updateTracker_new, which opens ChestClickPopup from it.
						tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
					}
				});

				btnInfoLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(btnInfoLastChest)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.last_chest) + ": "
										+ Utils.getChestTypeMessage(context, chest.getType()) + "\n"
										+ context.getResources().getString(R.string.position) + ": #"
										+ chest.getId())
								.build();

						tooltip.show();
						tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
					}
				});

				btnInfoNextChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.info_upcoming1))
								.build();

						tooltip.show();
					}
				});
			} else if (PreferencesDAO.getChestsPattern(context) != null &&
					!PreferencesDAO.getChestsPattern(context).isEmpty())
			{
				// Undo is offered only in this pattern-only state; the other two branches hide it.
				undo.setVisibility(View.VISIBLE);
				// The TRACKER_UPDATE worker receives the pattern captured here, and the listeners
				// below re-parse the same captured string when clicked.
				final String patternChests = PreferencesDAO.getChestsPattern(context);
				BackgroundWorkerPositions backgroundWorkerPositions2 = new BackgroundWorkerPositions(activity);
				backgroundWorkerPositions2.setContext(context);
				backgroundWorkerPositions2.setWorkerType(BackgroundWorkerPositions.WorkerType.TRACKER_UPDATE);
				backgroundWorkerPositions2.setFloatingWidget(true);
				backgroundWorkerPositions2.execute(patternChests);

				imageViewLastChest.setImageResource(getLastChestFromPattern(patternChests).getImgResource(false));
				imageViewLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.transparentOverlay(false)
								.gravity(Gravity.TOP)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.modal(true)
								.text(context.getResources().getString(R.string.last_chest) + ": "
										+ Utils.getChestTypeMessage(context,
										Utils.getLastChestFromPattern(patternChests).getType()) + "\n"
										+ context.getResources().getString(R.string.position) + ": #"
										+ context.getResources().getString(R.string.unknown_yet))
								.build();
						tooltip.show();
						tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
					}
				});

				btnInfoLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.last_chest) + ": "
										+ Utils.getChestTypeMessage(context,
										Utils.getLastChestFromPattern(patternChests).getType()) + "\n"
										+ context.getResources().getString(R.string.position) + ": #"
										+ context.getResources().getString(R.string.unknown_yet))
								.build();

						tooltip.show();
						tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
					}
				});

				// With the position unknown, the preview slots show fixed closed-chest images
				// instead of real upcoming chests.
				c1.setImageResource(R.drawable.silver_closed);
				c2.setImageResource(R.drawable.gold_closed);
				c3.setImageResource(R.drawable.giant_closed);
				c4.setImageResource(R.drawable.magical_closed);
				RelativeLayout nextGiant = (RelativeLayout) activity.findViewById(R.id.nextGiant_fw);
				nextGiant.setVisibility(View.INVISIBLE);
				RelativeLayout nextMagic = (RelativeLayout) activity.findViewById(R.id.nextMagical_fw);
				nextMagic.setVisibility(View.INVISIBLE);


				btnInfoNextChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.info_upcoming2))
								.build();

						tooltip.show();
					}
				});
			} else
			{
				undo.setVisibility(View.INVISIBLE);
				// The count shown here is a fixed 240 rather than a measured number of matches.
				cw.setText("240 " + context.getResources().getString(R.string.coincidences));
				// This check reads the pattern without the context, so it goes through
				// PreferencesDAO's own default source.
				if (lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null ||
						PreferencesDAO.getChestsPattern().isEmpty())
					imageViewLastChest.setImageResource(R.drawable.placeholder_chest);
				else
				{
					imageViewLastChest.setImageResource(lastRegisteredChest.getImgResource(false));
				}
				c1.setImageResource(R.drawable.silver_closed);
				c2.setImageResource(R.drawable.gold_closed);
				c3.setImageResource(R.drawable.giant_closed);
				c4.setImageResource(R.drawable.magical_closed);

				int silver = 0;
				int gold = 0;
				int giant = 0;
				int magic = 0;
				// Computes each basic type's share of the full cycle for the four preview labels.
				List<Chest> nextChests = getChestsCycle(context);
				for (Chest c : nextChests)
				{
					if (c.getType().equals(ChestType.SILVER))
					{
						silver++;
					} else if (c.getType().equals(ChestType.GOLD))
					{
						gold++;
					} else if (c.getType().equals(ChestType.GIANT))
					{
						giant++;
					} else if (c.getType().equals(ChestType.MAGIC))
					{
						magic++;
					}
				}
				// Example: 60 silver chests out of 240 give 25.0. The other shares use the same
				// formula.
				double silverPercent = ((double) silver / nextChests.size())
						* 100;
				double goldPercent = ((double) gold / nextChests.size()) * 100;
				double giantPercent = ((double) giant / nextChests.size()) * 100;
				double magicPercent = ((double) magic / nextChests.size()) * 100;

				// With "#0.00" and CEILING, 1/240 ≈ 0.4167 becomes "0.42", and 25.0 becomes
				// "25.00".
				NumberFormat f = new DecimalFormat("#0.00");
				f.setRoundingMode(RoundingMode.CEILING);
				// Only an exact ".00" is removed, so "25.00%" shows as "25%" while "0.42%" keeps
				// its decimals.
				twC1.setText(f.format(silverPercent).replace(".00", "") + "%");
				twC2.setText(f.format(goldPercent).replace(".00", "") + "%");
				twC3.setText(f.format(giantPercent).replace(".00", "") + "%");
				twC4.setText(f.format(magicPercent).replace(".00", "") + "%");

				RelativeLayout nextGiant = (RelativeLayout) activity.findViewById(R.id.nextGiant_fw);
				nextGiant.setVisibility(View.INVISIBLE);
				RelativeLayout nextMagic = (RelativeLayout) activity.findViewById(R.id.nextMagical_fw);
				nextMagic.setVisibility(View.INVISIBLE);

				btnInfoNextChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.info_upcoming2))
								.build();

						tooltip.show();
					}
				});

				btnInfoLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String lastChest;
						if (lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null ||
								PreferencesDAO.getChestsPattern().isEmpty())
							lastChest = context.getResources().getString(R.string.none);
						else
						{
							lastChest = getChestTypeMessage(context, lastRegisteredChest.getType());
						}
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(context.getResources().getString(R.string.last_chest) + ": "
										+ lastChest + "\n"
										+ context.getResources().getString(R.string.position) + ": #"
										+ context.getResources().getString(R.string.unknown_yet))
								.build();

						tooltip.show();
						tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
					}
				});

				imageViewLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String lastChest;

						if (lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null ||
								PreferencesDAO.getChestsPattern().isEmpty())
							lastChest = context.getResources().getString(R.string.none);
						else
						{
							lastChest = getChestTypeMessage(context, lastRegisteredChest.getType());
						}

						SimpleTooltip tooltip = new SimpleTooltip.Builder(context)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.transparentOverlay(false)
								.gravity(Gravity.TOP)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.modal(true)
								.text(context.getResources().getString(R.string.last_chest) + ": "
										+ lastChest + "\n"
										+ context.getResources().getString(R.string.position) + ": #"
										+ context.getResources().getString(R.string.unknown_yet))
								.build();
						tooltip.show();
						tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Refreshes the main tracker screen in the given activity. It follows the same three branches
	 * as updateFloatingActivity but reads preferences and strings without a context, through
	 * PreferencesDAO's defaults and the static main. It also adds a history list of the registered
	 * chests and "more" buttons that open ChestClickPopup.
	 */
	public static void updateTracker_new(final Activity activity)
	{
		CustomTextView cw = (CustomTextView) activity.findViewById(R.id.coincidencesViewNew);
		ImageView c1 = (ImageView) activity.findViewById(R.id.c1);
		TextView twC1 = (TextView) activity.findViewById(R.id.textViewC1);

		ImageView c2 = (ImageView) activity.findViewById(R.id.c2);
		TextView twC2 = (TextView) activity.findViewById(R.id.textViewC2);

		ImageView c3 = (ImageView) activity.findViewById(R.id.c3);
		TextView twC3 = (TextView) activity.findViewById(R.id.textViewC3);

		ImageView c4 = (ImageView) activity.findViewById(R.id.c4);
		TextView twC4 = (TextView) activity.findViewById(R.id.textViewC4);
		// Header list and header-to-children map for the history adapter; each branch adds at most
		// one header.
		final List<String> listDataHeader = new ArrayList<>();
		final HashMap<String, List<Chest>> listDataChild = new HashMap<>();
		ExpandableListView expListView;
		final ImageView imageViewLastChest = (ImageView) activity.findViewById(R.id.imageViewLastChest);
		final View btnInfoLastChest = (View) activity.findViewById(R.id.infoLastChest);
		final View btnInfoNextChest = (View) activity.findViewById(R.id.infoUpcomingChest);

		// Without the coincidence view in this layout nothing is changed, and the pulse animations
		// are not attached either.
		if (cw != null)
		{
			expListView = (ExpandableListView) activity.findViewById(R.id.lvExpHistory);
			final List<Chest> lv_chests = new ArrayList<>();
			ImageView undo = (ImageView) activity.findViewById(R.id.buttonUndo);

			// Set anim for ? buttons
			animatePulse(btnInfoLastChest);
			animatePulse(btnInfoNextChest);

			if (PreferencesDAO.getChestID() != -1) //position is known
			{
				undo.setVisibility(View.INVISIBLE);
				cw.setText("1 " + main.getResources().getString(R.string.coincidence));
				// Clears any click listener on the count, since an exact position needs no further
				// action.
				cw.setOnClickListener(null);

				// Prefers lastRegisteredChest over the cycle entry, and overwrites its id with the
				// saved ID just as the floating version does.
				Chest lastChest;
				//use last registered chest or last register chest from arraylist if not found
				if (lastRegisteredChest == null)
					lastChest = getChestsCycle(MainActivity.getInstance()).get(getChestCycleID(PreferencesDAO.getChestID()));
				else
				{
					lastChest = lastRegisteredChest;
					lastChest.setId(PreferencesDAO.getChestID());
				}

				int untilGiant = findChestType(lastChest.getId(), ChestType.GIANT);
				int untilMagic = findChestType(lastChest.getId(), ChestType.MAGIC);
				TextView twGiantNext = (TextView) activity.findViewById(R.id.txtNextGiant);
				TextView twMagicNext = (TextView) activity.findViewById(R.id.txtNextMagical);
				twGiantNext.setText(fromIDToChestInDays(lastChest.getId(), ChestType.GIANT) +
						" (" + untilGiant + ")");
				twMagicNext.setText(fromIDToChestInDays(lastChest.getId(), ChestType.MAGIC) +
						" (" + untilMagic + ")");

				for (int i = 1; i < 5; i++)
				{
					Chest chest = getChestsCycle(MainActivity.getInstance()).get(getChestCycleID(lastChest.getId() + i));
					if (i == 1)
					{
						c1.setImageResource(chest.getImgResource(true));
						twC1.setText("#1");
					} else if (i == 2)
					{
						c2.setImageResource(chest.getImgResource(true));
						twC2.setText("#2");
					} else if (i == 3)
					{
						c3.setImageResource(chest.getImgResource(true));
						twC3.setText("#3");
					} else if (i == 4)
					{
						c4.setImageResource(chest.getImgResource(true));
						twC4.setText("#4");
					}
				}
				RelativeLayout nextGiant = (RelativeLayout) activity.findViewById(R.id.nextGiant);
				nextGiant.setVisibility(View.VISIBLE);
				RelativeLayout nextMagic = (RelativeLayout) activity.findViewById(R.id.nextMagical);
				nextMagic.setVisibility(View.VISIBLE);
				expListView.setVisibility(View.GONE);

				/* ==== UPDATE LAST CHEST IMAGE === */

				imageViewLastChest.setImageResource(lastChest.getImgResource(false));
				// Final copy captured by the tooltip listener and its nested "more" handler.
				final Chest chest = lastChest;

				btnInfoLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
								.anchorView(btnInfoLastChest)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(main.getResources().getString(R.string.last_chest) + ": "
										+ getChestTypeMessage(activity, chest.getType()) + "\n"
										+ main.getResources().getString(R.string.position) + ": #"
										+ chest.getId())
								.build();

						tooltip.show();
						// The "more" button only exists after show() inflates the tooltip layout,
						// so it is looked up after showing.
						animatePulse(tooltip.findViewById(R.id.btnMore));

						tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (tooltip.isShowing())
									tooltip.dismiss();
								// The chest type is handed over through a static setter before the
								// popup activity starts, since the Intent carries no extras.
								ChestClickPopup.setChestType(chest.getType());
								activity.startActivity(new Intent(activity, ChestClickPopup.class)
										.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
							}
						});
					}
				});

				btnInfoNextChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_layout, R.id.textTooltip)
								.text(main.getResources().getString(R.string.info_upcoming1))
								.build();

						tooltip.show();
					}
				});
			} else if (PreferencesDAO.getChestsPattern() != null &&
					!PreferencesDAO.getChestsPattern().isEmpty())
			{
				undo.setVisibility(View.VISIBLE);
				final String patternChests = PreferencesDAO.getChestsPattern();
				BackgroundWorkerPositions backgroundWorkerPositions = new BackgroundWorkerPositions(activity);
				backgroundWorkerPositions.setWorkerType(BackgroundWorkerPositions.WorkerType.TRACKER_UPDATE);
				backgroundWorkerPositions.execute(patternChests);
				// History entries are labelled from "#0" upward in pattern order, so the first
				// registered chest is "#0".
				int i = 0;
				for (Chest c : getChestsFromString(patternChests))
				{
					// Labels are set on the fresh Chest objects from getChestsFromString, which
					// are not shared with other code here.
					c.setMessage("#" + i);
					lv_chests.add(c);
					i++;
				}

				imageViewLastChest.setImageResource(getLastChestFromPattern(patternChests).getImgResource(false));
				btnInfoLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(main.getResources().getString(R.string.last_chest) + ": "
										+ getChestTypeMessage(activity,
										getLastChestFromPattern(patternChests).getType()) + "\n"
										+ main.getResources().getString(R.string.position) + ": #"
										+ main.getString(R.string.unknown_yet))
								.build();

						tooltip.show();
						animatePulse(tooltip.findViewById(R.id.btnMore));
						tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (tooltip.isShowing())
									tooltip.dismiss();
								ChestClickPopup.setChestType(getLastChestFromPattern(patternChests).getType());
								activity.startActivity(new Intent(activity, ChestClickPopup.class)
										.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
							}
						});
					}
				});
				c1.setImageResource(R.drawable.silver_closed);
				c2.setImageResource(R.drawable.gold_closed);
				c3.setImageResource(R.drawable.giant_closed);
				c4.setImageResource(R.drawable.magical_closed);

				RelativeLayout nextGiant = (RelativeLayout) activity.findViewById(R.id.nextGiant);
				nextGiant.setVisibility(View.INVISIBLE);
				RelativeLayout nextMagic = (RelativeLayout) activity.findViewById(R.id.nextMagical);
				nextMagic.setVisibility(View.INVISIBLE);

				btnInfoNextChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_layout, R.id.textTooltip)
								.text(main.getResources().getString(R.string.info_upcoming2))
								.build();

						tooltip.show();
					}
				});

				expListView.setVisibility(View.VISIBLE);
				listDataHeader.add(main.getResources().getString(R.string.registered_chests)
						+ " (" + getChestsFromString(patternChests).size() + ")");
				// The single header is the map key, so the header text, including its count, must
				// match exactly for the adapter to find its children.
				listDataChild.put(listDataHeader.get(0), lv_chests); // Header, Child data
				// setHistory(true) is called before the adapter is attached to the list view.
				ExpandableListAdapter listAdapter = new ExpandableListAdapter(activity, listDataHeader, listDataChild);
				listAdapter.setHistory(true);
				expListView.setAdapter(listAdapter);
			} else
			{
				undo.setVisibility(View.INVISIBLE);
				cw.setText("240 " + main.getResources().getString(R.string.coincidences));
				if (lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null ||
						PreferencesDAO.getChestsPattern().isEmpty())
					imageViewLastChest.setImageResource(R.drawable.placeholder_chest);
				else
				{
					imageViewLastChest.setImageResource(lastRegisteredChest.getImgResource(false));
				}

				c1.setImageResource(R.drawable.silver_closed);
				c2.setImageResource(R.drawable.gold_closed);
				c3.setImageResource(R.drawable.giant_closed);
				c4.setImageResource(R.drawable.magical_closed);

				int silver = 0;
				int gold = 0;
				int giant = 0;
				int magic = 0;
				List<Chest> nextChests = getChestsCycle(activity);
				for (Chest c : nextChests)
				{
					if (c.getType().equals(ChestType.SILVER))
					{
						silver++;
					} else if (c.getType().equals(ChestType.GOLD))
					{
						gold++;
					} else if (c.getType().equals(ChestType.GIANT))
					{
						giant++;
					} else if (c.getType().equals(ChestType.MAGIC))
					{
						magic++;
					}
				}
				double silverPercent = ((double) silver / nextChests.size())
						* 100;
				double goldPercent = ((double) gold / nextChests.size()) * 100;
				double giantPercent = ((double) giant / nextChests.size()) * 100;
				double magicPercent = ((double) magic / nextChests.size()) * 100;

				NumberFormat f = new DecimalFormat("#0.00");
				f.setRoundingMode(RoundingMode.CEILING);
				twC1.setText(f.format(silverPercent).replace(".00", "") + "%");
				twC2.setText(f.format(goldPercent).replace(".00", "") + "%");
				twC3.setText(f.format(giantPercent).replace(".00", "") + "%");
				twC4.setText(f.format(magicPercent).replace(".00", "") + "%");

				RelativeLayout nextGiant = (RelativeLayout) activity.findViewById(R.id.nextGiant);
				nextGiant.setVisibility(View.INVISIBLE);
				RelativeLayout nextMagic = (RelativeLayout) activity.findViewById(R.id.nextMagical);
				nextMagic.setVisibility(View.INVISIBLE);

				// A placeholder Chest carries only the no-chest message, so the history list shows
				// one explanatory row instead of being empty.
				Chest c = new Chest();
				c.setMessage(main.getResources().getString(R.string.no_chest_registered));
				lv_chests.add(c);

				btnInfoNextChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// create the tooltip
						SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_layout, R.id.textTooltip)
								.text(main.getResources().getString(R.string.info_upcoming2))
								.build();

						tooltip.show();
					}
				});

				btnInfoLastChest.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String lastChest;

						if (lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null ||
								PreferencesDAO.getChestsPattern().isEmpty())
							lastChest = activity.getResources().getString(R.string.none);
						else
						{
							lastChest = getChestTypeMessage(activity, lastRegisteredChest.getType());
						}

						// create the tooltip
						final SimpleTooltip tooltip = new SimpleTooltip.Builder(activity)
								.anchorView(v)
								.arrowColor(Color.WHITE)
								.gravity(Gravity.BOTTOM)
								.modal(true)
								.contentView(R.layout.tooltip_lastchest_layout, R.id.textTooltip)
								.text(main.getResources().getString(R.string.last_chest) + ": "
										+ lastChest + "\n"
										+ main.getResources().getString(R.string.position) + ": #"
										+ main.getResources().getString(R.string.unknown_yet))
								.build();

						tooltip.show();

						// Same condition as the text above: with no registered chest the "more"
						// button is hidden, and otherwise it opens the popup for
						// lastRegisteredChest's type.
						if (lastRegisteredChest == null || PreferencesDAO.getChestsPattern() == null ||
								PreferencesDAO.getChestsPattern().isEmpty())
							tooltip.findViewById(R.id.btnMore).setVisibility(View.GONE);
						else
						{
							animatePulse(tooltip.findViewById(R.id.btnMore));
							tooltip.findViewById(R.id.btnMore).setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (tooltip.isShowing())
										tooltip.dismiss();
									// lastRegisteredChest is read when the button is pressed, not
									// when the listener is set, so a later change to it is what
									// gets shown.
									ChestClickPopup.setChestType(lastRegisteredChest.getType());
									activity.startActivity(new Intent(activity, ChestClickPopup.class)
											.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
								}
							});
						}
					}
				});

				expListView.setVisibility(View.VISIBLE);
				// The header always shows a count of 0 in this branch, even though the list holds
				// the placeholder row.
				listDataHeader.add(main.getResources().getString(R.string.registered_chests) + " (" + 0 + ")");
				listDataChild.put(listDataHeader.get(0), lv_chests); // Header, Child data
				ExpandableListAdapter listAdapter = new ExpandableListAdapter(activity, listDataHeader, listDataChild);
				listAdapter.setHistory(true);
				expListView.setAdapter(listAdapter);
			}
		}
	}

	/**
	 * Starts the floating-icon service from the current MainActivity instance;
	 * removeFloatingWindow stops the same service class.
	 */
	public static void popupFloatingWindow()
	{
		MainActivity.getInstance().startService(new Intent(MainActivity.getInstance(), FloatingWindowIcon.class));
	}

	public static void removeFloatingWindow()
	{
		MainActivity.getInstance().stopService(new Intent(MainActivity.getInstance(), FloatingWindowIcon.class));
	}

	/**
	 * Opens the app's store page, on Google Play when googlePlay is true and on Amazon otherwise.
	 */
	public static void rateThisApp(boolean googlePlay)
	{
		String appId = MainActivity.getInstance().getPackageName();
		Intent rateIntent;

		try
		{
			// try the store app first, fall back to the store web page
			try
			{
				// The store app's own URI scheme is tried first; if no activity handles it, the
				// inner catch retries with the web page URL.
				rateIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse((googlePlay ? "market://details?id=" : "amzn://apps/android?p=") + appId));
				MainActivity.getInstance().startActivity(rateIntent);
			} catch (android.content.ActivityNotFoundException anfe)
			{
				rateIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse((googlePlay ? "http://play.google.com/store/apps/details?id="
								: "http://www.amazon.com/gp/mas/dl/android?p=") + appId));
				MainActivity.getInstance().startActivity(rateIntent);
			}
		} catch (ActivityNotFoundException e)
		{
			// Reached only when the web fallback also finds no handling activity; the message is
			// read through the static main.
			Toast.makeText(MainActivity.getInstance(), main.getResources().getString(R.string.error_no_app),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the fadein animation resource and overrides its duration, which is in milliseconds;
	 * getFadeOutAnim does the same with fadeout.
	 */
	public static Animation getFadeInAnim(Context context, int duration)
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
		animation.setDuration(duration);
		return animation;
	}

	public static Animation getFadeOutAnim(Context context, int duration)
	{
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * Asks for confirmation before skipping the tutorial; cancel only closes the dialog.
	 */
	public static void showDialogBuilderSkip(Context context, final SimpleTooltip tooltip)
	{
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_wtskip_title)
				.setMessage(R.string.dialog_wtskip_msg)
				.setIcon(null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (tooltip.isShowing())
							tooltip.dismiss();
						// The OK button dismisses the tooltip if it is still showing, leaves
						// tutorial mode, marks setup as done in preferences, and rebuilds the
						// drawer, in that order.
						MainActivity.tutorial_mode = false;
						PreferencesDAO.setCreated(true);
						MainActivity.getInstance().initDrawer();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Opens the system screen where the user can let this app draw over other apps, and delivers
	 * the outcome to onActivityResult with requestCode. On API levels below 23 it does nothing.
	 */
	public static void requestSystemAlertPermission(Activity context,
	                                                Fragment fragment, int requestCode)
	{
		if (Build.VERSION.SDK_INT >= 23)
		{
			String packageName;
			// When context is null the package name comes from the fragment's activity, so at
			// least one of context and fragment must be non-null.
			if (context == null)
			{
				packageName = fragment.getActivity().getPackageName();
			} else
			{
				packageName = context.getPackageName();
			}
			final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
			// A given fragment receives the result even when an activity is also passed.
			if (fragment != null)
			{
				fragment.startActivityForResult(intent, requestCode);
			} else
			{
				context.startActivityForResult(intent, requestCode);
			}
		}
	}

	/**
	 * Below API 23 the permission is treated as granted without asking, and
	 * Settings.canDrawOverlays is consulted only on 23 and above.
	 */
	@TargetApi(23)
	public static boolean isSystemAlertPermissionGranted(Context context)
	{
		return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
	}

	/**
	 * Adds press feedback by scaling the view to 93% on touch down and back to full size on
	 * release or cancel, each step lasting 100 ms. This replaces any touch listener already set on
	 * the view.
	 */
	public static void animatePulse(View view)
	{
		final ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat("scaleX", 0.93f),
				PropertyValuesHolder.ofFloat("scaleY", 0.93f));
		scaleDown.setDuration(100);

		final ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat("scaleX", 1f),
				PropertyValuesHolder.ofFloat("scaleY", 1f));
		scaleUp.setDuration(100);

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						scaleDown.start();
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						// The shrink is cancelled first so a quick tap does not leave the grow
						// animation competing with it.
						scaleDown.cancel();
						scaleUp.start();
						break;
				}
				// Returning false leaves the event unconsumed, so the view's click listener still
				// runs after the pulse.
				return false;
			}
		});
	}
}
