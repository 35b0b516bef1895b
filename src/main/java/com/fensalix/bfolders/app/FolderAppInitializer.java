package com.fensalix.bfolders.app;

import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemFormatter;
import com.fensalix.bfolders.forms.CustomField;
import com.fensalix.bfolders.forms.EmphasisLevel;
import com.fensalix.bfolders.forms.FieldType;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.db.IAppInitializer;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.ItemIterator;
import com.fensalix.db.Transaction;
import com.fensalix.db.UniqueID;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.ItemException;
import com.fensalix.db.exceptions.PathNotFoundException;
import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.util.ArrayList;
import java.util.List;

/** This class is responsible for checking that a database is properly initialized. 
 * 
 * The database should be initialized on startup with initApp or initAndUpgradeApp. 
 * 
 * These methods create the top level items in the database
 * and perform any upgrades needed.
 */
public class FolderAppInitializer implements IAppInitializer
{
    /** Prefix used for properties. */
    static final String PREFIX = "jla:"; 
    
    /** Folder app is version 4. */
    public static final int INTEROP_VERSION = 4; 
    
    /** Prefix used for string properties. */
    public static final String STRING_PREFIX = "jlas:"; 
    
    /** Prefix used for link properties. */
    public static final String LINK_PREFIX = "jlal:";
    
    /** Prefix used for text properties. */
    public static final String TEXT_PREFIX = "jlat:";
    
    /** Prefix used for flag properties. */
    public static final String FLAG_PREFIX = "jlaf:";
    
    /** Created property. Used for all items. */
    static final String CREATED_PROPERTY = "jla:crt";
    
    /** Name of folders item. */
    private static final String FOLDERS_NAME = "jla:folders";
   
    /** Name of location universal properties item */
    private static final String LOCATION_NAME = "jla:location";
    
    /** Name of task context list. */
    static final String TASK_CONTEXT_LIST_NAME = "jla:taskContextList";
    
    /** Name of trash item. */
    static final String TRASH_NAME = "jla:trash";
    
    /** Name of card template list item. */
    static final String CARD_TEMPLATE_LIST_NAME = "jla:cardTemplateList";

    /** Version property. */
    private static final String VERSION_PROPERTY = "jla:ver";

    /** Database version. */
    private static final long DB_VERSION = 4;
    
    /** ID of folders item. */
    private static final UniqueID FOLDERS_ID;
    
    /** Task context list ID. */
    static final UniqueID TASK_CONTEXT_LIST_ID;
    
    /** Trash item ID. */
    static final UniqueID TRASH_ID;
    
    /** Card template list ID. */
    static final UniqueID CARD_TEMPLATE_LIST_ID;
    
    /** Location ID. */
    static final UniqueID LOCATION_ID;
    
    /** Access code template ID. */
    static final UniqueID ACCESS_CODE_TEMPLATE_ID;
    
    /** Bank account template ID. */
    static final UniqueID BANK_ACCOUNT_TEMPLATE_ID;

    /** Combination template ID. */
    static final UniqueID COMBINATION_TEMPLATE_ID;

    static final UniqueID RESERVED_ID;

