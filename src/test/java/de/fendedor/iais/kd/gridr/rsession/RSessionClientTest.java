/*
 * Tests the applet console by reading RSessionClient's static fields through reflection and by
 * calling its button and key listeners directly on the Swing event thread. Each action's handlers
 * have therefore returned before a test checks the console text, history, file tree or picture.
 * Each test opens a fresh host window. close logs out when a session exists and disposes the
 * window.
 */
package de.fendedor.iais.kd.gridr.rsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import standin.AppletHost;

/** Drives the console as the applet host stand-in starts it, against the stand-ins (needs a display). */
public class RSessionClientTest {

    private AppletHost host;

    /**
     * Grid.start comes first so the servers are listening before the applet can try to connect.
     * The host is built on the event thread.
     */
    private void open(String pass) throws Exception {
        Grid.start();
        SwingUtilities.invokeAndWait(() -> host = new AppletHost(Grid.USER, pass));
    }

    private void connect() throws Exception {
        open(Grid.PASS);
        press("bt_connect");
        // The console text is passed as the failure message, so a failed check shows what was
        // printed.
        assertTrue(console(), console().contains("R is free software"));
        // as a user does, wait until R has run the console's own start commands
        for (int i = 0; i < 100 && !console().contains("> options(error"); i++) {
            Thread.sleep(100);
            enter("");
        }
    }

    @After
    public void close() throws Exception {
        // A logout button without listeners means no session was made, as the refused-session
        // tests assert, so there is nothing to log out.
        if (((Button) field("bt_logout")).getActionListeners().length > 0) {
            press("bt_logout");
        }
        SwingUtilities.invokeAndWait(() -> host.dispose());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(String name) throws Exception {
        // Reads static fields only, through get(null). The cast is unchecked, so a wrong expected
        // type fails where the caller uses the value.
        java.lang.reflect.Field field = RSessionClient.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    private static String console() throws Exception {
        return ((TextArea) field("ta")).getText();
    }

    /**
     * Calls the listeners themselves rather than clicking, and returns once every one of them has
     * returned.
     */
    private static void press(String button) throws Exception {
        Button b = field(button);
        SwingUtilities.invokeAndWait(() -> {
            for (ActionListener l : b.getActionListeners()) {
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
            }
        });
    }

    private static void key(int code) throws Exception {
        TextField tf = field("tf");
        SwingUtilities.invokeAndWait(() -> {
            for (KeyListener l : tf.getKeyListeners()) {
                // Only keyPressed is sent, with no character, so the console has to act on the key
                // code.
                l.keyPressed(new KeyEvent(tf, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                        KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private static void enter(String command) throws Exception {
        ((TextField) field("tf")).setText(command);
        key(KeyEvent.VK_ENTER);
    }

    /**
     * Searches only the root's direct children and matches by the end of their text. Gives null
     * when none matches.
     */
    private static DefaultMutableTreeNode treeNode(String suffix) throws Exception {
        DefaultMutableTreeNode root = field("rootNode");
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (child.getUserObject().toString().endsWith(suffix)) {
                return child;
            }
        }
        return null;
    }

    /** Asks for the listing again, as a user does, until the name shows: R may still be writing the file. */
    private static DefaultMutableTreeNode listed(String suffix) throws Exception {
        // Up to 50 rounds of 100 ms, about 5 s, before returning null.
        for (int i = 0; i < 50 && treeNode(suffix) == null; i++) {
            Thread.sleep(100);
            enter("dir");
        }
        return treeNode(suffix);
    }

    @Test
    public void refusedLoginLeavesNoSession() throws Exception {
        open("wrong-secret");
        press("bt_connect");
        assertTrue(console().contains("No session"));
        assertEquals(0, ((Button) field("bt_logout")).getActionListeners().length);
    }

    @Test(timeout = 60000)
    public void sessionThatCannotStartLeavesNoSession() throws Exception {
        open(Grid.PASS);
        // gridr may not write in its home, so no session directory can be made
        Path home = Paths.get("/home/gridr");
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(home);
        Files.setPosixFilePermissions(home, PosixFilePermissions.fromString("r-xr-xr-x"));
        try {
            press("bt_connect");
        } finally {
            Files.setPosixFilePermissions(home, mode);
        }
        assertTrue(console(), console().contains("Could not create /home/gridr/"));
        assertEquals(0, ((Button) field("bt_logout")).getActionListeners().length);
    }

    @Test
    public void commandsShowOutputAndErrors() throws Exception {
        connect();
        enter("1+41");
        assertTrue(console(), console().contains("[1] 42"));
        enter("stop('boom')");
        assertTrue(console(), console().contains("Error: boom"));
        // The input field is expected to be empty once a command has been sent.
        assertEquals("", ((TextField) field("tf")).getText());
    }

    @Test
    public void historyWalksWithUpAndDown() throws Exception {
        connect();
        enter("a <- 1");
        enter("b <- 2");
        TextField tf = field("tf");
        // Up steps back from the newest entry. Down past the newest leaves an empty field.
        key(KeyEvent.VK_UP);
        assertEquals("b <- 2", tf.getText());
        key(KeyEvent.VK_UP);
        assertEquals("a <- 1", tf.getText());
        key(KeyEvent.VK_DOWN);
        assertEquals("b <- 2", tf.getText());
        key(KeyEvent.VK_DOWN);
        assertEquals("", tf.getText());
    }

    @Test
    public void dirAndGetIdsAreAnsweredLocally() throws Exception {
        connect();
        enter("writeLines('a', 'notes.txt')");
        assertTrue(listed("notes.txt") != null);
        enter("dir.create('sub')");
        // dir.create, unlike dir, goes to R and is kept in history. getIds prints the session id
        // on its own line but stays out of history.
        assertTrue(((Vector<?>) field("history")).contains("dir.create('sub')"));
        enter("getIds");
        assertTrue(console(), console().contains((String) field("id") + "\n"));
        assertFalse(((Vector<?>) field("history")).contains("getIds"));
    }

    @Test
    public void madeFileIsListedAndShown() throws Exception {
        connect();
        enter("plot(1:10)");
        press("bt_file");
        DefaultMutableTreeNode png = listed(".png");
        assertTrue(png != null);
        JTree tree = field("fileTree");
        // Selecting the node loads the picture; a loaded image has a width above zero.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(png.getPath())));
        assertTrue(((JLabel) field("picPlaceholder")).getIcon().getIconWidth() > 0);
    }

    @Test
    public void logoutEndsTheSessionAndConnectWorksAgain() throws Exception {
        connect();
        File dir = new File("/home/gridr/" + field("id"));
        assertTrue(dir.isDirectory());
        press("bt_logout");
        // Logout must delete the session directory and clear the console, the file tree and the
        // picture.
        assertFalse(dir.exists());
        assertEquals("", console());
        assertEquals(0, ((DefaultMutableTreeNode) field("rootNode")).getChildCount());
        assertNull(((JLabel) field("picPlaceholder")).getIcon());

        press("bt_connect");
        assertTrue(console().contains("R is free software"));
        // After reconnecting, history still gains exactly one entry per command.
        int before = ((Vector<?>) field("history")).size();
        enter("1+1");
        assertEquals(before + 1, ((Vector<?>) field("history")).size());
    }
}
