package oracle.j2ee.ws.common.jaxws.runtime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.mapping.SoapBodyStyle;

/**
 * The mapping of one web method to its WSDL operation: operation name, WS-Addressing actions,
 * the name of the first body element of the request (used for dispatch), SOAP body styles,
 * parameters, declared faults and the one-way flag.
 */
public class OperationMapping {

  private final Method method;
  private String operationName;
  private String inputAction;
  private String outputAction;
  private QName firstBodyElement;
  private SoapBodyStyle inputSoapBodyStyle = SoapBodyStyle.DOCUMENT_LITERAL_WRAPPED;
  private SoapBodyStyle outputSoapBodyStyle = SoapBodyStyle.DOCUMENT_LITERAL_WRAPPED;
  private boolean oneWay;
  private boolean sendAutoResponse = true;
  private boolean idempotent;
  private boolean supportsGlobalTransaction;
  private final List<ParameterMapping> parameters = new ArrayList<>();
  private final List<FaultMapping> faults = new ArrayList<>();

  public OperationMapping(Method method) {
    this.method = method;
  }

  public Method getMethod() {
    return method;
  }

  public String getOperationName() {
    return operationName;
  }

  public void setOperationName(String operationName) {
    this.operationName = operationName;
  }

  public String getInputAction() {
    return inputAction;
  }

  public void setInputAction(String inputAction) {
    this.inputAction = inputAction;
  }

  /** The action of the response, declared or the WS-Addressing default; null for a one-way operation or a provider. */
  public String getOutputAction() {
    return outputAction;
  }

  public void setOutputAction(String outputAction) {
    this.outputAction = outputAction;
  }

  /** Name of the request's first body element; QName("") for an empty body. */
  public QName firstBodyElement() {
    return firstBodyElement;
  }

  public void setFirstBodyElement(QName firstBodyElement) {
    this.firstBodyElement = firstBodyElement;
  }

  public SoapBodyStyle getInputSoapBodyStyle() {
    return inputSoapBodyStyle;
  }

  public void setInputSoapBodyStyle(SoapBodyStyle inputSoapBodyStyle) {
    this.inputSoapBodyStyle = inputSoapBodyStyle;
  }

  public SoapBodyStyle getOutputSoapBodyStyle() {
    return outputSoapBodyStyle;
  }

  public void setOutputSoapBodyStyle(SoapBodyStyle outputSoapBodyStyle) {
    this.outputSoapBodyStyle = outputSoapBodyStyle;
  }

  public boolean isOneWay() {
    return oneWay;
  }

  public void setOneWay(boolean oneWay) {
    this.oneWay = oneWay;
  }

  /** Whether the runtime writes the response itself after the method returns. */
  public boolean sendAutoResponse() {
    return sendAutoResponse;
  }

  /**
   * Whether running the operation twice has the same effect as running it once; operations are
   * treated as not idempotent unless declared so, which makes the asynchronous runtime guard
   * against redelivered requests.
   */
  public boolean isIdempotent() {
    return idempotent;
  }

  /** Whether the implementation method runs in (or joins) a global transaction. */
  public boolean supportsGlobalTransaction() {
    return supportsGlobalTransaction;
  }

  public void setSupportsGlobalTransaction(boolean supportsGlobalTransaction) {
    this.supportsGlobalTransaction = supportsGlobalTransaction;
  }

  public List<ParameterMapping> getParameters() {
    return parameters;
  }

  public void addParameter(ParameterMapping parameter) {
    parameters.add(parameter);
  }

  public void addFault(FaultMapping fault) {
    faults.add(fault);
  }

  /**
   * Returns the fault declared for the exception class, or for its nearest declared superclass;
   * null when the exception is not a declared fault.
   */
  public FaultMapping getFaultMapping(Class<?> exceptionClass) {
    for (Class<?> c = exceptionClass; c != null && c != Object.class; c = c.getSuperclass()) {
      for (FaultMapping fault : faults) {
        if (fault.getExceptionClass() == c) {
          return fault;
        }
      }
    }
    return null;
  }
}
