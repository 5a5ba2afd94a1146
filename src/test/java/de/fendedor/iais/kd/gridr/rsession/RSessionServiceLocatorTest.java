/*
 * Checks the three ways RSessionServiceLocator gives a stub: for an explicit URL, after
 * setEndpointAddress on the port's QName, and by interface through getPort. Each must be an
 * RSessionSoapBindingStub whose endpoint property is the address given. It also expects a
 * ServiceException for the locator's default address, for an unknown port name, and for an
 * interface it has no stub for.
 */
package de.fendedor.iais.kd.gridr.rsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import org.junit.Test;

public class RSessionServiceLocatorTest {

    private static final String ADDRESS = "https://rsession.example:8444/wsrf/services/RSession";

    @Test
    public void givesStubsForAnAddress() throws Exception {
        RSessionServiceLocator locator = new RSessionServiceLocator();
        assertEndpoint(locator.getRSession(new URL(ADDRESS)));

        // The QName uses the same namespace that the stub puts on its operations.
        locator.setEndpointAddress(new QName("http://www.eu-acgt.org/", "RSession"), ADDRESS);
        assertEndpoint(locator.getRSession());
        assertEndpoint((RSession_PortType) locator.getPort(RSession_PortType.class));
    }

    @Test
    public void refusesTheDefaultAddressAndUnknownPorts() throws Exception {
        RSessionServiceLocator locator = new RSessionServiceLocator();
        try {
            locator.getRSession();
            fail("TestLocation is no URL");
        } catch (ServiceException expected) {
        }
        try {
            locator.setEndpointAddress("Other", ADDRESS);
            fail("unknown port");
        } catch (ServiceException expected) {
        }
        try {
            locator.getPort(Runnable.class);
            fail("no stub for Runnable");
        } catch (ServiceException expected) {
        }
    }

    private static void assertEndpoint(RSession_PortType port) {
        assertTrue(port instanceof RSessionSoapBindingStub);
        assertEquals(ADDRESS, ((Stub) port)._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY));
    }
}
