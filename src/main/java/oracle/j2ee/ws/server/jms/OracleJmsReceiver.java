package oracle.j2ee.ws.server.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.soap.SOAPElement;

import oracle.j2ee.ws.server.jms.holders.OracleJmsPropertiesHolder;

/**
 * Service endpoint interface that receives a SOAP element and hands back the received message's
 * JMS header properties through the holder.
 */
public interface OracleJmsReceiver extends Remote {
  SOAPElement receive(OracleJmsPropertiesHolder oracleJmsPropertiesHolder) throws RemoteException;
}
