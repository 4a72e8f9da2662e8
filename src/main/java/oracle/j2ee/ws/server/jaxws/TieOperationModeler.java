/*
 * Models each endpoint method as a TieOperation and adds tie-specific results to the parent
 * modeler's ServiceEndpointTieModel. After the inherited processing, processMethod derives an
 * async response action and records the conversational phase. It also spots a Provider's invoke
 * method and registers lifecycle and fault listener methods. It reads the async flag and provider
 * mode that processAnnotation sets, so those must already be set to take effect.
 */
package oracle.j2ee.ws.server.jaxws;

import java.lang.reflect.Method;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.jaxws.runtime.OperationMapping;
import oracle.j2ee.ws.common.jaxws.runtime.OperationMappingModeler;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.webservices.annotations.ConversationalOperation;
import oracle.webservices.annotations.async.CallbackMethod;
import oracle.webservices.annotations.async.FaultListener;

public class TieOperationModeler extends OperationMappingModeler {
  private ServiceEndpointTieModeler tieModeler;
  /**
   * Holds the mapping most recently made by createOperationMapping; processMethod writes its
   * results into it.
   */
  private TieOperation tieOperation;

  protected TieOperationModeler(ServiceEndpointTieModeler parent) {
    super(parent);
    tieModeler = parent;

  }

  protected OperationMapping createOperationMapping(Method m) {
    tieOperation = new TieOperation(m);
    return tieOperation;
  }

  @Override
  protected void processMethod(Method m) {
    super.processMethod(m);
    computeActionForAsyncResponse(m);

    ConversationalOperation conversationOp = method.getAnnotation(ConversationalOperation.class);
    if (conversationOp != null) {
      tieOperation.phase = conversationOp.value();
    }

    // Only the Initiator phase is collected on the model; any other phase just stays on the
    // operation.
    if (tieOperation.phase != null) {
      switch (tieOperation.phase) {
      case Initiator:
        tieModeler.tieModel.initiators.add(tieOperation);
        break;
      default:
        break;
      }
    }

    if (tieModeler.tieModel.getProviderMessagingMode() != null) {
      // A Provider endpoint maps to its invoke method taking and returning the same type
      if (method.getName().equals("invoke") && (method.getParameterTypes() != null) && (method.getParameterTypes().length == 1) && (method.getParameterTypes()[0].equals(method.getReturnType()))) {
        tieModeler.tieModel.setProviderInvokeMapping(tieOperation);
      }
    }

    if (method.isAnnotationPresent(PostConstruct.class)) {
      tieModeler.tieModel.setPostConstructMethod(method);
    }
    if (method.isAnnotationPresent(PreDestroy.class)) {
      tieModeler.tieModel.setPreDestroyMethod(method);
    }
    if (method.isAnnotationPresent(FaultListener.class)) {
      tieModeler.tieModel.setFaultListener(method);
    }
  }
  
  /**
   * Example: a namespace urn:ex with local part CallbackPort and operation order gives
   * urn:ex/CallbackPort/orderResponse. The slash after the namespace is added only when it is
   * missing, and a non-empty operationName on CallbackMethod replaces the default name plus
   * Response.
   */
  private void computeActionForAsyncResponse(Method method) {
    //do nothing if a response wsa:action is already set
    if (operation.getOutputAction() != null) {
      return;
    }

    //set response wsa:action only for async service
    if (!tieModeler.tieModel.isAsyncService) {
      return;
    }

    String respOperationName = null;

    //get operation name from @CallbackMethod annotation
    CallbackMethod callbackMethod = method.getAnnotation(CallbackMethod.class);
    if (callbackMethod != null) {
      // An excluded callback gets no response action at all, even when a response port type is
      // set.
      if (callbackMethod.exclude()) {
        return;
      }
      if (!AnnotationHelper.empty(callbackMethod.operationName())) {
        respOperationName = callbackMethod.operationName();
      }
    }

    //set response action only if responsePortTypeName is set
    QName responsePortTypeName = tieModeler.getResponsePortTypeName();
    if (responsePortTypeName != null) {
      if (respOperationName == null) {
        respOperationName = this.operationName + "Response";
      }

      String targetNS = responsePortTypeName.getNamespaceURI();
      if (!targetNS.endsWith("/")) {
        targetNS += "/";
      }

      operation.setOutputAction(targetNS + responsePortTypeName.getLocalPart() + "/" + respOperationName);
    }
  }  

}