    /**
     * These fixed UUIDs give the system items the same ids in every database. findCardTemplate,
     * findTaskContext and DuplicateFixer match items by them. The literals are well formed, so a
     * ValueFormatException would make class initialization fail with an AssertionError.
     */
    static 
    {
        try
        {
            FOLDERS_ID = UniqueID.createFromUUIDString( "0ff2f1e0-85fd-471c-8192-02e2708f4325" );
            TASK_CONTEXT_LIST_ID = UniqueID.createFromUUIDString( "9a659080-a7c7-42e0-a0f0-2be97d58272e" );
            TRASH_ID = UniqueID.createFromUUIDString( "83c1ca42-83e3-40ef-8626-20e366043aeb" );
            CARD_TEMPLATE_LIST_ID = UniqueID.createFromUUIDString( "eedba787-c187-4f07-a5be-d1897237cde4" );
            LOCATION_ID = UniqueID.createFromUUIDString( "c85ccc3f-2ea1-4a5a-ba71-cb0c98fb9d3c" );
            ACCESS_CODE_TEMPLATE_ID = UniqueID.createFromUUIDString( "f6984205-a120-4e1f-b06a-aabd9227dadc" );
            BANK_ACCOUNT_TEMPLATE_ID = UniqueID.createFromUUIDString( "2c4922e8-8161-41ae-b765-bf62e03c8be7" );
            COMBINATION_TEMPLATE_ID = UniqueID.createFromUUIDString( "d264cb4b-220c-4b4e-bc3e-71b39236e871" );
            RESERVED_ID = UniqueID.createFromUUIDString( "b5f34456-0d73-4034-b057-73375b3a3b71" );
        }
        catch ( ValueFormatException e )
        {
            // can't happen
            throw new AssertionError();
        }
    }
    
    /** Item type names that bFolders knows about. */
    private static final String[] KNOWN_TYPES = { "jla:Folder", 
                                                  "jla:TaskList",
                                                  "jla:Journal", 
                                                  "jla:ContactList",
                                                  "jla:Trash",
                                                  "jla:CardTemplateList",
                                                  TaskContextListItemType.TYPE_NAME };

    /** Initialize database with the proper items. These form the top level of the database.
     * 
     * @param t
     * @throws DataException
     */
    private void createRootItems( Transaction t ) throws DataException
    {
        // Only the folders item carries the version property, and both init methods treat its
        // absence as a brand new database. The card template list must be added before
        // createStockTemplates, which places the templates in it.
        Object root = t.getRootItem();
        
        // create folders item
        Object folders = t.addItem( root, "jla:Folder", FOLDERS_NAME, FOLDERS_ID );
        t.setPropertyAsLong( folders, VERSION_PROPERTY, DB_VERSION );
        
        // create task context list
        t.addItem( root, TaskContextListItemType.TYPE_NAME, TASK_CONTEXT_LIST_NAME, TASK_CONTEXT_LIST_ID );
        
        // create trash item
        t.addItem( root, "jla:Trash", TRASH_NAME, TRASH_ID );
  
        // create templates item
        t.addItem( root, "jla:CardTemplateList", CARD_TEMPLATE_LIST_NAME, CARD_TEMPLATE_LIST_ID );

        // create templates      
        createStockTemplates( t );
        
        // create location item
        t.addItem( root, null, LOCATION_NAME, LOCATION_ID );
    }
    
    /** Utility function for adding a folder to the database. 
     * 
     * @param t database
     * @return object
     * @throws DataException
     */
    public static Object addFolder( Object parent, String name, Transaction t ) throws DataException
    {
        // The title is stored as a string property named jlas:title.
        Object o = t.addItem( parent, "jla:Folder" );
        t.setPropertyAsString( o, STRING_PREFIX + "title", name );
        return o;
    }
    
    /** Find a template by id. 
     * 
     * @param id id to find
     * @param t database
     * @return object or null if not found
     * @throws DataException
     */
    public static Object findCardTemplate( UniqueID id, Transaction t ) throws DataException
    {
        // Linear scan of the template list. Returns null when no child has this id, which includes
        // a null id.
        Object cardTemplateList = getCardTemplateList( t );
        for ( ItemIterator i = t.getItems( cardTemplateList ); i.hasNext(); )
        {
            Object item = i.nextItem();
            UniqueID itemId = t.getUniqueID( item );
            if ( itemId.equals( id ) )
                return item;
        }     
        return null;
    }
 
