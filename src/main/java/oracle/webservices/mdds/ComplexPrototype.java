package oracle.webservices.mdds;

/**
 * Describes a complex (structured) value of a message: its named fields, each with its own
 * prototype.
 */
public interface ComplexPrototype {

  /** Returns the names of the fields, in order. */
  String[] getFieldNames();
}
