package oracle.j2ee.ws.mdds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.webservices.model.Message;
import oracle.webservices.model.Model;
import oracle.webservices.model.Operation;
import oracle.webservices.model.Port;
import oracle.webservices.model.Service;

/**
 * The services, ports and operations of a WSDL, with the input message of each operation
 * described by a {@link MessagePrototypeImpl} extension.
 */
public class ModelImpl implements Model {

  private final Map<QName, ServiceImpl> services = new LinkedHashMap<QName, ServiceImpl>();

  void addService(ServiceImpl service) {
    services.put(service.getName(), service);
  }

  public Service getService(QName serviceName) {
    return services.get(serviceName);
  }

  public Service[] getServices() {
    return services.values().toArray(new Service[0]);
  }

  /** A WSDL service and its ports by local name. */
  public static class ServiceImpl implements Service {
    private final QName name;
    private final Map<String, PortImpl> ports = new LinkedHashMap<String, PortImpl>();

    ServiceImpl(QName name) {
      this.name = name;
    }

    public QName getName() {
      return name;
    }

    void addPort(PortImpl port) {
      ports.put(port.getName().getLocalPart(), port);
    }

    public Port getPort(String portName) {
      return ports.get(portName);
    }

    public Port[] getPorts() {
      return ports.values().toArray(new Port[0]);
    }
  }

  /** A WSDL port and the operations of its binding. */
  public static class PortImpl implements Port {
    private final QName name;
    private final List<Operation> operations = new ArrayList<Operation>();

    PortImpl(QName name) {
      this.name = name;
    }

    public QName getName() {
      return name;
    }

    void addOperation(Operation operation) {
      operations.add(operation);
    }

    public Operation[] getOperations() {
      return operations.toArray(new Operation[0]);
    }
  }

  /** A bound operation and its input message. */
  public static class OperationImpl implements Operation {
    private final String name;
    private final MessageImpl input;

    OperationImpl(String name, MessageImpl input) {
      this.name = name;
      this.input = input;
    }

    public String getOperationName() {
      return name;
    }

    public Message getInputMessage() {
      return input;
    }
  }

  /** A message, described by extensions keyed by their extension type. */
  public static class MessageImpl implements Message {
    private final Map<String, Object> extensions = new HashMap<String, Object>();

    void setExtension(String type, Object extension) {
      extensions.put(type, extension);
    }

    public Object getExtension(String extensionType) {
      return extensions.get(extensionType);
    }
  }
}
