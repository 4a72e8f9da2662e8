package oracle.webservices.management;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an operation of a deployed port for management; the input and output names tell
 * overloaded operations apart.
 */
public final class OperationId implements Serializable {

  private static final long serialVersionUID = 1L;

  private final PortId portId;
  private final String operationName;
  private final String inputName;
  private final String outputName;

  public OperationId(PortId portId, String operationName, String inputName, String outputName) {
    this.portId = portId;
    this.operationName = operationName;
    this.inputName = inputName;
    this.outputName = outputName;
  }

  /** Returns the port of the operation. */
  public PortId getPortId() {
    return portId;
  }

  /** Returns the operation name. */
  public String getOperationName() {
    return operationName;
  }

  /** Returns the input message name, or null. */
  public String getInputName() {
    return inputName;
  }

  /** Returns the output message name, or null. */
  public String getOutputName() {
    return outputName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof OperationId)) {
      return false;
    }
    OperationId p = (OperationId) o;
    return Objects.equals(portId, p.portId) && Objects.equals(operationName, p.operationName)
        && Objects.equals(inputName, p.inputName) && Objects.equals(outputName, p.outputName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(portId, operationName, inputName, outputName);
  }

  @Override
  public String toString() {
    return portId + "#" + operationName;
  }
}
