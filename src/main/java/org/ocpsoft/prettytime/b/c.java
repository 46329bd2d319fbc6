/*
 * Abstract base for time units that holds two numbers, a maximum quantity and a length in
 * milliseconds, read through the TimeUnit getters and changed by plain setters. Equality and the
 * hash code depend only on these two numbers and the concrete class, and toString returns the
 * subclass's resource key prefix.
 */
package org.ocpsoft.prettytime.b;

import org.ocpsoft.prettytime.TimeUnit;

public abstract class c implements TimeUnit
{
   private long maxQuantity = 0;
   private long millisPerUnit = 1;

   @Override
   public long getMillisPerUnit()
   {
      return millisPerUnit;
   }

   public void setMaxQuantity(long value)
   {
      this.maxQuantity = value;
   }

   @Override
   public long getMaxQuantity()
   {
      return maxQuantity;
   }

   public void setMillisPerUnit(long value)
   {
      this.millisPerUnit = value;
   }

   protected abstract String getResourceKeyPrefix();

   protected String getResourceBundleName()
   {
      return "org.ocpsoft.prettytime.i18n.Resources";
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Comparing runtime classes means two different subclasses are never equal, even when both
      // numbers match.
      if (getClass() != obj.getClass())
         return false;
      c other = (c) obj;
      if (maxQuantity != other.maxQuantity)
         return false;
      if (millisPerUnit != other.millisPerUnit)
         return false;
      return true;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Folds the 64-bit value into an int by XOR-ing its high and low halves, so both halves
      // affect the hash.
      result = prime * result + (int) (maxQuantity ^ (maxQuantity >>> 32));
      // With the defaults maxQuantity=0 and millisPerUnit=1: 31*(31*1+0)+1 = 962.
      result = prime * result + (int) (millisPerUnit ^ (millisPerUnit >>> 32));
      return result;
   }

   @Override
   public String toString()
   {
      return getResourceKeyPrefix();
   }
}
