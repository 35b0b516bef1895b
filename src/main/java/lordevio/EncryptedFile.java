/*
 * Wraps a RecordStoreImpl so that records written through setRecord and addRecord are stored
 * AES-CBC encrypted and decrypted again on read, while ids, counts, deletion and syncing pass
 * straight through. Records use a random data key, which is itself encrypted under a master key
 * derived from a passphrase with PKCS5S2 and kept in the CipherParams header. initCiphers switches
 * the shared encryptor and decryptor between the two keys, so handling the header must end by
 * re-keying with headerKey. A store becomes usable through createFile, or through open followed by
 * openWithPassword or openWithKey.
 */
package lordevio;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherKeyGenerator;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class EncryptedFile implements RecordStore {

    /**
     * Enumerator view that decrypts each record with the outer decryptor as it is read, passing
     * hasNext and record ids through unchanged, so it needs the outer ciphers keyed with
     * headerKey.
     */
    class DecryptingReader implements RecordEnumerator {
        RecordEnumerator source;

        private DecryptingReader(RecordEnumerator source) {
            this.source = source;
        }

        @Override
        public boolean hasNext() {
            return source.hasNext();
        }

        @Override
        public byte[] nextRecord() throws IOException, StorageException2 {
            byte[] bs = source.nextRecord();
            bs = decrypt(bs);
            return bs;
        }

        @Override
        public int nextRecordId() throws IOException, StorageException2 {
            return source.nextRecordId();
        }

    }

    /**
     * Salt that createFile writes into the header; deriveKey always reads header.salt, so an
     * opened file uses whatever salt its header holds.
     */
    static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * AES block length in bytes; every stored record is a whole number of these blocks.
     */
    static final int BLOCK_SIZE = 16;
    CipherParams header = new CipherParams();
    /**
     * Zero bytes appended by encrypt; 15 is the largest padding length it can choose.
     */
    byte[] padding = new byte[BLOCK_SIZE - 1];

    RecordStoreImpl file;
    BufferedBlockCipher decryptor, encryptor;
    KeyParameter cipherKey; // last initCiphers parameter, for internal use
    KeyParameter masterKey; // password- or key-based, never encrypted
    KeyParameter headerKey; // data key stored encrypted in the header
    /**
     * Set only after createFile or open succeeds; both refuse to run while it is true and call
     * close if they fail.
     */
    boolean open;

    public EncryptedFile() {
        file = new RecordStoreImpl();
        decryptor = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
        encryptor = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
    }

    @Override
    synchronized public RecordEnumerator enumerate() throws IOException, StorageException2 {
        return new DecryptingReader(file.enumerate());
    }

    @Override
    synchronized public void close() {
        // The file is closed first and an IOException is only printed, so the key clearing below
        // still runs.
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (masterKey != null) {
            // NB clear all traces of the key from memory
            byte[] key = masterKey.getKey();
            Arrays.fill(key, (byte) 0);
            masterKey = null;
        }
        if (headerKey != null) {
            byte[] key = headerKey.getKey();
            Arrays.fill(key, (byte) 0);
            headerKey = null;
        }
        open = false;
    }

    @Override
    synchronized public void sync() throws IOException {
        file.sync();
    }

    @Override
    synchronized public String dumpRecords() throws StorageException2, IOException {
        // Delegate
        //
        return file.dumpRecords();
    }

    @Override
    synchronized public String dumpRecordsByOffset() throws StorageException2, IOException {
        // Delegate
        //
        return file.dumpRecordsByOffset();
    }

    @Override
    synchronized public int getRecordCount() throws StorageException2, IOException {
        // Delegate
        //
        return file.getRecordCount();
    }

    @Override
    synchronized public int allocateRecord() throws StorageException2, IOException {
        // Delegate
        //
        return file.allocateRecord();
    }

    @Override
    synchronized public int getMaxRecords() {
        // Delegate
        //
        return file.getMaxRecords();
    }

    /**
     * Both ciphers get the same key, and every later encrypt and decrypt uses it until the next
     * call.
     */
    private void initCiphers(KeyParameter k) throws StorageException2 {
        try {
            cipherKey = k;
            decryptor.init(false, cipherKey);
            encryptor.init(true, cipherKey);
        } catch (Exception e) {
            // TODO: deal with exception
            throw new StorageException2();
        }
    }

    private byte[] encrypt(byte[] value, int offset, int length) {
        // Leading padding-length octet, then the value, then zero padding up to the block size
        int N = length + 1;
        // A 20-byte value gives N = 21, 21 % 16 = 5 and padlen 11, so 32 bytes in all; a 15-byte
        // value gives N = 16 and padlen 16, which is reset to 0.
        int padlen = BLOCK_SIZE - (N % BLOCK_SIZE);
        if (padlen == BLOCK_SIZE) {
            padlen = 0;
        }

        // The cipher has no padding scheme of its own, so doFinal depends on N + padlen being
        // block-aligned.
        byte[] output = new byte[encryptor.getOutputSize(N + padlen)];
        int o = encryptor.processByte((byte) padlen, output, 0);
        o = encryptor.processBytes(value, offset, length, output, o);
        o = encryptor.processBytes(padding, 0, padlen, output, o);
        try {
            // doFinal also resets the cipher, so the next record starts a fresh CBC chain and can
            // be decrypted on its own.
            encryptor.doFinal(output, o);
        } catch (InvalidCipherTextException e) {
            throw new AssertionError("invalid padding"); // should not happen
        }

        return output;
    }

    /**
     * Reverses encrypt by reading the leading octet as the padding length and returning the bytes
     * between it and the padding; any Exception on the way is rethrown as StorageException2.
     */
    private byte[] decrypt(byte[] input) throws StorageException2 {
        try {
            byte[] output = new byte[decryptor.getOutputSize(input.length)];
            int o = decryptor.processBytes(input, 0, input.length, output, 0);
            try {
                decryptor.doFinal(output, o);
            } catch (InvalidCipherTextException e) {
                throw new AssertionError("invalid padding"); // should not happen
            }

            // Verify the padding length octet
            int padlen = output[0];
            // encrypt never writes an octet outside 0 to 15, so such a value means the key or the
            // record does not match.
            if (padlen < 0 || padlen >= BLOCK_SIZE) {
                throw new StorageException2();
            }
            // For 32 decrypted bytes whose first octet is 11, olen is 32 - 1 - 11 = 20.
            int olen = output.length - 1 - padlen;

            // Strip initial padding length octet and final padding
            byte[] copy = new byte[olen];
            System.arraycopy(output, 1, copy, 0, copy.length);
            return copy;
        } catch (Exception e) {
            // TODO: deal with exception
            throw new StorageException2(e);
        }
    }

    /**
     * The KDF settings must be in header before deriveKey runs, because it reads salt, iterations
     * and key size from there; keyLen in bits sizes both the random data key and the derived
     * master key.
     */
    synchronized public void createFile(File file, int initialRecords, int kdfIterations, short keyLen, String passphrase) throws IOException {
        if (open) {
            throw new IllegalStateException();
        }
        try {
            header.version = 1; // PBES2
            header.iterations = kdfIterations; // iteration count
            header.keySizeBits = keyLen; // derived key length in bits
            header.cipher = 1; // AES
            header.mode = 1; // CBC

            header.salt = SALT; // salt

            byte[] keyBytes = generateKey(keyLen);
            // The ciphers hold the master key only long enough to wrap the data key.
            KeyParameter k = deriveKey(passphrase);
            try {
                initCiphers(k);
            } catch (StorageException2 e) {
                throw new Error();
            }

            // Storing the wrapped data key in the header lets the passphrase alone recover it
            // later.
            byte[] encBytes = encrypt(keyBytes, 0, keyBytes.length);
            header.keyMaterial = encBytes;
            masterKey = k;
            headerKey = toAesKey(keyBytes);
            try {
                initCiphers(headerKey); // use the data key for records
            } catch (StorageException2 e) {
                throw new Error();
            }

            byte[] headerBytes = header.toBytes();
            this.file.create(file, initialRecords, headerBytes);
            open = true;
        } finally {
            // A failure leaves open false, so close releases the store and clears whichever keys
            // were already set.
            if (!open) {
                close();
            }
        }
    }

    @Override
    synchronized public void open(File file) throws IOException, StorageException2 {
        if (open) {
            throw new IllegalStateException();
        }
        try {
            this.file.open(file);

            byte[] headerBytes = this.file.getHeaderBytes();
            header.fromBytes(headerBytes);
            open = true;
        } finally {
            if (!open) {
                close();
            }
        }
    }

    @Override
    synchronized public void setRecord(int recordId, byte[] record, int offset, int length) throws IOException, RecordNotFoundException, StorageException2 {
        byte[] enc = encrypt(record, offset, length);
        this.file.setRecord(recordId, enc, 0, enc.length);
    }

    @Override
    synchronized public int addRecord(byte[] record, int offset, int length) throws IOException, StorageException2 {
        byte[] enc = encrypt(record, offset, length);
        return this.file.addRecord(enc, 0, enc.length);
    }

    /**
     * Re-derives with the header's KDF settings and compares against the loaded master key, so a
     * master key must already be present.
     */
    synchronized public boolean checkPassword(String password) throws StorageException2 {
        KeyParameter k = deriveKey(password);
        return Arrays.equals(k.getKey(), masterKey.getKey());
    }

    private KeyParameter toAesKey(byte[] raw) {
        SecretKeySpec key = new SecretKeySpec(raw, "AES");
        return new KeyParameter(key.getEncoded());
    }

    @Override
    synchronized public byte[] getRecord(int recordId) throws IOException, RecordNotFoundException, StorageException2 {
        byte[] bs = this.file.getRecord(recordId);
        return decrypt(bs);
    }

    /**
     * A clone is returned so callers cannot alter the key bytes held here.
     */
    synchronized public byte[] getMasterKey() {
        byte[] key = masterKey.getKey();
        return (byte[]) key.clone();
    }

    /**
     * The passphrase is turned into bytes by PKCS5PasswordToBytes and stretched with the salt,
     * iteration count and bit length currently in header.
     */
    private KeyParameter deriveKey(String passphrase) {
        // Derive key from password and KDF parameters
        char[] pw = passphrase.toCharArray();
        PBEParametersGenerator p = new PKCS5S2ParametersGenerator();
        p.init(PBEParametersGenerator.PKCS5PasswordToBytes(pw), header.salt, header.iterations);
        return (KeyParameter) p.generateDerivedParameters(header.keySizeBits);
    }

    /**
     * Byte-for-byte comparison for callers that hold a raw master key rather than a passphrase.
     */
    synchronized public boolean checkKey(byte[] key) {
        return Arrays.equals(masterKey.getKey(), key);
    }

    @Override
    synchronized public int getOccupiedCount() throws IOException, StorageException2 {
        return file.getOccupiedCount();
    }

    @Override
    synchronized public void deleteRecord(int recordId) throws RecordNotFoundException, StorageException2, IOException {
        file.deleteRecord(recordId);
    }

    /**
     * Must follow open, because deriveKey uses the KDF settings loaded from the header.
     */
    synchronized public void openWithPassword(String password) throws StorageException2 {
        masterKey = deriveKey(password);
        loadKeys();
    }

    /**
     * Ends with both ciphers keyed by the data key; a wrong master key can surface as
     * StorageException2 from decrypt's padding-octet check.
     */
    private void loadKeys() throws StorageException2 {
        // Decrypt the stored data key with the master key
        initCiphers(masterKey);

        byte[] protectedKey = decrypt(header.keyMaterial);
        headerKey = toAesKey(protectedKey);

        initCiphers(headerKey); // use the data key for records
    }

    /**
     * strength is in bits, as passed from createFile's keyLen.
     */
    private byte[] generateKey(int strength) {
        // Generate random key
        final SecureRandom random = new SecureRandom();
        final KeyGenerationParameters params = new KeyGenerationParameters(random, strength);
        final CipherKeyGenerator kg = new CipherKeyGenerator();
        kg.init(params);
        return kg.generateKey();
    }

    /**
     * Takes the raw master key, such as one from getMasterKey, instead of deriving it.
     */
    synchronized public void openWithKey(byte[] keyBytes) throws StorageException2 {
        masterKey = new KeyParameter(keyBytes);
        loadKeys();
    }

    /**
     * Only the wrapped data key changes, so records need no re-encryption: the new passphrase is
     * derived with the existing salt and iterations, the data key is re-wrapped, and the header is
     * rewritten and synced.
     */
    synchronized public boolean changePassword(String oldPassword, String newPassword) throws StorageException2, IOException {
        if (!checkPassword(oldPassword)) {
            return false;
        }

        byte[] raw = headerKey.getKey();

        masterKey = deriveKey(newPassword);
        initCiphers(masterKey); // needed for encrypt
        byte[] protectedKey = encrypt(raw, 0, raw.length);

        header.keyMaterial = protectedKey;
        byte[] headerBytes = header.toBytes();

        file.setHeaderBytes(headerBytes);
        file.sync();

        // Without this, later record reads and writes would use the new master key instead of the
        // data key.
        initCiphers(headerKey);
        return true;
    }

    @Override
    synchronized public void writeTo(OutputStream out) throws IOException {
        file.writeTo(out);
    }
}
