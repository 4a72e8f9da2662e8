/* Stand-in for the JMX framework annotations: read to build the MBean descriptors. */
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Localized description of an MBean, attribute, operation or parameter, looked up by key in a
 * resource bundle.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
public @interface Description {
  /** Key of the text in the bundle. */
  String resourceKey();

  /** Base name of the resource bundle holding the text. */
  String resourceBundleBaseName();
}
