package oracle.j2ee.ws.common.sdo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an endpoint class (bean or service endpoint interface) as bound with SDO and names the
 * schema that defines its data types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SchemaLocation {

  /** Location of the schema (or WSDL) holding the SDO types. */
  String value();
}
