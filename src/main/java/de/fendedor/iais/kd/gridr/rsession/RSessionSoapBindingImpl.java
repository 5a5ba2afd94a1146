package de.fendedor.iais.kd.gridr.rsession;

import javax.activation.DataHandler;

import org.apache.axis.MessageContext;

/**
 * The service's side of the RSession port: hands each operation to RSession. init and getIds pass
 * the caller's DN, which the container puts on the message context.
 */
public class RSessionSoapBindingImpl implements RSession_PortType {

    private static String caller() {
        return MessageContext.getCurrentContext().getUsername();
    }

    public String init() {
        return RSession.init(caller());
    }

    public String getOutput(String id) {
        return RSession.getOutput(id);
    }

    public String setInput(String id, String input) {
        return RSession.setInput(id, input);
    }

    public String getError(String id) {
        return RSession.getError(id);
    }

    public String getProcess(String id) {
        return RSession.getProcess(id);
    }

    public DataHandler getFile(String id, String name) {
        return RSession.getFile(id, name);
    }

    public String setFile(String id, String name, DataHandler dh) {
        return RSession.setFile(id, name, dh);
    }

    public Long getSize(String id) {
        return RSession.getSize(id);
    }

    public String getDir(String id) {
        return RSession.getDir(id);
    }

    public String getIds() {
        return RSession.getIds(caller());
    }

    public String quit(String id) {
        return RSession.quit(id);
    }
}
