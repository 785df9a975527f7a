/*
 * Serializable pair holding a string key and its model Entry.
 */
import java.io.Serializable;

import lqnModel.Entry;

class Element implements Serializable	{
	String key;
	Entry value;
	
	Element(String key,Entry val)	{
		this.key=new String(key);
		value=val;
	}
}
