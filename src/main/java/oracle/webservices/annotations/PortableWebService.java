package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for javax.jws.WebService on an endpoint class that the runtime hosts itself: the
 * same names, read when the class has no @WebService.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PortableWebService {

  /** The port type name. */
  String name() default "";

  /** The port name. */
  String portName() default "";

  /** The service name. */
  String serviceName() default "";

  /** The target namespace. */
  String targetNamespace() default "";

  /** The location of the WSDL. */
  String wsdlLocation() default "";
}
