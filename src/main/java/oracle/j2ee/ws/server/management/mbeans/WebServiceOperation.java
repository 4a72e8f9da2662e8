/*
 * A JMX model MBean for one web service operation. It names the operation, its port, module and
 * application, builds the management noun name and object name from those, and reports runtime
 * statistics read from DMS sensors. createSensors and destroySensors create and clear the sensors.
 * The update methods feed them, and the statistic getters read them back, returning zeros when a
 * sensor is absent; setLastAccessTime supplies the sample window for each statistic. The sample
 * getters load the endpoint's WSDL, find the port, binding operation and port type operation,
 * collect the schemas, and assemble a sample SOAP envelope as text.
 */
package oracle.j2ee.ws.server.management.mbeans;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.modelmbean.InvalidTargetObjectTypeException;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import oracle.as.jmx.framework.statistics.CountStatisticImpl;
import oracle.as.jmx.framework.statistics.RangeStatisticImpl;
import oracle.as.jmx.framework.statistics.StatisticImpl;
import oracle.as.jmx.framework.statistics.TimeStatisticImpl;
import oracle.dms.instrument.EventIntf;
import oracle.dms.instrument.PhaseEventIntf;
import oracle.dms.instrument.StateIntf;
import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.util.DocLiteralUtil;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.common.util.RpcEncodedUtil;
import oracle.j2ee.ws.common.util.RpcLiteralUtil;
import oracle.j2ee.ws.common.util.TestPageUtils;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.WebServiceEndpointNameHelper;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.ElementSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaExtension;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaWalker;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.TypeSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.soap.SOAPBodyImpl;
import oracle.j2ee.ws.wsdl.extensions.soap.SOAPHeaderImpl;
import oracle.j2ee.ws.wsdl.xml.WSDLReaderImpl;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.provider.DynamicEndpointNameHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Oracle Implementation of the WebServiceOperation MBean
 */

public class WebServiceOperation extends ExtendedModelMBean implements WebServiceOperationMBean  {

  //
  // Private constants
  //
  private static final String ENVELOPE_OPEN_11 =
      "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\">\n";
  /**
   * Envelope opening for SOAP 1.2, chosen in createSampleSOAP when the binding's SOAP version is
   * SOAP_12; ENVELOPE_OPEN_11 is used for SOAP_11.
   */
  private static final String ENVELOPE_OPEN_12 =
      "<env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\">\n";
  private static final String ENVELOPE_CLOSE =
      "</env:Envelope>";
  /**
   * Each opening and inner closing fragment ends in a newline, so the concatenated sample puts
   * every envelope, header and body tag on its own line.
   */
  private static final String HEADER_OPEN = "<env:Header>\n";
  private static final String HEADER_CLOSE = "</env:Header>\n";
  private static final String BODY_OPEN = "<env:Body>\n";
  private static final String BODY_CLOSE = "</env:Body>\n";

  //
  // Private instance data.
  //
  private String name;
  /**
   * Input and output message names; a null or blank value is turned into null before the WSDL
   * lookups in the sample getters, so the lookup then matches on the operation name alone.
   */
  private String inputName;
  private String outputName;
  private String webServicePort;
  /**
   * Qualified service name, resolved in the public constructor through a chain of fallbacks; used
   * when the name helper is created lazily.
   */
  private QName webService;
  private String module;
  /**
   * Passed to WebServiceEndpointNameHelper when createNounName or createObjectName has to build
   * the helper itself.
   */
  private boolean ejbModule ;
  private String application;

  /** String representation of object name */
  private String objectName = null;

  /** Encoding of this operation. */
  private String use;

  /** Test page URL of this operation */
  private String testPageURL;

  /** Path to test page of the this operation */
  private String testPagePath;

  /** Info about the web service endpoint.*/
  private WebServiceEndpointInfo endpoint;

  /** Invoke event. */
  PhaseEventIntf invokeEvent;

  /** Time of the first statistics sample. */
  long statStartTime = -1;

  /** Time of the most recent statistics sample. */
  long lastSampleTime;

  /** Async phase1 event, request enqueue to request dequeue. */
  PhaseEventIntf asyncPhase1;

  /** Async phase2 event, JWS method invocation done by request MDB. */
  PhaseEventIntf asyncPhase2;

  /** Async phase3 event, response enqueue to response dequeue. */
  PhaseEventIntf asyncPhase3;

  /** Request event. */
  StateIntf requestEvent = null;

  /** Sum of all request sizes. */
  long requestTotal = 0;

  /** Response event. */
  StateIntf responseEvent = null;

  /** Sum of all response sizes. */
  long responseTotal = 0;

  /** Fault event. */
  EventIntf faultEvent;

  /**
   * Helper for creating jmx names.
   */
  private DynamicEndpointNameHelper helper;

