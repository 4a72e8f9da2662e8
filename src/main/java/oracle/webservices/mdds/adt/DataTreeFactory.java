package oracle.webservices.mdds.adt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the nodes of message data trees. The nodes keep their values in insertion order.
 */
public abstract class DataTreeFactory {

  /** Returns a factory. */
  public static DataTreeFactory newInstance() {
    return new MapDataTreeFactory();
  }

  /** Creates an empty message node. */
  public abstract MessageNode createMessageNode();

  /** Creates an empty complex node. */
  public abstract ComplexNode createComplexNode();

  /** Factory of nodes that keep their values in linked hash maps. */
  private static final class MapDataTreeFactory extends DataTreeFactory {

    @Override
    public MessageNode createMessageNode() {
      return new MessageNode() {
        private final Map<String, Object> parts = new LinkedHashMap<String, Object>();

        @Override
        public void setPart(String partName, Object value) {
          parts.put(partName, value);
        }

        @Override
        public Object getPart(String partName) {
          return parts.get(partName);
        }
      };
    }

    @Override
    public ComplexNode createComplexNode() {
      return new ComplexNode() {
        private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

        @Override
        public void setValue(String fieldName, Object value) {
          fields.put(fieldName, value);
        }

        @Override
        public Object getValue(String fieldName) {
          return fields.get(fieldName);
        }
      };
    }
  }
}
