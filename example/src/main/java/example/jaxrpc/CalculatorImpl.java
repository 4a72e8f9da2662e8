package example.jaxrpc;

/** Implementation class of the sample JAX-RPC endpoint. */
public class CalculatorImpl implements Calculator {
  @Override
  public int add(int a, int b) {
    return a + b;
  }
}
