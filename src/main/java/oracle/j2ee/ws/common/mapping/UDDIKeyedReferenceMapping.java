package oracle.j2ee.ws.common.mapping;

/**
 * One keyed reference (category) of a UDDI publication: a key name and value.
 */
public class UDDIKeyedReferenceMapping {

  private final String keyName;
  private final String keyValue;

  public UDDIKeyedReferenceMapping(String keyName, String keyValue) {
    this.keyName = keyName;
    this.keyValue = keyValue;
  }

  public String getKeyName() {
    return keyName;
  }

  public String getKeyValue() {
    return keyValue;
  }
}
