/* Stand-in for the DMS console factories: create nouns and sensors. */
package oracle.dms.console;

import oracle.dms.instrument.NounIntf;
import oracle.dms.instrument.StateIntf;

/**
 * Creates state sensors on a noun.
 */
public interface StateFactoryIntf {
  /**
   * @param noun the noun the sensor belongs to, may be null
   * @param type the value type code given by the caller
   * @param valueUnit the unit of the values, for display
   */
  StateIntf create(NounIntf noun, String name, byte type, String valueUnit, String description);
}
