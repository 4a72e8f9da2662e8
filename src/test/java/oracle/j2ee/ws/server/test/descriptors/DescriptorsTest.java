/*
 * Exercises the descriptor tooling against fixture files and temporary directories. One test
 * carries a Greeter descriptor set through several steps: reading, merging with a library copy,
 * generation from the annotated Greeter class inside a Jetty servlet context, and writing
 * message-driven bean descriptors. It then builds descriptors from the annotated ClockBean session
 * bean. The other tests check refusal messages on altered fixtures, the flattening of a jar's WSDL
 * includes into one directory, and a write-and-reread of handler chains.
 */
package oracle.j2ee.ws.server.test.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.xml.ws.WebServiceFeature;
import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

import com.oracle.webservices.api.AsyncWebServiceFeature;
import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.handlers.HandlerChainInfo;
import oracle.j2ee.ws.common.deployment.WebXMLRuntime;
import oracle.j2ee.ws.common.jndi.ContentFileContext;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.wsdl.WSDLImportLocalizer;
import oracle.j2ee.ws.server.deployment.EjbJarXmlForAsyncMDB;
import oracle.j2ee.ws.server.deployment.EjbJarXmlForSoapJmsMDB;
import oracle.j2ee.ws.server.deployment.Handler;
import oracle.j2ee.ws.server.deployment.IBMEjbJarBndForAsyncMDB;
import oracle.j2ee.ws.server.deployment.IBMEjbJarBndForSoapJmsMDB;
import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServicesConfigMerger;
import oracle.j2ee.ws.server.deployment.WebServicesDeploymentUtil;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.portability.adapters.GenericDeploymentAdapter;
import oracle.j2ee.ws.server.portability.adapters.GenericWSWarAnnotationListener;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Descriptors are read, merged with a library's copy, built from an annotated class and
 * written out; a descriptor naming an unknown port or lacking its WSDL is refused.
 */
class DescriptorsTest {

  /**
   * A relative path, so it resolves against the JVM's working directory; the tests must run from
   * the project root.
   */
  private static final String DIR = "src/test/resources/descriptors/";

  /**
   * Opens a new stream on every call, so each constructor below reads its own unread input.
   */
  static InputStream in(String name) throws Exception {
    return new FileInputStream(DIR + name);
  }