    /** List available templates. 
     * 
     * @param t database
     * @return list with unique ids
     * @throws DataException
     */
    public static List<UniqueID> listCardTemplateIds( Transaction t ) throws DataException
    {
        Object cardTemplateList = getCardTemplateList( t );
        ItemIterator i = t.getItems( cardTemplateList );
        // Presized from the iterator's size. Ids are added in iteration order.
        ArrayList<UniqueID> result = new ArrayList<>( i.getSize() );
        for ( ; i.hasNext(); )
        {
            Object item = i.nextItem();
            result.add( t.getUniqueID( item ) );
        }
        return result;
    }
    
    /** Get template list. 
     * 
     * @param t database
     * @return template list item
     * @throws StorageException
     * @throws ItemException
     */
    public static Object getCardTemplateList( Transaction t ) throws StorageException, ItemException
    {
        return t.getItemByName( t.getRootItem(), CARD_TEMPLATE_LIST_NAME );
    }
    
    /** Get folders item. 
     * 
     * @param t database
     * @return folders item
     * @throws StorageException
     * @throws ItemException
     */
    public static Object getFolders( Transaction t ) throws StorageException, ItemException
    {
        return t.getItemByName( t.getRootItem(), FOLDERS_NAME );
    }
    
    /** Get creation time of an item. 
     * 
     * @param o object
     * @param t database
     * @return time measured in milliseconds from 1/1/70 in GMT
     * @throws DataException
     */
    public static long getCreatedTime( Object o, Transaction t ) throws DataException
    {
        return t.getPropertyAsLong( o, CREATED_PROPERTY );
    }

    /** Get the parent of an item. 
     * 
     * @param o object
     * @param t database
     * @return parent item, or null if the parent is the root item
     * @throws StorageException
     */
    public static Object getParent( Object o, Transaction t ) throws StorageException
    {
        Object parent = t.getParentItem( o );
        // Identity comparison with the root item, so top-level items report no parent.
        return parent == t.getRootItem() ? null : parent;
    }
    
    /** Get location item. 
     * 
     * @param t database
     * @return location item
     * @throws DataException
     */
    public static Object getLocation( Transaction t ) throws DataException
    {
        return t.getItemByName( t.getRootItem(), LOCATION_NAME );
    }

    /** Get the naming prefix for string properties.
     *  
     *  @return prefix
     */
    public static String getStringPrefix()
    {
        return STRING_PREFIX;
    }
    
    /** Find a task context by id. 
     * 
     * @param id task context id to find
     * @param t database
     * @return object or null if not found
     * @throws DataException
     */
    public static Object findTaskContext( UniqueID id, Transaction t ) throws DataException
    {
        Object contextList = getTaskContextList( t );
        for ( ItemIterator i = t.getItems( contextList ); i.hasNext(); )
        {
            Object item = i.nextItem();
            UniqueID itemId = t.getUniqueID( item );
            if ( itemId.equals( id ) )
                return item;
        }     
        return null;
    }

    /** List task context ids. 
     * 
     * @param t database
     * @return list of unique ids
     * @throws DataException
     */
    public static List<UniqueID> listTaskContextIds( Transaction t ) throws DataException
    {
        Object contextList = getTaskContextList( t );
        ItemIterator i = t.getItems( contextList );
        ArrayList<UniqueID> result = new ArrayList<>( i.getSize() );
        for ( ; i.hasNext(); )
        {
            Object item = i.nextItem();
            result.add( t.getUniqueID( item ) );
        }
        return result;
    }
    
    /** Get task context list. 
     * 
     * @param t database
     * @return task context item
     * @throws StorageException
     * @throws ItemException
     */
    public static Object getTaskContextList( Transaction t ) throws StorageException, ItemException
    {
        return t.getItemByName( t.getRootItem(), TASK_CONTEXT_LIST_NAME );
    }
    
    /** Get trash item. 
     * 
     * @param t database
     * @return trash item
     * @throws StorageException
     * @throws ItemException
     */
    public static Object getTrash( Transaction t ) throws StorageException, ItemException
    {
        return t.getItemByName( t.getRootItem(), TRASH_NAME );
    }
    
