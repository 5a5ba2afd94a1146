package standin;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.globus.gsi.X509Credential;
import org.globus.gsi.gssapi.GSSConstants;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.gsi.gssapi.GlobusGSSManagerImpl;
import org.globus.gsi.gssapi.net.GssSocket;
import org.globus.gsi.gssapi.net.GssSocketFactory;
import org.gridforum.jgss.ExtendedGSSContext;
import org.ietf.jgss.GSSCredential;

/**
 * Stand-in plumbing for the two grid servers that no registry serves in a form jglobus 2.1.0 can
 * talk to: accepts connections on a host name's own address and port, runs jglobus' server side of
 * GSI with a host credential, and hands each authenticated socket to serve(). main starts both
 * stand-ins: the RSession container and MyProxy (arguments: the MyProxy account's user and
 * passphrase).
 */
public abstract class GsiServer extends Thread {

    private final ServerSocket server;
    private final GSSCredential credential;
    private final Object gssMode;
    private final boolean clientAuth;

    protected GsiServer(String host, int port, String cert, String key, Object gssMode, boolean clientAuth)
            throws Exception {
        this.credential = new GlobusGSSCredentialImpl(new X509Credential(cert, key), GSSCredential.ACCEPT_ONLY);
        this.gssMode = gssMode;
        this.clientAuth = clientAuth;
        this.server = new ServerSocket(port, 50, InetAddress.getByName(host));
        setDaemon(true);
    }

    protected abstract void serve(GssSocket socket, ExtendedGSSContext context) throws Exception;

    @Override
    public void run() {
        while (true) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> handle(socket)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(Socket plain) {
        try {
            ExtendedGSSContext context = (ExtendedGSSContext) new GlobusGSSManagerImpl().createContext(credential);
            context.requestConf(true);
            context.setOption(GSSConstants.GSS_MODE, gssMode);
            context.setOption(GSSConstants.REQUIRE_CLIENT_AUTH, clientAuth);
            GssSocket socket = (GssSocket) GssSocketFactory.getDefault().createSocket(plain, null, 0, context);
            socket.setUseClientMode(false);
            socket.setAuthorization(null);
            socket.setWrapMode(GssSocket.SSL_MODE);
            try {
                socket.startHandshake();
                serve(socket, context);
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            System.err.println("Connection failed: " + e);
        }
    }

    public static void main(String[] args) throws Exception {
        new Container().start();
        new MyProxyServer(args[0], args[1]).start();
        System.out.println("RSession container on rsession.example:8444, MyProxy on myproxy.example:7512");
        Thread.currentThread().join();
    }
}
