package oracle.j2ee.ws.common.mgmt;

/**
 * The message context handed to a management interceptor: named properties that the
 * interceptors of one exchange share.
 */
public interface InterceptorMessageContext {

  Object getProperty(String name);

  void setProperty(String name, Object value);
}
