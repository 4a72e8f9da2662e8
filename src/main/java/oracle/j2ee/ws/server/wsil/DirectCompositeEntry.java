package oracle.j2ee.ws.server.wsil;

/**
 * A WSIL entry for an SCA composite service reached through the direct binding; the context of
 * a service entry is already the location of its WSDL.
 */
public class DirectCompositeEntry extends CompositeEntry {

  public DirectCompositeEntry(String applicationName, String serviceName, String partitionName,
                              String compositeName, String bindingName, String context, boolean link) {
    super(applicationName, serviceName, partitionName, compositeName, bindingName, context, link, true, false);
  }

  @Override
  public String getWsdlLocation() {
    return getContext();
  }
}
