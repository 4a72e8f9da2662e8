package oracle.j2ee.ws.common.wsdl;

/**
 * Maps a schema file of a deployed service (its path in the module) to the name under which it
 * is advertised to clients (the value of the {@code ?xsd=} query).
 */
public class SchemaFileMapping {

  private final String advertisedName;
  private final String path;

  public SchemaFileMapping(String advertisedName, String path) {
    this.advertisedName = advertisedName;
    this.path = path;
  }

  public String getAdvertisedName() {
    return advertisedName;
  }

  public String getPath() {
    return path;
  }

  @Override
  public String toString() {
    return advertisedName + "=" + path;
  }
}
