package oracle.j2ee.ws.common.mgmt;

/**
 * What a global descriptor may ask of the runtime that owns it: the interceptor's name and its
 * deployed global configuration.
 */
public interface InterceptorGlobalInfo {

  String getinterceptorName();

  /** The deployed global configuration object; may be null. */
  Object getDeployedConfigObject();
}
