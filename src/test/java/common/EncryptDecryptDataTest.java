/*
 * Runs EncryptDecryptData.main with System.out captured as UTF-8 and checks its printed lines. The
 * second line must hold the plain text, the fourth 24 comma-separated values, and the sixth a
 * 24-number array after 密文=. The eighth line must match the second.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EncryptDecryptDataTest {

	@Test
	public void mainPrintsTheTextBackAfterDecryption() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			EncryptDecryptData.main(new String[0]);
		} finally {
			// Restoring in finally keeps a throwing main from leaving later output captured in the
			// buffer.
			System.setOut(out);
		}
		String[] lines = printed.toString("UTF-8").split("\n");
		assertEquals("示例公司+-example", lines[1]);
		assertEquals(24, lines[3].split(",").length);
		// Twenty-three "n, " groups plus a last number make 24 numbers, each of which may be
		// negative.
		assertTrue(lines[5].matches("密文=\\[(-?\\d+, ){23}-?\\d+\\]"));
		assertEquals("解密后的原文", lines[6]);
		assertEquals(lines[1], lines[7]);
	}
}
