/*
 * Edits a node tree held by a DatabaseLayout, handing items to callers as plain Objects that the
 * methods cast back to NodeImpl. Structural edits (add, append, insert, delete) call the inherited
 * write methods at once and then have the Database fire a structure-change event, unless
 * beginBulkMode has raised the bulk depth above zero. Property, mixin and unique-id edits instead
 * put the node in changedItems and set the dirty flag; commit writes those nodes' properties,
 * commits the layout and fires a committed event, while rollback drops them and flushes the
 * layout. An IAppInitializer vets types, deletions and copied properties and prepares each new
 * item, and close ends the session.
 */
package com.fensalix.db;

import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.NoSuchTypeException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedOperationException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import lordevio.AbstractNodeEditor;
import lordevio.DatabaseLayout;
import lordevio.MetadataPaths;
import lordevio.NodeImpl;
import lordevio.NodeIterator;
import lordevio.NodeType;
import lordevio.Property;
import lordevio.PropertyIterator;
import lordevio.WrappedCorruptionException;

public final class Transaction extends AbstractNodeEditor
{
	/**
	 * Name of the child of layout.sysNode that holds license values; getLicenseProperty creates
	 * that child the first time it is missing.
	 */
	private static final String LICENSE_PROPERTY = "license"; //$NON-NLS-1$

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Target of all change events; close sets it to null, after which notifyDatabase and
	 * markChanged fire nothing.
	 */
	private Database database;

	/**
	 * Consulted before structural edits for type compatibility and delete permission, by copyItem
	 * for which properties to copy, and by addItem to prepare each new item.
	 */
	private IAppInitializer initializer;

	/**
	 * Passed along with every structure-change and property-change event this transaction fires.
	 */
	private Object tag;

	/**
	 * Written only while holding this object's monitor, in disableReusing and enableReusing.
	 */
	boolean reusingDisabled;

	private int bulkDepth; // >0 suppresses change notifications

	/**
	 * Nodes whose property, mixin or unique-id edits still need writing; each node appears at most
	 * once, in first-change order, and commit and rollback empty the list.
	 */
	private ArrayList<NodeImpl> changedItems = new ArrayList<NodeImpl>();

	int pendingCount;

	/**
	 * Used only when close reopens the storage session after a failed commit.
	 */
	private boolean autoClose;

	/**
	 * When set, markChanged, commitIfNotBulk, commit and rollback throw IllegalStateException;
	 * reads are unaffected.
	 */
	private boolean readOnly;

	/**
	 * Set by commit when storage rejects it; close then restarts the storage session instead of
	 * rolling back.
	 */
	private boolean commitFailed;

	/**
	 * Should be created in database
	 */
	Transaction(DatabaseLayout layout, boolean autoClose, Database database,
			IAppInitializer initializer, boolean readOnly)
	{
		this.layout = layout;
		this.autoClose = autoClose;
		this.database = database;
		this.initializer = initializer;
		this.readOnly = readOnly;

	}

	/**
	 * Looks the license child up under sysNode and adds it when the lookup throws
	 * PathNotFoundException, so even a read can create the node.
	 */
	private NodeImpl getLicenseProperty() throws StorageException
	{
		try
		{
			return this.layout.sysNode.getChildByName(LICENSE_PROPERTY);
		}
		catch (PathNotFoundException e)
		{
			return this.layout.sysNode.addChildNode(LICENSE_PROPERTY);
		}
	}

	private boolean isInBulkMode()
	{
		return this.bulkDepth > 0;
	}

	/**
	 * Despite the name, this only fires a structure-change event; nothing is written here, and in
	 * bulk mode the event is skipped until endBulkMode or close.
	 */
	private void commitIfNotBulk()
	{
		if (this.readOnly)
			throw new IllegalStateException();

		if (this.isInBulkMode())
			return;

		notifyDatabase();
	}

