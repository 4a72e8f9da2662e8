/* Stand-in for the DMS execution context: per-thread request ids (ECID and RID). */
package oracle.dms.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The execution context of the work the current thread does: an execution context id (ECID)
 * shared by all work done for one request, and a relationship id (RID) such as "0:1:2" placing
 * this piece of work in the tree of work done for it. {@link #wrap()} hands a child piece of work
 * on (to another thread or a queued message), and {@link #unwrap(String)} takes it up there.
 */
public final class ExecutionContext {
  private static final ThreadLocal<ExecutionContext> CURRENT = new ThreadLocal<>();
  private static final char SEPARATOR = ',';

  private final String ecid;
  private final String rid;
  private final List<String> children = new ArrayList<>();
  private final Map<String, Object> localValues = new ConcurrentHashMap<>();

  private ExecutionContext(String ecid, String rid) {
    this.ecid = ecid;
    this.rid = rid;
  }

  /**
   * The current thread's context; a new root context (new ECID, RID "0") when it has none.
   */
  public static ExecutionContext get() {
    ExecutionContext ec = CURRENT.get();
    if (ec == null) {
      ec = new ExecutionContext(UUID.randomUUID().toString(), "0");
      CURRENT.set(ec);
    }
    return ec;
  }

  /**
   * Makes the context of a piece of work handed on with {@link #wrap()} the current thread's
   * context.
   */
  public static void unwrap(String wrapped) {
    int i = wrapped.lastIndexOf(SEPARATOR);
    if (i < 0) {
      throw new IllegalArgumentException("Not a wrapped execution context: " + wrapped);
    }
    CURRENT.set(new ExecutionContext(wrapped.substring(0, i), wrapped.substring(i + 1)));
  }

  /** Ends the current thread's context. */
  public static void deactivateContext() {
    CURRENT.remove();
  }

  /** The ECID of a wrapped context, or null for null. */
  public static String extractECID(String wrapped) {
    if (wrapped == null) {
      return null;
    }
    int i = wrapped.lastIndexOf(SEPARATOR);
    return i < 0 ? wrapped : wrapped.substring(0, i);
  }

  /**
   * Hands a child piece of work on: allocates the next child RID and returns the string from which
   * {@link #unwrap(String)} restores the child's context.
   */
  public synchronized String wrap() {
    String child = rid + ":" + (children.size() + 1);
    children.add(child);
    return ecid + SEPARATOR + child;
  }

  public String getECID() {
    return ecid;
  }

  /** The ECID with the RID, e.g. "1b4e...,0:1". */
  public String getIDasString() {
    return ecid + SEPARATOR + rid;
  }

  /** The RID of the parent piece of work, null for the root. */
  public String getParentRID() {
    int i = rid.lastIndexOf(':');
    return i < 0 ? null : rid.substring(0, i);
  }

  public String getRIDasString() {
    return rid;
  }

  /** The RID as its numeric components, e.g. {0, 1} for "0:1". */
  public int[] getRID() {
    String[] parts = rid.split(":");
    int[] result = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      result[i] = Integer.parseInt(parts[i]);
    }
    return result;
  }

  /** The RIDs of the child pieces of work handed on so far. */
  public synchronized String[] getChildren() {
    return children.toArray(new String[0]);
  }

  /**
   * Sets a value that belongs to this context only (it is not handed on by wrap); null removes
   * it.
   */
  public void setLocalValue(String key, Object value) {
    if (value == null) {
      localValues.remove(key);
    } else {
      localValues.put(key, value);
    }
  }
}
