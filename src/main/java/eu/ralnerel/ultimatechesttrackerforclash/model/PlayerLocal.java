/*
 * Plain holder for one stored player: the tag, the profile and chest JSON as raw text, a cycle
 * influence count and the last update time. Its fields match the columns of the player_stats
 * table, with dateUpdated held as a Date where the column is declared long. It carries no Gson
 * annotations.
 */
package eu.ralnerel.ultimatechesttrackerforclash.model;

import java.util.Date;

public class PlayerLocal
{
   private String tag;
   private String jsonProfile;
   private String jsonChests;
   private Date dateUpdated;
   private int cycleInfluence;

   public String getTag()
   {
      return tag;
   }

   public void setCycleInfluence(int cycleInfluence)
   {
      this.cycleInfluence = cycleInfluence;
   }

   public void setTag(String tag)
   {
      this.tag = tag;
   }

   public void setDateUpdated(Date dateUpdated)
   {
      this.dateUpdated = dateUpdated;
   }

   public Date getDateUpdated()
   {
      return dateUpdated;
   }

   public void setJsonProfile(String jsonProfile)
   {
      this.jsonProfile = jsonProfile;
   }

   public String getJsonProfile()
   {
      return jsonProfile;
   }

   public void setJsonChests(String jsonChests)
   {
      this.jsonChests = jsonChests;
   }

   public String getJsonChests()
   {
      return jsonChests;
   }

   public int getCycleInfluence()
   {
      return cycleInfluence;
   }

   @Override
   public String toString()
   {
      // Prints both JSON strings in full, so the output can be long.
      return "PlayerLocal{" +
              "tag='" + tag + '\'' +
              ", jsonProfile='" + jsonProfile + '\'' +
              ", jsonChests='" + jsonChests + '\'' +
              ", dateUpdated=" + dateUpdated +
              ", cycleInfluence=" + cycleInfluence +
              '}';
   }
}
