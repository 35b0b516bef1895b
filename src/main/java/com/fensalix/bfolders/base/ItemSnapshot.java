/*
 * Records an item's parent, preceding sibling, index, mixins and typed properties so that a later
 * save can write them back. load must run first. captureChanges then sets flags for whether the
 * item moved, had its properties changed or is new. save acts on those flags: it repositions the
 * item, restores its properties and mixins, or places a new item or appends it to the trash.
 * clearDisposed nulls references to disposed items, and placeItem recreates a missing parent
 * through the data view's creator.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.db.PropertyType;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.NoSuchTypeException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedOperationException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ItemSnapshot {
	private Object item, parent, previous;
	private int index;
	private Map<String, PropertyValue> savedProperties;
	private String [] mixins;
	/**
	 * Set by captureChanges and read by save.
	 */
	private boolean moved, propertiesChanged, created;
	
	public ItemSnapshot(Object obj) {
		item=obj;
	}
	
	public ItemSnapshot() {
	}
	
	
	/**
	 * Builds a name-sorted map from each property to its type code and value; a type code outside
	 * the listed cases is stored with a null value.
	 */
	private void saveProperties(Transaction ds) throws DataException{
		List<String> props=ds.getProperyNames(item);
		savedProperties=new TreeMap<String, PropertyValue>();
		for(String prop: props){
			int type=ds.getPropertyType(item, prop);
			Object value=null;
			// Read the value according to the property type code
			switch(type){
			case PropertyType.STRING:
				value=ds.getPropertyAsString(item, prop);
				break;
			case PropertyType.UNIQUE_ID:
				value=ds.getPropertyAsUniqueID(item, prop);
				break;
			case PropertyType.LONG:
				value=ds.getPropertyAsLong(item, prop);
				break;
			case PropertyType.DATE:
				value=ds.getPropertyAsDate(item, prop);
				break;
			case PropertyType.BOOLEAN:
				value=ds.getPropertyAsBoolean(item, prop);
				break;
			case PropertyType.NAME:
				value=ds.getPropertyAsString(item, prop);
				break;
			case PropertyType.PATH:
				value=ds.getPropertyAsString(item, prop);
				break;
			}
			savedProperties.put(prop, new PropertyValue(type, value));
		}
	}
	
	/**
	 * For an item at index 0, prevIndex is -1, so null is returned and placeItem later puts the
	 * item first.
	 */
	private Object findPreviousItem(Transaction ds) throws StorageException, ItemNotFoundException, ValueFormatException{
		int prevIndex=ds.getIndexOf(parent, item)-1;
		if(prevIndex>=0){
			return ds.getItemAtIndex(parent, prevIndex);
		} else {
		return null;
	}
	}
	
	/**
	 * Writes the recorded mixins back onto the item; removing every current mixin first leaves
	 * exactly the recorded set.
	 */
	private void saveMixins(Transaction ds) throws StorageException, NoSuchTypeException {
		// Remove all current mixins, then add the saved ones
		String [] mixins=ds.getMixins(item);
		for(String mixin: mixins)
			ds.removeMixin(item, mixin);
		for(String mixin: this.mixins)
			ds.addMixin(item, mixin);
	}
	
	/**
	 * The first pass rewrites each property the item has now, using its recorded value, or a null
	 * value of its current type when the snapshot lacks it. The second pass writes every recorded
	 * property, which recreates any property the item no longer has.
	 */
	private void restoreProperties(Transaction ds) throws ValueFormatException, StorageException {
		if(savedProperties==null)
			return;
		List<String> idx=ds.getProperyNames(item);
		for(String p: idx){
			int type;
			Object value = null;
			if(savedProperties.containsKey(p)){
				PropertyValue pv = savedProperties.get(p);
				value = pv.getValue();
				type = pv.getType();
			} else {
				type = ds.getPropertyType(item, p);
			}
			setPropertyValue(type, p, value, ds);
		}
		for(Map.Entry<String, PropertyValue> e: savedProperties.entrySet()){
			String name=e.getKey();
			PropertyValue val=e.getValue();
			setPropertyValue(val.getType(),name, val.getValue(), ds);
		}
	}

	/*
	 * When inserting an item, its snapshot returns null for previous, since the item
	 * is meant to be inserted in the first place of the parent folder
	 * 
	 * __/4 ^
	 * __/3 |
	 * __/1 |
	 * ____ insert
	 * 
	 * ROOT
	 */
	private void placeItem(Transaction ds) throws UnsupportedOperationException, DataException{
		
		// A parent nulled by clearDisposed is rebuilt through the creator the data view gives for
		// this item.
		if(parent==null){
			ItemCreator c = BaseController.getInstance().getDataView().getCreator(item, ds);
			parent=c.create(ds);
		}
		
		// Otherwise the item has no recorded predecessor and goes to the front: it is inserted at
		// the current first child with the flag true, or appended when the parent is empty.
		if(previous!=null){
			ds.insertItem(parent,item,previous,false);
		}else {
			if(ds.getItems(parent).getSize()>0){
				Object newFirst=ds.getItemAtIndex(parent, 0);
				ds.insertItem(parent, item, newFirst, true);
			}
			else{
				ds.appendItem(parent, item);
			}
			
		}
	}

	/**
	 * Mirrors saveProperties, pairing each type code with the setter matching its getter there; an
	 * unlisted code writes nothing.
	 */
	private void setPropertyValue(int type, String name, Object value, Transaction ds) throws ValueFormatException, StorageException {
		// Write the value according to the property type code
		switch(type){
		case PropertyType.STRING:
			ds.setPropertyAsString(item, name, (String)value);
			break;
		case PropertyType.LONG:
			ds.setPropertyAsLong(item, name, (Long)value);
			break;
		case PropertyType.DATE:
			ds.setPropertyAsDate(item, name, (Calendar)value);
			break;
		case PropertyType.BOOLEAN:
			ds.setPropertyAsBoolean(item, name, (Boolean )value);
			break;
		case PropertyType.NAME:
			ds.setPropertyAsString(item, name, (String)value);
			break;
		case PropertyType.PATH:
			ds.setPropertyAsString(item, name, (String)value);
			break;
		case PropertyType.UNIQUE_ID:
			ds.setPropertyAsUniqueID(item, name, (UniqueID)value);
			break;
		}
	}

	
	/**
	 * parent must be read first, because findPreviousItem and the index lookup both use it.
	 */
	public void load(Transaction ds) throws DataException{
		parent = ds.getParentItem(item);
		previous = findPreviousItem(ds);
		index = ds.getIndexOf(parent, item);
		mixins = ds.getMixins(item);
		saveProperties(ds);
	} 
	
	public Object getItem(){
		return item;
	}
	
	public Object getParent(){
		return parent;
	}
	
	public boolean isAlive(){
		return !(item==null || (item!=null && Transaction.isDisposed(item)));
	}
	
	public void clearDisposed(){
		if(item!=null && Transaction.isDisposed(item))
			item=null;
		if(parent!=null && Transaction.isDisposed(parent))
			parent=null;
		if(previous!=null && Transaction.isDisposed(previous))
			previous=null;
	}
	
	public void captureChanges(Transaction ds) throws DataException{
		Object newParent = ds.getParentItem(item);
		// The new index is looked up within the new parent. moved also becomes true whenever the
		// parent itself differs.
		int newIndex = ds.getIndexOf(newParent, item);
		// Example: loaded at index 2 and now at index 3 under the same parent, so moved is true.
		moved = parent!=newParent || index!=newIndex;
		// When no item has changed properties, propertiesChanged keeps its earlier value.
		if(ds.getItemsWithChangedProperties().size()>0) 
			propertiesChanged=ds.getItemsWithChangedProperties().contains(item);
		created=ds.isNew(item);

	}

	protected void save(Transaction ds) throws UnsupportedOperationException, DataException, SyncException {
		if(created){
			// A new item is put back at its recorded position only when its parent is among the
			// trash folder's items; any other new item is appended to the trash.
			if(ds.getItemsAsList(FolderAppInitializer.getTrash(ds)).contains(parent))
				placeItem(ds);
			else
				ds.appendItem(FolderAppInitializer.getTrash(ds), item);
		} else {
			if(moved){
				placeItem(ds);
			}
			if(propertiesChanged){
				restoreProperties(ds);
				saveMixins(ds);
			}
		}
	}
	/**
	 * Pairs a type code with the value read for it, so that restoring can pick the matching
	 * setter.
	 */
	private class PropertyValue{
		private int type;
		private Object value;
		
		public PropertyValue(int type, Object value) {
			super();
			this.type = type;
			this.value = value;
		}

		public int getType() {
			return type;
		}

		public Object getValue() {
			return value;
		}
		
		
	}
}
