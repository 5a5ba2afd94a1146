/*
 * Builds a fresh Axis Call for each remote operation and sends it to the cached endpoint.
 * createCall moves the stub's settings onto the Call, names the operation in the service namespace
 * and declares String IN parameters in the given order. invoke then adds a String return type and
 * sends the values in that same order. getFile, setFile and getSize build the Call the same way
 * but add their own DataHandler parameter or MIME or long return type.
 */
package de.fendedor.iais.kd.gridr.rsession;

import java.rmi.RemoteException;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.JAFDataHandlerDeserializerFactory;
import org.apache.axis.encoding.ser.JAFDataHandlerSerializerFactory;

/**
 * Axis client stub for the RSession port. Each operation is one Call to the endpoint, carrying the
 * properties set with _setProperty; DataHandlers travel as DIME attachments.
 */
public class RSessionSoapBindingStub extends org.apache.axis.client.Stub implements RSession_PortType {

    /**
     * Qualifies every operation name on the wire.
     */
    private static final String NAMESPACE = "http://www.eu-acgt.org/";

    /**
     * A null service is replaced by a new Axis Service so _createCall has one to make Calls from.
     * The URL is only stored; nothing connects until an operation runs.
     */
    public RSessionSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    /** A Call of the operation with the given String parameters. */
    protected Call createCall(String operation, String... names) throws RemoteException {
        try {
            Call _call = super._createCall();
            // Session handling is set only when the stub was told to; otherwise the Call keeps its
            // own default.
            if (super.maintainSessionSet) {
                _call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Copying these is how properties given through _setProperty reach the transport, such
            // as the GSI credential and protection level that Grid.port sets.
            Iterator keys = super.cachedProperties.keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                _call.setProperty(key, super.cachedProperties.get(key));
            }
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            _call.setOperationName(new QName(NAMESPACE, operation));
            // Registered on every Call, String-only ones included, so getFile and setFile can
            // carry DataHandler values.
            _call.registerTypeMapping(DataHandler.class, Constants.MIME_DATA_HANDLER,
                    JAFDataHandlerSerializerFactory.class, JAFDataHandlerDeserializerFactory.class);
            // Attachments go as DIME rather than as MIME multipart.
            _call.setProperty(Call.ATTACHMENT_ENCAPSULATION_FORMAT, Call.ATTACHMENT_ENCAPSULATION_FORMAT_DIME);
            setRequestHeaders(_call);
            setAttachments(_call);
            for (String name : names) {
                _call.addParameter(name, Constants.XSD_STRING, String.class, ParameterMode.IN);
            }
            return _call;
        } catch (Throwable _t) {
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /** Calls the operation with String parameters named as given, returning a String. */
    private String invoke(String operation, String[] names, Object[] values) throws RemoteException {
        // names and values are parallel arrays: the i-th value is sent as the i-th named
        // parameter. For example, setInput sends {"id", "input"} with {id, input}.
        Call _call = createCall(operation, names);
        _call.setReturnType(Constants.XSD_STRING, String.class);
        return (String) _call.invoke(values);
    }

    public String init() throws RemoteException {
        return invoke("init", new String[0], new Object[0]);
    }

    public String getOutput(String id) throws RemoteException {
        return invoke("getOutput", new String[] {"id"}, new Object[] {id});
    }

    public String setInput(String id, String input) throws RemoteException {
        return invoke("setInput", new String[] {"id", "input"}, new Object[] {id, input});
    }

    public String getError(String id) throws RemoteException {
        return invoke("getError", new String[] {"id"}, new Object[] {id});
    }

    public String getProcess(String id) throws RemoteException {
        return invoke("getProcess", new String[] {"id"}, new Object[] {id});
    }

    public DataHandler getFile(String id, String name) throws RemoteException {
        Call _call = createCall("getFile", "id", "name");
        // The reply comes back as an attachment rather than a String, hence the MIME return type.
        _call.setReturnType(Constants.MIME_DATA_HANDLER, DataHandler.class);
        return (DataHandler) _call.invoke(new Object[] {id, name});
    }

    public String setFile(String id, String name, DataHandler dh) throws RemoteException {
        Call _call = createCall("setFile", "id", "name");
        // Added after the two String parameters so it is the third, matching the order of the
        // value array.
        _call.addParameter("dh", Constants.MIME_DATA_HANDLER, DataHandler.class, ParameterMode.IN);
        _call.setReturnType(Constants.XSD_STRING, String.class);
        return (String) _call.invoke(new Object[] {id, name, dh});
    }

    public Long getSize(String id) throws RemoteException {
        Call _call = createCall("getSize", "id");
        _call.setReturnType(Constants.XSD_LONG, Long.class);
        return (Long) _call.invoke(new Object[] {id});
    }

    public String getDir(String id) throws RemoteException {
        return invoke("getDir", new String[] {"id"}, new Object[] {id});
    }

    public String getIds() throws RemoteException {
        return invoke("getIds", new String[0], new Object[0]);
    }

    public String quit(String id) throws RemoteException {
        return invoke("quit", new String[] {"id"}, new Object[] {id});
    }
}
