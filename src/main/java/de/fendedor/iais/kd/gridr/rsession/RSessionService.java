/*
 * Service interface handing out RSession port stubs, either at the configured default address or
 * at a caller-given URL.
 */
package de.fendedor.iais.kd.gridr.rsession;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface RSessionService extends Service {
    public java.lang.String getRSessionAddress();

    public RSession_PortType getRSession() throws ServiceException;

    public RSession_PortType getRSession(URL portAddress) throws ServiceException;
}
