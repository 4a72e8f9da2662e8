package oracle.webservices.annotations.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Settings of the callback that answers an operation of an asynchronous web service.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CallbackMethod {

  /** The name of the callback operation, empty for the default (operation name + "Response"). */
  String operationName() default "";

  /** Whether the operation sends no callback. */
  boolean exclude() default false;
}
