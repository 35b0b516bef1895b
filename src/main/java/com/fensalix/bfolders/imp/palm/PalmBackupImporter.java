/*
 * Imports a zipped backup archive into the folder store as contacts, tasks and memos. importFile
 * parses Manifest.xml, picks databases by their text name, and hands each one's uid to
 * importDatabase, which walks the length-prefixed records of Databases/<uid>.dat. Each record is
 * split by readDatabase and readRecords into a map from slot number to raw bytes, where a repeated
 * slot is shifted up by 256. The import routines read that map through getString and getInteger
 * and write items through the caller's Transaction. For contacts, order matters: applyContactField
 * removes the slots it consumes before buildNote gathers whatever is left.
 */
package com.fensalix.bfolders.imp.palm;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.app.TaskItemType;
import com.fensalix.bfolders.app.TaskPriority;
import com.fensalix.bfolders.app.TaskRepeat;
import com.fensalix.bfolders.app.TaskStatus;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.imp.AbstractImporter;
import com.fensalix.bfolders.imp.DataFormatException;
import com.fensalix.bfolders.imp.ImportException;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class PalmBackupImporter extends AbstractImporter {

    enum FieldType {
        CString, Unicode, Binary, Array
    }

    /**
     * Reads two bytes little-endian, so the bytes 0x34 0x12 give 0x1234; a missing byte raises
     * EOFException.
     */
    int readUInt16(InputStream is) throws EOFException, IOException {
        int v1 = is.read();

        if (v1 == -1) {
            throw new EOFException();
        }

        int v2 = is.read();

        if (v2 == -1) {
            throw new EOFException();
        }

        return (v2 << 8) | v1;
    }

    /**
     * Reads a little-endian 32-bit integer from an input stream
     */
    int readUInt32(InputStream is) throws EOFException, IOException {
        // Reads four bytes, least significant first, so 01 00 00 00 gives 1. When the top byte is
        // 0x80 or more the int comes out negative, and checkLength later rejects such a length.
        int v1 = is.read();

        if (v1 == -1) {
            throw new EOFException();
        }

        int v2 = is.read();

        if (v2 == -1) {
            throw new EOFException();
        }

        int v3 = is.read();

        if (v3 == -1) {
            throw new EOFException();
        }

        int v4 = is.read();

        if (v4 == -1) {
            throw new EOFException();
        }

        return (v4 << 24) | (v3 << 16) | (v2 << 8) | v1;
    }

    int readUInt8(InputStream is) throws EOFException, IOException {
        int v1 = is.read();

        if (v1 == -1) {
            throw new EOFException();
        }

        return v1;
    }
    
    /**
     * Collects bytes up to a zero terminator, which is consumed and not returned; each byte
     * becomes the char of the same value. Running out of data before the terminator raises
     * EOFException rather than returning a partial string.
     */
    String readCString(InputStream is) throws EOFException, IOException {
        StringBuffer sb = new StringBuffer();

        while (true) {
            int ch = is.read();

            if (ch == -1) {
                throw new EOFException();
            }

            if (ch == 0) {
                break;
            }

            sb.append((char) ch);
        }

        return sb.toString();
    }

    /**
     * Upper bound for every length field read from the archive; readBytes, readRecordBytes,
     * readEncodedText and readPaddedString all check against it before reading.
     */
    private static final int MAX_RECORD_LENGTH = 65500;

    /**
     * Rejects negative lengths, such as a 32-bit value with the high bit set, and lengths over
     * 65500, before any buffer is allocated.
     */
    private void checkLength(int len) throws DataFormatException {
        if (len < 0 || len > MAX_RECORD_LENGTH) {
            throw new DataFormatException();
        }
    }

    /**
     * Unlike readRecordBytes, a short read here throws DataFormatException instead of
     * EOFException, so importDatabase logs the record and moves on rather than treating it as end
     * of data.
     */
    byte[] readBytes(InputStream is, int len) throws IOException, DataFormatException {
        checkLength(len);
        byte[] v = new byte[len];
        for (int t = 0; t < len; t++) {
            int c = is.read();
            if (c == -1) {
                throw new DataFormatException();
            }
            v[t] = (byte) c;
        }
        return v;
    }

    

    /**
     * Reads len bytes of text whose first byte selects UTF-8 (0) or UTF-16 (1).
     */
    String readEncodedText(InputStream is, int len) throws EOFException, IOException, DataFormatException {
        // len counts the charset byte too, so len = 5 means one selector byte followed by four
        // text bytes.
        checkLength(len);

        List<Byte> bl = new ArrayList<Byte>();

        // The selector byte is only checked after all the text bytes are read: 0 means UTF-8, 1
        // means UTF-16, and any other value throws.
        int charset = is.read();

        for (int t = 1; t < len; t++) {
            int b = is.read();

            if (b == -1) {
                throw new EOFException();
            }

            bl.add((byte) b);
        }

        byte[] bytes = new byte[bl.size()];
        for (int t = 0; t < bl.size(); t++) {
            bytes[t] = bl.get(t);
        }

        Charset cs;
        if (charset == 0) 
        {
            cs = Charset.forName("UTF-8");
        }
        else if (charset == 1) 
        {
            cs = Charset.forName("UTF-16");
        }
        else 
        {
            throw new DataFormatException();
        }

        return cs.decode(ByteBuffer.wrap(bytes)).toString();
    }

    /**
     * Keeps every byte as a char except a zero in the last position; for len = 3 and the bytes 'A'
     * 'B' 0 the result is "AB".
     */
    String readPaddedString(InputStream is, int len) throws EOFException, IOException, DataFormatException {
        checkLength(len);
        StringBuffer sb = new StringBuffer();


        for (int t = 0; t < len; t++) {
            int c = is.read();
            if (c == -1) {
                throw new EOFException();
            }

            if (c == 0 && t == (len - 1)) // skip a trailing zero
            {
                continue;
            }

            sb.append((char) c);
        }


        return sb.toString();
    }

    /**
     * Maps each byte to the char of its unsigned value (0 to 255). Only a zero in the final
     * position is dropped, so {'A','B',0} gives "AB", while a zero earlier stays in the string as
     * a char of value 0.
     */
    String bytesToString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        int len = b.length;

        // Skip a trailing zero
        for (int t = 0; t < len; t++) {
            if (b[t] == 0 && t == (len - 1)) {
                continue;
            }

            sb.append((char) (b[t] & 0xFF));
        }

        return sb.toString();
    }

    /**
     * Converts 1, 2 or 4 little-endian bytes to an int
     */
    int bytesToInt(byte[] b) throws DataFormatException {
        // Little-endian with unsigned bytes, so {0x10, 0x27} gives 10000; lengths other than 1, 2
        // or 4 throw DataFormatException.
        int len = b.length;
        int result = 0;

        if (len == 1) {
            result |= b[0] & 0xFF;
        } else if (len == 2) {
            result |= b[0] & 0xFF;
            result |= ((b[1] & 0xFF) << 8);
        } else if (len == 4) {
            result |= b[0] & 0xFF;
            result |= ((b[1] & 0xFF) << 8);
            result |= ((b[2] & 0xFF) << 16);
            result |= ((b[3] & 0xFF) << 24);
        } else {
            throw new DataFormatException();
        }

        return result;
    }

    /**
     * Same selector rule as readEncodedText, applied to an array already in memory: byte 0 picks
     * UTF-8 (0) or UTF-16 (1), and the remaining bytes are decoded.
     */
    String decodeCharsetText(byte[] b) throws DataFormatException {
        byte charset = b[0];

        ByteBuffer bb = ByteBuffer.wrap(b, 1, b.length - 1);
        Charset cs;
        if (charset == 0) 
        {
            cs = Charset.forName("UTF-8");
        }
        else if (charset == 1) 
        {
            cs = Charset.forName("UTF-16");
        }
        else 
        {
            throw new DataFormatException();
        }
        
        return cs.decode(bb).toString();
    }

    /**
     * Returns null when the slot is absent, so callers can tell a missing value from zero.
     */
    Integer getInteger(Map<Integer, byte[]> items, int column) throws DataFormatException {
        byte[] data = items.get(column);
        if (data != null) {
            return bytesToInt(data);
        } else {
            return null;
        }
    }

    /**
     * Offset added to a slot number for each repeat of that slot in one record. For example, a
     * third slot 1 lands at 513, and a second slot 32 lands at 288.
     */
    private static final int SLOT_SIZE = 256;

    /**
     * Each field is a uint16 length, a uint8 slot, then that many bytes. The loop ends only on
     * EOFException, which also covers a field cut short, so a truncated last field is dropped and
     * the fields read so far are returned.
     */
    private Map<Integer, byte[]> readRecords(ByteArrayInputStream  is) throws IOException, DataFormatException{
        Map<Integer, byte[]> items = new HashMap<Integer, byte[]>();

        try {
            for (;;) {
                int length = readUInt16(is);
                int slot = readUInt8(is);

                byte[] data = readRecordBytes(is, length);
                // a repeated field goes to the next free slot
                int offset = 0;
                // Probes slot, slot+256, slot+512 and so on until it finds a free key. With three
                // fields in slot 1 this gives keys 1, 257 and 513, which is why the contact code
                // reads e-mail 2 and e-mail 3 at 257 and 513.
                while (items.get(slot + offset) != null) {
                    offset += SLOT_SIZE;
                }
                items.put(slot + offset, data);
            }
        } catch (EOFException e) {
        }
        return items;
    }

    /**
     * Discards a fixed 7-byte record header and parses the rest as fields; data shorter than the
     * header raises EOFException.
     */
    private Map<Integer, byte[]> readDatabase(byte[] b) throws EOFException, IOException, DataFormatException {
        ByteArrayInputStream is = new ByteArrayInputStream(b);

        final int HEADER_LENGTH = 7;

        // skip the record header
        for (int t = 0; t < HEADER_LENGTH; t++) {
            int c = is.read();
            if (c == -1) {
                throw new EOFException();
            }
        }

        return readRecords(is);
    }

    /**
     * A short read raises EOFException, which readRecords takes as the end of the field list.
     */
    byte[] readRecordBytes(InputStream is, int len) throws EOFException, IOException, DataFormatException{
        checkLength(len);
        byte[] b = new byte[len];

        for (int t = 0; t < len; t++) {
            int v = is.read();

            if (v == -1) {
                throw new EOFException();
            }

            b[t] = (byte) v;
        }

        return b;
    }

    /**
     * Chooses which routine importDatabase sends each decoded record to.
     */
    enum RecordType {
        Memos, Tasks, Contacts
    }

    /**
     * Tries the slot as plain single-byte text first. Only if it is absent does it try slot|0x80
     * as charset-tagged text, for example 1 then 129, or 257 then 385. Either result then has its
     * line endings normalized.
     */
    private String getString(Map<Integer, byte[]> items, int column) throws DataFormatException
    {
        byte[] data;
        String value;

        data = items.get(column);
        if (data != null) {
            value = bytesToString(data);
        } else {
            data = items.get(column | 0x80);
            if (data != null) {
                value = decodeCharsetText(data);
            } else {
                value = null;
            }
        }

        return normalizeNewlines(value);
    }

    private String normalizeNewlines(String text)
    {
        if (text == null)
        {
            return null;
        }
        // CR LF must be replaced before a lone CR, otherwise "a\r\nb" would become two line breaks
        // instead of one.
        return  (text.replace("\r\n", "\n") // CR LF -> LF
        .replace('\r','\n')); // CR -> LF
    }

    /**
     * Joins slots 61, 62 and 69 on separate lines, adds 70 after ", " and 71 after a space on the
     * same line, then 72 on a new line. With values A to F this gives "A\nB\nC, D E\nF". Returns
     * null when every slot is absent.
     */
    private String buildHomeAddress(Map<Integer, byte[]> items) throws DataFormatException
    {
        StringBuffer sb = new StringBuffer();
        String str;

        str = getString(items, 61);
        if (str != null)
        {
            sb.append(str);
        }

        str = getString(items, 62);
        if (str != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(str);
        }
        
        str = getString(items, 69);
        if (str != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(str);
        }
        
        str = getString(items, 70);
        if (str != null)
        {
            sb.append(", ");
            sb.append(str);
        }
        
        str = getString(items, 71);
        if (str != null)
        {
            sb.append(' ');
            sb.append(str);
        }
            
        str = getString(items, 72);
        if (str != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(str);
        }
        
        if (sb.length() > 0)
        {
            return sb.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Same layout as buildHomeAddress using slots 35, 36, 38, 39, 40 and 41. Slot 37 is not read
     * here.
     */
    private String buildWorkAddress(Map<Integer, byte[]> items) throws DataFormatException
    {
        StringBuffer sb = new StringBuffer();
        String str;

        str = getString(items, 35);
        if (str != null)
        {
            sb.append(str);
        }

        str = getString(items, 36);
        if (str != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(str);
        }
        
        str = getString(items, 38);
        if (str != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(str);
        }
        
        str = getString(items, 39);
        if (str != null)
        {
            sb.append(", ");
            sb.append(str);
        }
        
        str = getString(items, 40);
        if (str != null)
        {
            sb.append(' ');
            sb.append(str);
        }
            
        str = getString(items, 41);
        if (str != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(str);
        }
        
        if (sb.length() > 0)
        {
            return sb.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * The custom field is written only when the slot has text and createUniqueEntry returns an
     * entry. Otherwise the slot stays in the map and buildNote later writes it into the note as a
     * labeled line.
     */
    private void applyContactField(Object item, Map<Integer, byte[]> items, int column, String label, com.fensalix.bfolders.forms.FieldType fieldType,
            Transaction tran)
        throws DataFormatException, DataException
    {
        String str;
        
        str = getString(items, column);
        
        if (str != null)
        {
            CustomField cf = createUniqueEntry(item, tran);
            if (cf != null)
            {
                cf.setValueText(label, tran, item);
                cf.setValue(str, tran, item);
                if (fieldType != null)
                {
                    cf.setInputType(fieldType, tran, item);
                }
                // Both the plain and the 0x80-tagged slot are removed, because getString would
                // fall back to the tagged one if only the plain one were gone.
                items.remove(column); // prevent duplicates
                items.remove(column | 0x80);
            }
        }
    }

    /**
     * Skips null values and puts each labeled value on its own line, for example "PIN: 1234".
     */
    private void appendLabeled(StringBuffer sb, String label, String value)
    {
        if (value != null)
        {
            if (sb.length() > 0)
            {
                sb.append('\n');
            }
            sb.append(label);
            sb.append(": ");
            sb.append(value);
        }
    }

    /**
     * Builds the note text from the note field and the labeled fields still left in the map
     */
    private String buildNote(Map<Integer, byte[]> items) throws DataFormatException
    {
        // Slot 64 leads the note. Because applyContactField already removed every slot it turned
        // into a custom field, the labeled lines list only values that could not be stored that
        // way. Returns an empty string, never null, so importContact tests its length.
        StringBuffer sb = new StringBuffer();
        String str;
            
        str = getString(items, 64);
        if (str != null)
        {
            sb.append(str);
        }
        
        appendLabeled(sb, "Nickname", getString(items, 86));
        appendLabeled(sb, "E-Mail 2", getString(items, 257));
        appendLabeled(sb, "E-Mail 3", getString(items, 513));
        appendLabeled(sb, "PIN", getString(items, 10));
        appendLabeled(sb, "Pager", getString(items, 9));
        appendLabeled(sb, "Home Phone 2", getString(items, 17));
        appendLabeled(sb, "Other Phone", getString(items, 18));
        appendLabeled(sb, "Mobile Phone 2", getString(items, 19));
        appendLabeled(sb, "Home Fax", getString(items, 20));
        appendLabeled(sb, "Birthday", getString(items, 82));
        appendLabeled(sb, "Anniversary", getString(items, 83));
        appendLabeled(sb, "Custom 1", getString(items, 65));
        appendLabeled(sb, "Custom 2", getString(items, 66));
        appendLabeled(sb, "Custom 3", getString(items, 67));
        appendLabeled(sb, "Custom 4", getString(items, 68));

        return sb.toString();
    }
    
    /**
     * Everything is read from the one slot map and written to one new contact. The custom-field
     * pass runs first because it removes slots that buildNote would otherwise repeat in the note.
     */
    private void importContact(Object folder, Map<Integer, byte[]> items, Transaction tran)
        throws DataFormatException, ValueFormatException, DataException
    {
        // Skip records that carry field 44
        if (getString(items, 44) != null)
        {
            // Returns before any folder or item is created, so such records leave no trace in the
            // store.
            return;
        }

        String category;

        // A category prefixes the folder name: "Work" gives "Work Contacts", and no category gives
        // plain "Contacts".
        category = getString(items, 59);

        if (category == null) {
            category = "";
        } else {
            category += " ";
        }

        Object containerFolder = resolvePath(folder, category + "Contacts", "jla:ContactList", tran);

        Object item;
        item = tran.addItem(containerFolder, "jla:Contact");

        String email = getString(items, 1);

        // Put custom data in custom fields
        com.fensalix.bfolders.forms.FieldType plainType = com.fensalix.bfolders.forms.FieldType.AUTO;

        applyContactField(item, items, 86, "Nickname", plainType, tran);
        applyContactField(item, items, 257, "E-Mail 2", com.fensalix.bfolders.forms.FieldType.EMAIL, tran);
        applyContactField(item, items, 513, "E-Mail 3", com.fensalix.bfolders.forms.FieldType.EMAIL, tran);
        applyContactField(item, items, 19, "Mobile Phone 2", com.fensalix.bfolders.forms.FieldType.PHONE, tran);
        applyContactField(item, items, 17, "Home Phone 2", com.fensalix.bfolders.forms.FieldType.PHONE, tran);
        applyContactField(item, items, 18, "Other Phone", com.fensalix.bfolders.forms.FieldType.PHONE, tran);
        applyContactField(item, items, 20, "Home Fax", com.fensalix.bfolders.forms.FieldType.PHONE, tran);
        applyContactField(item, items, 9, "Pager", com.fensalix.bfolders.forms.FieldType.PHONE, tran);
        applyContactField(item, items, 10, "PIN", plainType, tran);
        applyContactField(item, items, 82, "Birthday", plainType, tran);
        applyContactField(item, items, 83, "Anniversary", plainType, tran);
        applyContactField(item, items, 65, "Custom 1", plainType, tran);
        applyContactField(item, items, 66, "Custom 2", plainType, tran);
        applyContactField(item, items, 67, "Custom 3", plainType, tran);
        applyContactField(item, items, 68, "Custom 4", plainType, tran);

        // Common values
        String workFax = getString(items, 3);
        String work = getString(items, 6);
        String home = getString(items, 7);
        String mobile = getString(items, 8);
        String work2 = getString(items, 16);
        String first = getString(items, 32);
        // Slot 288 is 32 + 256, the second occurrence of slot 32 in the record, which is read here
        // as the middle name.
        String middle = getString(items, 288);
        String org = getString(items, 33);
        String jtitle = getString(items, 42);
        String url = getString(items, 54);
        String namePrefix = getString(items, 55);

        // Build a name
        StringBuffer nameBuff = new StringBuffer();

        // Joins prefix, first and middle with single spaces, skipping absent parts; "Dr" and "Ann"
        // alone give "Dr Ann". The name is set only if at least one part exists.
        if (namePrefix != null) {
            nameBuff.append(namePrefix);
        }

        if (first != null) {
            if (nameBuff.length() > 0) {
                nameBuff.append(' ');
            }
            nameBuff.append(first);
        }

        if (middle != null) {
            if (nameBuff.length() > 0) {
                nameBuff.append(' ');
            }
            nameBuff.append(middle);
        }

        if (nameBuff.length() > 0) {
            tran.setPropertyAsString(item, "jlas:name", nameBuff.toString());
        }

        tran.setPropertyAsString(item, "jlas:email", email);
        tran.setPropertyAsString(item, "jlas:telcell", mobile);
        tran.setPropertyAsString(item, "jlas:url", url);

        tran.setPropertyAsString(item, "jlas:org", org);
        tran.setPropertyAsString(item, "jlas:jtitle", jtitle);

        tran.setPropertyAsString(item, "jlas:telwork", work);
        tran.setPropertyAsString(item, "jlas:telwork2", work2);
        tran.setPropertyAsString(item, "jlas:faxwork", workFax);
        // The addresses and note are built after the custom-field pass, so they see the map after
        // applyContactField has removed slots from it.
        tran.setPropertyAsString(item, "jlas:adrwork", buildWorkAddress(items));

        tran.setPropertyAsString(item, "jlas:telhome", home);
        tran.setPropertyAsString(item, "jlas:adrhome", buildHomeAddress(items));
        String note = buildNote(items);
        // An empty note leaves both the note property and the HasNote mixin off the contact.
        if (note.length() > 0)
        {
            tran.setPropertyAsString(item, "jlas:note", note);
            tran.addMixin(item, "jla:HasNote");
        }

    }
    
    /**
     * A contacts-database record carries the real contact as a nested field list in slot 10. That
     * list has no 7-byte header, so it goes straight to readRecords. When slot 10 is absent the
     * stream constructor throws, and importDatabase's general catch logs the record.
     */
    private void importNestedContacts(Object folder, Map<Integer, byte[]> items, Transaction tran)
        throws DataFormatException, IOException, DataException
    {
        // Create a Contact entry from the serialized data
        byte[] data = items.get(10);
        ByteArrayInputStream is = new ByteArrayInputStream(data);
        Map<Integer, byte[]> rawCitems = readRecords(is);
        importContact(folder, rawCitems, tran);
    }

    /**
     * Slots used here: 1 title, 2 note body, 4 category.
     */
    private void importMemo(Object folder, Map<Integer, byte[]> items, Transaction tran)
        throws DataException, DataFormatException
    {
        String category = getString(items, 4);
        String title = getString(items, 1);
        String note = getString(items, 2);

        // The title becomes the first line when both parts exist; with only one part, that part is
        // used alone, and with neither the text is null.
        String text = note != null ? (title != null ? title + "\n" + note : note) : title;
        
        if (category == null) {
            category = "";
        } else {
            category += " ";
        }

        // As with contacts, a category prefixes the folder name, for example "Home Memos".
        Object containerFolder = resolvePath(folder, category + "Memos", "jla:Folder", tran);
        Object item;
        item = tran.addItem(containerFolder, "jla:Note");
        tran.setPropertyAsString(item, "jlas:note", text);
    }

    private void importTask(Object folder, Map<Integer, byte[]> items, Transaction tran)
        throws DataException, DataFormatException
    {

        String title;
        String note;
        String category; 
        byte[] repeat;
        Integer endDate;
        Integer completed;
        Integer priority;
        
        // Slots read here: 2 title, 3 note, 5 due date in minutes, 9 completion flag, 10 priority,
        // 12 raw repeat block, 17 category.
        title= getString(items, 2);
        note = getString(items, 3);
        
        endDate = getInteger(items, 5);
        completed = getInteger(items, 9);
        category = getString(items, 17);
        priority = getInteger(items, 10);
        repeat = items.get(12);

        if (category == null) {
            category = "";
        } else {
            category += " ";
        }

        Object containerFolder = resolvePath(folder, category + "Tasks", "jla:TaskList", tran);

        Object item;
        item = tran.addItem(containerFolder, "jla:Task");
        if (title != null)
        {
            tran.setPropertyAsString(item, "jlas:title", title);
        }
        if (note != null) 
        {
            tran.setPropertyAsString(item, "jlas:note", note);
            tran.addMixin(item, "jla:HasNote");
        }

        TaskPriority tp;

        // A priority of 0 maps to HIGH, 2 to LOW, and any other value to NORMAL; an absent slot
        // leaves the priority unset.
        if (priority != null) {
            tp = TaskPriority.NORMAL;
            if (priority == 0) {
                tp = TaskPriority.HIGH;
            }
            else if (priority == 2) {
                tp = TaskPriority.LOW;
            }
            
            TaskItemType.getInstance().setPriority(tran, item, tp);                
        }

        TaskStatus st;
        
        // Only the value 2 counts as complete; every other present value sets INCOMPLETE.
        if (completed != null) {
            st = TaskStatus.INCOMPLETE;
            if (completed == 2) {
                st = TaskStatus.COMPLETE;
            }
            TaskItemType.getInstance().setStatus(tran, item, st);
        }

        if (endDate != null) {
            tran.setPropertyAsDate(item, "jla:due", decodeDate(endDate));
        }

        if (repeat != null) {
            TaskRepeat tr;

            // Byte 0 selects the repeat kind: 1 is daily, 3 monthly and 5 yearly. Kind 12 becomes
            // EVERY_WORKDAY when byte 12 equals 62 and EVERY_WEEK otherwise. Any other kind leaves
            // tr null, and that null is still passed to setRepeat.
            byte type = repeat[0];
            tr = null;

            if (type == 1) {
                tr = TaskRepeat.EVERY_DAY;
            }

            if (type == 12) {
                tr = repeat[12] == 62 ? TaskRepeat.EVERY_WORKDAY : TaskRepeat.EVERY_WEEK;
            }

            if (type == 3) {
                tr = TaskRepeat.EVERY_MONTH;
            }

            if (type == 5) {
                tr = TaskRepeat.EVERY_YEAR;
            }

            TaskItemType.getInstance().setRepeat(tran, item, tr);
        }
    }

    /**
     * Converts minutes counted from the start of 1900 (GMT) to a calendar
     */
    private Calendar decodeDate(int date) {

        // The GMT zone keeps the result free of local daylight-saving shifts, and clear() zeroes
        // every field so that seconds and milliseconds stay 0.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.clear();
        int left = date;

        int t = 1900;
        // Subtracts whole years of 365 or 366 days in minutes, starting from 1900 and going no
        // later than 2020. Example: 527100 minus 525600 (the 365 days of 1900) leaves 1500, in
        // year 1901.
        while (t <= 2020) {
            cal.set(Calendar.YEAR, t);
            int yearDays = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
            if ((left - (yearDays * 24 * 60)) < 0) {
                break;
            }
            left -= yearDays * 24 * 60;

            t++;
        }


        t = 0;
        // Month lengths depend on the year set above, so February has 29 days in a leap year.
        // Continuing the example, 1500 is less than January's 44640 minutes, so the month stays
        // January.
        while (t < 12) {
            cal.set(Calendar.MONTH, t);
            int monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if ((left - (monthDays * 24 * 60)) < 0) {
                break;
            }

            left -= monthDays * 24 * 60;

            t++;
        }


        // Day of month is 1-based. In the example, 1500 / 1440 = 1 gives the 2nd, and the
        // remaining 60 minutes give 01:00, so the result is 2 Jan 1901 01:00 GMT.
        int day = left / (24 * 60);

        cal.set(Calendar.DAY_OF_MONTH, day + 1);

        left -= day * 24 * 60;

        int hour = left / 60;

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, left - (hour * 60));

        return cal;
    }

    /**
     * Does nothing when the archive has no file for the uid. Failures while reading or importing
     * one record are logged, and the loop tries the next one; an IOException on open or close is
     * logged for the whole database.
     */
    private void importDatabase(Object folder, String nodeId, RecordType type, ZipFile zip, Transaction tran)
        throws DataException
    {
        ZipEntry entry = zip.getEntry("Databases/" + nodeId + ".dat");

        if (entry != null) {
            try {
                InputStream is = zip.getInputStream(entry);
                try {

                    // Skip the database header
                    readCString(is);

                    readUInt32(is);

                    readCString(is);

                    // Each record starts with a uint16 type. 0xffff marks an entry whose 4
                    // following bytes are skipped. Any other type is followed by a uint32 length
                    // and the record bytes. Running out of data while reading the type is the
                    // normal end of the database.
                    for (;;) {
                        try {
                            int recordType = readUInt16(is);
                            if (recordType == 0xffff) {
                                readUInt32(is);
                                continue;
                            }
                        } catch (EOFException e) {
                            break;
                        }

                        try {
                            int len = readUInt32(is);

                            byte[] data = readBytes(is, len);

                            // now read all the fields from the DB
                            Map<Integer, byte[]> items = readDatabase(data);

                            switch (type) {
                                case Contacts:
                                    importNestedContacts(folder, items, tran);
                                    break;
                                case Memos:
                                    importMemo(folder, items, tran);
                                    break;
                                case Tasks:
                                    importTask(folder, items, tran);
                                    break;
                            }

                        } catch (DataFormatException dfe) {
                            Log.warning("Cannot read a record of " + type);
                        } catch (Exception e) {
                            Log.warning("Cannot read a record of " + type);
                        }
                    }

                } finally {
                    is.close();
                }
            } catch (IOException e) {
                Log.warning("Cannot read " + type);
            }
        }

    }

    @Override
    public Object importFile(File file, Transaction tran, IProgressMonitor monitor) throws IOException, ImportException, DataException
    {
        // The zip is closed in the finally block whether or not the import succeeds.
        ZipFile zip = new ZipFile(file);
        try {

            // Get the manifest file and read all the data
            ZipEntry manifestEntry = zip.getEntry("Manifest.xml");



            Document doc = null;

            if (manifestEntry == null) {
                // A file without Manifest.xml is rejected before any folder is created.
                throw new DataFormatException("No manifest");
            } else {
                InputStream is = zip.getInputStream(manifestEntry);
                try {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Do not resolve external entities of the imported file
                        try {
                            // External general and parameter entities are turned off so the
                            // manifest cannot pull in outside content. A parser that rejects these
                            // features still parses, with its default settings.
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException e) {
                            // not supported by this parser
                        }
                        doc = factory.newDocumentBuilder().parse(is);
                    } finally {
                        is.close();
                    }
                } catch (ParserConfigurationException e1) {
                    // A parser that cannot be configured is treated as a platform problem and
                    // raised as an Error, not as bad input.
                    throw new Error(e1);
                } catch (SAXException e1) {
                    throw new DataFormatException("Cannot parse the manifest");
                }
            }


            // Every import goes into a folder named "Imported Data" under the root folders; the
            // contacts, tasks and memos subfolders are resolved beneath it.
            Object folder = FolderAppInitializer.addFolder(FolderAppInitializer.getFolders(tran), "Imported Data", tran);

            // Look for supported databases
            NodeList dbs = doc.getElementsByTagName("Database");
            for (int t = 0; t < dbs.getLength(); t++) {
                Node dbNode = dbs.item(t);

                if (dbNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element dbElement = (Element) dbNode;
                    // Only a Database element whose first child is a text node is considered; that
                    // text is the database name, and the uid attribute names its .dat file.
                    Node nameNode = dbElement.getFirstChild();
                    if (nameNode == null || (nameNode.getNodeType() != Node.TEXT_NODE)) {
                        continue;
                    }
                    Text text = (Text) nameNode;
                    String name = text.getNodeValue();
                    String nodeId = dbElement.getAttribute("uid");


                    // Only these three names are imported; other databases listed in the manifest
                    // are ignored.
                    if ("Address Book - All".equals(name)) {
                        importDatabase(folder, nodeId, RecordType.Contacts, zip, tran);
                    }
                    if ("Tasks".equals(name)) {
                        importDatabase(folder, nodeId, RecordType.Tasks, zip, tran);
                    } else if ("Memos".equals(name)) {
                        importDatabase(folder, nodeId, RecordType.Memos, zip, tran);
                    }
                }
            }

            return folder;
        } finally {
            zip.close();
        }
    }
    
    /**
     * The importer is built with only the date formats; the first argument passed to the
     * superclass is null.
     */
    public PalmBackupImporter(final DateFormats dateF)
    {
        super(null, dateF);
    }

    @Override
    public Object importStream(Reader reader, Transaction tran, IProgressMonitor monitor)
            throws DataException, ImportException, IOException
    {
        // Only zip files can be imported, so reading from a character stream always fails with an
        // Error.
        throw new Error("Not supported");
    }
}
