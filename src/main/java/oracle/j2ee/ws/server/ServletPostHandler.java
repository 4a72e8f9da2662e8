/*
 * Runs after the application handler chain and checks that the service method resolved from the
 * message now is the one ServletPreHandler stored on the current invocation. A missing method
 * becomes a client SOAP fault; a different method, or any other exception, becomes a server fault,
 * while a JAXRPCException is rethrown unchanged. Returning true lets processing continue.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.impl.oc4j.server.Invocation;

import java.lang.reflect.Method;
import java.rmi.UnmarshalException;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.MessageContext;

import oracle.j2ee.ws.common.soap.SOAPEnvelopeConstants;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;

/**
 * Checks that the java ws processed in the pre-handler is still the same after
 * processing the handler chain.
 */
public class ServletPostHandler extends J2EEHandler {

  private static final String errMsg =
    ": make sure that the application handlers are not modifying the soap message in such a way as to change the service endpoint dispatch method.";

  public ServletPostHandler() {
  }

  public QName[] getHeaders() {
    // Declares no headers, as an empty array rather than null.
    return new QName[0];
  }

  public boolean handleRequest(MessageContext context) {
    SOAPMessageContext soapMessageContext = (SOAPMessageContext)context;
    ServerMessages.fineMsgServletPostHandler("handleRequest()");

    Invocation invocation = PlatformAdapterManager.getInstance().getDeploymentAdapter().getInvocation();
    Tie tie = (Tie)invocation.getWebServiceTie();

    try {
      Method postHandlerMethod = WebServiceUtils.getInvocationMethod(tie, context);
      Method preHandlerMethod = invocation.getWebServiceMethod();
      // Method.equals compares declaring class, name, parameter and return types, so a handler
      // that changes the message to reach another operation is caught here.
      if (postHandlerMethod == null) {
        throw new UnmarshalException("The post-handler method is not found in this service" + errMsg);
      } else if (!postHandlerMethod.equals(preHandlerMethod)) {
        // A SecurityException is not an UnmarshalException, so the generic catch below turns it
        // into a server fault.
        throw new SecurityException("Original method '"+preHandlerMethod+"' does not match post-handler method '"+postHandlerMethod+errMsg);
      }
    } catch (UnmarshalException e) {
      
      ServerMessages.warningMsgServletPostHandlerError(e);
      
      SOAPEnvelopeConstants soapEnvelopeConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(tie.getSoapVersion());
      // The client fault code marks the message as the cause; the actor is the next-actor value
      // for the tie's SOAP version.
      throw createSOAPFault(soapEnvelopeConstants.getQNameFaultCodeClient(), e.getMessage(), soapEnvelopeConstants.getActorNext(), soapMessageContext, tie);
    } catch (JAXRPCException e) {
      throw e;
    } catch (Exception e) {
      
      String errorMsg = "Exception while getting method for java class ws " + e.getMessage();
      ServerMessages.warningMsgServletPostHandlerError(e);
      
      SOAPEnvelopeConstants soapEnvelopeConstants = SOAPEnvelopeConstants.getSOAPEnvelopeConstants(tie.getSoapVersion());
      throw createSOAPFault(soapEnvelopeConstants.getQNameFaultCodeServer(), errorMsg, soapEnvelopeConstants.getActorNext(), soapMessageContext, tie);
    }
    return true;
  }
}