  /**
   * Constructor
   * @param name the operation name
   *
   * @throws MBeanException
   */
  protected WebServiceOperation(String name, String webServicePort,
                          String application, DynamicEndpointNameHelper helper)
    throws MBeanException, IntrospectionException,
    InvalidTargetObjectTypeException, InstanceNotFoundException {

    // Only these four fields are set here; endpoint, use, module, the message names and the test
    // page path are filled in by the public constructor.
    this.name = name;
    this.webServicePort = webServicePort;
    this.application = application;
    this.helper = helper;
  }

  /**
   * Constructor
   * @param name the operation name
   * @param use the operation use value (literal or encoded)
   * @param webServicePort The port name of the operation
   * @param module the module the webservice is in
   * @param application the application the webservice is in
   * @param endpoint the endpoint the operation is in
   *
   * @throws MBeanException
   */
  public WebServiceOperation(String name,
                             String inputName,
                             String outputName,
                             String use,
                             String webServicePort,
                             String module,
                             String application,
                             boolean ejbModule,
                             WebServiceEndpointInfo endpoint,
                             DynamicEndpointNameHelper helper)
    throws MBeanException, IntrospectionException,
    InvalidTargetObjectTypeException, InstanceNotFoundException {
    // Delegates the common fields first, then sets the members that need the endpoint.
    this(name, webServicePort, application, helper);

    this.inputName = inputName;
    this.outputName = outputName;
    this.use = use;
    this.ejbModule = ejbModule;
    this.module = module;

    // calculate service name
    webService = endpoint.getServiceName();
    // No service name on the endpoint, so fall back in order: a ProviderPort's WSDL service, then
    // the endpoint's web service QName. If the result still has no namespace, the namespace is
    // borrowed from the port name. Example: port {urn:a}EchoPort and web service name Echo give
    // {urn:a}Echo.
    if (webService == null) {
      if (endpoint instanceof ProviderPort) {
        webService = ((ProviderPort)endpoint).getWsdlService();
      }
      if (webService == null) {
        webService = endpoint.getWebServiceQName();
      }
      if (!QNameUtils.hasNamespace(webService)) {
        QName qn = endpoint.getPortName();
        if (qn != null) {
          webService = new QName(qn.getNamespaceURI(),endpoint.getWebServiceName());
        }
      }
    }
    // Stored after the service name is resolved; initialize below takes the endpoint as a
    // parameter rather than reading this field.
    this.endpoint = endpoint;

    // Builds testPagePath now, so gettestPagePath only returns the stored string.
    initialize(name, endpoint);
  }

  /**
   * Intialize some of the Mbean data
   * @param opName the operation name
   * @param endpoint The endpoint objectname is part of.
   */
  private void initialize(String opName, WebServiceEndpointInfo endpoint) {
    // create testpath
    try {
      // Any exception, such as a null binding name failing inside createTestPagePath, is
      // swallowed, leaving testPagePath null; construction of the MBean still succeeds.
      testPagePath = createTestPagePath(endpoint,
                                        endpoint.getBindingName(),
                                        opName);
    }
    catch (Exception e) {
      //do nothing
    }
  }

  /**
   * Return the Relative URI path of the Operation test page UI
   * @param endpoint The endpoint the URI is created for
   * @param bindingQName The name of the binding for this operatoin
   *
   * @return String representing the path.
   *
   * @throws Exception
   */
  private String createTestPagePath(WebServiceEndpointInfo endpoint,
                                    QName bindingQName,
                                    String opName)
      throws Exception {
    // The operation name and the binding's prefix, local part and namespace are each UTF-8
    // encoded, so characters such as ':' or '/' in a namespace do not break the query string.
    String opNameEnc = TestPageUtils.encode(opName, "UTF-8", false);
    String bindingPrefixEnc = TestPageUtils.encode(bindingQName.getPrefix(), "UTF-8", false);
    String bindingLocalNameEnc = TestPageUtils.encode(bindingQName.getLocalPart(), "UTF-8", false);
    String bindingNameSpaceEnc = TestPageUtils.encode(bindingQName.getNamespaceURI(), "UTF-8", false);

    // Example: sub-context "/ctx/Echo", operation echo and binding tns:EchoBinding in urn:a give
    // "/ctx/Echo?operation=echo&bindingPrefix=tns&bindingLocalName=EchoBinding&bindingNameSpace="
    // followed by the encoded "urn:a".
    return endpoint.getEndpointAddressSubContextUri()
        + "?operation=" + opNameEnc
        +"&bindingPrefix="+bindingPrefixEnc
        +"&bindingLocalName="+bindingLocalNameEnc
        +"&bindingNameSpace="+bindingNameSpaceEnc;
  }

