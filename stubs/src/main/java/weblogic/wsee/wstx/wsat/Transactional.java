/* Stand-in for the WebLogic WS-AtomicTransaction annotation: here only its version and flow-type enums are used. */
package weblogic.wsee.wstx.wsat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a web service (or operation) as taking part in WS-AtomicTransaction.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Transactional {

  /** WS-AT protocol versions; DEFAULT accepts both the 2004 and the 2006 namespaces. */
  enum Version {
    WSAT10, WSAT11, WSAT12, DEFAULT
  }

  /** Whether a transaction flows with the request. */
  enum TransactionFlowType {
    MANDATORY, SUPPORTS, NEVER
  }
}
