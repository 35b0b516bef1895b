/*
 * Looks objects up by class in a local map and falls back to a parent Container for types not held
 * locally; refreshMenu forwards to Refreshable values and then empties the map.
 */
package com.fensalix.xwork;

import java.util.HashMap;
import java.util.Map;

public class ChainedContainer implements Container, Refreshable
{
	Map<Class,Object> objects = new HashMap<Class,Object>();
	Container parent;

	
	
	public ChainedContainer(Container parent) 
	{
		super();
		this.parent = parent;
	}
	
	@Override
	public Object get2(Class type)
	{
		Object value = objects.get(type);
		
		// A key stored with a null value also falls through to the parent, because HashMap.get
		// returns null for it.
		if(value == null & parent != null)
		{
			value = parent.get2(type);
		}
		
		return value;
	}
	
	@Override
	public boolean has(Class type)
	{
		// Checks only the local map, so has can return false while get2 still finds the type in
		// the parent.
		return objects.containsKey(type);
	}

	@Override
	public void refreshMenu() 
	{
		for(Object value:objects.values())
		{
			if(value instanceof Refreshable)
			{
				((Refreshable)value).refreshMenu();	
			}
		}
		// Once cleared, get2 reaches the parent for every type until put refills the map.
		objects.clear();
	}
	
	public void put(Class type, Object value)
	{
		objects.put(type, value);
	}
	
}