  /**
   * Uses the endpoint's parsed definition when there is one. Otherwise it re-reads the WSDL with
   * the Oracle factory, registering the schema extension on the registry first. All schemas found
   * in the definition are collected, and the bundled XMLSchema.xsd is added so built-in types can
   * be looked up like declared ones.
   */
  private SchemaCollection getWSDLSchemaSet()
    throws Exception {
    InputStreamReader wsdlDocument = null;
    SchemaCollection schemaCollection;
    try {
      Definition definition = endpoint.getWSDLDefinition();

      if (definition == null) {
        WSDLFactory wsdlFactory = WSDLFactory.newInstance(
                "oracle.webservices.wsdl.WSDLFactoryImpl");
        ExtensionRegistry extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
        SchemaExtension.registerSerializersAndTypes(extensionRegistry);
        WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
        wsdlReader.setExtensionRegistry(extensionRegistry);
        // Turns off the reader's verbose status output while parsing.
        wsdlReader.setFeature("javax.wsdl.verbose", false);

        wsdlDocument = new InputStreamReader(
          new BufferedInputStream(endpoint.getWsdlAsStream()));
        // The file URL of the WSDL is passed as the context URI so relative imports resolve
        // against the WSDL's own location, while the content comes from the stream.
        definition =
          wsdlReader.readWSDL(
            endpoint.getWsdlFileAsFile().toURL().toExternalForm(),
            new InputSource(wsdlDocument));
      }

      schemaCollection = SchemaCollection.collectSchemas(definition);
      // XMLSchema.xsd is loaded through the thread context class loader, so it must be visible to
      // the class loader of the calling thread.
      InputStream inputStream =
        Thread.currentThread().getContextClassLoader().getResourceAsStream(
          "oracle/j2ee/ws/common/resources/XMLSchema.xsd");
      SchemaSchemaElement schemaElement;
      try {
        schemaElement = readSchema(inputStream);
      } finally {
        if (inputStream != null) {
          inputStream.close();
        }
      }
      schemaCollection.addSchemaElement(schemaElement);
    } finally {
      if (wsdlDocument != null) {
        wsdlDocument.close();
      }
    }
    return schemaCollection;
  }

  /**
   * Same fallback as getWSDLSchemaSet but with a plain WSDLReaderImpl and no schema registry,
   * since only the service, port and binding are needed. The lookup uses
   * endpoint.getServiceName(), not the resolved webService field; an unknown name yields null,
   * which getWSDLPort accepts.
   */
  private Service getWSDLService() throws Exception {
      InputStream wsdlFile = null;
      Service service;
      try {
        Definition def = endpoint.getWSDLDefinition();
        if (def == null) {
          WSDLReader reader = new WSDLReaderImpl();
          reader.setFeature("javax.wsdl.verbose", false);

          wsdlFile = new BufferedInputStream(endpoint.getWsdlAsStream());
          def = reader.readWSDL(endpoint.getWsdlFileAsFile().toURL().toString(),
                               new InputSource(wsdlFile));
        }

        service = def.getService(endpoint.getServiceName());

      } finally {
        if (wsdlFile != null)
          wsdlFile.close();
      }
      return service;
  }

  /**
   * Returns the first port whose name equals the local part of the endpoint's port name, or null
   * when the service, its port map or a match is missing.
   */
  private Port getWSDLPort(Service service) {
      if (service != null) {
        Map portMap = service.getPorts();
        if (portMap != null) {
          Iterator portIter = portMap.values().iterator();
          while (portIter.hasNext()) {
            Port port = (Port) portIter.next();
            if (port.getName().equals(endpoint.getPortName().getLocalPart())) {
              return port;
            }
          }
        }
      }
      return null;
   }

  /**
   * Builds the sample envelope for one direction. inputOutput picks the message and binding
   * elements: "input" uses the binding input, "output" uses the binding output and appends
   * "Response" to the wrapper name. The result is null when that direction has no binding element
   * or inputOutput is neither value.
   */
  private String createSampleSOAP(SchemaCollection schemaSet,
                                  BindingOperation bop,
                                  Operation op,
                                  String style,
                                  String use,
                                  String inputOutput,
                                  SOAPVersion version) throws Exception {
    Message msg = null;
    List binding = null;

    String opName = bop.getName();
    if ("input".equals(inputOutput)) {
      BindingInput input = bop.getBindingInput();
      if (input != null) {
//    Get message, binding and operation name from the wsdl definitions
        msg = op.getInput().getMessage();
        binding = input.getExtensibilityElements();
      }
    } else if ("output".equals(inputOutput)) {
      BindingOutput output = bop.getBindingOutput();
      if (output != null) {
//    Get message, binding and operation name from the wsdl definitions
        msg = op.getOutput().getMessage();
        binding = output.getExtensibilityElements();
        opName = opName + "Response";
      }
    }

    String sample = null;
    if (msg != null) {
//    Get the list of parts. If a soap:body lists no parts, all parts of
//    the message are included in the body.
      Iterator parts = msg.getParts().keySet().iterator();
      String body = null;
      ArrayList headers = new ArrayList();

//    Check if there are soap:bodys
      for (int j = 0; j < binding.size(); j++) {
        Object o = binding.get(j);
        if (o instanceof SOAPBodyImpl) {
          List temp = ((SOAPBodyImpl) o).getParts();
          if (temp != null && temp.size() != 0) {
            body = createSampleParts(schemaSet, temp.iterator(), msg, style, use, version);
          } else {
            body = createSampleParts(schemaSet, parts, msg, style, use, version);
          }
        } else if (o instanceof SOAPHeaderImpl) {
          String partName = ((SOAPHeaderImpl) o).getPart();
          ArrayList<String> part = new ArrayList<String>(1);
          part.add(partName);
          // Headers are rendered as document/literal whatever the operation style, so a header
          // part produces text only if it refers to a schema element.
          headers.add(createSampleParts(schemaSet, part.iterator(), msg, "document", "literal", version));
        }
      }
      // The envelope namespace follows the binding's SOAP version.
      if (version.equals(SOAPVersion.SOAP_12)) {
        sample = ENVELOPE_OPEN_12;
      } else if (version.equals(SOAPVersion.SOAP_11)) {
        sample = ENVELOPE_OPEN_11;
      }

      // The Header element is written only when at least one soap:header was found; otherwise the
      // envelope goes straight to the Body.
      if (headers.size()>0) {
        sample += HEADER_OPEN;
      }
      for (int m=0; m<headers.size();m++) {
        sample += (String)headers.get(m);
      }
      if (headers.size()>0) {
        sample += HEADER_CLOSE;
      }
      sample += BODY_OPEN;
      // rpc style wraps the parts in an element named after the operation, in the endpoint
      // service's namespace. Example: output of echo in urn:a gives <ns0:echoResponse
      // xmlns:ns0="urn:a">.
      if ("rpc".equals(style)) {
        sample += "<ns0:" + opName + " " +
            "xmlns:ns0=\"" + endpoint.getServiceName().getNamespaceURI() +
            "\">\n";
      }
      sample += body;
      if ("rpc".equals(style)) {
        sample += "</ns0:" + opName + ">\n";
      }
      sample += BODY_CLOSE;
      sample += ENVELOPE_CLOSE;
      return sample;
    } else {
      return sample;
    }
  }