  static InputStream text(String xml) {
    return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void readsMergesBuildsAndWritesDescriptors(@TempDir Path tmp) throws Exception {
    // The standard descriptor comes first and the proprietary one second; the fixture turns the
    // test page off and enables input validation.
    WebServicesDescriptor desc = new WebServicesDescriptor(in("webservices.xml"), in("oracle-webservices.xml"));
    WebService ws = desc.getWebServices().get(0);
    assertEquals("GreeterService", ws.getName().getLocalPart());
    assertFalse(ws.isExposeTestPage());
    assertTrue(desc.getWebServiceEndpoint("Greeter").isSchemaValidateInput());

    // Merges the library's proprietary descriptor with the application's into memory; the reread
    // result must keep Greeter's validation and also report Greeter2 disabled.
    ByteArrayOutputStream merged = new ByteArrayOutputStream();
    new WebServicesConfigMerger().mergeConfig(in("library-oracle-webservices.xml"),
        in("oracle-webservices.xml"), merged, true);
    desc = new WebServicesDescriptor(in("webservices.xml"), new ByteArrayInputStream(merged.toByteArray()));
    assertTrue(desc.getWebServiceEndpoint("Greeter").isSchemaValidateInput());
    assertFalse(desc.getWebServiceEndpoint("Greeter2").isEnabled());

    // A minimal web app: web.xml declares only the Greeter servlet and no webservices.xml exists,
    // so every descriptor checked below has to be generated.
    Files.createDirectories(tmp.resolve("WEB-INF"));
    Files.writeString(tmp.resolve("WEB-INF/web.xml"), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\""
        + " version=\"4.0\"><servlet><servlet-name>Greeter</servlet-name><servlet-class>"
        + Greeter.class.getName() + "</servlet-class></servlet></web-app>");
    ServletContextHandler handler = new ServletContextHandler();
    handler.setContextPath("/app");
    handler.setResourceBase(tmp.toString());
    // The servlet name given to config must match the servlet-name in web.xml; it is what appears
    // as servlet-link in the generated webservices.xml.
    WebServicesDescriptor built = new GenericDeploymentAdapter().parseEndpointAnnotations("Greeter",
        Greeter.class.getName(), config("Greeter", handler.getServletContext()));
    assertEquals("GreeterService", built.getWebServices().get(0).getName().getLocalPart());
    String written = Files.readString(tmp.resolve("WEB-INF/webservices.xml"));
    assertTrue(written.contains("<servlet-link>Greeter</servlet-link>"), written);
    assertTrue(Files.exists(tmp.resolve("WEB-INF/oracle-webservices.xml")));
    assertTrue(Files.exists(tmp.resolve("WEB-INF/wsdl/GreeterService.wsdl")));

    // Adds an async feature on a request queue and a JMS transport feature on a destination; the
    // bean descriptors below must carry these names.
    built.getWebServiceEndpoint("Greeter").setFeatures(new WebServiceFeature[] {
        AsyncWebServiceFeature.builder().jmsQueue("jms/GreeterRequests").build(),
        JMSTransportServiceFeature.builder().destinationName("jms/GreeterSoap").build()});
    ClassLoader loader = getClass().getClassLoader();
    // Each serializer writes into its own directory, so the async and SOAP/JMS files under
    // META-INF do not overwrite each other.
    WebServicesDeploymentUtil.serializeAsyncMDBDescriptors(built, new ContentFileContext(tmp.resolve("async").toFile()), loader);
    WebServicesDeploymentUtil.serializeSoapJmsMDBDescriptors(built, new ContentFileContext(tmp.resolve("jms").toFile()), loader);
    assertTrue(Files.readString(tmp.resolve("async/META-INF/ejb-jar.xml"))
        .contains("<ejb-class>oracle.j2ee.ws.server.jaxws.AsyncRequestProcessorMDB</ejb-class>"));
    assertTrue(Files.readString(tmp.resolve("async/META-INF/weblogic-ejb-jar.xml"))
        .contains("<destination-jndi-name>jms/GreeterRequests</destination-jndi-name>"));
    // The SOAP/JMS bean is named from the service name plus a suffix: GreeterService becomes
    // GreeterService_SoapJmsMDB.
    assertTrue(Files.readString(tmp.resolve("jms/META-INF/ejb-jar.xml"))
        .contains("<ejb-name>GreeterService_SoapJmsMDB</ejb-name>"));
    assertTrue(Files.readString(tmp.resolve("jms/META-INF/weblogic-ejb-jar.xml")).contains("jms/GreeterSoap"));
    // The IBM binding wraps the ejb-jar model of the same endpoint and is merged from a
    // one-element list.
    IBMEjbJarBndForAsyncMDB ibm = new IBMEjbJarBndForAsyncMDB(new EjbJarXmlForAsyncMDB(built.getWebServiceEndpoint("Greeter")));
    assertTrue(ibm.getMergedDDString(List.of(ibm)).contains("destination-binding-name=\"jms/GreeterRequests\""));
    IBMEjbJarBndForSoapJmsMDB ibmJms = new IBMEjbJarBndForSoapJmsMDB(new EjbJarXmlForSoapJmsMDB(built.getWebServiceEndpoint("Greeter")));
    assertTrue(ibmJms.getMergedDDString(List.of(ibmJms)).contains("destination-binding-name=\"jms/GreeterSoap\""));

    Path ejbWar = Files.createDirectories(tmp.resolve("ejb/WEB-INF"));
    Files.writeString(ejbWar.resolve("web.xml"), "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\"/>");
    AnnotationManager manager = new AnnotationManager(loader);
    // @Stateless gives no name, so the expected ejb-link is the bean class's simple name,
    // ClockBean.
    WebServicesDescriptor ejb = new GenericWSWarAnnotationListener(new WebXMLRuntime(
        ejbWar.resolve("web.xml").toFile(), false, new WSEntityResolver()), new ArrayList<>())
        .parseAnnotatedClass(AnnotationHelper.createClassInfo(ClockBean.class, manager, loader), manager, loader, false);
    assertTrue(ejb.getStandardDescriptorContents().contains("<ejb-link>ClockBean</ejb-link>"),
        ejb.getStandardDescriptorContents());
  }

  @Test
  void refusesUnknownPortAndMissingWsdl() throws Exception {
    // The proprietary fixture is read as text so its port name can be swapped; only quoted
    // occurrences change.
    String pdd = new String(Files.readAllBytes(Path.of(DIR + "oracle-webservices.xml")), StandardCharsets.UTF_8);
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> new WebServicesDescriptor(in("webservices.xml"), text(pdd.replace("\"GreeterPort\"", "\"NoSuchPort\""))));
    assertTrue(e.getMessage().startsWith("There is no <port-component> corresponding to the name \"NoSuchPort\""),
        e.getMessage());
    // Second case: the standard descriptor is moved to the older J2EE namespace at version 1.1,
    // loses its wsdl-file, and no proprietary descriptor is given.
    String sdd = new String(Files.readAllBytes(Path.of(DIR + "webservices.xml")), StandardCharsets.UTF_8);
    // The pattern has no DOTALL flag, so it removes a wsdl-file element only when its opening and
    // closing tags sit on one line.
    e = assertThrows(IllegalArgumentException.class, () -> new WebServicesDescriptor(text(sdd
        .replace("http://java.sun.com/xml/ns/javaee\" version=\"1.2", "http://java.sun.com/xml/ns/j2ee\" version=\"1.1")
        .replaceAll("<wsdl-file>.*</wsdl-file>", "")), null));
    assertEquals("Missing required \"wsdl-file\" child element of \"webservice-description\".", e.getMessage());
  }

