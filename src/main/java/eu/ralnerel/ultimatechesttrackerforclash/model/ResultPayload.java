/*
 * Gson-mapped response holding a refresh time, profile and chest JSON as strings, a raw json
 * string and a date as a long.
 */
package eu.ralnerel.ultimatechesttrackerforclash.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ResultPayload
{
   @SerializedName("timeToRefresh")
   private Integer timeToRefresh;

   @SerializedName("json")
   private String json;

   @SerializedName("profile")
   private String profileJson;

   @SerializedName("chests")
   private String chestsJson;

    /**
     * Read by getDate as milliseconds since the epoch.
     */
    @SerializedName("date")
    private long date;

   public String getProfileJson()
   {
      return profileJson;
   }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setJson(String json)
    {
        this.json = json;
    }

    public String getChestsJson()
   {
      return chestsJson;
   }

   public void setProfileJson(String profileJson)
   {
      this.profileJson = profileJson;
   }

    /**
     * Builds a new Date on each call, so changing the returned object leaves the stored value as
     * it is.
     */
    public Date getDate()
    {
        return new Date(this.date);
    }

    public void setChestsJson(String chestsJson)
   {
      this.chestsJson = chestsJson;
   }

   @Override
   public String toString()
   {
      // The json field is left out of this text.
      return "ResultPayload{" +
              "timeToRefresh=" + timeToRefresh +
              ", profileJson='" + profileJson + '\'' +
              ", chestsJson='" + chestsJson + '\'' +
              ", date=" + date +
              '}';
   }
}