  /**
   * Concatenates, with no separator, one sample fragment per part name. The part's schema type
   * comes from its type attribute, or from its element's named type, or from the element's first
   * anonymous type child. The generator is chosen by style and use: rpc/encoded uses the part
   * name, document/literal uses the element's local name and target namespace, and rpc/literal
   * uses the part name and the element's namespace. Any other combination, or an unresolved type,
   * adds nothing.
   */
  private String createSampleParts(SchemaCollection schemaSet,
                                   Iterator parts,
                                   Message message,
                                   String style,
                                   String use,
                                   SOAPVersion version)
      throws Exception {
    String rtn = "";
    while (parts.hasNext()) {
      // Both the message's part key set and a soap:body parts list supply part names as strings,
      // hence the cast.
      String partNameString = (String)parts.next();
      Part part = message.getPart(partNameString);

    //figure out if we have a type or an element
      QName inputType = part.getTypeName();
      QName inputElement = part.getElementName();

    //pass the generic sample util the right params
      TypeSchemaElement type = null;
      ElementSchemaElement elementSchemaElement = null;
      if (inputType != null) {
        type = schemaSet.findType(inputType);
      } else if (inputElement != null) {
        elementSchemaElement =
            schemaSet.findElement(inputElement);
        // A null type QName means the element declares its type inline, so its children are
        // searched for the first type definition.
        QName typeName = elementSchemaElement.getTypeAsQName();
        if (typeName == null) {
          Iterator children = elementSchemaElement.getChildElements();
          while (children.hasNext()) {
            Object child = children.next();
            if (child instanceof TypeSchemaElement) {
              type = (TypeSchemaElement) child;
              break;
            }
          }
        } else {
          type = schemaSet.findType(typeName);
        }
      }

      if (type != null) {
        if ("encoded".equals(use) && "rpc".equals(style)) {
          rtn += RpcEncodedUtil.generateSampleXmlParameterValue(
                              schemaSet, partNameString, type, version);
        } else if ("literal".equals(use) && "document".equals(style) && elementSchemaElement != null) {
          rtn += DocLiteralUtil.generateSampleXmlParameterValue(
                              schemaSet,
                              inputElement.getLocalPart(),
                              elementSchemaElement.getSchemaElement().getTargetNamespaceURI(),
                              type, false);
        } else if ("literal".equals(use) && "rpc".equals(style) && elementSchemaElement != null) {
          rtn += RpcLiteralUtil.generateSampleXmlParameterValue(
                              schemaSet, partNameString,
                              elementSchemaElement.getElementQName().getNamespaceURI(),
                              type);
        }
      }
    }
    return rtn;
  }

  /**
   * Get the name of this webservice operation
   * @return String with the operation name
   */
  public String getName() {
    return this.name;
  }

  /**
   * Get the name of this webservice operation input message
   * @return String with the Options name
   */
  public String getInputName() {
    return this.inputName;
  }

  /**
   * Get the name of this webservice operation output message
   * @return String with the Options name
   */
  public String getOutputName() {
    return this.outputName;
  }

  /**
   * Get the web service port in which webservice operation is defined
   * @return String with the name of the web servce port
   */
  public String getWebServicePort() {
    return this.webServicePort;
  }

  /**
   * Get the webservice in which this operation is defined
   * @return QName with the name of the webservice
   */
  public QName getWebService() {
    return this.webService;
  }

