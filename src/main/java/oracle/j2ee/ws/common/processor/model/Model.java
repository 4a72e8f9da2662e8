package oracle.j2ee.ws.common.processor.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The processor model of a deployed web-services module: its services, in the order they were
 * added.
 */
public class Model {

  private final List<Service> services = new ArrayList<Service>();

  public Iterator<Service> getServices() {
    return services.iterator();
  }
}
