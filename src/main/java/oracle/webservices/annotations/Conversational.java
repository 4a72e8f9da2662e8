package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JAX-WS endpoint class as conversational: the client of a conversation keeps talking
 * to the same endpoint instance.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Conversational {

  /** How long an endpoint instance lives. */
  enum Scope {
    /** One instance per conversation (session). */
    Session,
    /** A new instance for each call. */
    Call,
    /** One instance for the whole application. */
    Application
  }

  /** How the calls of one conversation reach its instance. */
  enum AccessMode {
    /** One call at a time. */
    Synchronized,
    /** Calls may overlap. */
    Concurrent
  }

  /** The lifetime of an endpoint instance. */
  Scope scope() default Scope.Session;

  /** How calls reach the instance. */
  AccessMode accessMode() default AccessMode.Synchronized;
}
