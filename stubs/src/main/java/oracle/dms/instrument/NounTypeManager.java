/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records how the nouns of each noun type are segregated.
 */
public class NounTypeManager {
  private final Map<String, SegregationType> segregations = new ConcurrentHashMap<>();

  NounTypeManager() {
  }

  public void registerNounTypeSegregation(SegregationType segregation, String[] nounTypes) {
    for (String type : nounTypes) {
      segregations.put(type, segregation);
    }
  }

  boolean isSegregated(String nounType, SegregationType segregation) {
    return nounType != null && segregations.get(nounType) == segregation;
  }
}
