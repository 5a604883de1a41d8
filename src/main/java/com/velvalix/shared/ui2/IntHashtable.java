/*
 * Hash table keyed by int, holding chained buckets of CloneableNode entries, with Dictionary get,
 * put and remove that accept only Integer keys and delegate to the int methods. Every int method
 * masks the key's sign bit and takes it modulo the bucket count to pick a bucket. putHash grows
 * the table to twice its size plus one once count reaches threshold, then retries. Null values are
 * refused, so a null from lookupHash or removeHash means the key was absent.
 */
package com.velvalix.shared.ui2;

import java.util.Dictionary;
import java.util.Enumeration;

public final class IntHashtable extends Dictionary implements Cloneable
{
	   /**
	    * Bucket array; each slot heads a singly linked chain of entries whose keys map to that
	    * index.
	    */
	   private CloneableNode[] table;
	   /**
	    * count is the number of entries; threshold is the count at which the next insertion grows
	    * the table.
	    */
	   private int count, threshold;
	   private float loadVar;
	
	    private IntHashtable(int initialCapacity, float loadVar) 
	    {
		// A zero or negative capacity is rejected, which also keeps the modulo in the bucket
		// lookups from dividing by zero.
		if ((initialCapacity <= 0) )
		    throw new IllegalArgumentException();
		this.loadVar = loadVar;
		table = new CloneableNode[initialCapacity];
		// With the defaults, 101 buckets at load 0.75 give a threshold of 75.
		threshold = (int)(initialCapacity * loadVar);
	    }
	
	    public IntHashtable(int initialCapacity) 
	    {
		   this(initialCapacity, 0.75f);
	    }
	
	    public IntHashtable() 
	    {
		   this(101, 0.75f);
	    }
	
	    @Override
	    public final int size() 
	    {
		   return count;
	    }
	
	    @Override
	    public final boolean isEmpty() 
	    {
		if (count == 0) 
			{
			return true;
		    } 
		    else 
		    {
			return false;
		    }
	    }
	
	    @Override
	    public final synchronized Enumeration keys() 
	    {
		return new HashEnumerator(table,true);
	    }
	
	    @Override
	    public final synchronized Enumeration elements() 
	    {
		return new HashEnumerator(table,false);
	    }
	
	    public final synchronized boolean containsHash(int inhash) 
	    {
		CloneableNode tab[] = table;
		int hash = inhash;
	
		// Masking clears the sign bit so negative keys still give a non-negative index; key 205 in
		// 101 buckets lands in bucket 3.
		for (CloneableNode e = tab[(hash & 0x7FFFFFFF) % tab.length] ; e 
		     != null ; e = e.next) 
		{
		    // putHash stores the key in both start and end, so both comparisons test the same key.
		    if ((e.start == hash) && (e.end == inhash)) 
		    {
			return true;
		    }
		}
		return false;
    }

   public final synchronized Object lookupHash(int inhash) 
   {
      CloneableNode tab[] = table;
      int hash = inhash;
  
      for (CloneableNode e = tab[(hash & 0x7FFFFFFF) % tab.length] ; e 
          != null ; e = e.next) 
      {
         if ((e.start == hash) && (e.end == inhash)) 
         {
            return e.value;
         }
      }
      return null;
   }

   @Override
   public final Object get(Object key) 
   {
      // Non-Integer keys raise InternalError rather than returning null.
      if (!(key instanceof Integer)) 
      {
         throw new InternalError("key is not an Integer");
      }
      Integer ikey = (Integer)key;
      return lookupHash(ikey.intValue());
   }


   private void rehash() 
   {
	   int oldCapacity = table.length;
	   CloneableNode oldMap[] = table;
  
	   // 101 buckets become 203, and the threshold becomes (int)(203 * 0.75) = 152.
	   int newCapacity = (oldCapacity << 1) + 1;
	   CloneableNode newMap[] = new CloneableNode[newCapacity];
      
	   threshold = (int)(newCapacity * loadVar);
	   table = newMap;
  
	   // Existing nodes are relinked into the new array at the head of their new bucket, not
	   // copied, so chain order can change.
	   for (int i = oldCapacity ; i-- > 0 ;) 
	   {
      for (CloneableNode old = oldMap[i] ; old != null ; ) 
      {
         CloneableNode e = old;
         old = old.next;
  
         int index = (e.start & 0x7FFFFFFF) % newCapacity;
         e.next = newMap[index];
         newMap[index] = e;
      }
   }
 }