    /** Get the version number of a particular item. 
     * 
     * @param o item should be the root folders item generally.
     * @param t database
     * @return version number of item. Items without a version property are considered to be version 1.
     * @throws ValueFormatException
     * @throws StorageException
     */
    private static long getVersion( Object o, Transaction t ) throws ValueFormatException, StorageException
    {
        try
        {
            // Databases written before the version property existed read as version 1, so every
            // upgrade step runs for them.
            long version = t.getPropertyAsLong( o, VERSION_PROPERTY );
            return version;
        }
        catch ( PathNotFoundException e )
        {
            // ver was not found, assume version 1
            return 1;
        }
    }
    
    /** Return true if parent will accept a child of the given childType. Will delegate to item type
     * objects if needed.
     * 
     * @param parent
     * @param childType type name
     * @param t transaction
     * @return true if this type is allowed as a child type.
     * @throws StorageException
     */
    public static boolean acceptsChildType( Object parent, String childType, Transaction t ) throws StorageException
    {
        // Here items of an unregistered type accept no children. checkTypeCompatibility, by
        // contrast, lets them through.
        ItemType it = ItemTypeRegistry.getItemType( t.getPrimaryType( parent ) );
        if ( it == null )
            return false;
        return it.acceptsChildKey( childType );
    }
    
    /** Returns true if this item is a type bFolders knows about and can deal with. 
     * 
     * @param item
     * @return true if known
     * @throws StorageException
     */
    public static boolean isKnownItem( Object item, Transaction t ) throws StorageException
    {
        String primaryType = t.getPrimaryType( item );
        // Membership in KNOWN_TYPES alone decides whether the primary type is recognised.
        return ItemFormatter.contains( primaryType, KNOWN_TYPES );
    }
  
    /** Returns true for internal properties.
     * 
     * @param name property name
     * @return true if this property should not be copied.
     */
    private static boolean isInternalProperty( String name )
    {
        // version or created
        return VERSION_PROPERTY.equals( name ) || CREATED_PROPERTY.equals( name );
    }

    /** Returns true for items that should never be deleted.
     * 
     * @param t transaction
     * @param item to check
     * @return true if this item is not user deleteable
     * @throws StorageException
     */    
    private boolean isSystemItem( Object item, Transaction t ) throws StorageException, ItemException
    {
        // top level items don't get deleted
        return getTrash( t ) == item || getTaskContextList( t ) == item || getFolders( t ) == item 
                || getCardTemplateList( t ) == item || t.getItemByName( t.getRootItem(), LOCATION_NAME ) == item;
    }
    
    /** Returns true if this item is a card template with a name. 
     * 
     * @param item item to check
     * @param t transaction
     * @return true if the item is a named card template.
     */
    public static boolean isNamedTemplate( Object item, Transaction t ) throws StorageException
    {
        // check type first
        String type = t.getPrimaryType( item );
        if ( !"jla:CardTemplate".equals( type ) )
            return false;
        
        // check name
        String name = t.getName( item );
        
        // Only named templates are protected from deletion. The stock templates are named AC, BA
        // and CB, while a template with an empty name stays deletable.
        return name.length() > 0;
    }

    /** Ensure root structure is valid for upgraded databases. 
     * 
     * @param pm progress monitor
     * @param msg
     * @param t
     * @throws DataException
     */
    private void runPostUpgrade( IProgressMonitor pm, String msg, Transaction t ) throws DataException
    {
        // Runs on every initAndUpgradeApp of an existing database, not only after upgrades. This
        // way a current-version database that lacks the card template list or location item gets
        // them. Progress counts two units.
        if ( pm != null )
            pm.beginTask( msg, 2 );
        RootItemSetup.ensureCardTemplateList( t );
        if ( pm != null )
            pm.worked( 1 );
        RootItemSetup.ensureLocation( t );
        if ( pm != null )
            pm.done();
    }
    
