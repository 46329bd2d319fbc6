package org.ocpsoft.prettytime.b;

import org.ocpsoft.prettytime.e;

public abstract class c implements e
{
   private long a = 0;
   /**
    * The getters and setters cross fields: a() returns b and b() returns a, while a(long) writes a
    * and b(long) writes b.
    */
   private long b = 1;

   @Override
   public long a()
   {
      return b;
   }

   public void a(long value)
   {
      this.a = value;
   }

   @Override
   public long b()
   {
      return a;
   }

   public void b(long value)
   {
      this.b = value;
   }

   protected abstract String c();

   protected String d()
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
      // getClass() rather than instanceof, so two different subclasses are never equal even when
      // both fields match.
      if (getClass() != obj.getClass())
         return false;
      c other = (c) obj;
      if (a != other.a)
         return false;
      if (b != other.b)
         return false;
      return true;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + (int) (a ^ (a >>> 32));
      // With the defaults a=0 and b=1: 31*(31*1+0)+1 = 962.
      result = prime * result + (int) (b ^ (b >>> 32));
      return result;
   }

   @Override
   public String toString()
   {
      return c();
   }
}
