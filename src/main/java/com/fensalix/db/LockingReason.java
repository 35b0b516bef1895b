package com.fensalix.db;

/**
 * different reasons why database can be locked. Each one has a value used for serialization.
 */
public enum LockingReason {

    /** no reason */
    NO_REASON(0),

    /** serving a remote sync request */
    SERVING_REMOTE_SYNC_REQUEST(1),

    /** sync with server */
    SYNC_WITH_SERVER(2),
    
    /** user editing item */
    UI_EDIT_ITEM(3),

    /** dialog open */
    UI_DIALOG_OPEN(4),
    
    /** executing user command */
    USER_COMMAND(5),
    
    /** rendering UI */
    UI_RENDERING(6),
    
    /** internal operation */
    INTERNAL_OPERATION(7);
	
	/**
	 * Numeric value associated with the enum, used for serialization.
	 */
	private int serializeValue;
	
	/**
	 * @param serializeValue value associated with the enum
	 */
	private LockingReason(int serializeValue) {
		// The numbers are what get serialized, so existing values must stay unchanged when
		// constants are added or reordered.
		this.serializeValue = serializeValue;
	}
	
	/**
	 * @return the stored value used for serialization
	 */
	public int toSerializeValue() {
		return this.serializeValue;
	}
	
	/**
	 * 
	 * @param serializeValue the stored value of the enum
	 * @return the enum value. If it is not recognized as an existing one it returns NO_REASON.
	 */
	public static LockingReason fromSerializeValue(int serializeValue) {
		// Linear scan over values. Unknown numbers, for example 8 or -1, map to NO_REASON instead
		// of throwing.
		for(LockingReason reason: LockingReason.values()) {
			if(serializeValue == reason.toSerializeValue()) {
				return reason;
			}
		}
		return NO_REASON;
	}
	
}