    /** Returns true if this database needs an upgrade. 
     * 
     * @param t transaction
     * @return true if the database needs to be upgraded
     * @throws DataException
     */
    private boolean needsUpgrade( Transaction t ) throws DataException
    {
        // Must test the same items that runPostUpgrade ensures. Otherwise initApp would disagree
        // with what initAndUpgradeApp repairs.
        return RootItemSetup.isCardTemplateListMissing( t ) || RootItemSetup.isLocationMissing( t );
    }
    /**
     * Plain holder for one stock template field: label, default value, input type and emphasis.
     */
    static class TemplateField 
    { 
        public TemplateField( String lab, String v, FieldType it, EmphasisLevel s )
        {
            label = lab;
            value = v;
            inputType = it;
            style = s; 
        }
        String label; 
        String value; 
        FieldType inputType; 
        EmphasisLevel style; 
    }

    private static void createTemplate( UniqueID id, String name, String desc, String icon, TemplateField []fields, Transaction t ) throws DataException
    {
        // Reuses an existing template with this id. Running again therefore rewrites the title,
        // icon and all fields of a stock template instead of adding a copy.
        Object o = findCardTemplate( id, t );
        if ( o == null )
        {
            o = t.addItem( getCardTemplateList( t ), "jla:CardTemplate", name, id );
        }
        t.setPropertyAsString( o, "jla:title", desc );
        t.setPropertyAsString( o, "jla:icn", icon );
        // templates have ten fields, numbered from 1; unused ones are cleared
        for ( int i = 0; i < 10; i++ )
        {
            // Field names run from "1" to "10". With two entries, fields 1 and 2 take them and
            // fields 3 to 10 get empty text, AUTO input and NORMAL style. Entries past the tenth
            // are ignored.
            CustomField field = new CustomField( String.valueOf( i + 1 ) );
            if ( i < fields.length )
            {
                TemplateField f = fields[ i ];
                field.setValueText( f.label, t, o );
                field.setValue( f.value, t, o );
                field.setInputType( f.inputType, t, o );
                field.setStyle( f.style, t, o );
            }
            else
            {
                field.setValueText( "", t, o );
                field.setValue( "", t, o );
                field.setInputType( FieldType.AUTO, t, o );
                field.setStyle( EmphasisLevel.NORMAL, t, o );
            }
        }
    } 
    
    /** Create stock templates. 
     * 
     * @param t database
     * @throws DataException
     */    
    public static void createStockTemplates( Transaction t ) throws DataException
    {
        // The short names AC, BA and CB make these named templates, which canDeleteItem refuses to
        // delete.
        FieldType secret = FieldType.SECRET_NUMBER;
        createTemplate( ACCESS_CODE_TEMPLATE_ID, "AC", CMsg.lookup( "bFolders4.stockTemplate.accessCode" ), "DOR", 
            new TemplateField[] { new TemplateField( CMsg.lookup( "bFolders4.stockTemplate.codeField" ), "", secret, EmphasisLevel.STRONG ), 
                 new TemplateField( CMsg.lookup( "bFolders4.stockTemplate.phoneField" ), "", FieldType.PHONE, EmphasisLevel.NORMAL ) 
            }, t );
        
        FieldType auto = FieldType.AUTO;
        createTemplate( BANK_ACCOUNT_TEMPLATE_ID, "BA", CMsg.lookup( "bFolders4.stockTemplate.bankAccount" ), "DLS", 
            new TemplateField[] { new TemplateField( CMsg.lookup( "bFolders4.stockTemplate.accountNumber" ), "", auto, EmphasisLevel.STRONG ), 
                 new TemplateField( CMsg.lookup( "bFolders4.stockTemplate.bic" ), "", auto, EmphasisLevel.NORMAL ), 
                 new TemplateField( CMsg.lookup( "bFolders4.stockTemplate.bankName" ), "", auto, EmphasisLevel.NORMAL ) }, t );
        
        createTemplate( COMBINATION_TEMPLATE_ID, "CB", CMsg.lookup( "bFolders4.stockTemplate.combination" ), "SFE", 
            new TemplateField[] { new TemplateField( CMsg.lookup( "bFolders4.stockTemplate.codeField" ), "", secret, EmphasisLevel.STRONG ) }, t );        
    }
        
