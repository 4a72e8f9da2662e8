package com.oracle.webservices.impl.jms.jrf;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.xml.soap.SOAPException;

import oracle.j2ee.ws.server.JmsMessageListener;
import oracle.j2ee.ws.server.provider.ProviderJmsMessageListener;
import oracle.j2ee.ws.server.provider.ProviderProcessor;

/**
 * Keeps one running JMS listener per provider processor that has a SOAP over JMS transport: the
 * listener takes requests from the feature's destination and hands them to the processor.
 */
public final class JmsRegistry {

  private static final Map<ProviderProcessor, JmsMessageListener> LISTENERS =
      new IdentityHashMap<ProviderProcessor, JmsMessageListener>();

  private JmsRegistry() {
  }

  /**
   * Starts a listener on the feature's destination for the processor; does nothing when the
   * processor already has one.
   *
   * @throws JMSException when the connection factory or destination cannot be looked up or the
   *     listener cannot start
   */
  public static synchronized void register(JMSTransportServiceFeature feature,
      ProviderProcessor processor) throws JMSException, SOAPException {
    if (LISTENERS.containsKey(processor)) {
      return;
    }
    JmsMessageListener listener;
    try {
      listener = new ProviderJmsMessageListener(feature.getJndiConnectionFactoryName(),
          feature.getDestinationName(), processor, Thread.currentThread().getContextClassLoader());
    } catch (NamingException e) {
      JMSException je = new JMSException("SOAP over JMS destination " + feature.getDestinationName()
          + " or connection factory " + feature.getJndiConnectionFactoryName() + " not found: "
          + e.getMessage());
      je.setLinkedException(e);
      throw je;
    }
    listener.start();
    LISTENERS.put(processor, listener);
  }

  /** Stops and forgets the listener of the processor, if it has one. */
  public static void unregister(ProviderProcessor processor) {
    JmsMessageListener listener;
    synchronized (JmsRegistry.class) {
      listener = LISTENERS.remove(processor);
    }
    if (listener != null) {
      listener.stop();
    }
  }
}
