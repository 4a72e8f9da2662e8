package oracle.j2ee.ws.server.provider;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;

/**
 * Builds the provider information of a servlet when it is not read from the provider
 * descriptions of oracle-webservices.xml (JAX-WS endpoints).
 */
public interface ProviderInfoGenerator {

  ProviderInfo generateProviderInfo(ServletConfig config, WebServicesDescriptor wsd) throws ServletException;
}
