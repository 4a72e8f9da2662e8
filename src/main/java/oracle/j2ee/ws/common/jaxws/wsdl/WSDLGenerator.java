/*
 * Builds one endpoint's WSDL by configuring a JAX-WS RI databinding runtime and parsing its output
 * into a wsdl4j Definition. generate calls createDatabinding, then captures each document the
 * runtime writes through an in-memory resolver and parses the first one. createDatabinding retries
 * without the databinding mode when building with it throws. setExternalBindingFile must be called
 * before generate, because the file is only attached while the runtime is built.
 */
package oracle.j2ee.ws.common.jaxws.wsdl;

import com.oracle.webservices.api.databinding.DatabindingModeFeature;
import com.oracle.webservices.api.databinding.ExternalMetadataFeature;
import com.oracle.webservices.api.databinding.WSDLResolver;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.databinding.Databinding;
import com.sun.xml.ws.api.databinding.DatabindingConfig;
import com.sun.xml.ws.api.databinding.DatabindingFactory;
import com.sun.xml.ws.api.databinding.MappingInfo;
import com.sun.xml.ws.api.databinding.WSDLGenInfo;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.binding.BindingImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceFeature;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.mapping.ServiceEndpointInterfaceMapping;

import org.xml.sax.InputSource;

/**
 * Generates the WSDL of a JAX-WS endpoint with the JAX-WS RI: the endpoint classes are bound
 * by the RI data binding (in the requested databinding mode when it is installed, with an
 * optional external binding file), the RI writes one WSDL document with inlined schemas, and
 * the document is read back into a wsdl4j model, to which the callback port type of an
 * asynchronous service is added.
 */
public class WSDLGenerator {

  private final WSDLGeneratorContext context;
  /**
   * Null until setExternalBindingFile succeeds; once set, every databinding built afterwards gets
   * it as an ExternalMetadataFeature.
   */
  private File externalBindingFile;

  public WSDLGenerator(WSDLGeneratorContext context) {
    this.context = context;
  }

  /** Uses the given external binding (databinding metadata) document for the generation. */
  public void setExternalBindingFile(InputStream in) throws IOException {
    // The try closes the caller's stream even when the copy fails, and the field is assigned only
    // after the copy completes, so a failed copy keeps any earlier file.
    try (InputStream stream = in) {
      File file = File.createTempFile("wsdlgen-binding", ".xml");
      file.deleteOnExit();
      Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      externalBindingFile = file;
    }
  }

  public ServiceEndpointContract generate() throws WSDLException {
    Databinding databinding = createDatabinding();
    // Documents are keyed by the name the runtime asks for, while wsdlNames keeps the request
    // order so that the first requested document can be picked below.
    Map<String, StringWriter> documents = new LinkedHashMap<>();
    List<String> wsdlNames = new ArrayList<>();
    WSDLGenInfo genInfo = new WSDLGenInfo();
    genInfo.setInlineSchemas(true);
    genInfo.setContainer(Container.NONE);
    // Each request for a concrete WSDL gets a fresh in-memory writer recorded under its name; the
    // abstract WSDL and schema callbacks supply no output target.
    genInfo.setWsdlResolver(new WSDLResolver() {
      @Override
      public Result getWSDL(String name) {
        StringWriter writer = new StringWriter();
        documents.put(name, writer);
        wsdlNames.add(name);
        StreamResult result = new StreamResult(writer);
        result.setSystemId(name);
        return result;
      }

      @Override
      public Result getAbstractWSDL(Holder<String> name) {
        return null;
      }

      @Override
      public Result getSchemaOutput(String namespace, Holder<String> name) {
        return null;
      }
    });
    databinding.generateWSDL(genInfo);
    // A runtime that wrote nothing gives a WSDLException here rather than an
    // IndexOutOfBoundsException from get(0).
    if (wsdlNames.isEmpty()) {
      throw new WSDLException(WSDLException.OTHER_ERROR, "No WSDL was generated");
    }
    String name = wsdlNames.get(0);
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    // Imports are not followed, so only the captured text is parsed and no other document is
    // fetched by name.
    reader.setFeature("javax.wsdl.verbose", false);
    reader.setFeature("javax.wsdl.importDocuments", false);
    // The requested name serves as the document's base URI, while the content comes from the
    // captured writer.
    Definition definition = reader.readWSDL(name, new InputSource(new StringReader(documents.get(name).toString())));
    AsyncServiceWsdlProcessor.addCallbackPortTypes(definition, context);
    return new ServiceEndpointContract(definition);
  }

  /**
   * Example: a toplink.jaxb mode whose runtime cannot be built is retried with no mode feature. A
   * null or glassfish.jaxb mode is rethrown, as there is nothing else to fall back to.
   */
  private Databinding createDatabinding() {
    ServiceEndpointInfo info = context.getEndpointInfo();
    DatabindingModeFeature mode = info.getDatabindingFeature();
    try {
      return createDatabinding(info, mode);
    } catch (RuntimeException e) {
      if (mode == null || DatabindingModeFeature.GLASSFISH_JAXB.equals(mode.getMode())) {
        throw e;
      }
      // the requested databinding mode is not installed: use the RI's own JAXB binding
      return createDatabinding(info, null);
    }
  }

  /**
   * Only the context's first interface mapping is used, so the list must not be empty; its
   * protocol binding, service and port names shape the generated WSDL.
   */
  private Databinding createDatabinding(ServiceEndpointInfo info, DatabindingModeFeature mode) {
    ServiceEndpointInterfaceMapping sei = context.getServiceEndpointInterfaces().get(0);
    List<WebServiceFeature> features = new ArrayList<>();
    if (mode != null) {
      features.add(mode);
    }
    if (externalBindingFile != null) {
      features.add(ExternalMetadataFeature.builder().addFiles(externalBindingFile).build());
    }
    // The same array goes to the config and to the binding object, so both see the mode and the
    // binding file.
    WebServiceFeature[] featureArray = features.toArray(new WebServiceFeature[0]);
    // Without a protocol binding URI, the endpoint is described as SOAP 1.1 over HTTP.
    BindingID bindingId = sei.getProtocolBindingUri() != null ? BindingID.parse(sei.getProtocolBindingUri())
                                                              : BindingID.SOAP11_HTTP;
    DatabindingConfig config = new DatabindingConfig();
    config.setEndpointClass(info.getEndpointBeanClass());
    // With no endpoint interface class, the bean class serves as its own contract.
    config.setContractClass(info.getEndpointInterfaceClass() != null ? info.getEndpointInterfaceClass()
                                                                     : info.getEndpointBeanClass());
    // The context's class loader wins; the endpoint info's loader is used only when the context
    // has none.
    config.setClassLoader(context.getClassLoader() != null ? context.getClassLoader() : info.getClassLoader());
    config.setFeatures(featureArray);
    config.setWSBinding(BindingImpl.create(bindingId, featureArray));
    MappingInfo mappingInfo = new MappingInfo();
    mappingInfo.setBindingID(bindingId);
    mappingInfo.setServiceName(sei.getWsdlServiceName());
    QName port = sei.getPort() == null ? null : sei.getPort().getName();
    mappingInfo.setPortName(port);
    config.setMappingInfo(mappingInfo);
    return (Databinding) DatabindingFactory.newInstance().createRuntime(config);
  }
}
