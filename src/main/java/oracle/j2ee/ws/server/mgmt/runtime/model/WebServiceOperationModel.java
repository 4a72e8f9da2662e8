package oracle.j2ee.ws.server.mgmt.runtime.model;

import java.util.Map;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import oracle.webservices.WebServiceOperationInfo;

/**
 * What the runtime knows of one operation of an endpoint beyond its names: the WS-Addressing
 * actions, the message exchange pattern and the element names its messages carry, by which an
 * incoming or outgoing message is matched to the operation.
 */
public interface WebServiceOperationModel extends WebServiceOperationInfo {

  String getInputAction();

  void setInputAction(String action);

  String getOutputAction();

  void setOutputAction(String action);

  /** The action of the named fault, or null. */
  String getFaultAction(QName faultName);

  void addFaultAction(QName faultName, String action);

  /** The qualified names of the SOAP body children of the request. */
  QName[] getInputBodyChildrenNames();

  void setInputBodyChildrenNames(QName[] bodyElements);

  /** The qualified names of the SOAP body children of the response. */
  QName[] getOutputBodyChildrenNames();

  void setOutputBodyChildrenNames(QName[] bodyElements);

  /** The detail children names of each fault, by fault name. */
  Map<QName, QName[]> getFaultDetailChildrenNames();

  void addFaultDetailChildrenNames(QName faultName, QName[] bodyElements);

  OperationType getMessageExchangePattern();

  void setMessageExchangePattern(OperationType mep);
}
