/*
 * Holds one named value of a node, or an array of values of one type, tagged by an integer type
 * code that decides how the value object is converted, written and parsed. Setters store the
 * value, fix the type code and call markModified, which forwards to the owning node; getters
 * convert between codes, so a string, binary block or number can be read as another kind. Binary
 * values live in CachedBlock objects whose deletion is scheduled through the node's store.
 * serialize3 and deserialize share one layout: name, type byte, value count (-1 for a single
 * value), then each value through writeValue or readValue.
 */
package lordevio;

import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.InvalidItemStateException;
import com.fensalix.db.exceptions.ItemNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A named, typed value of a node; may hold several values.
 */
public class Property implements Repository {

    /**
     * Owning node; its store serves blob deletion and node lookup, and it receives markModified.
     * flush and dispose set it to null, which equals reads as a sign the property is gone.
     */
    NodeImpl item;

    /**
     * Stored form depends on type: String, Boolean, Long, Double, UniqueID or CachedBlock, with
     * dates kept as Long milliseconds and references as UniqueID; a multi-value property holds an
     * Object[] of these.
     */
    Object  value;          // what we store.

    // true if value holds an array of values
    boolean multiValue;

    /**
     * Only code given a name; the switches below use bare numbers for the other codes.
     */
    static final int TYPE_STRING    = 1;

    // type codes: 0 undefined, 1 string, 2 binary, 3 long, 4 double, 5 date,
    // 6 boolean, 7 and 8 typed strings, 9 unique id, 10 reference
    int     type   = 0;
    String  name;

    /**
     * Set only by dispose; checkNotDeleted turns it into InvalidItemStateException for the guarded
     * methods.
     */
    boolean deleted;

    Property(NodeImpl item) {
        this.item = item;
    }

    Property(String name, NodeImpl item) {
        this.name = name;
        this.item = item;
    }

    /**
     * Stores value without conversion, so the caller must pass the stored form the code expects,
     * for example a Long of milliseconds for code 5.
     */
    Property(String name, int type, Object value, NodeImpl item) {
        this(name, item);
        this.value = value;
        this.type = type;
    }

    /**
     * Leaves name, item and value unset; deserialize can fill name and value, but item stays null,
     * so calls that reach the node need it set first.
     */
    public Property(){

    }


    private void checkNotDeleted() throws InvalidItemStateException {
         if (deleted) throw new InvalidItemStateException();
    }

    @Override
    public String getName ()throws StorageException {
        checkNotDeleted();
        return name;
    }


    @Override
    public void flush () throws StorageException {
        checkNotDeleted();
        // Binary blocks are not freed here but handed to the store for later deletion, one call
        // per block in the multi-value case.
        if (type == 2) {
            if (multiValue) {
                Object[] values = (Object[])value;
                for (int i = 0; i < values.length;i++) {
                    item.store.scheduleBlobDelete((CachedBlock)values[i]);
                }
            } else {
                item.store.scheduleBlobDelete((CachedBlock)value);
            }
        }

        // Detaches first and clears item afterwards, since detachProperty receives this property
        // while it still points at its node.
        item.detachProperty(this);
        item = null;
    }

    @Override
    public NodeImpl getItem() throws ItemNotFoundException, StorageException {
        // Throws in every state; inside the package the node is reached through the field item.
        throw new IllegalStateException();
    }

    /**
     * Only a single CachedBlock is cleared here; for a multi-value property value is an Object[],
     * so its blocks are dropped with the array. Setting deleted makes later guarded calls throw.
     */
    void dispose () {
        if (value instanceof CachedBlock) {
            ((CachedBlock)value).clear();
        }

        value = null;
        name = null;
        item = null;
        deleted = true;
    }

    public boolean isMultiValue() throws StorageException {
        checkNotDeleted();
        return multiValue;
    }

    @Override
    public boolean equals (Object peer) {
        // item is null once the property has been disposed or flushed
        if (item == null) return false;

        // assumes the peer is a Property as well
        Property that = (Property) peer;

        // Names, type codes and the multi-value flag must all match before values are compared.
        if (!this.name.equals(that.name)) return false;
        if (this.type != that.type) return false;
        if (this.multiValue != that.multiValue) return false;
        if (this.multiValue) {
            // Arrays.equals compares element by element with each element's equals, so two arrays
            // with the same Longs in the same order are equal.
            if (!Arrays.equals((Object[])this.value, (Object[])that.value)) return false;
        } else {
            if (!this.value.equals(that.value)) return false;
        }

        return true;
    }