  /**
  * Get the name of the module
  * @return String containing the module name.
  */
  public String getModule() {
    return this.module;
  }

  /**
   * Get the name of the application
   * @return String containing the application name.
   */
  public String getApplication() {
    return this.application;
  }

  /**
   * Static, so one MBean info cache is shared by every instance of this class and returned by
   * getMBeanInfoCache.
   */
  private static Map infoCache = new HashMap();

  public Map getMBeanInfoCache() {
    return infoCache;
  }

  /**
   * Creates the name helper on first use from application, module kind, module, service and port.
   * The noun name is the adapter's endpoint noun name, a slash, then the operation noun name; the
   * overloaded flag is passed so operations sharing a name can be told apart. The noun is also
   * registered with the management adapter before the name is returned.
   */
  protected String createNounName() {
    if (helper == null)
      helper = new WebServiceEndpointNameHelper(
            getApplication(), ejbModule, getModule(), getWebService(), getWebServicePort());

    StringBuffer buffer = new StringBuffer();
    buffer.append(PlatformAdapterManager.getInstance().getManagementAdapter().createNounName(helper));
    buffer.append('/');
    buffer.append(createOperationNounName(name, inputName, outputName, getoverloaded()));

    PlatformAdapterManager.getInstance().getManagementAdapter().
        createNoun(buffer.toString(), createNounType());

    return buffer.toString();
  }

  /**
   * Requires helper to be set, either by the constructor or by createNounName or createObjectName
   * running first.
   */
  protected String createNounType() {
    return helper.getWebserviceOperationNounType();
  }

  /**
   * Each sensor comes from an inherited factory that can return null, so deriveMetric is only
   * called on sensors that exist. The three async phase sensors are created only when
   * AsyncService.dmsForAsync is true at the time of this call.
   */
  protected void createSensors() {
    invokeEvent =
      createPhaseEvent("Invoke", "Web Service Operation invoke stats");
    if (invokeEvent != null) {
      invokeEvent.deriveMetric(511);
    }

    if (AsyncService.dmsForAsync) {
      asyncPhase1 =
        createPhaseEvent("AsyncPhase1", "Async phase 1 covers request enqueue to request dequeue");
      if (asyncPhase1 != null) {
        asyncPhase1.deriveMetric(511);
      }

      asyncPhase2 =
        createPhaseEvent("AsyncPhase2", "Async phase 2 covers JWS method invocation done by request MDB");
      if (asyncPhase2 != null) {
        asyncPhase2.deriveMetric(511);
      }

      asyncPhase3 =
        createPhaseEvent("AsyncPhase3", "Async phase 3 covers response enqueue done by request MDB "
                                      + "to response dequeue done by response MDB");
      if (asyncPhase3 != null) {
        asyncPhase3.deriveMetric(511);
      }

    }

    // Request and response sizes are state sensors measured in bytes; each update records one
    // message size.
    requestEvent =
      createStateEvent("RequestSize",
                       (byte) 2,
                       "byte",
                       "Request size stats");
    if (requestEvent != null) {
      requestEvent.deriveMetric(511);
    }

    responseEvent =
      createStateEvent("ResponseSize",
                       (byte) 2,
                       "byte",
                       "Response size stats");
    if (responseEvent != null) {
      responseEvent.deriveMetric(511);
    }

    faultEvent = createEvent("FaultCount", "Fault stats");
    if (faultEvent != null) {
      faultEvent.deriveMetric(511);
    }
  }

  /**
   * Destroys each existing sensor and nulls its field. Afterwards the statistic getters report
   * zeros and the update methods skip the sensors; a second call finds every field null and does
   * nothing.
   */
  protected void destroySensors() {

    if (invokeEvent != null) {
      invokeEvent.destroy();
      invokeEvent = null;
    }

    if (asyncPhase1 != null) {
      asyncPhase1.destroy();
      asyncPhase1 = null;
    }

    if (asyncPhase2 != null) {
      asyncPhase2.destroy();
      asyncPhase2 = null;
    }

    if (asyncPhase3 != null) {
      asyncPhase3.destroy();
      asyncPhase3 = null;
    }

    if (requestEvent != null) {
      requestEvent.destroy();
      requestEvent = null;
    }
    if (responseEvent != null) {
      responseEvent.destroy();
      responseEvent = null;
    }

    if (faultEvent != null) {
      faultEvent.destroy();
      faultEvent = null;
    }
  }

  /**
   * Create the MBean objectName
   * @return the object name string, created once and cached
   */
  protected String createObjectName() {
    // Builds the helper lazily, as createNounName does, then computes the object name once and
    // returns the cached string on later calls.
    if (helper == null)
      helper = new WebServiceEndpointNameHelper(
            getApplication(), ejbModule, getModule(), getWebService(), getWebServicePort());

    if (objectName == null) {
      objectName = helper.createObjectName(this);
    }
    return objectName;
  }

