package example.jaxws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * An annotated JAX-WS service class with two operations. It is served twice: by ProviderServlet
 * (through JAXWSRuntimeDelegate) and by WSServlet (the JAX-WS RI servlet path).
 */
@WebService(serviceName = "TemperatureService", portName = "TemperaturePort",
    targetNamespace = "urn:example:temperature")
public class Temperature {

  /** Absolute zero in degrees Celsius. */
  private static final double ABSOLUTE_ZERO = -273.15;

  @WebMethod
  @WebResult(name = "fahrenheit")
  public double toFahrenheit(@WebParam(name = "celsius") double celsius)
      throws BelowAbsoluteZeroFault {
    check(celsius);
    return celsius * 9 / 5 + 32;
  }

  @WebMethod
  @WebResult(name = "kelvin")
  public double toKelvin(@WebParam(name = "celsius") double celsius) {
    return celsius - ABSOLUTE_ZERO;
  }

  private static void check(double celsius) throws BelowAbsoluteZeroFault {
    if (celsius < ABSOLUTE_ZERO) {
      throw new BelowAbsoluteZeroFault(celsius + " C is below absolute zero", celsius);
    }
  }
}
