/*
 * Maps string keys to Entry values in a fixed-size array searched linearly; capacity is set at
 * construction.
 */
import java.io.Serializable;

import lqnModel.Entry;

public class MyDictionary implements Serializable
{ int length = 0;
  int max;
  Element array[];

  MyDictionary(int length)
  { max = length;
    array = new Element[max];
   }

  public int size() { return(length); }

  public Entry get(String key)
  { int i;
    for (i=0;i<length;i++)
      if (array[i].key.equals(key))
         return array[i].value;
    return null;
  }

  public Entry get(int index)
  { // index at or above length gives null; a negative index throws.
    if (index<length) return array[index].value;
    return null; 
   }

  /**
   * An existing key gets the new entry and its old value is returned; a new key is appended and
   * entry returned; null means the array was full.
   */
  public Entry put(String key, Entry entry)
  { int i=0;
    Entry temp = null;
    while (i<length && temp==null)
    { if (array[i].key.equals(key))
        temp = array[i].value;
        i++;
    }
   if (temp!=null) //already exists one
     array[i-1] = new Element(key,entry);
   else
   { if (length < max)
     { array[length++] = new Element(key,entry);
       temp = entry;
      }
     else temp = null;
    } 
   return temp;
  }
  
}
