package oracle.j2ee.ws.common.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB binding of the web-service clients descriptor of a module
 * ({@code WEB-INF/oracle-webservices-client.xml}): root element
 * {@code oracle-jrf-webservices-client} with one {@code service-ref-mapping} per client.
 */
@XmlRootElement(name = "oracle-jrf-webservices-client")
@XmlAccessorType(XmlAccessType.FIELD)
public class OracleJrfWebservicesClient {

  @XmlElement(name = "service-ref-mapping")
  private List<ServiceRefMapping> serviceRefMapping;

  /** The service-ref mappings (live list). */
  public List<ServiceRefMapping> getServiceRefMapping() {
    if (serviceRefMapping == null) {
      serviceRefMapping = new ArrayList<>();
    }
    return serviceRefMapping;
  }
}
