package oracle.j2ee.ws.common.processor.model.mgmt;

/**
 * Marks the object an interceptor supplies, through its global descriptor, to advertise the
 * policy capabilities it adds to a port. Interceptors that advertise nothing supply none.
 */
public interface CapabilityAssertionsGenerator {
}
