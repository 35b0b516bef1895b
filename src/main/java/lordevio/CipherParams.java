/*
 * Serializes a fixed big-endian header followed by the salt and key-material bytes into a byte
 * array, and parses them back. Parsing rejects any record whose cipher, mode or version byte
 * differs from the constants. The header holds version (1 byte), key size in bits (2), iterations
 * (4), cipher (1) and mode (1), so it is nine bytes long.
 */
package lordevio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class CipherParams {
	static final byte VERSION = 1;
	static final byte CIPHER = 1;
	static final byte MODE = 1;
	
	byte version;
	short keySizeBits;
	int iterations;
	byte cipher;
	byte mode;
	
	byte[] salt;
	byte[] keyMaterial;
	
	byte[] toBytes(){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		// Byte-array streams do no real I/O, so an IOException here is treated as impossible.
		try{
			try{
				dos.writeByte(version);
				dos.writeShort(keySizeBits);
				dos.writeInt(iterations);
				dos.writeByte(cipher);
				dos.writeByte(mode);
				dos.write(salt);
				dos.write(keyMaterial);
			} finally{
				dos.close();
				baos.close();
			}
		} catch (IOException e){
			// shouldn't happen
			throw new AssertionError(e);
		}
		
		return baos.toByteArray();
	}
	
	void fromBytes(byte[] buffer) throws StorageException2{
		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, buffer.length);
			DataInputStream dis = new DataInputStream(bais);

			try{
				version = dis.readByte();
				keySizeBits = dis.readShort();
				iterations = dis.readInt();
				cipher = dis.readByte();
				mode = dis.readByte();
				
				salt = new byte[EncryptedFile.SALT.length];
				dis.readFully(salt);
				
				if (cipher != CIPHER)
					throw new StorageException2("unknown cipher");
				
				// Key material length follows from the key size: 256 bits gives 32 + 16 = 48
				// bytes.
				keyMaterial = new byte[(keySizeBits/8) + 16];
				dis.readFully(keyMaterial);
			} finally{
				dis.close();
				bais.close();
			} 
		} catch (IOException e){
			// A buffer that is too short ends in EOFException and is reported with the same
			// message as a bad header.
			throw new StorageException2("cipher params");
		}
		
		if (cipher != CIPHER || mode != MODE ||  version != VERSION)
			throw new StorageException2("cipher params");
	}
}
