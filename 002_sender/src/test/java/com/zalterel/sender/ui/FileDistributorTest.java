/*
 * Runs the real receiver as a separate IPv4-only JVM, once per class, and drives the sender window
 * the way main builds it. The window is built per test by reflectively calling createSShell, and
 * tests fire SWT events at buttons found by their text. Window records alerts in a list, so tests
 * assert on the messages instead of blocking on a modal dialog. fileinfo.txt and iplist.txt sit in
 * the working directory and are read when the window starts, so they are deleted before each test.
 * The shell is disposed after each test.
 */
package com.zalterel.sender.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalterel.sender.FileSender;
import com.zalterel.sender.util.FileManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the window as main builds it, in Surefire's working directory (target/work), against the
 * real receiver in its own JVM.
 */
@Timeout(30)
class FileDistributorTest
{
    /** Records alerts instead of opening the modal dialog. */
    static class Window extends FileDistributor
    {
        /**
         * Alert texts in arrival order. Tests compare this with Arrays.asList, which works because
         * List equality compares elements.
         */
        Vector<String> alerts = new Vector<String>();

        public void showAlertMessage(String message)
        {
            alerts.add(message);
        }
    }

    /**
     * Static because the receiver process is started once and shared by every test.
     */
    static int port;
    static Process receiver;

    @TempDir
    Path dir;

    Window window;

