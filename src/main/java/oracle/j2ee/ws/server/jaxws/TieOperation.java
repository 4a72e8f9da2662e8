/*
 * Operation mapping extended with a conversational phase, an implementation method and a
 * databinding call bridge, each filled in after construction.
 */
package oracle.j2ee.ws.server.jaxws;

import com.sun.xml.ws.api.databinding.EndpointCallBridge;

import java.lang.reflect.Method;

import oracle.j2ee.ws.common.jaxws.runtime.OperationMapping;
import oracle.webservices.annotations.ConversationalOperation;

public class TieOperation extends OperationMapping {
  //action is defined in OperationMapping
  ConversationalOperation.Phase phase; //conversational operation's phase
  //unexposed impl method that is called in the invocation chain
  Method implMethod;
  
  EndpointCallBridge callBridge;

  /**
   * Only the method goes to the superclass; phase, implMethod and callBridge start as null until
   * they are set.
   */
  public TieOperation(Method m) {
    super(m);
  }

  public ConversationalOperation.Phase getPhase() {
    return phase;
  }

  public Method getImplMethod() {
    return implMethod;
  }

  public void setImplMethod(Method implMethod) {
    this.implMethod = implMethod;
  }

  public EndpointCallBridge getCallBridge() {
    return callBridge;
  }

  public void setCallBridge(EndpointCallBridge callBridge) {
    this.callBridge = callBridge;
  }
}
