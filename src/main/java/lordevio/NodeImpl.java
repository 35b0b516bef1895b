/*
 * Represents one node of a tree that a Session stores, holding its name, its parent's NodeId, an
 * ordered list of child NodeIds and a map of properties keyed by name. Children and the parent are
 * turned into nodes through store.getNodeByKey, so every tree walk goes through the session cache.
 * Each structural or property change goes through markModified, which reports the node to the
 * session as dirty except while readFrom runs. writeTo and readFrom use the same field order.
 * After dispose, every method that calls checkValid throws InvalidItemStateException.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.InvalidItemStateException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.NoSuchTypeException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.UnsupportedOperationException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodeImpl implements Repository {

	/**
	 * Key under which getUUID looks up the node's unique id and setUUID and ensureUUID store it.
	 */
	public static final String UUID_PROPERTY = "jcr:uuid";
	public static final String PRIMARY_TYPE_PROPERTY = "jcr:primaryType";
	static final String MIXIN_TYPES_PROPERTY = "jcr:mixinTypes";
	public static final String REFERENCEABLE_MIXIN = "mix:referenceable";

	private static final String UNSTRUCTURED_TYPE = "nt:unstructured";

	/**
	 * True only while readFrom runs, so the putProperty calls made during deserialization do not
	 * mark the node dirty.
	 */
	boolean loading;
	boolean disposed;

	String name;
	Session store;
	/**
	 * Null means root: getItem then throws ItemNotFoundException and writeTo writes 0.
	 */
	NodeId parentId;
	Map properties = new HashMap();
	/**
	 * Holds NodeId objects, and their order is the child order used by indexOfChild, getChildAt,
	 * moveToFirst and moveChild. NodeId.equals is Object identity, so contains, remove and indexOf
	 * match only the same NodeId instance.
	 */
	List children = new ArrayList();
	NodeId nodeId;

	/**
	 * The fresh id from NodeId.createNew is negative, so isNew stays true until the id is
	 * assigned.
	 */
	private NodeImpl(String name, NodeId parentId, Session store) {
		this(store);
		this.name = name;
		this.parentId = parentId;
		nodeId = NodeId.createNew();
	}

	private NodeImpl(Session store) {
		this.store = store;
	}

	/**
	 * Registers the node in the session cache under an existing id, with an empty name and no
	 * parent, properties or children yet.
	 */
	static NodeImpl create(NodeId id, Session store) {
		NodeImpl node = new NodeImpl(store);
		node.nodeId = id;
		node.name = "";
		store.cacheNode(id, node);
		return node;
	}

	/**
	 * Neither cached nor given an id, so nodeId stays null.
	 */
	static NodeImpl createEmpty(Session store) {
		return new NodeImpl(store);
	}

	/**
	 * Cached under its fresh id so that getNodeByKey can resolve it before it is ever saved.
	 */
	static NodeImpl createNamed(String name, NodeId parentId, Session session) {
		NodeImpl node = new NodeImpl(name, parentId, session);
		session.cacheNode(node.nodeId, node);
		return node;
	}

	@Override
	public String getName() throws StorageException {
		checkValid();
		return name;
	}

	/**
	 * Replaces parentId with the given id and marks the node dirty; the move methods pass the new
	 * parent's nodeId.
	 */
	void setId(NodeId id) {
		parentId = id;
		markModified();
	}

	public boolean isDisposed() {
		return disposed;
	}

	public boolean isNew() throws StorageException {
		checkValid();
		return nodeId.isNew();
	}

	/**
	 * Returns the parent node. A root node gives ItemNotFoundException, while a parent id the
	 * session cannot resolve becomes InconsistentItemException, so callers can tell a root from a
	 * broken link.
	 */
	@Override
	public NodeImpl getItem() throws StorageException, ItemNotFoundException {
		checkValid();
		NodeId parent = parentId;
		if (parent == null)
			throw new ItemNotFoundException();

		try {
			return store.getNodeByKey(parent);
		} catch (ItemNotFoundException e) {
			throw new InconsistentItemException(e);
		}
	}

	/**
	 * If node is already a child it is only reordered; otherwise it is detached from its old
	 * parent and repointed here. Either way it ends at index 0, e.g. children [a,b,c] and
	 * moveToFirst(c) give [c,a,b].
	 */
	public void moveToFirst(NodeImpl node) throws UnsupportedOperationException,
			StorageException {
		checkValid();
		// Checked before any change, so a rejected move leaves both parents untouched.
		checkMovable(node);

		NodeId id = node.nodeId;

		if (children.contains(id)) {
			children.remove(id);
		} else {
			NodeImpl parent;
			try {
				// A node without a parent is the root and cannot be moved.
				parent = node.getItem();
			} catch (ItemNotFoundException e) {
				throw new UnsupportedOperationException(
						"Cannot move the root node");
			}
			try {
				parent.removeChildId(id);
			} catch (ItemNotFoundException e) {
				throw new InconsistentItemException(e);
			}
			node.setId(nodeId);
		}
		children.add(0, id);
		markModified();
	}

	/**
	 * Rejects moving this node into itself, or moving one of this node's ancestors below it,
	 * either of which would make a cycle.
	 */
	private void checkMovable(NodeImpl node)
			throws UnsupportedOperationException, StorageException {
		if (node == this || isAncestor(node)) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Climbs parent by parent until the root's getItem throws ItemNotFoundException, comparing
	 * each ancestor by reference.
	 */
	private boolean isAncestor(NodeImpl node) throws StorageException {
		try {
			NodeImpl ancestor = getItem();
			do {
				if (ancestor == node)
					return true;
				ancestor = ancestor.getItem();
			} while (true);
		} catch (ItemNotFoundException e) {
			return false;
		}
	}

	/**
	 * Same steps as moveToFirst, but the node is appended at the end of the child list.
	 */
	public void addChildNode(NodeImpl node) throws UnsupportedOperationException,
			StorageException {
		checkValid();
		if (node == null)
			throw new IllegalArgumentException();
		checkMovable(node);

		NodeId id = node.nodeId;

		if (children.contains(id)) {
			children.remove(id);
		} else {
			NodeImpl parent;
			try {
				parent = node.getItem();
			} catch (ItemNotFoundException e) {
				throw new UnsupportedOperationException(
						"Cannot move the root node");
			}
			try {
				parent.removeChildId(id);
			} catch (ItemNotFoundException e) {
				throw new InconsistentItemException(e);
			}
			node.setId(nodeId);
		}
		children.add(id);
		markModified();
	}

	/**
	 * Gives -1 when node is not a child of this node.
	 */
	public int indexOfChild(NodeImpl node) throws StorageException {
		checkValid();
		return children.indexOf(node.nodeId);
	}

	/**
	 * The node is marked dirty only when an id was actually removed.
	 */
	void removeChildId(NodeId id) throws ItemNotFoundException {
		if (!children.remove(id)) {
			throw new ItemNotFoundException();
		}
		markModified();
	}

	/**
	 * Disposes each property, then drops all references and sets disposed. markModified is not
	 * called, since store becomes null.
	 */
	void dispose() {

		Map props = properties;
		// properties is already null if dispose ran before, so a second call skips the loop.
		if (props != null) {
			for (Iterator p = props.values().iterator(); p.hasNext(); ) {
				((Property) p.next()).dispose();
			}
		}
		store = null;
		name = null;
		properties = null;
		parentId = null;
		children = null;
		nodeId = null;
		disposed = true;
	}

	/**
	 * Deletes this subtree. Children are first copied into a list and then flushed, because each
	 * child's flush removes its own id from this.children, which would disturb an iterator over
	 * that same list. Then this node is detached from its parent and handed to the session for
	 * deletion.
	 */
	@Override
	public void flush() throws StorageException, UnsupportedOperationException {
		checkValid();

		List nodes = new ArrayList(children.size());
		NodeIterator ni = getChildIterator();
		while (ni.hasNext()) {
			nodes.add(ni.nextNodeSkipErrors());
		}
		for (int i = 0; i < nodes.size(); i++) {
			NodeImpl n = (NodeImpl) nodes.get(i);
			n.flush();
		}

		// Detach this node from its parent
		NodeImpl parent;
		try {
			parent = getItem();
		} catch (ItemNotFoundException e) {
			throw new UnsupportedOperationException("Cannot remove the root");
		}
		try {
			parent.removeChildId(nodeId);
		} catch (ItemNotFoundException e) {
			throw new InconsistentItemException(e);
		}

		// The session receives this node for deletion only after its id has left the parent's
		// child list.
		store.scheduleNodeDelete(this);
		
	}

	/**
	 * Wraps the live child list; the size is taken at this moment.
	 */
	public NodeIterator getChildIterator() throws StorageException {
		checkValid();
		return new NodeIterator(this, children.iterator(), children.size());
	}

	/**
	 * Returns null when absent, whereas getRequiredProperty throws PathNotFoundException.
	 */
	public Property getProperty(String name) throws StorageException {
		checkValid();
		return (Property) properties.get(name);
	}

	public Property getRequiredProperty(String name)
			throws PathNotFoundException, StorageException {
		checkValid();
		Property prop = (Property) properties.get(name);
		if (prop == null)
			throw new PathNotFoundException(name);
		return prop;
	}

	/**
	 * Builds an indented text tree, one line per node, using toString for each line.
	 */
	public String dump() throws StorageException {
		checkValid();
		StringBuffer buffer = new StringBuffer();
		appendTree(buffer, 0);
		return buffer.toString();
	}

	/**
	 * Scans children in order and returns the first whose name matches. A child id the session
	 * cannot resolve raises InconsistentItemException rather than being skipped.
	 */
	public NodeImpl getChildByName(String childName)
			throws PathNotFoundException, StorageException {
		checkValid();
		for (Iterator i = children.iterator(); i.hasNext();) {
			NodeId ch = (NodeId) i.next();
			NodeImpl ref;
			try {
				ref = store.getNodeByKey(ch);
			} catch (ItemNotFoundException e) {
				throw new InconsistentItemException(e);
			}
			if (ref.name.equals(childName)) {
				return ref;
			}
		}
		throw new PathNotFoundException(childName);
	}

	/**
	 * The child is created with this node as parent, appended last and given UNSTRUCTURED_TYPE as
	 * primary type with type code 7. A ValueFormatException there is treated as impossible.
	 */
	public NodeImpl addChildNode(String name) throws StorageException {
		checkValid();
		NodeImpl node = NodeImpl.createNamed(name, nodeId, store);
		children.add(node.nodeId);
		try {
			node.setProperty(PRIMARY_TYPE_PROPERTY, UNSTRUCTURED_TYPE, 7);
		} catch (ValueFormatException e) {
			throw new AssertionError(e);
		}
		// Both nodes are marked dirty: the child is new and this node's child list changed.
		node.markModified();
		markModified();
		return node;
	}

	/**
	 * addChildNode has already set the unstructured type; this then overwrites it with
	 * primaryType.
	 */
	public NodeImpl addChildNodeWithType(String name, String primaryType)
			throws StorageException {
		checkValid();
		NodeImpl node = addChildNode(name);
		Property prop = (Property) node.getOrCreateProperty(PRIMARY_TYPE_PROPERTY);
		try {
			prop.setTypedString(primaryType, 7);
		} catch (ValueFormatException e) {
			throw new AssertionError("Cannot set primary node type");
		}
		return node;
	}

	/**
	 * Places node directly before or after anchor within this node's children, detaching it from
	 * another parent first if needed.
	 */
	public void moveChild(NodeImpl node, NodeImpl anchor, boolean isBefore)
			throws UnsupportedOperationException, StorageException {
		checkValid();
		if (node == null || anchor == null)
			throw new IllegalArgumentException();
		checkMovable(node);
		// Moving a node next to itself is a no-op, but only after the movability check.
		if (node == anchor)
			return;

		NodeId id = node.nodeId;

		if (children.contains(id)) {
			children.remove(id);
		} else {
			NodeImpl parent;
			try {
				parent = node.getItem();
			} catch (ItemNotFoundException e) {
				throw new UnsupportedOperationException(
						"Cannot move the root node");
			}
			try {
				parent.removeChildId(id);
			} catch (ItemNotFoundException e) {
				throw new InconsistentItemException(e);
			}
			node.setId(nodeId);
		}
		// The anchor index is taken after node was removed. E.g. [a,b,c] and moveChild(a, c,
		// false): removing a gives [b,c], c is at 1, and a is inserted at 2, giving [b,c,a].
		int pos = children.indexOf(anchor.nodeId);
		if (isBefore) {
			children.add(pos, id);
		} else {
			children.add(pos + 1, id);
		}
		markModified();
	}

	/**
	 * Collects the NodeIds of this node and, if deep, of every descendant whose propertyName
	 * property holds uuid; the returned iterator resolves them to nodes one at a time.
	 */
	public NodeIterator findNodes(boolean deep, String propertyName, UniqueID uuid)
			throws StorageException {
		checkValid();
		List nodes = new ArrayList();
		collectNodes(nodes, deep, propertyName, uuid);
		return new NodeIterator(this, nodes.iterator(), nodes.size());
	}

	/**
	 * Fills re[i] with the node whose UUID equals uuids.get(i), searching this node and then each
	 * child's subtree in order. re must be at least as long as uuids, slots without a match stay
	 * unchanged, and a later match in that order overwrites an earlier one.
	 */
	public void findByUUIDs(NodeImpl[] re, List<UniqueID> uuids) throws StorageException {
		checkValid();
		// An empty list returns at once without walking the subtree.
		if (uuids.size() == 0)
			return;
		Property u = (Property) properties.get(UUID_PROPERTY);
		if (u != null) {
			int idx = uuids.indexOf(u.getUniqueID());
			if (idx > -1) {
				re[idx] = this;
			}
		}
		for (int i = 0, l = children.size(); i < l; i++) {
			try {
				NodeImpl node = store.getNodeByKey((NodeId) children.get(i));
				node.findByUUIDs(re, uuids);
			} catch (ItemNotFoundException e) {
				throw new InconsistentItemException(e);
			}
		}
	}

	private void appendTree(StringBuffer buffer, int depth)
			throws StorageException {
		// One space of indent per depth level, with each line ending in CRLF.
		for (int i = 0; i < depth; i++) {
			buffer.append(" ");
		}
		buffer.append(toString());
		buffer.append("\r\n");
		NodeIterator nodes = getChildIterator();
		while (nodes.hasNext()) {
			NodeImpl node = nodes.nextNodeSkipErrors();
			node.appendTree(buffer, depth + 1);
		}
	}

	private void collectNodes(List list, boolean deep, String propertyName,
			UniqueID uuid) throws StorageException {
		Property prop = (Property) properties.get(propertyName);
		// Nodes without the property are skipped; uuid.equals is called on the argument, so uuid
		// must be non-null whenever the property exists.
		if (null != prop && uuid.equals(prop.getUniqueID())) {
			list.add(nodeId);
		}
		if (deep) {
			NodeIterator ni = getChildIterator();
			while (ni.hasNext()) {
				NodeImpl n = ni.nextNodeSkipErrors();
				n.collectNodes(list, deep, propertyName, uuid);
			}
		}
	}

	/**
	 * Never throws. A node that is not referenceable keeps the placeholder, a storage error
	 * replaces the uuid text, and a failure while reading properties returns only that error's
	 * text.
	 */
	@Override
	public String toString() {
		String uuid = "[NO NODE_UUID]";
		try {
			uuid = getUUIDString();
		} catch (UnsupportedOperationException e) {
		} catch (StorageException e) {
			uuid = e.toString();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("Name: ");
		buffer.append(name);
		buffer.append(" NODE_UUID: ");
		buffer.append(uuid);
		buffer.append(" Properties: ");
		try {
			PropertyIterator ip = getProperties();
			while (ip.hasNext()) {
				Property prop = ip.nextProperty();
				buffer.append("(");
				buffer.append(prop.toString());
				buffer.append(")");
			}
		} catch (StorageException e) {
			return e.toString();
		}
		return buffer.toString();
	}

	/**
	 * Iterates over the live values of the property map.
	 */
	public PropertyIterator getProperties() throws StorageException {
		checkValid();
		Collection coll = properties.values();
		return new PropertyIterator(coll);
	}

	/**
	 * Removal is delegated to the property's own flush.
	 */
	void removeProperty(String name) throws StorageException {
		Property prop = (Property) properties.get(name);
		prop.flush();
	}

	public String getUUIDString() throws UnsupportedOperationException, StorageException {
		checkValid();
		return getUUID().toString();
	}

	/**
	 * A missing UUID property means the node is not referenceable and gives
	 * UnsupportedOperationException.
	 */
	public UniqueID getUUID() throws UnsupportedOperationException, StorageException {
		checkValid();
		try {
			Property p = getRequiredProperty(UUID_PROPERTY);
			return p.getUniqueID();
		} catch (PathNotFoundException e) {
			throw new UnsupportedOperationException("node is not refereneable");
		}
	}

	public int getChildCount() throws StorageException {
		checkValid();
		return children.size();
	}

	/**
	 * Creates and registers a property bound to this node only if none exists under that name;
	 * registering marks the node dirty.
	 */
	Property getOrCreateProperty(String name) throws StorageException {
		Property p = (Property) properties.get(name);
		if (p == null) {
			p = new Property(name, this);
			putProperty(p);
		}
		return p;
	}

	public Property setStringProperty(String name, String value)
			throws ValueFormatException, StorageException {
		checkValid();
		// Stored with type code 1 through setProperty.
		return setProperty(name, value, 1);
	}

	public Property setLongProperty(String name, long value)
			throws ValueFormatException, StorageException {
		checkValid();
		Property p = getOrCreateProperty(name);
		p.setLong(value);
		return p;
	}

	public Property setDoubleProperty(String name, double value)
			throws ValueFormatException, StorageException {
		checkValid();
		Property p = getOrCreateProperty(name);
		p.setDouble(value);
		return p;
	}

	public Property setBooleanProperty(String name, boolean value)
			throws ValueFormatException, StorageException {
		checkValid();
		Property p = getOrCreateProperty(name);
		p.setBoolean(value);
		return p;
	}

	public Property setDateProperty(String name, Calendar value)
			throws ValueFormatException, StorageException {
		checkValid();
		// A null value removes any existing property and returns null; setUUIDProperty and
		// setProperty follow the same rule.
		if (value == null) {
			Property prop = (Property) properties.get(name);
			if (prop != null) {
				prop.flush();
			}
			return null;
		} else {
			Property p = getOrCreateProperty(name);
			p.setCalendar(value);
			return p;
		}
	}

	public Property setReferenceProperty(String name, NodeImpl value)
			throws ValueFormatException, StorageException {
		checkValid();
		Property p = getOrCreateProperty(name);
		p.setReference(value);
		return p;
	}

	public Property setUUIDProperty(String name, UniqueID value)
			throws ValueFormatException, StorageException {
		checkValid();
		if (value == null) {
			Property prop = (Property) properties.get(name);
			if (prop != null) {
				prop.flush();
			}
			return null;
		} else {
			Property p = getOrCreateProperty(name);
			p.setUniqueID(value);
			return p;
		}
	}

	public Property setBinaryProperty(String name, byte[] inputStream)
			throws ValueFormatException, StorageException {
		checkValid();
		Property p = getOrCreateProperty(name);
		p.setBytes(inputStream);
		return p;
	}

	public Property setMultiProperty(String name, Object[] value,
			int type) throws ValueFormatException, StorageException {
		checkValid();
		Property p = (Property) properties.get(name);
		// A null or empty array removes the property. An existing property gets both its values
		// and its type replaced.
		if (value == null || value.length == 0) {
			if (p != null)
				p.flush();
			return null;
		}
		if (p == null) {
			p = new Property(name, type, value, this);
			putProperty(p);
		} else {
			p.setValues(value, type);
		}
		return p;
	}

	public Property setProperty(String name, String value, int type)
			throws ValueFormatException, StorageException {
		checkValid();
		if (value == null) {
			Property prop = (Property) properties.get(name);
			if (prop != null) {
				prop.flush();
			}
			return null;
		} else {
			Property p = getOrCreateProperty(name);
			p.setTypedString(value, type);
			return p;
		}
	}

	/**
	 * Unlike ensureUUID, always puts a new UUID property with type code 9, replacing any earlier
	 * one.
	 */
	public void setUUID(UniqueID uniqueID) throws StorageException {
		checkValid();
		Property p = new Property(UUID_PROPERTY, 9, uniqueID, this);
		putProperty(p);
	}

	/**
	 * Putting a property replaces any earlier one with the same name.
	 */
	void putProperty(Property prop) throws StorageException {
		properties.put(prop.getName(), prop);
		markModified();
	}

	void detachProperty(Property prop) throws StorageException {
		properties.remove(prop.getName());
		markModified();
	}

	public NodeImpl getChildAt(int index) throws ItemNotFoundException,
			StorageException {
		checkValid();
		// An index at or past the child count gives ItemNotFoundException.
		if (index >= children.size())
			throw new ItemNotFoundException();
		NodeId id = (NodeId) children.get(index);
		try {
			return store.getNodeByKey(id);
		} catch (ItemNotFoundException e) {
			throw new InconsistentItemException(e);
		}
	}

	/**
	 * Writes the name as UTF, the property count, each property, the parent id or 0 for the root,
	 * the child count and each child id. NodeId.getId throws Error for unsaved ids, so the parent
	 * and every child must already have real ids.
	 */
	void writeTo(DataOutputStream output) throws StorageException {
		try {
			output.writeUTF(name);
			PropertyIterator it = getProperties();
			output.writeInt(it.getSize());
			while (it.hasNext()) {
				Property p = it.nextProperty();
				p.serialize3(output);
			}
			if (parentId == null) {
				output.writeInt(0);
			} else {
				output.writeInt(parentId.getId());
			}
			int children = this.children.size();
			output.writeInt(children);
			for (int i = 0; i < children; i++) {
				NodeId id = (NodeId) this.children.get(i);
				output.writeInt(id.getId());
			}
		} catch (IOException e) {
			throw new StorageIOException(e);
		}
	}

	/**
	 * Reads the layout written by writeTo; the parent and child ints are turned into NodeIds
	 * through store.findKeyByIndex. The finally block resets loading even when reading fails.
	 */
	void readFrom(DataInputStream input) throws StorageException {
		loading = true;
		try {
			name = input.readUTF();
			properties.clear();
			int pc = input.readInt();
			for (int i = 0; i < pc; i++) {
				Property p = new Property(this);
				p.deserialize(input);
				putProperty(p);
			}
			int ki = input.readInt();
			// Zero means no parent, as written by writeTo for a root.
			if (ki == 0) {
				parentId = null;
			} else {
				parentId = store.findKeyByIndex(ki);
			}
			children.clear();
			int cc = input.readInt();
			for (int i = 0; i < cc; i++) {
				ki = input.readInt();
				NodeId id = store.findKeyByIndex(ki);
				children.add(id);
			}
		} catch (OutOfMemoryError e) {
			throw new ItemCorruptionException(e);
		} catch (EOFException e) {
			throw new ItemCorruptionException(e);
		} catch (UTFDataFormatException e) {
			throw new ItemCorruptionException(e);
		} catch (IOException e) {
			throw new StorageIOException(e);
		} finally {
			loading = false;
		}
	}

	private void checkValid() throws InvalidItemStateException {
		if (disposed) {
			throw new InvalidItemStateException();
		}
	}

	/**
	 * Skipped while loading, so building a node from storage does not mark it dirty.
	 */
	void markModified() {
		if (!loading) {
			store.markDirty(this);
		}
	}

	/**
	 * A missing or unreadable primary type property gives PropertyAccessException.
	 */
	public NodeType getPrimaryType() throws StorageException {
		checkValid();
		try {
			Property p = getRequiredProperty(PRIMARY_TYPE_PROPERTY);
			return new NodeType(p.getString());
		} catch (PathNotFoundException e) {
			throw new PropertyAccessException(e);
		} catch (ValueFormatException e) {
			throw new PropertyAccessException(e);
		}
	}

	public void setName(String name) throws StorageException {
		checkValid();
		this.name = name;
		markModified();
	}

	/**
	 * No mixin property means no mixins, so the answer is false.
	 */
	public boolean hasMixinType(String value) throws StorageException {
		checkValid();
		Object[] values;
		try {
			Property p = getRequiredProperty(MIXIN_TYPES_PROPERTY);
			values = p.getValues();
		} catch (PathNotFoundException e) {
			return false;
		} catch (ValueFormatException e) {
			throw new PropertyAccessException(e);
		}
		return Arrays.asList(values).indexOf(value) > -1;
	}

	public void addMixinType(String value) throws StorageException {
		checkValid();
		// The first time the referenceable mixin is added, a UUID is ensured before it is
		// recorded.
		if (REFERENCEABLE_MIXIN.equals(value) && !hasMixinType(value)) {
			ensureUUID();
		}
		appendMixin(value);
	}

	/**
	 * An existing UUID is kept; only a node without one gets a newly created UniqueID.
	 */
	private void ensureUUID() throws StorageException {
		Property p = getProperty(UUID_PROPERTY);
		if (p == null) {
			UniqueID uuid = UniqueID.createNewUUID();
			p = new Property(UUID_PROPERTY, 9, uuid, this);
			putProperty(p);
		}
	}

	private void removeUUID() throws StorageException {
		removeProperty(UUID_PROPERTY);
	}

	/**
	 * Rewrites the whole value array with type code 7, adding the value only if missing: [a] plus
	 * a stays [a], while [a] plus b gives [a,b].
	 */
	void appendMixin(String value) throws StorageException {
		Property p = (Property) properties.get(MIXIN_TYPES_PROPERTY);
		try {
			if (p == null) {
				p = new Property(MIXIN_TYPES_PROPERTY, 7,
						new Object[] { value }, this);
				putProperty(p);
			} else {
				Object[] values = p.getValues();
				ArrayList list = new ArrayList(Arrays.asList(values));
				if (!list.contains(value)) {
					list.add(value);
				}
				p.setValues(list.toArray(), 7);
			}
		} catch (ValueFormatException e) {
			throw new PropertyAccessException(e);
		}
	}

	/**
	 * The values are rewritten even when value was not among them. The UUID is removed only if the
	 * referenceable mixin was actually present, and a node with no mixin property gives
	 * NoSuchTypeException.
	 */
	public void removeMixinType(String value) throws NoSuchTypeException,
			StorageException {
		checkValid();
		try {
			Property p = getRequiredProperty(MIXIN_TYPES_PROPERTY);
			try {
				Object[] values = p.getValues();
				ArrayList list = new ArrayList(Arrays.asList(values));
				boolean removed = list.remove(value);
				p.setValues(list.toArray(), 7);
				if (removed && REFERENCEABLE_MIXIN.equals(value)) {
					removeUUID();
				}
			} catch (ValueFormatException e) {
				// This should not be possible...
				throw new Error("Cannot remove mixin type", e);
			}
		} catch (PathNotFoundException e) {
			throw new NoSuchTypeException(value);
		}
	}

	/**
	 * Returns an empty array when the node has no mixin property, and wraps each stored value,
	 * cast to String, in a NodeType.
	 */
	public NodeType[] getMixinTypes() throws StorageException {
		checkValid();
		Object[] values;
		try {
			Property p = getRequiredProperty(MIXIN_TYPES_PROPERTY);
			values = p.getValues();
		} catch (PathNotFoundException e) {
			return new NodeType[0];
		} catch (ValueFormatException e) {
			throw new PropertyAccessException(e);
		}
		NodeType[] types = new NodeType[values.length];
		for (int i = 0; i < values.length; i++) {
			types[i] = new NodeType((String) values[i]);
		}
		return types;
	}

	/**
	 * Walks all properties and has store.database write the blob for each type 2 property, one per
	 * element when the property is multi-valued.
	 */
	void removeReferences() throws StorageException {
		PropertyIterator pi = getProperties();
		while (pi.hasNext()) {
			Property p = pi.nextProperty();
			// Properties of type 2 hold CachedBlock values whose blobs are written to their own
			// records first, so the node is serialized with their slots.
			if (p.getType() == 2) {
				if (p.multiValue) {
					Object[] o = (Object[]) p.value;
					for (int i = 0; i < o.length; i++) {
						CachedBlock blob = (CachedBlock) o[i];
						store.database.writeBlob(blob);
					}
				} else {
					CachedBlock blob = (CachedBlock) p.value;
					store.database.writeBlob(blob);
				}
			}
		}
	}
}