    /** Describe a card template. 
     * 
     * @param id unique id to lookup.
     * @param t transaction
     * @param ds date formats
     * @return name of template (as title)
     * @throws DataException
     */
    public static String describeTemplate( UniqueID id, Transaction t, DateFormats ds ) throws DataException
    {
        // A missing id and an id with no matching template give different localized texts.
        if ( id == null || id.isNull() )
            return CMsg.lookup( "bFolders4.stockTemplate.noTemplate" );
        Object o = findCardTemplate( id, t );
        if ( o == null )
            return CMsg.lookup( "bFolders4.stockTemplate.deletedTemplate" );
        return CardTemplateItemType.getInstance().formatTitle( t,  o, ds );
    }
    
    /** Given a version number run appropriate upgrades. 
     * 
     * @param version
     * @param pm
     * @param msg
     * @param t
     * @throws DataException
     */
    private static void runUpgrades( long version, IProgressMonitor pm, String msg, Transaction t ) throws DataException
    {
        // Steps are cumulative: a version 2 database gets the task context list and trash steps,
        // and a version 1 database gets all three. Progress advances one unit per step whether or
        // not the step ran. done is reported even when a step throws.
        if ( pm != null )
            pm.beginTask( msg, 3 );
        try
        {
            if ( version <= 1 ) 
                RootItemSetup.ensureFolders( t );
            if ( pm != null )
                pm.worked( 1 );
            if ( version <= 2 ) 
                RootItemSetup.ensureTaskContextList( t );
            if ( pm != null )
                pm.worked( 1 );
            if ( version <= 3 ) 
                RootItemSetup.ensureTrash( t );
            if ( pm != null )
                pm.worked( 1 );
        }
        finally
        {
            if ( pm != null )
                pm.done();
        }
    }
        
    /** Can delete non-system items.
     * 
     * @param t transaction
     * @param item item to check
     * @return true, if item can be safely deleted
     * @throws StorageException
     * @throws ItemException
     */
    @Override
    public boolean canDeleteItem( Transaction t, Object item ) throws StorageException, ItemException
    {
        // can delete items that are neither system items nor named templates
        return !isSystemItem( item, t ) && !isNamedTemplate( item, t );
    }

    /** Check to see if the parent is type compatible with a child of the given name.
     * 
     * @param t
     * @param parent
     * @param itemName
     * @throws StorageException
     * @throws ItemException
     */
    @Override
    public void checkTypeCompatibility( Transaction t, Object parent, String itemName ) 
        throws StorageException, ItemException
    {
        // Items directly under the root, and items of an unregistered type, accept any child name.
        // Otherwise a rejected name throws IllegalArgumentException.
        if ( parent != t.getRootItem() )
        {
            ItemType parentType = ItemTypeRegistry.getItemType( t.getPrimaryType( parent ) );
            if ( parentType != null && !parentType.acceptsChildKey( itemName ) )
                throw new IllegalArgumentException();
        }
    }

