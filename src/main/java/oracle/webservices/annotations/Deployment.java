package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Deployment settings of a web service class: the context path of the generated web module and
 * the URI path of the endpoint within it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Deployment {

  /** The context path of the web module, empty for the default. */
  String contextPath() default "";

  /** The URI path of the endpoint, empty for the default. */
  String uriPath() default "";
}
