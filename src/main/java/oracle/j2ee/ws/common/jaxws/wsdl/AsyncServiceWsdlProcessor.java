package oracle.j2ee.ws.common.jaxws.wsdl;

import java.util.Iterator;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.OperationType;
import javax.wsdl.PortType;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.mapping.MethodOperationMapping;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;

/**
 * Describes an asynchronous web service in its WSDL: besides the request port type, a callback
 * (response) port type is declared whose one-way operations, named after the request operations
 * plus "Response", carry the response messages to the client.
 */
public class AsyncServiceWsdlProcessor {

  /**
   * Adds the callback interface of the asynchronous service to the generation context, after the
   * endpoint's own interface.
   *
   * @param oneWayRequests whether the request operations are to be described as one-way
   */
  public void convert(WSDLGeneratorContext context, AsyncService asyncService, ClassLoader classLoader,
                      boolean oneWayRequests) {
    List<ServiceEndpointInterfaceMapping> interfaces = context.getServiceEndpointInterfaces();
    ServiceEndpointInterfaceMapping request = interfaces.get(0);
    ServiceEndpointInterfaceMapping response = new ServiceEndpointInterfaceMapping();
    response.setAsyncService(asyncService);
    response.setWsdlPortType(asyncService.determineResponsePortTypeName(request.getWsdlPortType()));
    response.setWsdlServiceName(request.getWsdlServiceName());
    for (MethodOperationMapping op : request.getMethodOperationMapping()) {
      if (op.getOutputMessage() != null) {
        MethodOperationMapping callback = new MethodOperationMapping();
        callback.setJavaMethodName(op.getJavaMethodName());
        callback.setWsdlOperation(op.getWsdlOperation() + "Response");
        callback.setInputMessage(op.getOutputMessage());
        callback.setInputSoapBodyStyle(op.getInputSoapBodyStyle());
        response.addMethodOperationMapping(callback);
      }
    }
    interfaces.add(response);
    context.setOneWayRequests(oneWayRequests);
  }

  /**
   * Adds the callback port types of the context's further interfaces to a generated WSDL: one
   * one-way operation per request-response operation of the request port type, taking its
   * output message as input.
   */
  static void addCallbackPortTypes(Definition definition, WSDLGeneratorContext context) {
    List<ServiceEndpointInterfaceMapping> interfaces = context.getServiceEndpointInterfaces();
    if (interfaces.size() < 2) {
      return;
    }
    PortType requestPortType = definition.getPortType(interfaces.get(0).getWsdlPortType());
    if (requestPortType == null && !definition.getPortTypes().isEmpty()) {
      requestPortType = (PortType) definition.getPortTypes().values().iterator().next();
    }
    if (requestPortType == null) {
      return;
    }
    for (int i = 1; i < interfaces.size(); i++) {
      QName name = interfaces.get(i).getWsdlPortType();
      if (name == null || definition.getPortType(name) != null) {
        continue;
      }
      if (definition.getPrefix(name.getNamespaceURI()) == null) {
        definition.addNamespace("cb" + i, name.getNamespaceURI());
      }
      PortType callback = definition.createPortType();
      callback.setQName(name);
      callback.setUndefined(false);
      for (Iterator<?> it = requestPortType.getOperations().iterator(); it.hasNext(); ) {
        Operation requestOp = (Operation) it.next();
        if (requestOp.getOutput() == null) {
          continue;
        }
        Operation op = definition.createOperation();
        op.setName(requestOp.getName() + "Response");
        Input input = definition.createInput();
        input.setMessage(requestOp.getOutput().getMessage());
        op.setInput(input);
        op.setStyle(OperationType.ONE_WAY);
        op.setUndefined(false);
        callback.addOperation(op);
      }
      definition.addPortType(callback);
    }
    if (context.isOneWayRequests()) {
      for (Iterator<?> it = requestPortType.getOperations().iterator(); it.hasNext(); ) {
        Operation requestOp = (Operation) it.next();
        requestOp.setOutput(null);
        requestOp.getFaults().clear();
        requestOp.setStyle(OperationType.ONE_WAY);
      }
      for (Object b : definition.getBindings().values()) {
        javax.wsdl.Binding binding = (javax.wsdl.Binding) b;
        if (binding.getPortType() == requestPortType) {
          for (Object bo : binding.getBindingOperations()) {
            ((javax.wsdl.BindingOperation) bo).setBindingOutput(null);
            ((javax.wsdl.BindingOperation) bo).getBindingFaults().clear();
          }
        }
      }
    }
  }
}
