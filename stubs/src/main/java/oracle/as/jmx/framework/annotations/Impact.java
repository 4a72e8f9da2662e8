/* Stand-in for the JMX framework annotations: read to build the MBean descriptors. */
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Impact of an MBean operation, one of the MBeanOperationInfo impact codes (INFO 0, ACTION 1,
 * ACTION_INFO 2, UNKNOWN 3).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Impact {
  int value();
}
