/*
 * Carries OracleJmsProperties as a JAX-RPC in/out parameter: the caller passes the holder, the
 * callee sets value, and the caller reads it afterwards.
 */
package oracle.j2ee.ws.server.jms.holders;

import javax.xml.rpc.holders.Holder;

import oracle.j2ee.ws.server.jms.OracleJmsProperties;

/**
 * JAX-RPC holder (in/out parameter) for OracleJmsProperties.
 */
public final class OracleJmsPropertiesHolder implements Holder {
  public OracleJmsProperties value;

  public OracleJmsPropertiesHolder() {
  }

  public OracleJmsPropertiesHolder(OracleJmsProperties value) {
    this.value = value;
  }
}
