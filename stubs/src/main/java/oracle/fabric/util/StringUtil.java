/* Stand-in for the fabric string utilities: finding and ordering names in string arrays. */
package oracle.fabric.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for arrays of names.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /** The index of the first element equal to the value, or -1 (also for a null array). */
  public static int getIndexOf(String[] values, String value) {
    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        if (values[i] == null ? value == null : values[i].equals(value)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * The names in the given order: the elements of order that occur in names, in the order's
   * sequence. A null order keeps all names in their own order.
   */
  public static String[] reorder(String[] names, String[] order) {
    if (names == null) {
      return new String[0];
    }
    if (order == null) {
      return names.clone();
    }
    List<String> result = new ArrayList<String>();
    for (String name : order) {
      if (getIndexOf(names, name) >= 0 && !result.contains(name)) {
        result.add(name);
      }
    }
    return result.toArray(new String[0]);
  }
}
