/*
 * Starts the local container and MyProxy server at most once per JVM. It builds a client port set
 * up as the console does: a credential fetched from MyProxy with the account's passphrase becomes
 * the stub's GSI credential, with encrypted transport.
 */
package de.fendedor.iais.kd.gridr.rsession;

import java.net.URL;

import org.apache.axis.client.Stub;
import org.globus.axis.util.Util;
import org.globus.myproxy.MyProxy;
import org.globus.gsi.gssapi.auth.IdentityAuthorization;
import org.globus.wsrf.impl.security.authentication.Constants;
import org.ietf.jgss.GSSCredential;

import standin.Container;
import standin.MyProxyServer;

/** The stand-ins of stubs/ for the tests, started once per JVM, and the account MyProxy holds. */
public class Grid {

    public static final String USER = "gridr-test";
    public static final String PASS = "gridr-secret";

    /**
     * Guarded by the synchronized start, so concurrent callers start the servers only once.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            new Container().start();
            new MyProxyServer(USER, PASS).start();
            started = true;
        }
    }

    public static GSSCredential credential(String pass) throws Exception {
        MyProxy myProxy = new MyProxy("myproxy.example", MyProxy.DEFAULT_PORT);
        myProxy.setAuthorization(new IdentityAuthorization("/C=PL/O=GRID/O=EXAMPLE/CN=host/myproxy.example"));
        // Asks for a credential valid for 10000 seconds. A wrong passphrase makes get throw a
        // MyProxyException.
        return myProxy.get(USER, pass, 10000);
    }

    /** The port as RSessionClient.initialize sets it up. */
    public static RSession_PortType port() throws Exception {
        start();
        RSession_PortType port = new RSessionServiceLocator()
                .getRSession(new URL("https://rsession.example:8444/wsrf/services/RSession"));
        ((Stub) port)._setProperty("org.globus.gsi.credentials", credential(PASS));
        ((Stub) port)._setProperty("org.globus.security.transport.type", Constants.ENCRYPTION);
        // Registers the Globus transports with Axis so calls to the https endpoint run over GSI.
        Util.registerTransport();
        return port;
    }
}
