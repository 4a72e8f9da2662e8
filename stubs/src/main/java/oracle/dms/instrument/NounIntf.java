/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * A named node of the monitoring tree to which sensors belong.
 */
public interface NounIntf {
  /** Removes the noun and detaches its sensors. */
  void destroy();
}
