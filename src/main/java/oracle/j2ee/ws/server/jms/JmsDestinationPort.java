package oracle.j2ee.ws.server.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.soap.SOAPElement;

import oracle.j2ee.ws.server.jms.holders.OracleJmsPropertiesHolder;

/**
 * Service endpoint interface that sends and/or receives a SOAP element through a JMS destination,
 * carrying JMS header properties both ways.
 */
public interface JmsDestinationPort extends Remote {
  SOAPElement transport(SOAPElement soapWrapper, OracleJmsProperties jmsHeader,
                        OracleJmsPropertiesHolder responseJmsHeader) throws RemoteException;
}
