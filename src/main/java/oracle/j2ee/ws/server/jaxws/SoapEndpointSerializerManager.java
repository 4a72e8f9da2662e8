package oracle.j2ee.ws.server.jaxws;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.mapping.SoapBodyStyle;

/**
 * Hands out the serializers of one endpoint by SOAP body style, pooling the released ones, and
 * keeps the JAXB contexts they share.
 */
public class SoapEndpointSerializerManager {

  private final ServiceEndpointTieModel metadata;
  private final Map<SoapBodyStyle, Deque<SoapEndpointSerializer>> pool =
      new HashMap<SoapBodyStyle, Deque<SoapEndpointSerializer>>();
  private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

  public SoapEndpointSerializerManager(ServiceEndpointTieModel metadata) {
    this.metadata = metadata;
  }

  /**
   * A serializer for the body style, reused from the pool when one was recycled.
   */
  public SoapEndpointSerializer getSerializer(SoapBodyStyle style, SOAPMessageContext context) {
    synchronized (pool) {
      Deque<SoapEndpointSerializer> free = pool.get(style);
      if (free != null && !free.isEmpty()) {
        return free.pop();
      }
    }
    return new SoapEndpointSerializer(style, this);
  }

  /**
   * Gives a serializer back for reuse.
   */
  public void recycle(SoapEndpointSerializer serializer) {
    if (serializer == null) {
      return;
    }
    synchronized (pool) {
      pool.computeIfAbsent(serializer.getStyle(), k -> new ArrayDeque<SoapEndpointSerializer>()).push(serializer);
    }
  }

  JAXBContext getContext(Class<?> type) throws JAXBException {
    JAXBContext context = contexts.get(type);
    if (context == null) {
      context = JAXBContext.newInstance(type.isPrimitive() ? new Class<?>[0] : new Class<?>[] {type});
      contexts.put(type, context);
    }
    return context;
  }
}
