package standin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import org.globus.gsi.GSIConstants;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.gssapi.net.GssSocket;
import org.globus.myproxy.MyProxy;
import org.gridforum.jgss.ExtendedGSSContext;

/**
 * Stand-in for a MyProxy server (Debian's cannot talk to jglobus 2.1.0). Listens on
 * myproxy.example:7512 with the credential /C=PL/O=GRID/O=EXAMPLE/CN=host/myproxy.example and
 * answers the MyProxy GET command for one stored account: the client's certificate request is
 * signed with the stored user credential and sent back with its chain.
 */
public class MyProxyServer extends GsiServer {

    private static final String DIR = "/etc/grid-security/myproxy/";
    private static final String OK = "VERSION=MYPROXYv2\nRESPONSE=0\n";

    private final String user;
    private final String passphrase;

    public MyProxyServer(String user, String passphrase) throws Exception {
        super("myproxy.example", MyProxy.DEFAULT_PORT, DIR + "hostcert.pem", DIR + "hostkey.pem", GSIConstants.MODE_GSI, false);
        this.user = user;
        this.passphrase = passphrase;
    }

    @Override
    protected void serve(GssSocket socket, ExtendedGSSContext context) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String request = new String(readToken(in), "UTF-8");
        // Any request other than a GET with this account's exact user name and passphrase,
        // including other MyProxy commands such as INFO or PUT that a real MyProxy server would
        // carry out, gets the same "Bad user name or passphrase" failure reply.
        if (!request.contains("\nCOMMAND=0\n") || !request.contains("\nUSERNAME=" + user + "\n")
                || !request.contains("\nPASSPHRASE=" + passphrase + "\n")) {
            out.write("VERSION=MYPROXYv2\nRESPONSE=1\nERROR=Bad user name or passphrase\n".getBytes("UTF-8"));
            out.flush();
            return;
        }
        out.write(OK.getBytes("UTF-8"));
        out.flush();

        X509Credential stored = new X509Credential(DIR + "usercert.pem", DIR + "userkey.pem");
        X509Certificate[] chain = stored.getCertificateChain();
        X509Certificate proxy = BouncyCastleCertProcessingFactory.getDefault().createCertificate(
                new ByteArrayInputStream(readToken(in)), chain[0], stored.getPrivateKey(),
                Integer.parseInt(request.replaceAll("(?s).*\nLIFETIME=(\\d+).*", "$1")),
                GSIConstants.CertificateType.GSI_4_IMPERSONATION_PROXY);
        out.write(chain.length + 1);
        out.write(proxy.getEncoded());
        for (X509Certificate cert : chain) {
            out.write(cert.getEncoded());
        }
        out.write(OK.getBytes("UTF-8"));
        out.flush();
    }

    /** One message as the client wrote it. */
    private static byte[] readToken(InputStream in) throws Exception {
        byte[] buffer = new byte[16384];
        int n = in.read(buffer);
        byte[] token = new byte[n];
        System.arraycopy(buffer, 0, token, 0, n);
        return token;
    }
}
