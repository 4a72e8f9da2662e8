package oracle.j2ee.ws.common.mapping;

import javax.xml.namespace.QName;

/**
 * Maps one Java method of an endpoint to its WSDL operation and messages.
 */
public class MethodOperationMapping {

  private String javaMethodName;
  private String wsdlOperation;
  private QName inputMessage;
  private QName outputMessage;
  private QName inputElementName;
  private SoapBodyStyle inputSoapBodyStyle;

  public String getJavaMethodName() {
    return javaMethodName;
  }

  public void setJavaMethodName(String javaMethodName) {
    this.javaMethodName = javaMethodName;
  }

  /** Local name of the WSDL operation. */
  public String getWsdlOperation() {
    return wsdlOperation;
  }

  public void setWsdlOperation(String wsdlOperation) {
    this.wsdlOperation = wsdlOperation;
  }

  public QName getInputMessage() {
    return inputMessage;
  }

  public void setInputMessage(QName inputMessage) {
    this.inputMessage = inputMessage;
  }

  /** The output message, or null for a one-way operation. */
  public QName getOutputMessage() {
    return outputMessage;
  }

  public void setOutputMessage(QName outputMessage) {
    this.outputMessage = outputMessage;
  }

  /** The first element of the request body. */
  public QName getInputElementName() {
    return inputElementName;
  }

  public void setInputElementName(QName inputElementName) {
    this.inputElementName = inputElementName;
  }

  public SoapBodyStyle getInputSoapBodyStyle() {
    return inputSoapBodyStyle;
  }

  public void setInputSoapBodyStyle(SoapBodyStyle inputSoapBodyStyle) {
    this.inputSoapBodyStyle = inputSoapBodyStyle;
  }
}
