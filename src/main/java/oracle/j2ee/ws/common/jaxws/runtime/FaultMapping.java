package oracle.j2ee.ws.common.jaxws.runtime;

import javax.xml.namespace.QName;

/**
 * A checked exception a web method declares, with the element name of its fault detail and the
 * class of its fault bean (the return type of {@code getFaultInfo()}, or null when it has none).
 */
public class FaultMapping {

  private final Class<?> exceptionClass;
  private final QName elementName;
  private final Class<?> faultBeanClass;

  public FaultMapping(Class<?> exceptionClass, QName elementName, Class<?> faultBeanClass) {
    this.exceptionClass = exceptionClass;
    this.elementName = elementName;
    this.faultBeanClass = faultBeanClass;
  }

  public Class<?> getFaultBeanClass() {
    return faultBeanClass;
  }

  public Class<?> getExceptionClass() {
    return exceptionClass;
  }

  public QName getElementName() {
    return elementName;
  }
}
