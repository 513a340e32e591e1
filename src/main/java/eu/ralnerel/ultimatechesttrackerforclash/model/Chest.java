/*
 * Gson-mapped chest with an id, a ChestType and an optional priority, plus helpers for its icon,
 * color and display name. description is transient, so Gson skips it; when it is set,
 * getDisplayName returns it instead of the generated name.
 */
package eu.ralnerel.ultimatechesttrackerforclash.model;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import eu.ralnerel.ultimatechesttrackerforclash.MainActivity;
import eu.ralnerel.ultimatechesttrackerforclash.utils.ChestUtils;

public class Chest
{
   @SerializedName("id")
   private int id;

   @SerializedName("chestType")
   private ChestType type;

   @SerializedName("priority")
   private Integer priority;

   private transient String description;

   public enum ChestType
   {
      SILVER, GOLD, MAGIC, GIANT, SUPER, EPIC, LEGENDARY
   }

   public Chest(){}

   public Chest(ChestType type)
   {
      this.type = type;
   }

   public int getId()
   {
      return id;
   }

   /**
    * Looks up a drawable named "chest_" plus the lowercased type, so GIANT gives "chest_giant"; a
    * null type gives 0. Locale.ROOT keeps the lowercasing the same under every device locale.
    */
   public int getIconResource(Context context)
   {
      if (type != null)
      {
         return ChestUtils.getDrawableId(context, "chest_" + type.toString().toLowerCase(Locale.ROOT));
      }
      return 0;
   }

   /**
    * Returns this so the call can be chained, for example right after the constructor.
    */
   public Chest setDescription(String description)
   {
      this.description = description;
      return this;
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public void setType(ChestType type)
   {
      this.type = type;
   }

   public void setPriority(Integer priority)
   {
      this.priority = priority;
   }

   public ChestType getType()
   {
      return type;
   }

   public Integer getPriority()
   {
      return priority;
   }

   public int getColor()
   {
      String chestColor = "#B8EDFF";
      switch (type)
      {
         case GOLD:
            chestColor = "#ffcf36";
            break;
         case SILVER:
            chestColor = "#54b2e3";
            break;

         // These four types share one color.
         case MAGIC:
         case SUPER:
         case LEGENDARY:
         case EPIC:
            chestColor = "#ff61ff";
            break;

         case GIANT:
            chestColor = "#e79113";
            break;
      }

      return Color.parseColor(chestColor);
   }

   public String getDisplayName()
   {
      // Builds a name such as "#5 - " followed by the lowercased chest name for the type, using
      // the activity instance as the context.
      if(description==null){
         return "#"+id+" - " + ChestUtils.getChestNameUpper(MainActivity.getInstance(), this.type).toLowerCase();
      }
      return this.description;
   }


   @Override
   public String toString()
   {
      return "Chest{" +
              "id=" + id +
              ", type=" + type +
              ", priority='" + priority + '\'' +
              '}';
   }
}
