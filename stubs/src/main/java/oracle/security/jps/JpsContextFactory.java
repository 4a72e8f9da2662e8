/* Stand-in for the OPSS context factory: gives the security context of the running code. */
package oracle.security.jps;

/**
 * Entry point to the security services.
 */
public class JpsContextFactory {

  private static final JpsContextFactory INSTANCE = new JpsContextFactory();
  private static final JpsContext CONTEXT = new JpsContext();

  private JpsContextFactory() {
  }

  public static JpsContextFactory getContextFactory() throws JpsException {
    return INSTANCE;
  }

  /** The default security context. */
  public JpsContext getContext() throws JpsException {
    return CONTEXT;
  }
}
