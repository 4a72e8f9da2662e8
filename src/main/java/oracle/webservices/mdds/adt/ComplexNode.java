package oracle.webservices.mdds.adt;

/**
 * The data of a complex (structured) value: a value per field name.
 */
public interface ComplexNode {

  /** Sets the value of the named field. */
  void setValue(String fieldName, Object value);

  /** Returns the value of the named field, or null. */
  Object getValue(String fieldName);
}
