package standin;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

import de.fendedor.iais.kd.gridr.rsession.RSessionClient;

/**
 * Stand-in for a browser's applet viewer, which Java 17 no longer has: opens RSessionClient in a
 * window, gives it the applet parameters user and pass from the command line, and calls init() and
 * start().
 */
public class AppletHost extends JFrame implements AppletStub {

    private final String user;
    private final String pass;

    public AppletHost(String user, String pass) {
        super("RSession");
        this.user = user;
        this.pass = pass;
        RSessionClient applet = new RSessionClient();
        applet.setStub(this);
        getContentPane().add(applet);
        applet.init();
        pack();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setVisible(true);
        applet.start();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public String getParameter(String name) {
        return "user".equals(name) ? user : "pass".equals(name) ? pass : null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
        getContentPane().setPreferredSize(new java.awt.Dimension(width, height));
    }

    public static void main(String[] args) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> new AppletHost(args[0], args[1]));
    }
}
