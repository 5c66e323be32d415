/*
 * Mutable int counter: next adds step and back subtracts it, each returning the new value, and
 * curr reads without change. Step defaults to 1 and value to 0.
 */
package com.galnevia.business.utils;

public class Counter
{
   private int value = 0;
   private int step = 1;

   public Counter(int value, int step)
   {
      this.value = value;
      this.step = step;
   }

   public Counter(int Value)
   {
      this.value = Value;
   }

   public Counter()
   {
   }

   public int next()
   {
      this.value += this.step;
      return value;
   }

   public int back()
   {
      this.value -= this.step;
      return value;
   }

   public int curr()
   {
      return this.value;
   }

   public int getStep()
   {
      return this.step;
   }
}
