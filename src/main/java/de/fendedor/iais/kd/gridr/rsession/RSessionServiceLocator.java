/*
 * Axis service locator that builds RSessionSoapBindingStub instances for the single RSession port.
 * The endpoint address starts as a placeholder and can be replaced through
 * setRSessionEndpointAddress or setEndpointAddress. getRSession() and getPort(Class) build a stub
 * at that stored address, while getRSession(URL) uses the caller's URL, and each stub is given the
 * WSDD service name as its port name.
 */
package de.fendedor.iais.kd.gridr.rsession;

import java.rmi.Remote;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class RSessionServiceLocator extends Service implements RSessionService {

    public RSessionServiceLocator() {
    }


    public RSessionServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public RSessionServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for RSession
    private java.lang.String RSession_address = "TestLocation";

    /**
     * The default "TestLocation" has no protocol, so getRSession() and getPort(Class) turn the URL
     * parse failure into a ServiceException until a real address is set.
     */
    public java.lang.String getRSessionAddress() {
        return RSession_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String RSessionWSDDServiceName = "RSession";

    /**
     * The name set here is applied as the port name of every stub built afterwards.
     */
    public java.lang.String getRSessionWSDDServiceName() {
        return RSessionWSDDServiceName;
    }

    public void setRSessionWSDDServiceName(java.lang.String name) {
        RSessionWSDDServiceName = name;
    }

    public RSession_PortType getRSession() throws ServiceException {
        java.net.URL endpoint;
        try {
            // The stored address is parsed anew on each call, so a change through
            // setRSessionEndpointAddress takes effect on the next stub.
            endpoint = new java.net.URL(RSession_address);
        } catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getRSession(endpoint);
    }

    public RSession_PortType getRSession(java.net.URL portAddress) throws ServiceException {
        // Returns null instead of throwing when the stub constructor raises an AxisFault, so
        // callers must check the result.
        try {
            RSessionSoapBindingStub _stub = new RSessionSoapBindingStub(portAddress, this);
            _stub.setPortName(getRSessionWSDDServiceName());
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setRSessionEndpointAddress(java.lang.String address) {
        RSession_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Any interface assignable to RSession_PortType gets a stub at the stored address. A
            // failure while building it, including a bad address, becomes a ServiceException.
            if (RSession_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                RSessionSoapBindingStub _stub = new RSessionSoapBindingStub(new java.net.URL(RSession_address), this);
                _stub.setPortName(getRSessionWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        // Reached for every other interface, including null.
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // A port named RSession goes to getRSession(), which ignores serviceEndpointInterface. Any
        // other name builds the stub by interface and renames its port to the given QName.
        if ("RSession".equals(inputPortName)) {
            return getRSession();
        } else {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.eu-acgt.org/", "RSessionService");
    }

    /**
     * Built on first call and then reused, holding the one RSession port name.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://www.eu-acgt.org/", "RSession"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws ServiceException {
        
// Only the name RSession is accepted; any other name throws.
if ("RSession".equals(portName)) {
            setRSessionEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws ServiceException {
        // Only the local part of the QName is matched, and its namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
