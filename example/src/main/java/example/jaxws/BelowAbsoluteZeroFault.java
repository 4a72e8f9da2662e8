package example.jaxws;

import javax.xml.ws.WebFault;

/** The fault {@link Temperature#toFahrenheit} declares; its detail carries the rejected value. */
@WebFault(name = "BelowAbsoluteZero", targetNamespace = "urn:example:temperature")
public class BelowAbsoluteZeroFault extends Exception {

  private final double celsius;

  public BelowAbsoluteZeroFault(String message, double celsius) {
    super(message);
    this.celsius = celsius;
  }

  /** The rejected temperature in degrees Celsius. */
  public double getCelsius() {
    return celsius;
  }
}
