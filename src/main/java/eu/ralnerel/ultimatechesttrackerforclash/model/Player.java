/*
 * Gson-mapped player profile: each field is read from the JSON key named in its SerializedName
 * annotation, and the class otherwise only exposes getters, setters and a toString listing every
 * field. getLeagueResource turns the league number into a drawable id.
 */
package eu.ralnerel.ultimatechesttrackerforclash.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

public class Player
{
   @SerializedName("tag")
   private String tag;
   @SerializedName("username")
   private String username;
   @SerializedName("level")
   private int level;
   @SerializedName("highestTrophies")
   private int highestTrophies;
   @SerializedName("lastKnownTrophies")
   private int lastKnownTrophies;
   @SerializedName("challengeCards")
   private int challengeCards;
   @SerializedName("tourneyCards")
   private int tourneyCards;
   @SerializedName("tourneyGames")
   private int tourneyGames;
   @SerializedName("totalDonations")
   private int totalDonations;
   @SerializedName("donations")
   private int donations;
   @SerializedName("totalGames")
   private int totalGames;
   @SerializedName("wins")
   private int wins;
   @SerializedName("losses")
   private int losses;
   @SerializedName("draws")
   private int draws;
   @SerializedName("threeCrowns")
   private int threeCrowns;
   /**
    * Starts at -1 when the object is made through the constructor, so a player whose league was
    * never set maps to the drawable name "league-1".
    */
   @SerializedName("league")
   private int league = -1;

   /**
    * Sets only username and level; the tag and every count stay at their defaults until set or
    * filled in by deserialization.
    */
   public Player(String username, int level)
   {
      this.username = username;
      this.level = level;
   }

   /**
    * Looks up the drawable named "league" followed by the number, so league 4 gives "league4".
    */
   public Integer getLeagueResource(Context context)
   {
      return ChestUtils.getDrawableId(context, "league" + league);
   }

   public String getTag()
   {
      return tag;
   }

   public void setTourneyGames(int tourneyGames)
   {
      this.tourneyGames = tourneyGames;
   }

   public void setTag(String tag)
   {
      this.tag = tag;
   }

   public int getTourneyGames()
   {
      return tourneyGames;
   }

   public void setDonations(int donations)
   {
      this.donations = donations;
   }

   public int getDonations()
   {
      return donations;
   }

   public void setHighestTrophies(int highestTrophies)
   {
      this.highestTrophies = highestTrophies;
   }

   public String getUsername()
   {
      return username;
   }

   public void setLastKnownTrophies(int lastKnownTrophies)
   {
      this.lastKnownTrophies = lastKnownTrophies;
   }

   public int getLevel()
   {
      return level;
   }

   public void setChallengeCards(int challengeCards)
   {
      this.challengeCards = challengeCards;
   }

   public int getHighestTrophies()
   {
      return highestTrophies;
   }

   public void setTourneyCards(int tourneyCards)
   {
      this.tourneyCards = tourneyCards;
   }

   public int getLastKnownTrophies()
   {
      return lastKnownTrophies;
   }

   public void setTotalDonations(int totalDonations)
   {
      this.totalDonations = totalDonations;
   }

   public int getChallengeCards()
   {
      return challengeCards;
   }

   public void setTotalGames(int totalGames)
   {
      this.totalGames = totalGames;
   }

   public int getTourneyCards()
   {
      return tourneyCards;
   }

   public void setWins(int wins)
   {
      this.wins = wins;
   }

   public int getTotalDonations()
   {
      return totalDonations;
   }

   public void setLosses(int losses)
   {
      this.losses = losses;
   }

   public int getTotalGames()
   {
      return totalGames;
   }

   public void setDraws(int draws)
   {
      this.draws = draws;
   }

   public int getWins()
   {
      return wins;
   }

   public void setThreeCrowns(int threeCrowns)
   {
      this.threeCrowns = threeCrowns;
   }

   public int getLosses()
   {
      return losses;
   }

   public void setLeague(int league)
   {
      this.league = league;
   }

   public int getDraws()
   {
      return draws;
   }

   public int getThreeCrowns()
   {
      return threeCrowns;
   }

   public int getLeague()
   {
      return league;
   }

   /**
    * Lists every field, quoting the two strings.
    */
   @Override
   public String toString()
   {
      return "Player{" +
              "username='" + username + '\'' +
              ", tag='" + tag + '\'' +
              ", level=" + level +
              ", highestTrophies=" + highestTrophies +
              ", lastKnownTrophies=" + lastKnownTrophies +
              ", challengeCards=" + challengeCards +
              ", tourneyCards=" + tourneyCards +
              ", tourneyGames=" + tourneyGames +
              ", totalDonations=" + totalDonations +
              ", donations=" + donations +
              ", totalGames=" + totalGames +
              ", wins=" + wins +
              ", losses=" + losses +
              ", draws=" + draws +
              ", threeCrowns=" + threeCrowns +
              ", league=" + league +
              '}';
   }
}