    /**
     * Every setter ends here so the owning node learns of the change.
     */
    void markModified () {
        item.markModified();
    }

    public int getType() throws StorageException {
        checkNotDeleted();
        return type;
    }

    public boolean getBoolean()  throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        switch (type) {
        case TYPE_STRING:
            // Boolean.valueOf is true only for the text "true" in any letter case, so "yes" or "1"
            // read as false.
            return Boolean.valueOf((String)value).booleanValue();
        case 2:
            // A binary value is first decoded to text by getString, then parsed like a string.
            return Boolean.valueOf(getString()).booleanValue();
        case 6:
            return ((Boolean)value).booleanValue();
        }
        throw new ValueFormatException();
    }

    public long getLong()  throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        switch (type){
        case TYPE_STRING:
            return Long.valueOf((String) value).longValue();
        case 2:
            return Long.valueOf(getString()).longValue();
        case 4:
            // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
            return (long)((Double)value).doubleValue();
        case 3:
            return ((Long)value).longValue();
        case 5:
            // A date is returned as its stored milliseconds.
            return ((Long)value).longValue();
        }
        throw new ValueFormatException();
    }

    public double getDouble() throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        switch (type){
        case TYPE_STRING:
            return Double.valueOf((String) value).doubleValue();
        case 2:
            return Double.valueOf(getString()).doubleValue();
        case 4:
            return ((Double)value).doubleValue();
        case 3:
            return ((Long)value).doubleValue();
        case 5:
            // A date yields its milliseconds widened to double.
            return ((Long)value).longValue();
        }
        throw new ValueFormatException();
    }

    public Calendar getCalendar() throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        switch (type){
        case TYPE_STRING:
            // Text must be in the form Iso8601Format.parse accepts.
            return Iso8601Format.parse((String) value);
        case 2:
            return Iso8601Format.parse(getString());
        case 4:
            {
                Calendar r = Calendar.getInstance ();
                // The double is cut to whole milliseconds: 1500.7 gives 1500.
                r.setTimeInMillis(((Double)value).longValue());
                return r;
            }
        case 3:
        case 5:
            {
                // Numbers are taken as milliseconds since the epoch, in the default time zone
                // Calendar.getInstance uses.
                Calendar r = Calendar.getInstance ();
                r.setTimeInMillis(((Long)value).longValue());
                return r;
            }
        }
        throw new ValueFormatException();
    }

    NodeImpl getReference() throws ValueFormatException, StorageException {
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        switch (type) {
        case TYPE_STRING: {
            // Text is parsed as a UUID string and resolved through the owning node's store.
            UniqueID id = UniqueID.createFromUUIDString((String)value);
            return item.store.findNodeById(id);
        }
        case 2: {
            UniqueID id = UniqueID.createFromUUIDString((String)getString());
            return item.store.findNodeById(id);
        }
        case 10:
            // A reference already holds the target's UniqueID, so no parsing is needed.
            return item.store.findNodeById((UniqueID)value);
        }
        throw new ValueFormatException();
    }


    public long getLength()  throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("This is a multi-value property");
        // Binary reports the block's byte count; every other type reports the length of its
        // getString text, so the long 12345 gives 5 and boolean true gives 4.
        return type == 2 ? ((CachedBlock)value).getData().length : getString().length();
    }

    public long[] getLengths()  throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (!multiValue) throw new ValueFormatException("This is a single value property");

        Object[]values = (Object[])value;

        long[] r = new long[values.length];
        if (type == 2) {
            for (int i = 0; i< values.length; i++) r[i] = ((CachedBlock)values[i]).getData().length;
        } else {
            // Non-binary elements are measured by their stored object's toString, so a date
            // element counts the digits of its millisecond Long.
            for (int i = 0; i< values.length; i++) r[i] = values[i].toString().length();
        }
        return r;
    }

    public String getString()  throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        switch (type){
        case TYPE_STRING:
            return (String) value;
        case 2:
            {
                // The block is decoded with readUTF, so it must begin with a two-byte length
                // followed by modified UTF-8, the form writeUTF produces; shorter or malformed
                // data ends in ValueFormatException.
                ByteArrayInputStream is = new ByteArrayInputStream(((CachedBlock)value).getData());
                DataInputStream t = new DataInputStream(is);
                try {
                    return t.readUTF();
                } catch (IOException ex) {
                    throw new ValueFormatException("Converting binary to string failed", ex);
                } finally {
                    try {
                        t.close();
                        is.close();
                    } catch (IOException ignore) {}
                }
            }
        case 6:
        case 3:
        case 4:
            return value.toString();
        case 5:
            // getCalendar turns the stored milliseconds back into a Calendar, which is then
            // formatted as ISO 8601 text.
            return Iso8601Format.format(getCalendar());
        case 7:
        case 8:
        case 9:
        case 10:
            return value.toString();
        }
        throw new ValueFormatException();
    }

    public byte[] getBytes() throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (multiValue) throw new ValueFormatException("It is a multivalue property");
        // The cast means only a binary value can be read this way.
        return ((CachedBlock)value).getData();
    }

    public UniqueID getUniqueID() throws StorageException {
        checkNotDeleted();
        return (UniqueID) value;
    }


    public Object[] getValues()  throws ValueFormatException, StorageException{

        checkNotDeleted();
        if (!multiValue) throw new ValueFormatException();
        if (type == 2) {
            Object[] r = new Object[((Object[])value).length];
            Object[] values = (Object[])value;
            for (int i = 0; i < values.length; i++)
                r[i] = ((CachedBlock)values[i]).getData();
            return r;
        } else if (type == 5) {
            Object[] values = (Object[]) value;
            Object[] r = new Object[values.length];
            for (int i = 0; i < r.length; i++) {
                Calendar t = Calendar.getInstance();
                // Dates are rebuilt as Calendars from their stored milliseconds, one new Calendar
                // per element.
                t.setTimeInMillis((Long)values[i]);
                r[i] = t;
            }
            return r;
        }
        // Other types return the stored array itself, so writing into it changes the property
        // without markModified.
        return (Object[]) value;
    }

    @Override
    public String toString () {
        if (multiValue){
            StringBuilder sb = new StringBuilder();
            sb.append(name).append("= [");
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++){
                if (i > 0) sb.append(", ");
                sb.append(values[i]);
            }
            sb.append(']');
            return sb.toString();
        }else {
            // Prints the stored form, so a date shows its milliseconds rather than a formatted
            // date.
            return (name +"= "+value);
        }

    }

    public void setValues(Object[] values, int type) throws ValueFormatException, StorageException{
        checkNotDeleted();
        // Only a property already marked multi-value accepts arrays; the array constructor sets
        // the flag before calling here.
        if (!multiValue) throw new ValueFormatException();

        // 0 means the type has not been set yet
        if (this.type != type) {
            // A type is fixed on first use; later calls must pass the same code or fail.
            if (this.type == 0) this.type = type;
            else throw new ValueFormatException();
        }


        if (this.type == 2) {
            // An empty array lets the length comparison below allocate a block for every value on
            // the first call.
            if (value == null) value = new Object[0];

            Object[] target = (Object[])this.value;
            // Existing blocks are reused and only the count is adjusted, e.g. three blocks and two
            // values keep blocks 0 and 1 and schedule block 2 for deletion, while one block and
            // three values keep block 0 and add two new ones.
            if ((target == null ? 0 : target.length) != values.length) {
                Object[]r = new Object[values.length];
                if ((target == null ? 0 : target.length) > values.length) {
                    System.arraycopy(target,0,r,0,values.length);
                    for (int i = values.length; i < target.length; i++)
                        item.store.scheduleBlobDelete((CachedBlock)target[i]);
                } else {
                    // keep the existing blocks and add new ones
                    if (target != null) System.arraycopy(target,0,r,0,target.length);
                    for (int i = (target == null ? 0  : target.length); i < values.length; i++)
                        r[i] = new CachedBlock(this);
                }
                target = r;
                this.value = target;
            }

            // Each element must be a byte[], written into the block at the same index.
            for (int i = 0; i < values.length; i++)
                ((CachedBlock)target[i]).setData((byte[])values[i]);
        } else if (type == 10) {
            // store the ids of the referenced nodes
            Object[] r = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                try {
                    // References are stored as the target nodes' UUIDs; an element that is not a
                    // NodeImpl gives ValueFormatException.
                    r[i] = ((NodeImpl) values[i]).getUUID();
                } catch (com.fensalix.db.exceptions.UnsupportedOperationException ex){
                    throw new ValueFormatException(ex);
                } catch (ClassCastException ex){
                    throw new ValueFormatException("invalid reference value");
                }
            }
            value = r;
        } else if (this.type == 5) {
            Object[]r = new Object[values.length];
            for (int i = 0; i < r.length; i++) {
                // Dates are stored as milliseconds, matching how getValues and writeValue read
                // them.
                r[i] = ((Calendar)values[i]).getTimeInMillis();
            }
            value = r;
        } else {
            value = values;
        }

        markModified();
    }

    Property(String name, int type, Object[] values, NodeImpl item) throws ValueFormatException, StorageException {
        this(name,item);
        // An empty array is rejected before anything is stored.
        if (values.length == 0) throw new AssertionError ("multivalue property need at least one value");
        // Must precede setValues, which refuses a property not marked multi-value.
        multiValue = true;
        setValues(values, type);
    }

    public void setReference(NodeImpl value) throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = 10;
        try {
            // The node itself is not kept, only its UUID, so getReference looks it up again in the
            // store.
            this.value = value.getUUID();
        } catch (com.fensalix.db.exceptions.UnsupportedOperationException ex){
            throw new ValueFormatException(ex);
        }
        markModified();
    }

    public void setUniqueID(UniqueID value) throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = 9;
        this.value = value;
        markModified();
    }

    public void setString(String value) throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = TYPE_STRING;
        this.value = value;
        markModified();
    }

    public void setTypedString(String value, int type) throws ValueFormatException, StorageException{
        checkNotDeleted();
        // Only codes 1, 7, 8 and 10 are accepted; any other code leaves the property unchanged.
        switch (type) {
        case 7:
        case TYPE_STRING:
        case 8:
        case 10:
            break;
        default:
           throw new ValueFormatException();
        }
        this.type = type;
        // For a reference the text is parsed into a UniqueID; other codes keep the string.
        if (type == 10)
            this.value = UniqueID.createFromUUIDString(value);
        else
            this.value = value;
        markModified();
    }


    public void setBytes(byte[] value) throws ValueFormatException, StorageException{
        checkNotDeleted();
        if (this.type != 2) {
            // Binary may be set only on an untyped or already binary property.
            if (this.type != 0) throw new ValueFormatException();
            this.type = 2;
        }
        if (multiValue) throw new ValueFormatException();
        // An existing block is reused, so a later call overwrites the data in the same block.
        if (this.value == null) this.value = new CachedBlock(this);
        ((CachedBlock)this.value).setData(value);
        markModified();
    }

    public void setLong(long value)  throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = 3;
        this.value = value;
        markModified();
    }

    public void setDouble(double value)  throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = 4;
        this.value = value;
        markModified();
    }

    public void setCalendar(Calendar value)  throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = 5;
        // Only the milliseconds are kept, so the Calendar's own time zone is lost and getCalendar
        // rebuilds it in the default zone.
        this.value = value.getTimeInMillis();
        markModified();
    }

    public void setBoolean(boolean value)  throws ValueFormatException, StorageException{
        checkNotDeleted();
        type = 6;
        this.value = value;
        markModified();
    }

    /**
     * Encodes one value by type code: dates and longs as eight-byte longs, doubles and booleans in
     * their DataOutput forms, strings with writeUTF, ids through UniqueID.serialize and binary
     * through the block's own write. Codes 0 and 8 raise AssertionError, and codes not listed
     * write nothing.
     */
    void writeValue(DataOutputStream out, int type, Object value) throws StorageException  {
        try {
            switch (type){
            case 0:
                throw new AssertionError();
            case 2:
                ((CachedBlock)value).write(out);
                break;
            case 6: out.writeBoolean(((Boolean)value).booleanValue());
                break;
            case 5: out.writeLong(((Long)value).longValue());
                break;
            case 4: out.writeDouble(((Double)value).doubleValue());
                break;
            case 3: out.writeLong(((Long)value).longValue());
                break;
            case 7:
            // writeUTF prefixes a two-byte length and throws for text whose encoding exceeds 65535
            // bytes; that surfaces as StorageIOException.
            case TYPE_STRING:  out.writeUTF((String)value);
                break;
            case 8:
                throw new AssertionError();
            case 9:
            case 10 : ((UniqueID)value).serialize(out);
                break;
            }
        } catch (IOException ex) {
            throw new StorageIOException (ex);
        }
    }

    public void serialize3 (DataOutputStream out) throws StorageException {
        checkNotDeleted();

        try {
            out.writeUTF(getName());
            // The code is written as one byte, so deserialize reads it back with readByte.
            byte type = (byte)getType();
            out.writeByte(type);
            // -1 marks a single value; any count of zero or more marks an array of that many
            // values.
            int mvcount = -1;
            if (multiValue) {
                mvcount = ((Object[])value).length;
            }
            out.writeInt(mvcount);
            if (multiValue) {
                Object[] values = (Object[]) value;
                for (int i = 0; i < mvcount; i++) {
                    writeValue(out, type, values[i]);
                }
            } else {
                writeValue(out, type, value);
            }
        } catch (IOException ex) {
            throw new StorageIOException(ex);
        }
    }

    /**
     * Reads the layout serialize3 writes, replacing name, type, multiValue and value; item and
     * deleted are left as they were.
     */
    public void deserialize(DataInputStream in) throws StorageException {
        checkNotDeleted();
        try {
            name = in.readUTF();

            type = in.readByte();
            int mvcount = in.readInt();

            // A count of -1 means one value follows; zero or more means that many values follow.
            multiValue = mvcount > -1;

            if (multiValue) {
                Object[] values;
                // Some codes get arrays of their element class, others a plain Object[].
                switch (type) {
                case TYPE_STRING:
                    values = new String[mvcount];
                    break;
                case 6:
                    values = new Boolean[mvcount];
                    break;
                case 9:
                    values = new UniqueID[mvcount];
                    break;
                case 3:
                    values = new Long[mvcount];
                    break;
                case 4:
                    values = new Double[mvcount];
                    break;
                default:
                    values = new Object[mvcount];
                }

                for (int i = 0; i < mvcount; i++) {
                    values[i] = readValue(in, type);
                }
                value = values;
            } else {
                value = readValue(in, type);
            }

        } catch (OutOfMemoryError ex) {
            throw new ItemCorruptionException(ex);
        } catch (EOFException ex) {
            throw new ItemCorruptionException(ex);
        } catch (UTFDataFormatException ex) {
            throw new ItemCorruptionException(ex);
        } catch (IOException ex) {
            throw new StorageIOException(ex);
        }
    }

    /**
     * Reverses writeValue code by code, returning the same stored forms the setters produce.
     */
    Object readValue(DataInputStream in, int type) throws StorageException, IOException {
        switch (type){
        case 0:
            throw new AssertionError();
        case TYPE_STRING:
        case 7:
            try {
                return in.readUTF();
            } catch (EOFException ex) {
                throw new ItemCorruptionException(ex);
            } catch (UTFDataFormatException ex) {
                throw new ItemCorruptionException(ex);
            }
        case 8:
            throw new AssertionError();
        case 2:
            {
                // A new block owned by this property reads its own data from the stream.
                CachedBlock b = new CachedBlock(this);
                b.read(in);
                return b;
            }
        case 6:
            return Boolean.valueOf(in.readBoolean());
        case 5:
            // Dates come back as Longs of milliseconds, the form the date getters expect.
            return Long.valueOf(in.readLong());
        case 4:
            return Double.valueOf (in.readDouble());
        case 3:
            return Long.valueOf(in.readLong());
        case 9:
        case 10:
            return UniqueID.deserialize(in);
        }
        // An unknown code means the data cannot be read further.
        throw new ItemCorruptionException();
    }
}
