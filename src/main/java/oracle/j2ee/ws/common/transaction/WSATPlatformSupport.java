package oracle.j2ee.ws.common.transaction;

/**
 * Tells whether the platform the runtime runs on has a WS-AtomicTransaction implementation:
 * true when the WebLogic WS-AT server helper can be loaded.
 */
public final class WSATPlatformSupport {
  private WSATPlatformSupport() {
  }

  public static boolean platformSupportsWSAT() {
    try {
      Class.forName("weblogic.wsee.wstx.wsat.tube.WSATServerHelper", false,
          WSATPlatformSupport.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
