package oracle.j2ee.ws.common.jaxws.runtime;

import java.util.List;

/**
 * Helpers for reading wsdl4j models.
 */
public final class WSDLHelper {

  private WSDLHelper() {
  }

  /**
   * Returns the first extensibility element of the given type in the list, or null.
   */
  public static Object getFirstExtElem(Class<?> type, List<?> extensibilityElements) {
    if (extensibilityElements == null) {
      return null;
    }
    for (Object o : extensibilityElements) {
      if (type.isInstance(o)) {
        return o;
      }
    }
    return null;
  }
}
