/* Stand-in for the ADF shared context: a per-thread context object that web-service calls set up and remove. */
package oracle.adf.share;

/**
 * The ADF context of the current thread. A context is made current by {@link #initADFContext}
 * and stays current until {@link #removeAsCurrent()} is called on it.
 */
public class ADFContext {

  private static final ThreadLocal<ADFContext> CURRENT = new ThreadLocal<ADFContext>();

  private final Object context;
  private final Object session;
  private final Object request;
  private final Object response;

  private ADFContext(Object context, Object session, Object request, Object response) {
    this.context = context;
    this.session = session;
    this.request = request;
    this.response = response;
  }

  /** True if a context is current on this thread. */
  public static boolean hasCurrent() {
    return CURRENT.get() != null;
  }

  /** The context current on this thread, or null. */
  public static ADFContext getCurrent() {
    return CURRENT.get();
  }

  /**
   * Creates a context for the given environment objects (any may be null) and makes it current
   * on this thread, replacing any earlier one.
   */
  public static ADFContext initADFContext(Object context, Object session, Object request,
      Object response) {
    ADFContext adfContext = new ADFContext(context, session, request, response);
    CURRENT.set(adfContext);
    return adfContext;
  }

  /** Removes this context from the thread if it is the current one. */
  public void removeAsCurrent() {
    if (CURRENT.get() == this) {
      CURRENT.remove();
    }
  }
}
