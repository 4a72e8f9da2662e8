/*
 * Runs before the application handler chain: it resolves the service method for the incoming
 * message from the invocation's tie and records it on the invocation, where ServletPostHandler
 * later compares against it. Failures other than a JAXRPCException, which is rethrown, become a
 * server SOAP fault.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.impl.oc4j.server.Invocation;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.MessageContext;

import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.common.soap.streaming.SOAPProtocolViolationException;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;

/**
 * Casts to Tie and looks up the java ws method for the request, recording it
 * on the current invocation.
 */
public class ServletPreHandler extends J2EEHandler {

  public ServletPreHandler() {
  }

  public QName[] getHeaders() {
    // Returns null, where ServletPostHandler returns an empty array.
    return null;
  }

  public boolean handleRequest(MessageContext context) {
    SOAPMessageContext soapMessageContext = (SOAPMessageContext)context;
    ServerMessages.fineMsgServletPreHandler("handleRequest()");

    Invocation invocation = PlatformAdapterManager.getInstance().getDeploymentAdapter().getInvocation();
    Tie tie = (Tie)invocation.getWebServiceTie();

    try {
      invocation.method = WebServiceUtils.getInvocationMethod(tie, context);
      if (invocation.method == null) {
        // The operation name is read only for the text of the OWS-00405 violation.
        QName operation = getOperationQName(soapMessageContext);
        throw new SOAPProtocolViolationException("OWS-00405",operation.toString(), 1);
      }
      // Both the public field and setWebServiceMethod receive the method; the post handler reads
      // it back through getWebServiceMethod.
      invocation.setWebServiceMethod(invocation.method);
        
    }
    catch (JAXRPCException e){
      throw e;
    }
    catch (Exception e){
      String errorMsg = "Error unmarshalling method for java class ws " + e.getMessage();
      ServerMessages.warningMsgServletPreHandlerError(errorMsg);
      
      SOAPEnvelopeConstants soapEnvelopeConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(tie.getSoapVersion());
      throw createSOAPFault(soapEnvelopeConstants.getQNameFaultCodeServer(), errorMsg, soapEnvelopeConstants.getActorNext(), soapMessageContext, tie);
    }
  
    return true;
  }
}
