/*
 * Tests the receiver by running it on a daemon thread and writing plain-text requests to it over a
 * local socket. Each request is a folder line, a file name line, a line count, then the lines
 * themselves. freePort picks the port, start runs the service, send connects with retries, and
 * awaitLines polls until the saved file has content. The class timeout bounds these polling loops,
 * which would otherwise wait forever.
 */
package com.zalterel.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(20)
class FileReceiverMainTest {

	@TempDir
	Path dir;

	/**
	 * Binding port 0 lets the operating system pick an unused port, and closing the socket frees
	 * it for the service.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	static void start(Runnable service) {
		Thread t = new Thread(service);
		// As a daemon, a service loop that never returns does not keep the JVM running after the
		// tests.
		t.setDaemon(true);
		t.start();
	}

	/** Sends one request, retrying the connection until the service listens. */
	static void send(int port, String request) throws Exception {
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				Writer w = new OutputStreamWriter(socket.getOutputStream());
				w.write(request);
				w.flush();
				return;
			} catch (ConnectException e) {
				// A refused connection means nothing listens yet, so it retries. Other I/O errors
				// propagate and fail the test.
				Thread.sleep(50);
			}
		}
	}

	static List<String> awaitLines(File f) throws Exception {
		// Waits for a non-empty file, so a file saved empty would loop until the 20 second
		// timeout.
		while (!f.exists() || f.length() == 0)
			Thread.sleep(50);
		return Files.readAllLines(f.toPath());
	}

	@Test
	void mainPrintsBannerAndListensOnTheNumericArgument() throws Exception {
		// The original stream is restored in finally, so later tests print normally even when an
		// assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			String port = "" + freePort();
			start(() -> FileReceiverMain.main(new String[] { port }));
			send(Integer.parseInt(port), dir + "\nhello.txt\n1\nhello\n");
			// the receiver prints its Saved line before it closes, and so fills, the file
			assertEquals(Arrays.asList("hello"), awaitLines(dir.resolve("hello.txt").toFile()));
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("File Receiver V2009.01.19 by Jane Doe"));
		assertTrue(printed.toString().contains(" Saved path=" + dir + ", Save FileName=hello.txt, File line size=1"));
	}

	@Test
	void savesIntoNewFoldersAndGoesOnAfterABrokenRequest() throws Exception {
		int port = freePort();
		// Calls waitForRequest directly rather than main, so no banner is printed and no port
		// string is parsed.
		start(() -> new FileReceiverMain().waitForRequest(port));
		File folder = dir.resolve("a/b").toFile();

		// A non-numeric line count should make the receiver drop this request without writing
		// broken.txt. The next request's file only appears if the receiver keeps accepting
		// connections afterwards.
		send(port, folder + "\nbroken.txt\nnot a number\nline\n");
		send(port, folder + "\ngood.txt\n2\nfirst line\nsecond line\n");

		assertEquals(Arrays.asList("first line", "second line"), awaitLines(new File(folder, "good.txt")));
		assertFalse(new File(folder, "broken.txt").exists());
	}
}
