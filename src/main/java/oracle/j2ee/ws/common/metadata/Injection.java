package oracle.j2ee.ws.common.metadata;

/**
 * A point of an endpoint class where the runtime injects a resource (a web service context or
 * a service reference).
 */
public interface Injection {

  /** The declared type of the injected value. */
  Class<?> getType();
}
