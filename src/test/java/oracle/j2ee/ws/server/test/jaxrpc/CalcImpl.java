package oracle.j2ee.ws.server.test.jaxrpc;

/** Implementation class of the test JAX-RPC endpoint. */
public class CalcImpl implements Calc {
  @Override
  public int add(int a, int b) {
    return a + b;
  }
}
