package oracle.webservices;

/**
 * Base of the interfaces that name the message-context properties of the server runtime; it
 * adds no names of its own.
 */
public interface ServerConstants {
}
