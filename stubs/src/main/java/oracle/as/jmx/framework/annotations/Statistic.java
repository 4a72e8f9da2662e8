/* Stand-in for the JMX framework annotations: read to build the MBean descriptors. */
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an attribute getter as a JSR-77 statistic of the given kind; put in its descriptor as
 * "statisticType".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Statistic {
  StatisticType value();
}
