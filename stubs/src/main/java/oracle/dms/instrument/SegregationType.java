/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

/**
 * How the nouns of a noun type are kept apart.
 */
public enum SegregationType {
  /** One set of nouns per partition. */
  PARTITION
}
