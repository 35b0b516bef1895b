package lordevio;

import com.fensalix.db.LockingReason;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DataCorruptionException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.DatabaseNeedsToBeUpgraded;
import com.fensalix.db.exceptions.InteropException;
import com.fensalix.db.exceptions.LoginException;
import com.fensalix.db.exceptions.NoDatabaseException;
import com.fensalix.db.exceptions.PeerDatabaseException;
import com.fensalix.db.exceptions.UnsupportedDatabaseVersionException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Status of a peer database operation which can be written to a stream
 * and converted from and to exceptions.
 */
class ErrorStatus {
	
	
	// Status kinds written to the stream as a single byte.
	static final byte CODE_OK = 0;

	/**
	 * Failure code which indicates interop failure
	 */
	static final byte CODE_INTEROP = 101;
	
	/**
	 * Status code which carries a reason code
	 */
	static final byte CODE_LOCK_REASON = 107;
	
	/**
	 * Specific failure code which indicates that store is locked
	 */
	static final byte CODE_LOCKED = 108;

	/**
	 * Failure code which indicates authentication failure
	 */
	static final byte CODE_LOGIN = 109;
	
	/**
	 * Specific failure code which indicates there is no database to work here
	 */
	static final byte CODE_NO_DATABASE = 110;
	
	/**
	 * Specific failure code which indicates that the database needs to be upgraded
	 */
	static final byte CODE_NEEDS_UPGRADE = 111;
	
	/**
	 * Specific failure code which indicates that we are using a database version that is not supported
	 */
	static final byte CODE_UNSUPPORTED_VERSION = 112;
	
	/**
	 * Specific failure indicationg data is corrupted. 
	 */
	static final byte CODE_CORRUPTION = 113;
	
	/**
	 * Specific failure code which also indicates that the database needs to be upgraded
	 */
	static final byte CODE_UPGRADE_REQUIRED = 114;

	/**
	 * General failure code for anything that is not supported using CODEs above.
	 */
	static final byte CODE_MESSAGE = 115;
	
	
	
	/**
	 * Type of the status
	 */
	private byte kind;
	
