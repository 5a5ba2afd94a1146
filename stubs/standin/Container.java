/*
 * Answers one HTTP request per GSI connection. It reads the request line and headers up to the
 * blank line, takes a body of exactly Content-Length bytes, and runs it through the Axis engine
 * with the peer's DN as user name. It replies with HTTP/1.0, using status 500 for any fault.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.gssapi.net.GssSocket;
import org.gridforum.jgss.ExtendedGSSContext;

/**
 * Stand-in for the Globus WS container, which no registry serves. Hosts the one service RSession
 * (server-config.wsdd) at https://rsession.example:8444/wsrf/services/RSession over GSI https with
 * the host credential, and puts the caller's DN on the Axis message context.
 */
public class Container extends GsiServer {

    private final AxisServer engine =
            new AxisServer(new FileProvider(Container.class.getResourceAsStream("/server-config.wsdd")));

    public Container() throws Exception {
        super("rsession.example", 8444, "/etc/grid-security/hostcert.pem", "/etc/grid-security/hostkey.pem",
                GSIConstants.MODE_SSL, true);
    }

    @Override
    protected void serve(GssSocket socket, ExtendedGSSContext context) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String path = readLine(in).split(" ")[1];
        String contentType = null;
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String name = line.substring(0, line.indexOf(':')).trim();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (name.equalsIgnoreCase("Content-Type")) {
                contentType = value;
            } else if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            }
        }
        byte[] body = new byte[length];
        in.readFully(body);

        MessageContext msgContext = new MessageContext(engine);
        Message response;
        String status = "200 OK";
        try {
            if (!path.equals("/wsrf/services/RSession")) {
                throw new AxisFault("No service at " + path);
            }
            msgContext.setRequestMessage(new Message(new ByteArrayInputStream(body), false, contentType, null));
            msgContext.setUsername(context.getSrcName().toString());
            msgContext.setTargetService("RSession");
            engine.invoke(msgContext);
            response = msgContext.getResponseMessage();
        } catch (AxisFault fault) {
            response = new Message(fault);
            response.setMessageContext(msgContext);
            status = "500 Internal Server Error";
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        response.writeTo(reply);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + response.getContentType(msgContext.getSOAPConstants())
                + "\r\nContent-Length: " + reply.size() + "\r\n\r\n").getBytes("US-ASCII"));
        out.write(reply.toByteArray());
        out.flush();
    }

    private static String readLine(DataInputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
