/*
 * Drives each RSession operation through a GSI-secured port from Grid.port, with every test
 * opening its own session through init. Output and error are polled, because each read returns
 * only what is there at that moment. await keeps joining replies until the expected text appears,
 * dropping any reply that contains end_of_transmission.
 */
package de.fendedor.iais.kd.gridr.rsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.globus.myproxy.MyProxyException;
import org.junit.Before;
import org.junit.Test;

public class RSessionServiceTest {

    private RSession_PortType port;

    @Before
    public void connect() throws Exception {
        port = Grid.port();
    }

    private String session() throws Exception {
        String reply = port.init();
        // The reply must be digits, a bar and the account name. For example, "1234|gridr" gives
        // the id "1234".
        assertTrue(reply, reply.matches("\\d+\\|gridr"));
        return reply.substring(0, reply.indexOf('|'));
    }

    /** Polls a buffer until it has shown the expected text. */
    private static void await(String expected, Read read) throws Exception {
        String seen = "";
        // At most 100 polls, 100 ms apart, about 10 s.
        for (int i = 0; i < 100 && !seen.contains(expected); i++) {
            String ret = read.read();
            if (!ret.contains("end_of_transmission")) {
                seen += ret;
            }
            Thread.sleep(100);
        }
        assertTrue(seen, seen.contains(expected));
    }

    interface Read {
        String read() throws Exception;
    }

    @Test
    public void rAnswersInputAndReportsErrors() throws Exception {
        String id = session();
        port.setInput(id, "1+41");
        await("[1] 42", () -> port.getOutput(id));
        port.setInput(id, "options(error=expression(NULL)); stop('boom')");
        await("boom", () -> port.getError(id));
        port.quit(id);
    }

    @Test
    public void longOutputArrivesWholeWhileItIsRead() throws Exception {
        String id = session();
        // 4000 numbers of five digits each, 20000 characters from one command.
        port.setInput(id, "cat(sprintf('%05d', 1:4000), sep = '')");
        StringBuilder expected = new StringBuilder();
        for (int i = 1; i <= 4000; i++) {
            expected.append(String.format("%05d", i));
        }
        // read as fast as the service can, while R still writes
        String seen = "";
        long end = System.currentTimeMillis() + 20000;
        while (!seen.contains(expected) && System.currentTimeMillis() < end) {
            // Calls RSession directly, skipping SOAP, to read as fast as possible. This works
            // because the container runs in this JVM and shares RSession's state.
            String ret = RSession.getOutput(id);
            if (!ret.contains("end_of_transmission")) {
                seen += ret;
            }
        }
        // quit comes before the assertion so the session ends even when the output falls short.
        port.quit(id);
        assertTrue(seen.contains(expected));
    }

    @Test
    public void filesGoBothWaysInsideTheSessionOnly() throws Exception {
        String id = session();
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "x <- 1\n".getBytes());
        DataHandler dh = new DataHandler(new FileDataSource(local));
        assertEquals("Succesfully transferred: up.R", port.setFile(id, "up.R", dh));
        // The returned handler's name is read as a local file path that holds the downloaded
        // content.
        assertEquals("x <- 1\n", new String(Files.readAllBytes(new File(port.getFile(id, "up.R").getName()).toPath())));
        assertEquals("up.R", port.getDir(id));

        // Names leading out of the session directory are refused: setFile answers with a message,
        // getFile with a fault.
        assertEquals("Invalid file name: ../escape.R", port.setFile(id, "../escape.R", dh));
        try {
            port.getFile(id, "../../../etc/grid-security/hostkey.pem");
            fail("a name leading out of the session directory");
        } catch (java.rmi.RemoteException expected) {
        }
        port.setInput(id, "png2('" + id + ".png'); plot(1:3); dev.off()");
        // Polls until getSize reports more than 0, for up to about 10 s.
        for (int i = 0; i < 100 && port.getSize(id) == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(port.getSize(id) > 0);
        port.getFile(id, id + ".png");
        // The empty name stands for the session directory itself. Both it and the picture must
        // give others no permission, so each mode string ends in ---.
        for (String name : new String[] {"", id + ".png"}) {
            String mode = PosixFilePermissions.toString(Files.getPosixFilePermissions(new File("/home/gridr/" + id, name).toPath()));
            assertTrue(name + " " + mode, mode.endsWith("---"));
        }
        port.quit(id);
    }

    @Test
    public void idsProcessAndQuit() throws Exception {
        String id = session();
        assertTrue(port.getIds().contains(id));
        assertTrue(port.getProcess(id).startsWith("Process["));
        File dir = new File("/home/gridr/" + id);
        assertTrue(dir.isDirectory());
        // quit answers "true" and removes the directory and the id. After that, getDir reports
        // that the id has no directory.
        assertEquals("true", port.quit(id));
        assertFalse(dir.exists());
        assertFalse(port.getIds().contains(id));
        assertEquals("No directory for id: " + id, port.getDir(id));
    }

    @Test
    public void unmappedCallersAndWrongPassphrasesAreRefused() throws Exception {
        // These DNs have no account mapping, one with a CN and one without, and both are refused
        // the same way.
        assertEquals("User not found", RSession.init("/C=EU/O=EXAMPLE/CN=Nobody"));
        assertEquals("User not found", RSession.init("/C=EU/O=EXAMPLE"));
        try {
            Grid.credential("wrong-secret");
            fail("wrong passphrase");
        } catch (MyProxyException expected) {
        }
    }
}