	/**
	 * Calling this with depth zero is an error; every call notifies, even when the depth stays
	 * above zero (depth 2 becomes 1 and an event still fires).
	 */
	private void endBulkMode()
	{
		if (this.bulkDepth == 0)
			throw new AssertionError();
		this.bulkDepth--;
		notifyDatabase();
	}

	/**
	 * Skips the event once close has cleared database.
	 */
	private void notifyDatabase()
	{
		if (this.database != null)
			this.database.fireStructureChanged(this.tag);
	}

	/**
	 * The argument must be a non-null NodeImpl; null is rejected with IllegalArgumentException
	 * rather than reported as disposed.
	 */
	public static boolean isDisposed(Object item)
	{
		if (item == null)
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		return node.isDisposed();
	}

	/**
	 * Internal use only
	 * 
	 * @throws StorageException
	 */
	void close() throws StorageException
	{
		try
		{
			// After a failed commit the session is not rolled back; the key is read first because
			// it is needed to reopen once the storage session has closed.
			if (this.commitFailed)
			{
				// failed to commit and we are still open - must close and
				// restart session
				byte[] key = this.database.getSessionKey();
				// The session is reopened only when closeStorageSession reports true.
				if (this.database.closeStorageSession())
				{
					this.database.reopenSession(key, this.autoClose);
				}
			}
			else
			{
				// Leftover changes are discarded, logged as a warning, rather than committed.
				if (this.dirty)
				{
					Log
							.warning("Uncommitted transaction - rolling back"); //$NON-NLS-1$
					rollback();
				}
				// Structure events suppressed by an unfinished bulk mode are made up for with a
				// single notification.
				if (this.isInBulkMode())
				{
					notifyDatabase();
				}
			}
		}
		finally
		{
			// Runs even when the steps above throw, so any later call that dereferences layout or
			// database raises NullPointerException.
			this.layout = null;
			this.database = null;
		}
	}

	/**
	 * Delegates to the four-argument addItem with an empty suggested name and no preset unique id.
	 */
	public Object addItem(Object parentItem, String primaryTypeName)
			throws DataException
	{
		return this.addItem(parentItem, primaryTypeName, EMPTY_STRING, null);
	}

	public Object addItem(Object parentItem, String primaryTypeName,
			String suggestedName) throws DataException
	{
		return this.addItem(parentItem, primaryTypeName, suggestedName, null);
	}