  /**
   * Returns the canonical form of the inherited ObjectName, so key properties appear in sorted
   * order.
   */
  public String getobjectName()
      throws MalformedObjectNameException {
    return getObjectName().getCanonicalName();
  }

  /**
   * Reads the completed count, minimum, maximum and total time from the invoke phase sensor, or
   * uses zeros when the sensor is absent. Every statistic uses the same window fields, where
   * statStartTime stays -1 until setLastAccessTime is first called.
   */
  public TimeStatisticImpl getServiceTime() {
    Number serviceTimeCount;
    Number serviceTimeMin;
    Number serviceTimeMax;
    Number serviceTimeTotalTime;

    if (invokeEvent != null) {
      serviceTimeCount = (Number) invokeEvent.getValue(PhaseEventIntf.COMPLETED);
      serviceTimeMin = (Number) invokeEvent.getValue(PhaseEventIntf.MIN_TIME);
      serviceTimeMax = (Number) invokeEvent.getValue(PhaseEventIntf.MAX_TIME);
      serviceTimeTotalTime = (Number) invokeEvent.getValue(PhaseEventIntf.TIME);
    } else {
      serviceTimeCount = new Long(0);
      serviceTimeMin = new Long(0);
      serviceTimeMax = new Long(0);
      serviceTimeTotalTime = new Long(0);
    }

    return new TimeStatisticImpl("ServiceTime", "msecs",
                        "The time required to process requests",
                        statStartTime, lastSampleTime, serviceTimeCount.longValue(),
                        serviceTimeMax.longValue(), serviceTimeMin.longValue(),
                        serviceTimeTotalTime.longValue());
  }

  /**
   * Current value is the last recorded request size, and low and high are the smallest and largest
   * sizes seen; all three are zero without a sensor.
   */
  public RangeStatisticImpl getRequestRange() {
    Number requestSizeCurrent;
    Number requestSizeMin;
    Number requestSizeMax;

    if (requestEvent != null) {
      requestSizeCurrent = (Number) requestEvent.getValue(StateIntf.VALUE);
      requestSizeMin = (Number) requestEvent.getValue(StateIntf.MIN_VALUE);
      requestSizeMax = (Number) requestEvent.getValue(StateIntf.MAX_VALUE);
    } else {
      requestSizeCurrent = new Long(0);
      requestSizeMin = new Long(0);
      requestSizeMax = new Long(0);
    }
    return new RangeStatisticImpl("RequestSize", "byte",
                                   "Range of number of bytes in the request message",
                                   statStartTime,
                                   lastSampleTime,
                                   requestSizeMax.longValue(),
                                   requestSizeMin.longValue(),
                                   requestSizeCurrent.longValue());
  }

  /**
   * The state sensor's count is the number of updateRequestSize calls that reached it, so it
   * equals the number of recorded requests.
   */
  public CountStatisticImpl getRequestCount() {
    Number requestSizeCount;
    if (requestEvent != null) {
      requestSizeCount = (Number) requestEvent.getValue(StateIntf.COUNT);
    } else {
      requestSizeCount = new Long(0);
    }
    return new CountStatisticImpl("RequestCount",
                                  "request",
                                  "Number of requests",
                                  statStartTime,
                                  lastSampleTime,
                                  requestSizeCount.longValue());
  }

  /**
   * Reported from the requestTotal field rather than a sensor, so it keeps accumulating even when
   * no request sensor exists.
   */
  public CountStatisticImpl getRequestTotalSize() {
    return new CountStatisticImpl("RequestSizeTotal",
                                  "byte",
                                  "Sum total number of bytes in all request messages",
                                  statStartTime,
                                  lastSampleTime,
                                  requestTotal);
  }

  public RangeStatisticImpl getResponseRange() {
    Number responseSizeCurrent;
    Number responseSizeMin;
    Number responseSizeMax;

    if (responseEvent != null) {
      responseSizeCurrent = (Number) responseEvent.getValue(StateIntf.VALUE);
      responseSizeMin = (Number) responseEvent.getValue(StateIntf.MIN_VALUE);
      responseSizeMax = (Number) responseEvent.getValue(StateIntf.MAX_VALUE);
    } else {
      responseSizeCurrent = new Long(0);
      responseSizeMin = new Long(0);
      responseSizeMax = new Long(0);
    }
    return new RangeStatisticImpl("ResponseSize",
                                  "byte",
                                  "Range of number of bytes in the response message",
                                  statStartTime,
                                  lastSampleTime,
                                  responseSizeMax.longValue(),
                                  responseSizeMin.longValue(),
                                  responseSizeCurrent.longValue());
  }

  public CountStatisticImpl getResponseCount() {
    Number responseSizeCount;
    if (responseEvent != null) {
      responseSizeCount = (Number) responseEvent.getValue(StateIntf.COUNT);
    } else {
      responseSizeCount = new Long(0);
    }
    return new CountStatisticImpl("ResponseCount",
                                   "response",
                                   "Number of responses",
                                   statStartTime,
                                   lastSampleTime,
                                   responseSizeCount.longValue());
  }