   public final synchronized Object putHash(int key, Object value) 
   {
      // Null values are refused so that a null result from lookupHash always means no entry.
      if (value == null) 
      {
         throw new NullPointerException();
      }
   
   // Makes sure the key is not already in the hashtable.
      CloneableNode tab[] = table;
      int hash = key;
      int index = (hash & 0x7FFFFFFF) % tab.length;
   
      for (CloneableNode e = tab[index] ; e != null ; e = e.next) 
      {
         // An existing key has its value replaced and the old value returned; count does not
         // change.
         if ((e.start == hash) && (e.end == key)) 
         {
            Object old = e.value;
            e.value = value;
            return old;
         }
      }
   
      // Growth is checked before inserting; with the defaults the entry added while count is 75
      // first grows the table.
      if (count >= threshold) 
      {
      // Rehash the table if the threshold is exceeded
         rehash();
         // The retry is needed because tab and index still refer to the old array after rehash.
         return putHash(key, value);
      }
   // Creates the node and inserts  it
      CloneableNode e;
      e = new CloneableNode();
      e.start = hash;
      e.end = key;
      e.value = value;
      // New entries are pushed on the front of their bucket chain.
      e.next = tab[index];
      tab[index] = e;
      ++count;
      return null;
   }

   @Override
   public final Object put(Object key, Object value) 
   {
      if (!(key instanceof Integer)) 
      {
         throw new InternalError("key is not an Integer");
      }
      Integer ikey = (Integer)key;
   
      // Makes sure the key is not already in the hashtable.
      return putHash(ikey.intValue(), value);
   }

   public final synchronized Object removeHash(int inhash) 
   {
      CloneableNode tab[] = table;
      int hash = inhash;
      int index = (hash & 0x7FFFFFFF) % tab.length;
      CloneableNode e = tab[index];
      // prev trails e so a match can be unlinked; a match at the head updates the bucket slot
      // instead.
      for (CloneableNode prev = null ; e != null ; prev = e, e = e.next) 
      {
         if ((e.start == hash) && (e.end == inhash)) 
         {
            if (prev != null) 
            {
               prev.next = e.next;
            } 
            else 
            {
               tab[index] = e.next;
            }
            --count;
            return e.value;
         }
      }
      return null;
   }

   @Override
   public final Object remove(Object key) 
   {
      if (!(key instanceof Integer)) 
      {
         throw new InternalError("key is not an Integer");
      }
      Integer ikey = (Integer)key;
      return removeHash(ikey.intValue());
   }

   public final synchronized void clearAll() 
   {
      CloneableNode tab[] = table;
      // Only the chains are dropped; capacity and threshold stay as they were.
      for (int index = tab.length; --index >= 0;) 
      {
         tab[index] = null;
      }
      count = 0;
   }

   @Override
   public final synchronized Object clone() 
   {
      try 
      {
         // super.clone copies count, threshold and loadVar; a new bucket array is then filled by
         // cloning each non-null bucket head through CloneableNode.clone.
         IntHashtable thashtable = (IntHashtable) super.clone();
         thashtable.table = new CloneableNode[table.length];
         for (int i = table.length ; i-- > 0 ; )
         {
            if (table[i] != null) 
            {
               thashtable.table[i] = (CloneableNode) table[i].clone();
            } 
            else 
            {
               thashtable.table[i] = null;
            }
         }
         return thashtable;
   
      } catch (CloneNotSupportedException e) {
         // We shouldn't get here
         throw new InternalError();
      }
   }


   @Override
   public final synchronized String toString() 
   {
      // The i-th key is paired with the i-th element from two separate enumerations, size() times;
      // an empty table prints {}.
      int max = size() - 1;
      StringBuffer buf = new StringBuffer();
      Enumeration k = keys();
      Enumeration v = elements();
      buf.append("{");
   
      for (int i = 0; i <= max; i++) 
      {
         String s1 = k.nextElement().toString();
         String s2 = v.nextElement().toString();
         buf.append(s1 + "=" + s2);
         if (i < max) 
         {
            buf.append(", ");
         }
      }
      buf.append("}");
      return buf.toString();
   }

}
