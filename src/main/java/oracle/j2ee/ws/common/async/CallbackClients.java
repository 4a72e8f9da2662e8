package oracle.j2ee.ws.common.async;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;

import oracle.j2ee.ws.common.jaxb.OracleJrfWebservicesClient;
import oracle.j2ee.ws.common.jaxb.ServiceRefMapping;

/**
 * Reads the callback clients' deployment descriptor (oracle-webservices-client.xml) and finds
 * the service-ref mapping of a callback client in it.
 */
public final class CallbackClients {
  private CallbackClients() {
  }

  /**
   * Unmarshals the descriptor.
   *
   * @param validate whether a malformed descriptor is an error (otherwise its faults are skipped)
   */
  public static OracleJrfWebservicesClient readPDD(InputStream in, boolean validate) throws JAXBException {
    Unmarshaller u = JAXBContext.newInstance(OracleJrfWebservicesClient.class).createUnmarshaller();
    if (!validate) {
      u.setEventHandler((ValidationEventHandler) event -> true);
    }
    return (OracleJrfWebservicesClient) JAXBIntrospector.getValue(u.unmarshal(in));
  }

  /** The mapping of the service-ref with the given name, or null. */
  public static ServiceRefMapping getServiceRefMapping(OracleJrfWebservicesClient client, String serviceRefName) {
    if (client == null || serviceRefName == null) {
      return null;
    }
    for (ServiceRefMapping m : client.getServiceRefMapping()) {
      if (serviceRefName.equals(m.getName())) {
        return m;
      }
    }
    return null;
  }
}