  public CountStatisticImpl getResponseTotalSize() {
    return new CountStatisticImpl("ResponseSizeTotal",
                                  "byte",
                                  "Sum total number of bytes in all response messages",
                                  statStartTime,
                                  lastSampleTime,
                                  responseTotal);
  }

  /**
   * Maps each name from getStatisticNames to its getter; any other name, including null, returns
   * null. The lookup names differ from the names of the returned statistics, e.g. "RequestRange"
   * returns a statistic named "RequestSize".
   */
  public StatisticImpl getStatistic(String name) {
     if ("ServiceTime".equals(name))
        return getServiceTime();
     if ("RequestCount".equals(name))
        return getRequestCount();
     if ("RequestRange".equals(name))
        return getRequestRange();
     if ("RequestTotalSize".equals(name))
        return getRequestTotalSize();
     if ("ResponseCount".equals(name))
        return getResponseCount();
     if ("ResponseRange".equals(name))
        return getResponseRange();
     if ("ResponseTotalSize".equals(name))
        return getResponseTotalSize();
     if ("ActiveRange".equals(name))
        return getActiveRange();
     if ("FaultCount".equals(name))
        return getFaultCount();
     return null;
  }

  /**
   * A new array is built on each call, so callers may modify it; the order matches getStatistics.
   */
  public String[] getStatisticNames() {
    String names[] = {"ServiceTime", "RequestCount", "RequestRange",
                      "RequestTotalSize", "ResponseCount", "ResponseRange",
                      "ResponseTotalSize", "ActiveRange", "FaultCount"};
    return names;
  }

  /**
   * Each call builds fresh statistic objects, read from the sensors at that moment.
   */
  public StatisticImpl[] getStatistics() {
    StatisticImpl stats[] = {getServiceTime(), getRequestCount(), getRequestRange(),
                              getRequestTotalSize(), getResponseCount(), getResponseRange(),
                              getResponseTotalSize(), getActiveRange(), getFaultCount()};
    return stats;
  }

  /**
   * High is the peak number of concurrent invocations and current is the number in progress; low
   * is fixed at 0.
   */
  public RangeStatisticImpl getActiveRange() {
    Number threadActive;
    Number threadMaxActive;

    if (invokeEvent != null) {
      threadActive = (Number) invokeEvent.getValue(PhaseEventIntf.ACTIVE);
      threadMaxActive = (Number) invokeEvent.getValue(PhaseEventIntf.MAX_ACTIVE);
    } else {
      threadActive = new Long(0);
      threadMaxActive = new Long(0);
    }
    return new RangeStatisticImpl("ActiveRange", "thread",
                                   "The number of concurrent threads accessing the operation",
                                   statStartTime,
                                   lastSampleTime,
                                   threadMaxActive.longValue(),
                                   0L,
                                   threadActive.longValue());
  }

  public CountStatisticImpl getFaultCount() {
    Number faultCount;
    if (faultEvent != null) {
      faultCount = (Number) faultEvent.getValue(EventIntf.COUNT);
    } else {
      faultCount = new Long(0);
    }
    return new CountStatisticImpl("FaultCount",
                                  "fault",
                                  "The number of faults",
                                  statStartTime,
                                  lastSampleTime,
                                  faultCount.longValue());
  }

  /**
   * Style and use joined with a slash, e.g. "rpc/encoded"; input and output report the same value
   * because use is stored once per operation.
   */
  public String getinputEncoding() throws JMXException {
    return endpoint.getStyle()+"/"+use;
  }

  public String getoutputEncoding() throws JMXException {
    return endpoint.getStyle()+"/"+use;
  }

  public String gettestPageURL() throws JMXException {
    return testPageURL;
  }

  /**
   * Null when building the path failed during construction.
   */
  public String gettestPagePath() throws JMXException {
    return testPagePath;
  }

  /**
   * Parses the WSDL again, or uses the cached definition, on every call. Blank message names
   * become null so the binding and port type lookups match on the operation name alone. Any
   * failure, including a port that could not be found, is rethrown wrapped in JMXException.
   */
  public String getsampleRequest() throws JMXException {
    String rtn = null;
    try {
      Port port = getWSDLPort(getWSDLService());
      String inName = null;
      String outName = null;
      if (this.inputName != null && this.inputName.trim().length()>0) {
        inName = this.inputName;
      }
      if (this.outputName != null && this.outputName.trim().length()>0) {
        outName = this.outputName;
      }

//      Get the bindings and operations
      BindingOperation bo = port.getBinding().getBindingOperation(name,
                                               inName,
                                               outName);
      Operation op = port.getBinding().getPortType().getOperation(name,
                                                                 inName,
                                                                 outName);
      // The SOAP version is taken from the binding, so the envelope namespace matches how the port
      // is actually bound.
      rtn = createSampleSOAP(getWSDLSchemaSet(),
                              bo,
                              op,
                              endpoint.getStyle(),
                              use,
                              "input",
                              SOAPVersion.getSOAPVersion(port.getBinding()));
    } catch (Exception e) {
      throw new JMXException (e);
    }
    return rtn;
  }