	/**
	 * Reason code carried by statuses of kind CODE_LOCK_REASON
	 */
	public byte reasonCode;

	
	/**
	 * Extra data for some specific kinds of statuses
	 */
	private Object payload;
	
	
	/**
	 * Private constructor - use static methods to instantiate specific instances
	 */
	private ErrorStatus(byte kind) {
		this.kind = kind;
	}
	
	
	public static ErrorStatus success() {
		return new ErrorStatus(CODE_OK);
	}
	
	
	public static ErrorStatus withReason() {
		return new ErrorStatus(CODE_LOCK_REASON);
	}
	
	
	public boolean isSuccess() {
		return this.kind == CODE_OK;
	}
	
	
	public boolean isWithReason() {
		return CODE_LOCK_REASON== this.kind;
	}
	
	
	/**
	 * Rebuilds the failure this status describes. Only CODE_MESSAGE throws its text directly.
	 * Every other failure kind is wrapped in PeerDatabaseException. A kind with no branch below,
	 * such as CODE_LOCK_REASON, reaches the final throw with exc still null.
	 */
	public void rethrow() throws PeerDatabaseException {
		if( kind == CODE_OK ) return;
		
		BaseException exc = null;
		
		if( kind == CODE_INTEROP ) {
			exc = new InteropException();
		} else if( kind == CODE_LOCKED ) {
			// The payload is the Integer stored by locked(), fromThrowable() or read().
			LockingReason r = LockingReason.fromSerializeValue( (Integer)payload );
			exc = new DatabaseLockedException( null, r, LockingReason.SYNC_WITH_SERVER );
		} else if( kind == CODE_NO_DATABASE ) {
			exc = new NoDatabaseException();
		} else if( kind == CODE_UNSUPPORTED_VERSION ) {
			exc = new UnsupportedDatabaseVersionException();
		} else if( kind == CODE_NEEDS_UPGRADE ) {
			exc = new DatabaseNeedsToBeUpgraded();
		} else if( kind == CODE_LOGIN ) {
			exc = new LoginException();
		} else if( kind == CODE_CORRUPTION ) {
			exc = new DataCorruptionException();
		} else if( kind == CODE_UPGRADE_REQUIRED ) {
			// This maps to the same exception as CODE_NEEDS_UPGRADE. fromThrowable() never
			// produces this kind, so it only arrives through read().
			exc = new DatabaseNeedsToBeUpgraded();
		} else if( kind == CODE_MESSAGE ) {
			throw new PeerDatabaseException( (String)payload );
		}
		
		throw new PeerDatabaseException( exc );
	}
	
	
	public static ErrorStatus locked( int reason ) {
		ErrorStatus result = new ErrorStatus(CODE_LOCKED);
		// The int is boxed to Integer because rethrow() and write() cast the payload to Integer.
		result.payload = reason;
		return result;
	}
		
	
	/**
	 * The first matching instanceof check wins. Throwables that match none become CODE_MESSAGE
	 * carrying only their message text, or their toString() text when the message is null.
	 */
	public static ErrorStatus fromThrowable( Throwable thr ) {
		
		if( thr instanceof InteropException ) {
			return new ErrorStatus(CODE_INTEROP);
		}
		if( thr instanceof DatabaseLockedException ) {
			ErrorStatus result = new ErrorStatus(CODE_LOCKED);
			result.payload = ((DatabaseLockedException)thr).reason.toSerializeValue();
			return result;
		}
		if( thr instanceof NoDatabaseException ) {
			return new ErrorStatus(CODE_NO_DATABASE);
		}
		if( thr instanceof UnsupportedDatabaseVersionException ) {
			return new ErrorStatus(CODE_UNSUPPORTED_VERSION);
		}
		if( thr instanceof DatabaseNeedsToBeUpgraded ) {
			return new ErrorStatus(CODE_NEEDS_UPGRADE);
		}
		if( thr instanceof LoginException ) {
			return new ErrorStatus(CODE_LOGIN);
		}
		if( thr instanceof DataCorruptionException ) {
			return new ErrorStatus(CODE_CORRUPTION);
		}

		// general fall back
		ErrorStatus result = new ErrorStatus(CODE_MESSAGE);
		result.payload = thr.getMessage() != null ? thr.getMessage() : thr.toString();
		
		return result;		
	}

		
	/**
	 * The layout must mirror write(): one kind byte, then a kind-specific part. An unknown kind
	 * byte is kept as the kind and nothing more is read.
	 */
	public static ErrorStatus read(DataInputStream stream) throws IOException {
		byte code = stream.readByte();
		ErrorStatus result = new ErrorStatus(code);
		
		if( code == CODE_MESSAGE ) {
			result.payload = stream.readUTF();
		} else if( code == CODE_LOCK_REASON ) {
			result.reasonCode = (byte)stream.readByte();
		} else if( code == CODE_LOCKED ) {
			result.payload = Integer.valueOf( stream.readInt() );
	    } else if( code == CODE_INTEROP ) {
	    	// The extra int is read only to keep the stream aligned. Its value is discarded.
	    	stream.readInt(); // interop status carries an extra int
	    }
		
		return result;
	}
	
	
	/**
	 * The layout is one kind byte, then a UTF string for CODE_MESSAGE, one byte for
	 * CODE_LOCK_REASON, or an int for CODE_LOCKED and CODE_INTEROP. Other kinds write only the
	 * byte.
	 */
	public void write(DataOutputStream stream) throws IOException {
		stream.writeByte(this.kind);
		
		if( this.kind == CODE_MESSAGE ) {
			stream.writeUTF( (String)payload );
		} else if( kind == CODE_LOCK_REASON ) {
			stream.writeByte( reasonCode );
		} else if( kind == CODE_LOCKED ) {
			stream.writeInt( ((Integer)payload).intValue() );
	    } else if( kind == CODE_INTEROP ) {
			stream.writeInt( 1 ); // interop status carries an extra int
	    }
	}
	
}
