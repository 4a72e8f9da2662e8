/* Stand-in for the DMS console factories: create nouns and sensors. */
package oracle.dms.console;

import oracle.dms.instrument.NounIntf;
import oracle.dms.instrument.PhaseEventIntf;

/**
 * Creates phase event sensors on a noun.
 */
public interface PhaseEventFactoryIntf {
  /** @param noun the noun the sensor belongs to, may be null */
  PhaseEventIntf create(NounIntf noun, String name, String description);
}
