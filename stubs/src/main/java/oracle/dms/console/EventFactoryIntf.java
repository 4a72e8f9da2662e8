/* Stand-in for the DMS console factories: create nouns and sensors. */
package oracle.dms.console;

import oracle.dms.instrument.EventIntf;
import oracle.dms.instrument.NounIntf;

/**
 * Creates event (occurrence counting) sensors on a noun.
 */
public interface EventFactoryIntf {
  /** @param noun the noun the sensor belongs to, may be null */
  EventIntf create(NounIntf noun, String name, String description);
}