  /**
   * Same lookups as getsampleRequest, but the output message is rendered, with an rpc wrapper
   * named after the operation plus "Response".
   */
  public String getsampleResponse() throws JMXException {
     String rtn = null;
     try {
      Port port = getWSDLPort(getWSDLService());
      String inName = null;
      String outName = null;
      if (this.inputName != null && this.inputName.trim().length()>0) {
        inName = this.inputName;
      }
      if (this.outputName != null && this.outputName.trim().length()>0) {
        outName = this.outputName;
      }

//      Get the bindings and operations
      BindingOperation bo = port.getBinding().getBindingOperation(name,
                                               inName,
                                               outName);
      Operation op = port.getBinding().getPortType().getOperation(name,
                                                                 inName,
                                                                 outName);
      rtn = createSampleSOAP(getWSDLSchemaSet(),
                              bo,
                              op,
                              endpoint.getStyle(),
                              use,
                              "output",
                              SOAPVersion.getSOAPVersion(port.getBinding()));
    } catch (Exception e) {
      throw new JMXException (e);
    }
    return rtn;
  }

  /**
   * These accessors hand the live phase sensors to callers that time invocations; each may be null
   * if sensors were never created or were destroyed.
   */
  public PhaseEventIntf getInvokePhaseEvent() {
    return invokeEvent;
  }

  public PhaseEventIntf getAsyncPhase1Event() {
    return asyncPhase1;
  }

  public PhaseEventIntf getAsyncPhase2Event() {
    return asyncPhase2;
  }

  public PhaseEventIntf getAsyncPhase3Event() {
    return asyncPhase3;
  }

  /**
   * Records the size in the state sensor if present, then adds it to the running total under the
   * instance lock so concurrent updates are not lost; the long total wraps around on overflow.
   */
  public void updateRequestSize(long newSize) {
    if (requestEvent != null) {
      requestEvent.update(newSize);
    }

    synchronized(this) {
      requestTotal += newSize;
    }
  }

  public void updateResponseSize(long newSize) {
    if (responseEvent != null) {
      responseEvent.update(newSize);
    }

    synchronized(this) {
      responseTotal += newSize;
    }
  }

  /**
   * Counts one fault; does nothing when the fault sensor is absent.
   */
  public void faultOccurred() {
    if (faultEvent != null) {
      faultEvent.occurred();
    }
  }

  /**
   * The first call fixes both window ends to now, and later calls only move the end. Example:
   * calls at 1000 and 5000 ms leave start 1000 and last 5000.
   */
  public void setLastAccessTime() {
    lastSampleTime = System.currentTimeMillis();
    if (statStartTime == -1) {
      statStartTime = lastSampleTime;
    }
  }

  /**
   * Lazily computed result of getoverloaded; null means not yet counted.
   */
  private Boolean overloaded = null;

  /**
   * Counts endpoint operations whose local name equals this operation's name; more than one means
   * overloaded. Example: two operations both named echo give true. A runtime exception is printed
   * and rethrown, leaving the cache null so the next call counts again.
   */
  public boolean getoverloaded() {
    try {
      if (overloaded == null) {
        int count = 0;
        Iterator operations = endpoint.getOperations().iterator();
        while (operations.hasNext()){
          WebServiceOperationInfo operation = (WebServiceOperationInfo)operations.next();
          String operationName = operation.getOperationName().getLocalPart();
          if (name.equals(operationName)) {
            count++;
          }
        }
        overloaded = new Boolean(count > 1);
      }
      return overloaded.booleanValue();

    }   catch (RuntimeException e) {
              e.printStackTrace();
              throw e;
     }
   }

  /**
   * Reads the schema
   * @param stream inputstream to read from
   * @return the parsed schema
   */
  SchemaSchemaElement readSchema(InputStream stream) {
    // Parses the stream with a namespace-aware, non-validating builder that uses the deployment
    // adapter's configured entity resolver, then walks the root element into a schema model.
    // Parser configuration, parse and I/O errors are logged as server warnings and the method
    // returns null.
    try {
      DocumentBuilderFactory dbf =
        DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      dbf.setValidating(false);
      dbf.setIgnoringElementContentWhitespace(true);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      builder.setEntityResolver(PlatformAdapterManager.getInstance()
      .getDeploymentAdapter().getConfiguredEntityResolver());
      Document doc = builder.parse(stream);
      Element rootEl = doc.getDocumentElement();
      return SchemaWalker.walkSchema(rootEl);}
    catch (FactoryConfigurationError factoryConfigurationError) {
      factoryConfigurationError.printStackTrace();
      ServerMessages.warningErrorConfigureParser(factoryConfigurationError.getMessage());
    }
    catch (ParserConfigurationException e) {
      ServerMessages.warningErrorConfigureParser(e.getMessage());
    }
    catch (SAXException e) {
      ServerMessages.warningErrorParseSchema(e.getMessage());
    }
    catch (IOException e) {
      ServerMessages.warningErrorParseSchema(e.getMessage());
    }
    return null;
  }
}
