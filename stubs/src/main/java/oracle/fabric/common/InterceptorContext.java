/* Stand-in for the fabric interceptor context: the message and properties an interceptor works on. */
package oracle.fabric.common;

import java.util.Map;

/**
 * What an interceptor sees of one message exchange. The context is itself the map of the
 * exchange's properties; getProperty and setProperty read and write the same entries.
 *
 * @param <T> the message type
 */
public interface InterceptorContext<T> extends Map<String, Object> {

  Object getProperty(String name);

  void setProperty(String name, Object value);

  /** The request message, or null when there is none. */
  T getRequestMessage();

  /** The response message, or null when none was produced yet. */
  T getResponseMessage();

  /** Sets the response; an interceptor that answers the request itself does this. */
  void setResponseMessage(T message);
}
