package de.fendedor.iais.kd.gridr.rsession;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

/**
 * The RSession port: the operations of RSession. init and getIds take no name, the service takes
 * the caller's identity itself.
 */
public interface RSession_PortType extends Remote {
    public String init() throws RemoteException;

    public String getOutput(String id) throws RemoteException;

    public String setInput(String id, String input) throws RemoteException;

    public String getError(String id) throws RemoteException;

    public String getProcess(String id) throws RemoteException;

    public DataHandler getFile(String id, String name) throws RemoteException;

    public String setFile(String id, String name, DataHandler dh) throws RemoteException;

    public Long getSize(String id) throws RemoteException;

    public String getDir(String id) throws RemoteException;

    public String getIds() throws RemoteException;

    public String quit(String id) throws RemoteException;
}
