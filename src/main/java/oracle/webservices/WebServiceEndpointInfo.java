package oracle.webservices;

import com.oracle.webservices.api.CacheBinaryContentFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.saaj.util.mime.StreamingAttachmentsConfig;

/**
 * A deployed web service endpoint: its names, its WSDL, its operations and its processing
 * settings.
 */
public interface WebServiceEndpointInfo {

  /** Returns the name of the endpoint. */
  String getEndpointName();

  /** Returns an identifier of the endpoint unique within its application. */
  String getEndpointIdentifier();

  /** Returns the name of the web service the endpoint belongs to. */
  String getWebServiceName();

  /** Returns the qualified name of the web service. */
  QName getWebServiceQName();

  /** Returns the WSDL service name. */
  QName getServiceName();

  /** Returns the WSDL port name. */
  QName getPortName();

  /** Returns the WSDL binding name. */
  QName getBindingName();

  /** Returns the URL of the endpoint's WSDL. */
  URL getWSDL() throws MalformedURLException;

  /** Returns the parsed WSDL of the endpoint. */
  Definition getWSDLDefinition();

  /** Opens the endpoint's WSDL. */
  InputStream getWsdlAsStream() throws IOException;

  /** Returns the endpoint's WSDL file, or null when it is not a file. */
  File getWsdlFileAsFile();

  /** Returns the operations of the endpoint (WebServiceOperationInfo). */
  Collection getOperations();

  /** Returns the style (document or rpc) of the endpoint's binding. */
  String getStyle();

  /** Returns the kind of implementation behind the endpoint. */
  String getImplementorType();

  /** Returns whether an EJB implements the endpoint. */
  boolean implementedByEjbComponent();

  /** Returns the version identifier of the endpoint. */
  String getVersionID();

  /** Returns the sub-context URI under which the endpoint address is published. */
  String getEndpointAddressSubContextUri();

  /** Returns whether the endpoint accepts requests. */
  boolean isEnabled();

  /** Returns whether the endpoint processes SOAP requests. */
  boolean isSoapSupported();

  /** Returns whether the endpoint accepts plain-XML (REST) requests. */
  boolean isRestSupported();

  /** Returns whether the endpoint answers WS-MetadataExchange requests. */
  boolean isMexEnabled();

  /** Returns whether MTOM is on. */
  boolean isMtomSupported();

  /** Returns the MTOM threshold in bytes, or null for the default. */
  Integer getMtomThreshold();

  /** Returns whether faults are MTOM-encoded. */
  boolean isMtomEncodeFault();

  /** Returns whether requests are schema-validated. */
  boolean isSchemaValidateInput();

  /** Returns whether FastInfoset is on, or null when not configured. */
  Boolean getFastInfosetEnabled();

  /** Returns whether CDATA sections are converted to text. */
  boolean getConvertCData();

  /** Returns the largest accepted request size in bytes, -1 for no limit. */
  long getMaxRequestSize();

  /** Returns the limits on incoming envelopes (such as "depth") by name. */
  Map<String, String> getEnvelopeLimits();

  /** Returns the SOAP settings of the endpoint by name. */
  Map<String, String> getSoapXml();

  /** Returns the streaming-attachment settings, or null. */
  StreamingAttachmentsConfig getStreamingAttachmentsConfig();

  /** Returns the binary-content caching setting, or null. */
  CacheBinaryContentFeature getXTIConfiguration();

  /** Returns the logging level of the endpoint, or null. */
  Level getLoggingLevel();

  /** Sets the logging level of the endpoint. */
  void setLoggingLevel(Level level);
}
