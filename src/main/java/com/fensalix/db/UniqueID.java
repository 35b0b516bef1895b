/*
 * Wraps a java.util.UUID, with a null uuid standing for a null id that serializes as two zero
 * longs and deserializes back to null. Factories build random, parsed, null or stored ids;
 * serialize writes most then least significant bits, the order deserialize(DataInputStream) reads
 * them. compareTo sorts the null id first, and equals and hashCode treat all null ids as equal.
 */
package com.fensalix.db;

import com.fensalix.db.exceptions.StorageException;
import com.fensalix.db.exceptions.StorageIOException;
import com.fensalix.db.exceptions.ValueFormatException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.UUID;

import lordevio.ItemCorruptionException;

public class UniqueID implements Comparable
{
	/**
	 * Null means the null id; isNull, compareTo, equals and hashCode all test for it.
	 */
	java.util.UUID uuid;
	
	/**
	 * A malformed string surfaces as ValueFormatException, not IllegalArgumentException.
	 */
	public static UniqueID createFromUUIDString(String uuid) throws ValueFormatException 
	{
		UniqueID id = new UniqueID();
		try
		{
			id.uuid = java.util.UUID.fromString(uuid);
		}
		catch (IllegalArgumentException iae)
		{
			throw new ValueFormatException(iae);
		}
		return id;
	}

	public static UniqueID createNewUUID()
	{
		UniqueID id = new UniqueID();
		id.uuid = java.util.UUID.randomUUID();
		return id;
	}
	
	public static UniqueID createNull() {
		UniqueID id = new UniqueID();
		id.uuid = null;
		return id;
	}

	/**
	 * Reads most significant bits then least, matching serialize.
	 */
	public static UniqueID deserialize(DataInputStream in) throws StorageException
	{
		long most;
		long least;
		try
		{
			most = in.readLong();
			least = in.readLong();
		}
		catch (EOFException e)
		{
			// A stream ending mid-id is treated as item corruption; other read failures become
			// StorageIOException.
			throw new ItemCorruptionException(e);
		}
		catch (IOException e)
		{
			throw new StorageIOException(e);
		}
		
		UniqueID id = new UniqueID();
		if (least == 0 && most == 0)
		{
            id.uuid = null;
		} else {		
		id.uuid = new java.util.UUID(most, least);
		}

		return id;
	}
	
	/**
	 * Takes the low half first, while the UUID constructor takes the high half first, so callers
	 * must pass lsb before msb.
	 */
	public static UniqueID deserialize(long lsb, long msb)
	{
		UniqueID id = new UniqueID();
		if (lsb == 0 && msb == 0)
		{
            id.uuid = null;
		} else {		
		id.uuid = new java.util.UUID(msb, lsb);
		}

		return id;
	}

	/**
	 * Null ids sort first: null vs null gives 0, null vs a real id gives -1, a real id vs null
	 * gives 1; otherwise UUID order decides.
	 */
	public int compareTo(Object obj)
	{
		UniqueID other = (UniqueID) obj;
		if (isNull())
		{
			if (other.isNull())
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		else if (other.isNull())
		{
			return 1;
		}
		else
		{
			return uuid.compareTo(other.uuid);
		}
	}

	/**
	 * Any non-null argument is cast to UniqueID; two null ids are equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		UniqueID other = (UniqueID) obj;
		if (isNull())
		{
			return other.isNull();
		}
		else
		{
			return uuid.equals(other.uuid);
		}
	}

	public long getLeastSignificantBits()
	{
		if (uuid == null) {
			return 0;
		} else {
		return uuid.getLeastSignificantBits();
		}
	}
	
	public long getMostSignificantBits()
	{
		if (uuid == null) {
			return 0;
		} else {
		return uuid.getMostSignificantBits();
		}
	}

	public int hashCode()
	{
		if (isNull())
		{
			return 0;
		}
		else
		{
			return uuid.hashCode();
		}
	}

	public boolean isNull()
	{
		return uuid == null;
	}

	/**
	 * Writes two zero longs for the null id so every id takes the same sixteen bytes.
	 */
	public void serialize(DataOutputStream out) throws StorageException
	{
		try
		{
			if (isNull())
			{
				out.writeLong(0);
				out.writeLong(0);
			}
			else
			{
				out.writeLong(uuid.getMostSignificantBits());
				out.writeLong(uuid.getLeastSignificantBits());
			}
		}
		catch (IOException e)
		{
			throw new StorageIOException(e);
		}
	}

	public String toString()
	{
		if (isNull())
		{
			return ""; //$NON-NLS-1$
		}
		else
		{
			return uuid.toString();
		}
	}

}
