package com.oracle.webservices.api.disi.context.jrf;

import com.oracle.webservices.api.message.BasePropertySet;
import com.sun.xml.ws.api.PropertySet;

/**
 * Packet satellite that marks a request as coming through the JRF web-service runtime.
 */
public class JRFPropertySet extends PropertySet {

  /** Property under which the marker is read. */
  public static final String JRF_REQUEST = "oracle.webservices.disi.jrf.request";

  private static final BasePropertySet.PropertyMap MODEL = parse(JRFPropertySet.class);

  private final boolean jrfRequest;

  public JRFPropertySet(boolean jrfRequest) {
    this.jrfRequest = jrfRequest;
  }

  /** Returns whether the request comes through the JRF runtime. */
  @Property(JRF_REQUEST)
  public boolean isJrfRequest() {
    return jrfRequest;
  }

  @Override
  protected BasePropertySet.PropertyMap getPropertyMap() {
    return MODEL;
  }
}
