package oracle.webservices.mdds.adt;

/**
 * The data of a message: a value per part name.
 */
public interface MessageNode {

  /** Sets the value of the named part. */
  void setPart(String partName, Object value);

  /** Returns the value of the named part, or null. */
  Object getPart(String partName);
}