	/**
	 * Mixin changes go through markChanged with no property path, so the node is tracked for
	 * commit but no property event fires.
	 */
	public void addMixin(Object item, String mixinTypeName)
			throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		node.addMixinType(mixinTypeName);
		markChanged(node, null);
	}

	/**
	 * Refuses the root data node; any other node is flushed at once and only a structure event
	 * follows, with no record written or removed from changedItems as deleteItem does.
	 */
	public void annihilateItem(Object item) throws StorageException
	{
		if (item == this.layout.dataNode)
			throw new IllegalArgumentException(
					"Attempt to delete the root item"); //$NON-NLS-1$
		// The database's own UnsupportedOperationException from flush is reported to the caller as
		// IllegalArgumentException.
		try
		{
			((NodeImpl) item).flush();
		}
		catch (UnsupportedOperationException e)
		{
			throw new IllegalArgumentException();
		}
		this.dirty = true;
		commitIfNotBulk();
	}

	/**
	 * Moves an existing item to the end of parent's children after the initializer accepts its
	 * primary type under the new parent.
	 */
	public void appendItem(Object parent, Object item)
			throws UnsupportedOperationException, DataException
	{
		String primaryTypeName = this.getPrimaryType(item);
		this.initializer.checkTypeCompatibility(this, parent, primaryTypeName);

		NodeImpl parentNode = (NodeImpl) parent;
		NodeImpl node = (NodeImpl) item;
		NodeImpl oldParent;
		try
		{
			// The current parent is read before the move; an item with no parent makes getItem
			// throw, reported as IllegalArgumentException.
			oldParent = node.getItem();
		}
		catch (ItemNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
		parentNode.addChildNode(node);
		// For a move within the same parent only the parent is rewritten; a move across parents
		// also rewrites the child and the old parent.
		if (parentNode != oldParent)
		{
			writeChild(node);
			writeNode(oldParent);
		}
		writeNode(parentNode);
		commitIfNotBulk();
	}

	/**
	 * Nested calls stack; each level needs a matching decrement before structure events resume.
	 */
	public void beginBulkMode()
	{
		this.bulkDepth++;
	}

	public void commit() throws StorageException
	{
		commit(null, null);
	}

	/**
	 * Property writes happen here for every tracked node, then the layout commit; monitor and
	 * taskName go only to the layout commit and may be null.
	 */
	public void commit(IProgressMonitor monitor, String taskName)
			throws StorageException
	{
		if (this.readOnly)
			throw new IllegalStateException();

		try
		{
			// Nodes are written in the order they were first changed.
			Iterator<NodeImpl> iter = this.changedItems.iterator();
			while (iter.hasNext())
			{
				NodeImpl item = iter.next();
				writeProperty(item);
			}
			// The list is emptied before the layout commit, so if that commit throws the tracked
			// nodes are gone while dirty stays true and commitFailed is set.
			this.changedItems.clear();
			this.layout.commit(monitor, taskName);
			this.dirty = false;
			this.database.fireTransactionCommitted();
		}
		catch (StorageException e)
		{
			// close() restarts the storage session after a failed commit
			this.commitFailed = true;
			throw e;
		}
	}

	/**
	 * Compares name, count of non-reserved properties and each property of item1 against item2,
	 * throwing IllegalStateException on the first difference; it returns normally when they match.
	 */
	public void compareItems(Object item1, Transaction item2Session,
			Object item2) throws PathNotFoundException, StorageException
	{
		try
		{
			if (!getName(item1).equals(item2Session.getName(item2)))
				throw new IllegalStateException(
						"Item name differ:" + getName(item1) + " and " + item2Session.getName(item2)); //$NON-NLS-1$ //$NON-NLS-2$

			List<String> properties1 = this.getProperyNames(item1);
			List<String> properties2 = item2Session.getProperyNames(item2);
			if (properties1.size() != properties2.size())
				throw new IllegalStateException(
						"Property count differ:" + properties1.size() + " and " //$NON-NLS-1$//$NON-NLS-2$
								+ properties2.size());

			Iterator<String> iter = properties1.iterator();
			while (iter.hasNext())
			{
				String propertyName = iter.next();

				// Only item1's names are walked; equal counts plus a successful lookup of each on
				// item2 mean the name sets match, and item2's property is read straight from its
				// node, not through item2Session.
				Property p1 = ((NodeImpl) item1).getRequiredProperty(propertyName);
				Property p2 = ((NodeImpl) item2).getRequiredProperty(propertyName);
				if (!p1.equals(p2))

					throw new IllegalStateException("Properties differ:" + p1 //$NON-NLS-1$
							+ " and " + p2); //$NON-NLS-1$
			}
		}
		catch (IllegalStateException e)
		{
			// Any IllegalStateException from the checks is rethrown with both items and the
			// reason, separated by CRLF; other exceptions pass through unwrapped.
			String msg = "Items differ:\r\n" + item1 + "\r\n" + item2 + "\r\nBecause:\r\n" + e.getMessage(); //$NON-NLS-2$//$NON-NLS-4$
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * Creates a child of targetParent with the source's primary type and mixins and copies its
	 * single-valued, non-reserved properties the initializer allows; children are not copied here.
	 */
	public Object copyItem(Object targetParent, Object sourceItem)
			throws DataException
	{
		// Goes through the two-argument addItem, so type checks, initNewItem and the structure
		// event all run, and copied values then overwrite whatever initNewItem set; no unique id
		// is passed.
		Object targetItem = this.addItem(targetParent, this
				.getPrimaryType(sourceItem));
		// getMixins hides mix:referenceable, so only the other mixins are added to the copy.
		String[] mixins = this.getMixins(sourceItem);
		for (String mixinName : mixins)
		{
			this.addMixin(targetItem, mixinName);
		}
		PropertyIterator propertyIter = ((NodeImpl) sourceItem)
				.getProperties();
		while (propertyIter.hasNext())
		{
			Property sourcep = propertyIter.nextProperty();
			String propertyName = sourcep.getName();
			// Reserved names are skipped because the setters below reject them with
			// IllegalArgumentException.
			if (this.isReservedProperty(propertyName)
					|| !this.initializer.shouldCopyPropertyWithName(propertyName))
				continue;

			int type = sourcep.getType();
			// Multi-valued properties and type codes other than the five handled below stop the
			// copy with IllegalStateException, leaving the partly built target in place.
			if (sourcep.isMultiValue())
				throw new IllegalStateException();

			switch (type)
			{
			case 6: // boolean
				this.setPropertyAsBoolean(targetItem, propertyName, sourcep
						.getBoolean());
				break;
			case 5: // date
				this.setPropertyAsDate(targetItem, propertyName, sourcep
						.getCalendar());
				break;
			case 3: // long
				this.setPropertyAsLong(targetItem, propertyName, sourcep
						.getLong());
				break;
			case 1: // string
				this.setPropertyAsString(targetItem, propertyName, sourcep
						.getString());
				break;
			case 9: // unique id
				this.setPropertyAsUniqueID(targetItem, propertyName, sourcep
						.getUniqueID());
				break;
			default:
				throw new IllegalStateException();
			}

		}
		return targetItem;
	}

	/**
	 * Copies depth-first: the item first, then each child recursively under the new copy.
	 */
	public Object copyItemDeep(Object targetParent, Object sourceItem)
			throws DataException
	{
		Object targetItem = this.copyItem(targetParent, sourceItem);

		ItemIterator iter = this.getItems(sourceItem);
		while (iter.hasNext())
		{
			this.copyItemDeep(targetItem, iter.nextItem());
		}
		return targetItem;
	}

	/**
	 * The initializer can veto the delete, which is reported as IllegalArgumentException before
	 * anything is removed.
	 */
	public void deleteItem(Object item) throws DataException
	{
		if (!this.initializer.canDeleteItem(this, item))
			throw new IllegalArgumentException();

		this.deleteRecursively(item);
		this.commitIfNotBulk();
	}

	/**
	 * Only sets the flag under this object's monitor; nothing in this class waits on it.
	 */
	public void disableReusing()
	{
		synchronized (this)
		{
			this.reusingDisabled = true;
		}
	}

	public void enableReusing()
	{
		synchronized (this)
		{
			this.reusingDisabled = false;
			// Wakes at most one thread waiting on this object's monitor.
			this.notify();
		}
	}

	/**
	 * Flushes every child of layout.ghostsNode and returns how many there were, marking the
	 * transaction dirty for each; no structure event fires.
	 */
	public int forgetDeletedItems(IProgressMonitor monitor, String taskName)
			throws DataException
	{
		// The first beginTask has zero total work because the ghost count is known only after the
		// children are collected.
		if (monitor != null)
			monitor.beginTask(taskName, 0);

		// All ghost nodes are gathered into a list before any is flushed, so the flushes run over
		// a fixed snapshot rather than the live child iterator.
		NodeIterator iter = this.layout.ghostsNode.getChildIterator();
		ArrayList<NodeImpl> list = new ArrayList<NodeImpl>(iter.getSize());
		while (iter.hasNext())
			list.add(iter.nextNodeSkipErrors());

		if (monitor != null)
		{
			// beginTask is called a second time, now with the real total so worked(1) per node
			// adds up to it.
			monitor.beginTask(taskName, list.size());
		}
		Iterator<NodeImpl> iter2 = list.iterator();
		while (iter2.hasNext())
		{
			NodeImpl item = iter2.next();
			item.flush();
			this.dirty = true;
			if (monitor != null)
			{
				monitor.worked(1);
			}
		}
		return list.size();
	}

	/**
	 * Reads from the root data node the same metadata count that getModificationTime reads from an
	 * item, but lets PathNotFoundException through unwrapped.
	 */
	public long getDatabaseCreationTime() throws PathNotFoundException,
			StorageException
	{
		return MetadataPaths.getCount(this.layout.dataNode, 0);
	}

	public int getIndexOf(Object parent, Object child) throws StorageException
	{
		NodeImpl parentNode = (NodeImpl) parent;
		NodeImpl childNode = (NodeImpl) child;
		return parentNode.indexOfChild(childNode);
	}

	public Object getItemAtIndex(Object parent, int index)
			throws ItemNotFoundException, StorageException
	{
		NodeImpl parentNode = (NodeImpl) parent;
		return parentNode.getChildAt(index);
	}

	public Object getItemByName(Object parent, String name)
			throws PathNotFoundException, StorageException
	{
		NodeImpl node = (NodeImpl) parent;
		return node.getChildByName(name);
	}

	/**
	 * Scans only the direct children in order and returns the first whose id equals id, or null
	 * when none does.
	 */
	public Object getItemByUUID(Object parent, UniqueID id)
			throws DataException
	{
		ItemIterator iter = this.getItems(parent);
		while (iter.hasNext())
		{
			Object item = iter.nextItem();
			if (this.getUniqueID(item).equals(id))
				return item;
		}
		return null;
	}

	/**
	 * Depth-first search that checks parent itself before its subtree; returns null when nothing
	 * matches.
	 */
	public Object getItemByUUIDRecursive(Object parent, UniqueID uuid)
			throws DataException
	{
		if (this.getUniqueID(parent).equals(uuid))
			return parent;
		ItemIterator iter = this.getItems(parent);
		while (iter.hasNext())
		{
			Object item = iter.nextItem();
			Object result = this.getItemByUUIDRecursive(item, uuid);
			if (result != null)
			{
				return result;
			}
		}
		return null;
	}

	public int getItemCountEstimate() throws StorageException
	{
		return this.layout.getItemCount();
	}

	public ItemIterator getItems(Object parent) throws StorageException
	{
		NodeImpl parentNode = (NodeImpl) parent;
		return new ItemIterator(parentNode.getChildIterator());
	}

	public List<Object> getItemsAsList(Object parent) throws StorageException
	{
		ItemIterator iter = this.getItems(parent);
		// Sized from the iterator's reported size so the list need not grow while filling.
		List<Object> list = new ArrayList<Object>(iter.getSize());
		while (iter.hasNext())
		{
			list.add(iter.nextItem());
		}
		return list;
	}

	/**
	 * Returns a copy, so callers cannot change what commit will write.
	 */
	public List<Object> getItemsWithChangedProperties()
	{
		return new ArrayList<Object>(this.changedItems);
	}

	public int getKnownReplicaCount() throws StorageException
	{
		return this.layout.getRootItem().size();
	}

	/**
	 * getLicenseProperty may create the license node; an absent value surfaces through
	 * getRequiredProperty.
	 */
	public long getLicensePropertyAsLong(String name)
			throws PathNotFoundException, ValueFormatException,
			StorageException
	{
		return this.getLicenseProperty().getRequiredProperty(name).getLong();
	}

	/**
	 * Lists the item's mixin names without mix:referenceable.
	 */
	public String[] getMixins(Object item) throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		NodeType[] types = node.getMixinTypes();
		// The result is one slot shorter than the mixin list, so it relies on exactly one
		// mix:referenceable among them; e.g. [mix:referenceable, a, b] gives [a, b].
		String[] ret = new String[types.length - 1];
		int i = 0;

		for (NodeType type : types)
		{
			String name = type.getName();
			if ("mix:referenceable".equals(name)) //$NON-NLS-1$
				continue;

			ret[i++] = name;
		}
		return ret;
	}

	/**
	 * A missing metadata path on an item is treated as corruption and wrapped in
	 * WrappedCorruptionException.
	 */
	public long getModificationTime(Object item) throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		try
		{
			return MetadataPaths.getCount(node, 0);
		}
		catch (PathNotFoundException e)
		{
			throw new WrappedCorruptionException(e);
		}
	}

	public String getName(Object item) throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		return node.getName();
	}

	/**
	 * Returns null for the root data node; for any other node a missing parent is reported as
	 * IllegalArgumentException.
	 */
	public Object getParentItem(Object item) throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		try
		{
			if (node == this.layout.dataNode)
				return null;

			return node.getItem();
		}
		catch (ItemNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public String getPrimaryType(Object item) throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		return node.getPrimaryType().getName();
	}

	/**
	 * Boolean and long reads use getRequiredProperty, unlike the date, string and unique-id reads,
	 * which return null for an absent property.
	 */
	public boolean getPropertyAsBoolean(Object item, String propertyPath)
			throws PathNotFoundException, StorageException, ValueFormatException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();

		NodeImpl parentNode = (NodeImpl) item;
		return parentNode.getRequiredProperty(propertyPath).getBoolean();
	}

	/**
	 * Every property reader and writer rejects reserved names with IllegalArgumentException.
	 */
	public Calendar getPropertyAsDate(Object item, String propertyPath)
			throws StorageException, ValueFormatException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		Property p = ((NodeImpl) item).getProperty(propertyPath);
		if (p == null)
			return null;
		return p.getCalendar();
	}

	public long getPropertyAsLong(Object item, String propertyPath)
			throws PathNotFoundException, StorageException, ValueFormatException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();

		NodeImpl parentNode = (NodeImpl) item;
		return parentNode.getRequiredProperty(propertyPath).getLong();
	}

	public String getPropertyAsString(Object item, String propertyPath)
			throws StorageException, ValueFormatException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		Property p = ((NodeImpl) item).getProperty(propertyPath);
		if (p == null)
			return null;
		return p.getString();
	}

	/**
	 * Maps a missing string property to the empty string.
	 */
	public String getPropertyAsText(Object item, String propertyPath)
			throws DataException
	{
		String s = this.getPropertyAsString(item, propertyPath);
		if (s == null)
			return EMPTY_STRING;
		else
			return s;
	}

	public UniqueID getPropertyAsUniqueID(Object item, String propertyPath)
			throws StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		Property p = ((NodeImpl) item).getProperty(propertyPath);
		if (p == null)
			return null;
		return p.getUniqueID();
	}

	/**
	 * Returns PropertyType.UNDEFINED when the property is absent.
	 */
	public int getPropertyType(Object item, String propertyPath)
			throws StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		Property p = ((NodeImpl) item).getProperty(propertyPath);
		return p == null ? PropertyType.UNDEFINED : p.getType();
	}

	public Object[] getPropertyValues(Object item, String propertyPath)
			throws StorageException, ValueFormatException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		Property p = ((NodeImpl) item).getProperty(propertyPath);
		if (p == null)
			return null;
		return p.getValues();
	}

	/**
	 * Reserved properties are left out, which is what compareItems counts and walks.
	 */
	public List<String> getProperyNames(Object item) throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		ArrayList<String> names = new ArrayList<String>();

		PropertyIterator iter = node.getProperties();
		while (iter.hasNext())
		{
			Property prop = iter.nextProperty();
			String name = prop.getName();
			if (!isReservedProperty(name))
				names.add(name);
		}

		return names;
	}

	public Object getRootItem() throws StorageException
	{
		return this.layout.dataNode;
	}

	public Object getTag()
	{
		return this.tag;
	}

	public UniqueID getUniqueID(Object item)
			throws UnsupportedOperationException, StorageException
	{
		NodeImpl node = (NodeImpl) item;
		return node.getUUID();
	}

	/**
	 * mix:referenceable is always reported as absent, matching getMixins and removeMixin.
	 */
	public boolean hasMixin(Object item, String mixinTypeName)
			throws StorageException
	{
		if ("mix:referenceable".equals(mixinTypeName)) //$NON-NLS-1$
			return false;

		NodeImpl node = (NodeImpl) item;
		return node.hasMixinType(mixinTypeName);
	}

	public boolean hasProperty(Object item, String propertyPath)
			throws StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		return ((NodeImpl) item).getProperty(propertyPath) != null;
	}

	/**
	 * Moves targetItem under targetParent before or after the anchor sourceItem, with the same
	 * type check, old-parent lookup and rewrite rules as appendItem.
	 */
	public void insertItem(Object targetParent, Object targetItem,
			Object sourceItem, boolean isBefore)
			throws UnsupportedOperationException, DataException
	{
		String primaryTypeName = this.getPrimaryType(targetItem);
		this.initializer.checkTypeCompatibility(this, targetParent, primaryTypeName);

		NodeImpl parentNode = (NodeImpl) targetParent;
		NodeImpl node = (NodeImpl) targetItem;
		NodeImpl anchorNode = (NodeImpl) sourceItem;
		NodeImpl oldParent;
		try
		{
			oldParent = node.getItem();
		}
		catch (ItemNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}

		// Moving happens before any write, so the rewrites below see the new position.
		parentNode.moveChild(node, anchorNode, isBefore);

		if (parentNode != oldParent)
		{
			writeChild(node);
			writeNode(oldParent);
		}
		writeNode(parentNode);
		commitIfNotBulk();
	}

	public boolean isDirty()
	{
		return this.dirty;
	}

	/**
	 * True only for nodes with pending property, mixin or unique-id edits; structural edits set
	 * dirty but never add to this list.
	 */
	public boolean isDirty(Object item)
	{
		return this.changedItems.contains(item);
	}

	public boolean isNew(Object item) throws StorageException
	{
		return ((NodeImpl) item).isNew();
	}

	/**
	 * A name is reserved when it starts with jlc:, jcr: or M: (case-sensitive); a null name throws
	 * NullPointerException.
	 */
	private boolean isReservedProperty(String propertyName)
	{
		return propertyName.startsWith("jlc:") || propertyName.startsWith("jcr:") || propertyName.startsWith("M:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Removing mix:referenceable is silently ignored.
	 */
	public void removeMixin(Object item, String mixinTypeName)
			throws NoSuchTypeException, StorageException
	{
		if ("mix:referenceable".equals(mixinTypeName)) //$NON-NLS-1$
			return;

		NodeImpl node = (NodeImpl) item;
		node.removeMixinType(mixinTypeName);
		this.markChanged(node, null);
	}

	/**
	 * Unlike commitIfNotBulk, the structure event here fires even in bulk mode, and database is
	 * used without a null check.
	 */
	public void rollback() throws StorageException
	{
		if (this.readOnly)
			throw new IllegalStateException();

		this.changedItems.clear();
		this.layout.flush();
		this.dirty = false;
		this.database.fireTransactionRolledBack();
		this.database.fireStructureChanged(this.tag);
	}

	/**
	 * Writes straight to the license node without markChanged, so the change is not added to
	 * changedItems or dirty and no property event fires.
	 */
	public void setLicensePropertyAsLong(String name, long value)
			throws ValueFormatException, StorageException
	{
		this.getLicenseProperty().setLongProperty(name, value);
	}

	/**
	 * A null propertyPath tracks the node without firing an event, as mixin and unique-id edits
	 * do.
	 */
	private void markChanged(NodeImpl node, String propertyPath)
	{
		if (this.readOnly)
			throw new IllegalStateException();

		// The contains check keeps each node listed once, at a linear scan per change.
		if (!this.changedItems.contains(node))
			this.changedItems.add(node);
		this.dirty = true;
		// Property events are skipped in bulk mode and, unlike structure events, are not replayed
		// when bulk mode ends.
		if (propertyPath != null && !this.isInBulkMode() && this.database != null)
			this.database.firePropertyChanged(propertyPath, node, this.getTag());
	}

	/**
	 * Each typed setter changes the node, then tracks it and fires a property event through
	 * markChanged.
	 */
	public void setPropertyAsBoolean(Object item, String propertyPath,
			boolean value) throws ValueFormatException, StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		node.setBooleanProperty(propertyPath, value);
		this.markChanged(node, propertyPath);
	}

	public void setPropertyAsDate(Object item, String propertyPath,
			Calendar date) throws ValueFormatException, StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		node.setDateProperty(propertyPath, date);
		this.markChanged(node, propertyPath);
	}

	public void setPropertyAsLong(Object item, String propertyPath, long value)
			throws ValueFormatException, StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		node.setLongProperty(propertyPath, value);
		this.markChanged(node, propertyPath);
	}

	public void setPropertyAsString(Object item, String propertyPath,
			String value) throws ValueFormatException, StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		node.setStringProperty(propertyPath, value);
		this.markChanged(node, propertyPath);
	}

	public void setPropertyAsUniqueID(Object item, String propertyPath,
			UniqueID id) throws ValueFormatException, StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		node.setUUIDProperty(propertyPath, id);
		this.markChanged(node, propertyPath);
	}

	public void setPropertyValues(Object item, String propertyPath,
			Object[] values, int type) throws ValueFormatException,
			StorageException
	{
		if (this.isReservedProperty(propertyPath))
			throw new IllegalArgumentException();
		NodeImpl node = (NodeImpl) item;
		node.setMultiProperty(propertyPath, values, type);
		this.markChanged(node, propertyPath);
	}

	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Id changes are tracked for commit without a property event.
	 */
	public void setUniqueID(Object item, UniqueID id)
			throws StorageException
	{
		NodeImpl node = (NodeImpl) item;
		node.setUUID(id);
		markChanged(node, null);
	}

	/**
	 * Runs the type check, creates the node, lets initNewItem prepare it, then fires a structure
	 * event unless in bulk mode.
	 */
	public Object addItem(Object parent, String primaryTypeName, String name,
			UniqueID uniqueId) throws DataException
	{
		this.initializer.checkTypeCompatibility(this, parent, primaryTypeName);
		NodeImpl node = this.createItem(parent, name, primaryTypeName, uniqueId);
		// initNewItem receives the new node before any event, so values it sets are in place when
		// listeners react.
		this.initializer.initNewItem(this, node);
		commitIfNotBulk();
		return node;
	}

	/**
	 * A null primaryType uses addChildNode, leaving the type to the node layer; otherwise the
	 * named type is requested.
	 */
	private NodeImpl createItem(Object parent, String name, String primaryType,
			UniqueID uniqueID) throws StorageException
	{
		NodeImpl parentNode = (NodeImpl) parent;
		NodeImpl node;

		if (primaryType == null)
		{
			node = parentNode.addChildNode(name);
		}
		else
		{
			node = parentNode.addChildNodeWithType(name, primaryType);
		}

		if (uniqueID != null)
		{
			node.setUUID(uniqueID);
		}

		// The id, when given, is set before writeReferenceable so the written record carries it.
		this.writeReferenceable(node);
		return node;
	}

	/**
	 * Children are handled before their parent, each node is written with writeRecord and dropped
	 * from changedItems so commit will not write its properties, and dirty is set.
	 */
	private void deleteRecursively(Object item) throws StorageException
	{
		if (item == this.layout.dataNode)
			throw new IllegalArgumentException(
					"Attempt to delete the root item"); //$NON-NLS-1$
		NodeImpl node = (NodeImpl) item;
		NodeIterator childIter = node.getChildIterator();
		while (childIter.hasNext())
		{
			NodeImpl child = childIter.nextNodeSkipErrors();
			this.deleteRecursively(child);
			// The iterator is re-created after each child, so the loop ends only once the node
			// reports no children.
			childIter = node.getChildIterator();
		}
		this.writeRecord(node);
		this.changedItems.remove(node);
		this.dirty = true;
	}
}
