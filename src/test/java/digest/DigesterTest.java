/*
 * Runs Digester.main with standard output captured and checks what it prints. A file argument must
 * print the same line as sha256sum. A directory argument lists each file as digest, two spaces and
 * bare name. An argument that is no file is digested as a string. No arguments must throw a usage
 * error.
 */
package digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DigesterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Swaps System.out for a UTF-8 buffer, restoring the old stream in finally even if main
	 * throws, and returns what main printed.
	 */
	private static String run(String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Digester.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void fileDigestEqualsSha256sum() throws Exception {
		File file = folder.newFile("data.txt");
		Files.write(file.toPath(), "hello digest\n".getBytes(StandardCharsets.UTF_8));
		// Needs sha256sum on the path; its whole output line, including the path, is compared with
		// Digester's.
		Process p = new ProcessBuilder("sha256sum", file.getPath()).start();
		// Output is read before waitFor, so the child is not left blocked on a full pipe.
		String expected = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		assertEquals(expected, run("SHA-256", file.getPath()));
	}

	@Test
	public void directoryAndStringArguments() throws Exception {
		File dir = folder.newFolder("dir");
		Files.write(new File(dir, "a").toPath(), new byte[0]);
		String empty = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855";
		// The algorithm name is lowercase here and uppercase elsewhere. The expected line is the
		// digest held in empty, two spaces and the bare name a, not the full path.
		assertEquals(empty + "  a\n", run("sha-256", dir.getPath()));
		// a name that is no file is digested as a string, printed without a name
		assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824\n", run("SHA-256", "hello"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void noArgumentStopsWithUsage() throws Exception {
		// The message is checked and the exception rethrown so the expected attribute still sees
		// it.
		try {
			Digester.main(new String[0]);
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Usage: java digest.Digester"));
			throw e;
		}
	}
}
