/*
 * Snapshot of a node's name and its non-metadata properties, keyed by property name, that can be
 * written to a stream and read back. serialize2 writes the base fields, the name in modified
 * UTF-8, a property count and then each property; deserialize reads in the same order and rebuilds
 * the map from each property's own name.
 */
package lordevio;

import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedOperationException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serializable properties of a node
 */
public class NodeProperties extends BaseItem {
	/**
	 * Keyed by property name, so each name appears once; HashMap order means properties are
	 * written in no fixed order.
	 */
	private Map properties = new HashMap();
	/**
	 * @return name of node
	 */
	public String getName() {
		return name;
	}

	private String name;
	
	public NodeProperties(NodeImpl node) throws StorageException, UnsupportedOperationException {
		super(node);
		name = node.getName();
		PropertyIterator props = node.getProperties();
		while(props.hasNext()) {
			Property prop = props.nextProperty();

			// Don't propagate the metadata
			if(!prop.getName().startsWith(MetadataPaths.PREFIX))
				properties.put(prop.getName(),prop);
		}		
	}

	public boolean isGhType() throws StorageException, ValueFormatException {
		Property type = getProperty("jcr:primaryType");
		if(type==null) return false;
		// True only when jcr:primaryType is present and its string value is exactly "jlc:gh"; a
		// missing property gives false.
		return "jlc:gh".equals(type.getString());
	}
	
	/**
	 * @return property iterator for all present properties
	 */
	public PropertyIterator getProperties() {
		Collection c = properties.values();
		// Wraps the map's values view, so the iterator covers only the kept, non-metadata
		// properties.
		return new PropertyIterator(c);
	}

	/**
	 * @return property or null
	 */
	public Property getProperty(String name) {
		return (Property) properties.get(name);
	}
		
	@Override
	public void serialize2(DataOutputStream os, boolean info) throws StorageException, IOException {
		super.writeBase(os,info);
		
		os.writeUTF(name);
		
		Collection c = properties.values();
		
		// The count is the number of kept properties, so deserialize reads exactly that many
		// entries.
		os.writeInt(c.size());
		for(Iterator pi = c.iterator(); pi.hasNext(); ) {
			Property p = (Property) pi.next();
			p.serialize3(os);
		}
		
	}
	
	private NodeProperties() {		
	}

	public static NodeProperties deserialize(DataInputStream is, boolean info) throws StorageException, IOException {
		NodeProperties np = new NodeProperties();

		np.readBase(is,info);

		np.name = is.readUTF();

		int count = is.readInt();
		for(int i=0; i<count; i++) {
			Property p = new Property();
			p.deserialize(is);
			np.properties.put(p.getName(),p);
		}

		return np;
	}

}
