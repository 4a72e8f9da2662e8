/* Stand-in for the DMS console factories: create nouns and sensors. */
package oracle.dms.console;

import oracle.dms.instrument.NounIntf;

/**
 * Creates (or finds) nouns of the monitoring tree.
 */
public interface NounFactoryIntf {
  /** Returns the noun of that name, creating it with the given type when needed. */
  NounIntf create(String nounName, String nounType);
}