    /**
     * The receiver listens on IPv4 only, so nothing listens on ::1 at its port.
     */
    @BeforeAll
    @Timeout(10)
    static void startReceiver() throws Exception
    {
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // Uses the test JVM's own java binary and classpath, so the receiver class comes from the
        // test classpath. inheritIO sends its output to the test console.
        receiver = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Djava.net.preferIPv4Stack=true", "-cp", System.getProperty("java.class.path"),
            "com.zalterel.receiver.FileReceiverMain", "" + port).inheritIO().start();
        String listening = String.format("00000000:%04X 00000000:0000 0A", port);
        while(!Files.readString(Paths.get("/proc/net/tcp")).contains(listening))
            Thread.sleep(50);
    }

    @AfterAll
    static void stopReceiver()
    {
        receiver.destroy();
    }

    @BeforeEach
    void clean()
    {
        // Removes settings and agent lists saved by earlier tests, so each window starts from only
        // what the test writes.
        for(String name : new String[] { "fileinfo.txt", "iplist.txt" })
            new File(name).delete();
    }

    @AfterEach
    void close()
    {
        // Null when a test never opened a window.
        if(window != null)
            window.swtShell.dispose();
    }

    void open() throws Exception
    {
        // Set before the shell is built. startRestoresSettingsAndAgentList expects sendPortText to
        // show this value.
        FileDistributor.sendPort = "" + port;
        window = new Window();
        // createSShell is not public, hence the reflection. Invoking it on the subclass instance
        // means the overriding showAlertMessage receives the alerts.
        Method createSShell = FileDistributor.class.getDeclaredMethod("createSShell");
        createSShell.setAccessible(true);
        createSShell.invoke(window);
    }

    static Button button(Composite parent, String text)
    {
        // A depth-first search through nested composites that returns the first button whose text
        // matches exactly. It returns null when none matches, and press then throws
        // NullPointerException.
        for(Control c : parent.getChildren())
        {
            if(c instanceof Button && ((Button)c).getText().equals(text))
                return (Button)c;
            Button inside = c instanceof Composite ? button((Composite)c, text) : null;
            if(inside != null)
                return inside;
        }
        return null;
    }

    void press(String text)
    {
        // notifyListeners runs the selection listeners synchronously on the test thread, with no
        // display event loop needed.
        button(window.swtShell, text).notifyListeners(SWT.Selection, new Event());
    }

    void addIP(String ip)
    {
        window.addAgentIPText.setText(ip);
        press("Add IP");
    }

    static List<String> awaitLines(File f) throws Exception
    {
        while(!f.exists() || f.length() == 0)
            Thread.sleep(50);
        return Files.readAllLines(f.toPath());
    }

    @Test
    void startRestoresSettingsAndAgentList() throws Exception
    {
        FileManager.saveFileInformation("/data/send.txt", "/data/in", "in.txt");
        // Includes padding, an empty line and a tab-only line. The expected list shows entries
        // trimmed and blank lines skipped.
        Files.writeString(Paths.get("iplist.txt"), "  127.0.0.2 \n\n\t\nlocalhost\n");

        open();

        assertEquals("File Distributor V2009.01.19 by Alex Kim", window.swtShell.getText());
        assertEquals("" + port, window.sendPortText.getText());
        assertEquals("/data/send.txt", window.sendFileText.getText());
        assertEquals("/data/in", window.receivePathText.getText());
        assertEquals("in.txt", window.receiveFileNameText.getText());
        assertArrayEquals(new String[] { "127.0.0.2", "localhost" }, window.storedIPList.getItems());
    }

    @Test
    void addIPTrimsLowerCasesIgnoresEmptyAndAlertsRepeats() throws Exception
    {
        open();

        // Mixed case and padding should yield localhost, blank input should add nothing, and the
        // Enter key on a repeat should raise exactly one alert. The single item stays selected.
        addIP("  LocalHost ");
        addIP("   ");
        window.addAgentIPText.setText("localhost");
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        window.addAgentIPText.notifyListeners(SWT.KeyDown, enter);

        assertArrayEquals(new String[] { "localhost" }, window.storedIPList.getItems());
        assertArrayEquals(new int[] { 0 }, window.storedIPList.getSelectionIndices());
        assertEquals(Arrays.asList("IP [localhost] is already exist."), window.alerts);
    }

    @Test
    void chooseAndRemoveTargets() throws Exception
    {
        open();
        addIP("127.0.0.2");
        addIP("127.0.0.3");

        window.storedIPList.deselectAll();
        press("-->");
        assertEquals(Arrays.asList("You must select at least one data."), window.alerts);

        window.storedIPList.selectAll();
        press("-->");
        // The double-click with both entries still selected must leave the target list at two
        // entries.
        window.storedIPList.notifyListeners(SWT.MouseDoubleClick, new Event());
        assertArrayEquals(new String[] { "127.0.0.2", "127.0.0.3" }, window.targetIPList.getItems());

        window.targetIPList.select(0);
        press("Remove from list");
        assertArrayEquals(new String[] { "127.0.0.3" }, window.targetIPList.getItems());
        window.targetIPList.select(0);
        window.targetIPList.notifyListeners(SWT.MouseDoubleClick, new Event());
        assertEquals(0, window.targetIPList.getItemCount());

        // a removed target can be chosen again
        window.storedIPList.setSelection(1);
        press("-->");
        assertArrayEquals(new String[] { "127.0.0.3" }, window.targetIPList.getItems());
    }

    @Test
    void saveIPListWritesOnePerLine() throws Exception
    {
        open();
        addIP("127.0.0.2");
        addIP("LOCALHOST");

        press("Save IP List");

        assertEquals(Arrays.asList("127.0.0.2", "localhost"), Files.readAllLines(Paths.get("iplist.txt")));
    }

    @Test
    void moveFilesSendsToEveryTargetAndLogsFailures() throws Exception
    {
        Path send = dir.resolve("send.txt");
        Files.write(send, Arrays.asList("first line", "second line"));
        File received = dir.resolve("out/sub/copy.txt").toFile();
        // The empty receive file name makes the first Move files attempt stop at the alert.
        FileManager.saveFileInformation(send.toString(), received.getParent(), "");
        open();
        // The receiver listens on IPv4 only, so ::1 fails. Its error text varies, so the test
        // replaces it with a placeholder before comparing the log.
        addIP("::1");
        addIP("127.0.0.1");
        window.storedIPList.selectAll();
        press("-->");

        press("Move files");
        assertEquals(Arrays.asList("You must specify destination file name."), window.alerts);
        // An empty log shows the name check runs before the Start line is written.
        assertEquals(0, window.messageList.getItemCount());

        window.receiveFileNameText.setText("copy.txt");
        press("Move files");

        String[] log = window.messageList.getItems();
        assertTrue(log[2].startsWith("***** ERROR : "), log[2]);
        log[2] = "ERROR";
        assertArrayEquals(new String[] { "---------------- Start ---------------", "Sending -::1", "ERROR",
            "Sending -127.0.0.1", "Send OK -127.0.0.1", "---------------- End ---------------" }, log);
        assertEquals(Arrays.asList("first line", "second line"), awaitLines(received));
        // A successful move should persist the send path and the typed receive name.
        Properties saved = FileManager.loadFileInformation();
        assertEquals("copy.txt", saved.getProperty("receiveFileName"));
        assertEquals(send.toString(), saved.getProperty("sendFileName"));
    }

    @Test
    void anEmptyFileIsSavedEmpty() throws Exception
    {
        Path empty = Files.createFile(dir.resolve("empty.txt"));
        // Calls FileSender directly, bypassing the window, so the receiver gets a zero-line file.
        FileSender fs = new FileSender();

        fs.sendFile("127.0.0.1", port, dir.resolve("out").toString(), "empty.txt",
            fs.readSendingFile(empty.toString()));

        File received = dir.resolve("out/empty.txt").toFile();
        while(!received.exists())
            Thread.sleep(50);
        // awaitLines would wait forever on an empty file, so this polls for existence instead. The
        // 200 ms pause gives a late write time to show up in the length before asserting zero.
        Thread.sleep(200);
        assertEquals(0, received.length());
    }
}
