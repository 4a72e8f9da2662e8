package oracle.webservices.annotations.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JAX-WS endpoint class as asynchronous: requests are queued and the responses are sent
 * to the client's callback address; WS-Addressing is required.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AsyncWebService {
}