    /** Initialize app. Create root items and, if needed, upgrade the database.
     * 
     * @param t
     * @param pm
     * @param msg
     * @throws DataException
     * @throws UnsupportedDatabaseVersionException
     */
    @Override
    public void initAndUpgradeApp( Transaction t, IProgressMonitor pm, String msg )
            throws DataException, UnsupportedDatabaseVersionException
    {
        // Bulk mode starts before any lookup or write. A new database gets all its root items from
        // createRootItems and returns without the post-upgrade pass.
        t.beginBulkMode();
        Object root = t.getRootItem();
        Object item;
        try
        {
            // see if folders is present
            item = t.getItemByName( root, FOLDERS_NAME );
        }
        catch ( PathNotFoundException e )
        {
            // not found, assume database just needs to be created
            createRootItems( t );
            return;
        }
        long version = getVersion( item, t );
        // A newer database is refused before anything is changed. An older one is upgraded, and
        // runPostUpgrade then runs for both older and current versions.
        if ( version < DB_VERSION )
        {
            // upgrade older databases
            runUpgrades( version, pm, msg, t );
        }
        else if ( version > DB_VERSION )
        {
            // can't open newer versions
            throw new UnsupportedDatabaseVersionException();
        }
        runPostUpgrade( pm, msg, t );
    }
    
    /** Initialize app. Create root items if they do not exist. The presence
     * of the root folders item is used to determine whether this is a new
     * database or not. 
     * 
     * @param t transaction
     * @param pm progress monitor
     * @throws DataException
     * @throws UnsupportedDatabaseVersionException
     * @throws DatabaseNeedsToBeUpgraded
     */
    @Override
    public void initApp( Transaction t, IProgressMonitor pm ) throws DataException, UnsupportedDatabaseVersionException, DatabaseNeedsToBeUpgraded
    {
        // Unlike initAndUpgradeApp, this changes only a new database. An existing database that is
        // older, or that lacks post-upgrade items, is left as is and reported with
        // DatabaseNeedsToBeUpgraded.
        t.beginBulkMode();
        Object root = t.getRootItem();
        Object item;
        try
        {
            // see if folders is present
            item = t.getItemByName( root, FOLDERS_NAME );
        }
        catch ( PathNotFoundException e )
        {
            // not found, assume database just needs to be created
            createRootItems( t );
            return;
        }
        long version = getVersion( item, t );
        if ( version < DB_VERSION )
        {
            throw new DatabaseNeedsToBeUpgraded();
        }
        else if ( version > DB_VERSION )
        {
            // can't open newer versions
            throw new UnsupportedDatabaseVersionException();
        }
        else
        {
            // at correct version, but still needs some upgrade steps?
            if ( needsUpgrade( t ) )
                throw new DatabaseNeedsToBeUpgraded();
        }
    }

    /** Initialize a new item. Adds creation timestamp.
     * 
     * @param t transaction
     * @param o object to initialize 
     */
    @Override
    public void initNewItem( Transaction t, Object o ) throws StorageException, ItemException
    {
        // Every new item gets a wall-clock creation time, and DuplicateFixer keeps the oldest
        // duplicate by this value. Unregistered types get only the timestamp.
        t.setPropertyAsLong( o, CREATED_PROPERTY, System.currentTimeMillis() );
        String type = t.getPrimaryType( o );
        ItemType it = ItemTypeRegistry.getItemType( type );
        if ( it != null )
            it.initNew( t, o );
    }

    /** Repair items that can be repaired.
     * 
     * @param log repairs are logged here
     * @param t transaction
     * @throws DataException 
     */
    @Override
    public void repair( List<String> log, Transaction t, IProgressMonitor pm, String msg ) 
        throws DataException 
    {
        // Repair covers only duplicate system items under the root.
        t.beginBulkMode();
        DuplicateFixer.fixDuplicates( log, t );
    }
    
    /** Returns true for properties that should be copied. 
     * 
     * @param name property name
     * @return true for properties that should be copied. 
     */
    @Override
    public boolean shouldCopyPropertyWithName( String name )
    {
        // This way a copy does not take the source's version or creation time property.
        return !isInternalProperty( name );
    }

    /**
     * Return the version required for synchronized databases.
     * @return database version required for synchronized databases.
     */
    @Override
    public int getSyncInteropVersion() 
    {
    	// This is a separate constant from DB_VERSION, though both are 4.
    	return INTEROP_VERSION;
    }
}
