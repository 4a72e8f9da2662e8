package oracle.j2ee.ws.server.test.jaxrpc;

/** Implementation class of the stateful test endpoint: answers the running total of its sums. */
public class RunningCalcImpl implements Calc {
  private int total;

  @Override
  public int add(int a, int b) {
    total += a + b;
    return total;
  }
}
