package oracle.j2ee.ws.common.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding of a {@code service-ref-mapping} element: the settings of one web-service client
 * (service-ref) of the module, named by its {@code name} attribute: client properties (for
 * example the SSL key store) and the FastInfoset content negotiation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-ref-mapping", propOrder = {"property", "fastInfosetContentNegotiation"})
public class ServiceRefMapping {

  /** Values of the {@code fastinfoset-content-negotiation} element. */
  @XmlEnum
  public enum FastInfosetContentNegotiation {
    @XmlEnumValue("none") NONE("none"),
    @XmlEnumValue("optimistic") OPTIMISTIC("optimistic"),
    @XmlEnumValue("pessimistic") PESSIMISTIC("pessimistic");

    private final String value;

    FastInfosetContentNegotiation(String value) {
      this.value = value;
    }

    public String value() {
      return value;
    }
  }

  @XmlAttribute(name = "name", required = true)
  private String name;

  @XmlElement(name = "property")
  private List<PropertyType> property;

  @XmlElement(name = "fastinfoset-content-negotiation")
  private FastInfosetContentNegotiation fastInfosetContentNegotiation;

  /** The service-ref name. */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The client properties (live list). */
  public List<PropertyType> getProperty() {
    if (property == null) {
      property = new ArrayList<>();
    }
    return property;
  }

  /** The FastInfoset content negotiation of the client, or null when not configured. */
  public FastInfosetContentNegotiation getFastInfosetContentNegotiation() {
    return fastInfosetContentNegotiation;
  }

  public void setFastInfosetContentNegotiation(FastInfosetContentNegotiation negotiation) {
    this.fastInfosetContentNegotiation = negotiation;
  }
}
