package oracle.webservices.mdds;

import java.io.IOException;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLLocator;

import oracle.webservices.ConnectionConfig;
import oracle.webservices.model.Model;

/**
 * Builds the model of a WSDL.
 */
public interface MddsModelFactory {

  /** Sets the handler that receives the problems found while building. */
  void setErrorHandler(MddsErrorHandler errorHandler);

  /** Builds the model of the WSDL at the URL. */
  Model createModelFromWSDL(String wsdlUrl) throws MddsException, WSDLException, IOException;

  /** Builds the model of a parsed WSDL. */
  Model createModelFromWSDL(Definition definition)
      throws MddsException, WSDLException, IOException;

  /** Builds the model of a parsed WSDL, fetching imports with the connection settings. */
  Model createModelFromWSDL(Definition definition, ConnectionConfig connectionConfig)
      throws MddsException, WSDLException, IOException;

  /**
   * Builds the model of a parsed WSDL, fetching imported documents with the connection settings
   * through the locator.
   */
  Model createModelFromWSDL(Definition definition, ConnectionConfig connectionConfig,
      WSDLLocator locator) throws MddsException, WSDLException, IOException;
}
