package oracle.j2ee.ws.common.metadata;

import java.lang.annotation.Annotation;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;

/**
 * Reads annotations of a JAX-WS endpoint from its bean class and from its contract (service
 * endpoint interface) class.
 */
public class EndpointAttributes {

  private final ServiceEndpointInfo info;

  public EndpointAttributes(ServiceEndpointInfo info) {
    this.info = info;
  }

  /** The annotation on the endpoint bean class, or null. */
  public <A extends Annotation> A getEndpointAnnotation(Class<A> type) {
    return annotation(info.getEndpointBeanClass(), type);
  }

  /** The annotation on the contract class, or null. */
  public <A extends Annotation> A getContractAnnotation(Class<A> type) {
    return annotation(info.getContractClass(), type);
  }

  private static <A extends Annotation> A annotation(Class<?> cls, Class<A> type) {
    return cls == null ? null : cls.getAnnotation(type);
  }
}
