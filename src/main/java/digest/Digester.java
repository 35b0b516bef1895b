package digest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.MessageDigestAlgorithms;

/**
 * Digest utility. Prints hash values of files, directory contents, strings
 * or standard input.
 */
public class Digester {

	public static void main(final String[] args) throws IOException {
		final Digester digester = new Digester(args);
		digester.run();
	}

	private final String[] args;

	private final String algorithm;

	private final String[] files;

	/**
	 * Rejects null or empty args. args[0] is the algorithm and the rest become files; with no
	 * rest, files stays null and standard input is read.
	 */
	private Digester(final String[] args) {
		if (args == null) {
			throw new IllegalArgumentException("args");
		}
		if (args.length == 0) {
			final String message = String
					.format("Usage: java %s [algorithm] [FILE|DIRECTORY|string] ...",
							Digester.class.getName());
			throw new IllegalArgumentException(message);
		}
		this.args = args;
		this.algorithm = args[0];
		if (args.length <= 1) {
			this.files = null;
		} else {
			this.files = new String[args.length - 1];
			System.arraycopy(args, 1, this.files, 0, this.files.length);
		}

	}

	/**
	 * Prints a hash value.
	 * 
	 * @param prefix
	 *            A prefix.
	 * 
	 * @param digest
	 *            The digest bytes.
	 */
	private void printHash(final String prefix, final byte[] digest) {
		printNamedHash(prefix, digest, null);
	}

	/**
	 * Prints a hash value as well as an add-on name.
	 * 
	 * @param prefix
	 *            A prefix.
	 * 
	 * @param digest
	 *            The digest bytes.
	 * 
	 * @param name
	 *            An optional name.
	 */
	private void printNamedHash(final String prefix, final byte[] digest,
			final String name) {
		// Two spaces separate hash and name, the layout used by md5sum-style checksum listings.
		System.out.println(prefix + Hex.encodeHexString(digest)
				+ (name != null ? "  " + name : ""));
	}

	private void run() throws IOException {
		// ALL in any case, or *, runs every algorithm in MessageDigestAlgorithms that this runtime
		// provides.
		if (algorithm.equalsIgnoreCase("ALL") || algorithm.equals("*")) {
			digestAll(MessageDigestAlgorithms.values());
		} else {
			// This overload returns null for an unknown name instead of throwing, which allows one
			// retry in upper case, e.g. sha-256 becomes SHA-256.
			final MessageDigest digest = DigestUtils.getDigest(algorithm, null);
			if (digest != null) {
				digestInputs("", digest);
			} else {
				// Locale.ROOT keeps the casing independent of the default locale; if the name is
				// still unknown, getDigest throws IllegalArgumentException.
				final String upperCaseAlgorithm = algorithm.toUpperCase(Locale.ROOT);
				digestInputs("", DigestUtils.getDigest(upperCaseAlgorithm));
			}
		}
	}

	/**
	 * Digests the inputs with the named algorithm.
	 * 
	 * @param prefix
	 *            An optional prefix for the output.
	 * 
	 * @param argument
	 *            The message digest algorithm name.
	 * 
	 * @throws IOException
	 *             Catch-all i/o exception.
	 */
	private void digestString(final String prefix, final String argument)
			throws IOException {
		digestInputs(prefix, DigestUtils.getDigest(argument));
	}

	/**
	 * Processes file system arguments.
	 * 
	 * @param prefix
	 *            An optional prefix for the output.
	 * 
	 * @param digest
	 *            The message digest algorithm.
	 * 
	 * @throws IOException
	 *             Catch-all i/o exception.
	 */
	private void digestInputs(final String prefix,
			final MessageDigest digest) throws IOException {

		if (files == null) {
			final byte[] data = DigestUtils.digest(digest, System.in);
			printHash(prefix, data);
			return;
		}

		// One MessageDigest serves every input; DigestUtils finishes each with digest(), which
		// resets it.
		for (final String argument : files) {
			final File argumentFile = new File(argument);
			if (argumentFile.isFile()) {
				final byte[] digestFile = DigestUtils.digest(digest,
						argumentFile);
				printNamedHash(prefix, digestFile, argument);
			} else if (argumentFile.isDirectory()) {
				// Only files directly inside the directory are hashed; a null listing, e.g. from
				// an unreadable directory, is skipped.
				final File[] children = argumentFile.listFiles();
				if (children != null) {
					digestFiles(prefix, digest, children);
				}
			} else {
				// Treat non existent files, AKA "positional
				// arguments" as Strings
				final byte[] digestString = DigestUtils.digest(digest,
						argument.getBytes(Charset.defaultCharset()));
				// Printed without a name. The bytes come from the default charset, so non-ASCII
				// text can hash differently across systems.
				printHash(prefix, digestString);
			}
		}
	}

	/**
	 * Digests files, no directory traversal.
	 * 
	 * @param digest
	 *            The algorithm to use.
	 * 
	 * @param files
	 *            An array of files.
	 * 
	 * @throws IOException
	 *             Catch-all i/o exception.
	 */
	private void digestFiles(final String prefix,
			final MessageDigest digest, final File[] files) throws IOException {
		for (final File file : files) {
			if (file.isFile()) {
				final byte[] digestFile = DigestUtils.digest(digest, file);
				printNamedHash(prefix, digestFile, file.getName());
			}
		}
	}

	/**
	 * Digests the inputs with each available message digest algorithm.
	 * 
	 * @param algorithmArray
	 *            The algorithm names.
	 * 
	 * @throws IOException
	 *             Catch-all i/o exception.
	 */
	private void digestAll(final String[] algorithmArray)
			throws IOException {
		for (final String digestAlgorithm : algorithmArray) {
			if (DigestUtils.isAvailable(digestAlgorithm)) {
				digestString(digestAlgorithm + " ", digestAlgorithm);
			}
		}
	}

	@Override
	public String toString() {
		return String.format("%s %s", super.toString(), Arrays.toString(args));
	}

}
