package oracle.j2ee.ws.common.processor.model;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * Identifies one operation of an endpoint: its name plus the names of its input and output
 * messages, which tell overloaded operations apart. A null output name marks a one-way operation.
 */
public class OperationID {

  private final QName operationName;
  private final String inputName;
  private final String outputName;

  public OperationID(QName operationName, String inputName, String outputName) {
    this.operationName = operationName;
    this.inputName = inputName;
    this.outputName = outputName;
  }

  public QName getOperationName() {
    return operationName;
  }

  public String getInputName() {
    return inputName;
  }

  public String getOutputName() {
    return outputName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OperationID)) {
      return false;
    }
    OperationID other = (OperationID) o;
    return Objects.equals(operationName, other.operationName) && Objects.equals(inputName, other.inputName)
      && Objects.equals(outputName, other.outputName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(operationName, inputName, outputName);
  }

  @Override
  public String toString() {
    return operationName + "(" + (inputName == null ? "" : inputName) + ","
      + (outputName == null ? "" : outputName) + ")";
  }
}