  @Test
  void localizesRelativeImportsOfWsdlInJar(@TempDir Path tmp) throws Exception {
    String xsd = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:a\">";
    Path jar = tmp.resolve("app.jar");
    // Layout: A.wsdl includes types/T.xsd, which includes ../common/T.xsd, so two different
    // schemas share the name T.xsd at different depths.
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
      zip.putNextEntry(new ZipEntry("wsdl/A.wsdl"));
      zip.write(("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" targetNamespace=\"urn:a\"><types>"
          + xsd + "<xsd:include schemaLocation=\"types/T.xsd\"/></xsd:schema></types></definitions>").getBytes(StandardCharsets.UTF_8));
      zip.putNextEntry(new ZipEntry("wsdl/types/T.xsd"));
      zip.write((xsd + "<xsd:include schemaLocation=\"../common/T.xsd\"/></xsd:schema>").getBytes(StandardCharsets.UTF_8));
      zip.putNextEntry(new ZipEntry("wsdl/common/T.xsd"));
      zip.write((xsd + "</xsd:schema>").getBytes(StandardCharsets.UTF_8));
    }
    Path out = tmp.resolve("out");
    // Reading through a jar: URL lets relative includes resolve inside the jar; the copies go into
    // out, with the WSDL named A.wsdl.
    new WSDLImportLocalizer(null, true, true, false).localize(
        new URL("jar:" + jar.toUri() + "!/wsdl/A.wsdl"), out.toFile(), "A.wsdl");
    // All documents land flat in out: A.wsdl points at T.xsd, and the second T.xsd, clashing by
    // name, becomes T1.xsd with the include rewritten to match.
    assertTrue(Files.readString(out.resolve("A.wsdl")).contains("schemaLocation=\"T.xsd\""));
    assertTrue(Files.readString(out.resolve("T.xsd")).contains("schemaLocation=\"T1.xsd\""));
    assertTrue(Files.exists(out.resolve("T1.xsd")));
  }

  @Test
  void keepsHandlerChainsAndTheirSelectorsWhenWrittenBack() throws Exception {
    String sdd = new String(Files.readAllBytes(Path.of(DIR + "webservices.xml")), StandardCharsets.UTF_8);
    // One chain selected by a port-name pattern whose prefix g is declared on the element itself,
    // one by a binding token; the string restores the closing tag replaceFirst removes.
    String chains = "<handler-chains>"
        + "<handler-chain><port-name-pattern xmlns:g=\"urn:test:greeter\">g:GreeterPort</port-name-pattern>"
        + "<handler><handler-name>PortOnly</handler-name><handler-class>test.PortOnly</handler-class></handler></handler-chain>"
        + "<handler-chain><protocol-bindings>##SOAP12_HTTP</protocol-bindings>"
        + "<handler><handler-name>Soap12Only</handler-name><handler-class>test.Soap12Only</handler-class></handler></handler-chain>"
        + "</handler-chains></port-component>";
    WebServicesDescriptor desc = new WebServicesDescriptor(text(sdd.replaceFirst("</port-component>", chains)), null);
    // Writes the descriptor back out and parses that text, so the checks see only what survives
    // serialization.
    desc = new WebServicesDescriptor(text(desc.getStandardDescriptorContents()), null);
    // Handlers keep document order: index 0 is the port-pattern chain, index 1 the protocol chain.
    List<Handler> handlers = desc.getWebServices().get(0).getPortComponents().get(0).getHandlers();
    assertEquals(2, handlers.size());
    HandlerChainInfo port = handlers.get(0).getHandlerChainInfo();
    HandlerChainInfo bindings = handlers.get(1).getHandlerChainInfo();
    assertEquals(HandlerChainInfo.TARGET.PORT, port.getSearchTarget());
    // The g prefix must resolve to urn:test:greeter, so its namespace declaration has to survive
    // the round trip.
    assertEquals(new QName("urn:test:greeter", "GreeterPort"), port.getSearchPattern());
    assertEquals(HandlerChainInfo.TARGET.PROTOCOL, bindings.getSearchTarget());
    assertEquals("##SOAP12_HTTP", bindings.getBindingIDList());
  }

  /**
   * Carries only a name and a context; any init parameter is null and the name enumeration is
   * empty.
   */
  static ServletConfig config(String name, ServletContext context) {
    return new ServletConfig() {
      public String getServletName() {
        return name;
      }

      public ServletContext getServletContext() {
        return context;
      }

      public String getInitParameter(String p) {
        return null;
      }

      public Enumeration<String> getInitParameterNames() {
        return Collections.emptyEnumeration();
      }
    };
  }
}
