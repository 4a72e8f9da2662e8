/*
 * Serves one WSDL or XSD document that a service's main WSDL refers to, for a servlet request
 * whose query string names it, by binding the rewriting logic of WSDLImportHandlerBase to a
 * servlet request, response writer and servlet context. Each entry point reads the document
 * parameter from the request through ProviderWSDLHandler.getParameter and hands it to the base
 * class. The base class resolves that parameter against the main WSDL URL and rewrites relative
 * import and include locations to point back at the request address. A query starting with WSDL
 * writes a WSDL definition, any other query writes a schema, and the writer is closed after that
 * one document.
 */
package oracle.j2ee.ws.server.provider;

import java.io.File;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaSchemaElement;

public class WSDLImportHandler extends WSDLImportHandlerBase {
    /**
     * Response writer that receives the serialized document; it is closed once the document has
     * been written.
     */
    private OutputStreamWriter writer;
    /**
     * Source of the query string, the document parameter and the request address used in rewritten
     * locations.
     */
    private HttpServletRequest request;
    private ServletContext servletContext;
    /**
     * Creates the WSDLWriter used for each WSDL response.
     */
    private WSDLFactory wsdlFactory;

    /**
     * Builds a handler with no location processor and no schema file mappings, so import locations
     * are rebased but never passed through a hook.
     */
    public WSDLImportHandler(ServletContext context, 
                             WSDLFactory wsdlFactory, 
                             URL mainWsdlURL, 
                             OutputStreamWriter writer, 
                             HttpServletRequest request) {
        this(context, wsdlFactory, mainWsdlURL, writer, request, null);
    }
    
    public WSDLImportHandler(ServletContext context, 
                             WSDLFactory wsdlFactory, 
                             URL mainWsdlURL, 
                             OutputStreamWriter writer, 
                             HttpServletRequest request, 
                             ImportLocationProcessor importLocationProcessor) {
        this(context, wsdlFactory, mainWsdlURL, writer, request, importLocationProcessor, (List<SchemaFileMapping>) null);
    }

    /**
     * Gives the base class the request address, or null when there is no request; the map passed
     * in is keyed by advertised name, and the path-keyed reverse map is rebuilt from it.
     */
    protected WSDLImportHandler(ServletContext context, WSDLFactory wsdlFactory, URL mainWsdlURL, OutputStreamWriter writer, HttpServletRequest request, ImportLocationProcessor importLocationProcessor, Map<String, SchemaFileMapping> schemaFileMappings) {
        super(request == null ? null : ProviderWSDLHandler.getRequestAddress(request), 
              mainWsdlURL, 
              importLocationProcessor, 
              schemaFileMappings);
        
        this.wsdlFactory = wsdlFactory;
        this.servletContext = context;
        this.writer = writer;
        this.request = request;
        if (request != null) {
            this.requestAddress = ProviderWSDLHandler.getRequestAddress(request);
        }
        super.setReverseSchemaFileMappings(schemaFileMappings);
    }

    /**
     * Takes the mappings as a list and chains with a null map first, so both maps must be filled
     * in here after the chained call.
     */
    public WSDLImportHandler(ServletContext context, WSDLFactory wsdlFactory, URL mainWsdlURL, OutputStreamWriter writer, HttpServletRequest request, ImportLocationProcessor importLocationProcessor, List<SchemaFileMapping> schemaFileMappings) {
        this(context, wsdlFactory, mainWsdlURL, writer, request, importLocationProcessor, (Map<String, SchemaFileMapping>) null);
        if (schemaFileMappings != null) {
            this.schemaFileMappings = new HashMap<String, SchemaFileMapping>();
            for (SchemaFileMapping sfm: schemaFileMappings) {
                // A later mapping with the same advertised name replaces an earlier one.
                this.schemaFileMappings.put(sfm.getAdvertisedName(), sfm);
            }
        }
        // Runs even when the list is null, which leaves schemaFileMappings null and an empty
        // reverse map.
        super.setReverseSchemaFileMappings(this.schemaFileMappings);
    }

    protected void processSchemaLocation(SchemaSchemaElement schema, SchemaFileMapping parentSchemaFileMapping) throws UnavailableException {
        super.processSchemaLocation(schema, parentSchemaFileMapping, ProviderWSDLHandler.getParameter(request));
    }

    public void process(Definition def) throws UnavailableException {
        super.process(def, ProviderWSDLHandler.getParameter(request));
    }

    public void writeDocument(Definition def) throws UnavailableException {
        String queryString = request.getQueryString();
        String requestParameter = ProviderWSDLHandler.getParameter(request);
        writeDocument(def, queryString, requestParameter);
    }

    protected URL getDocumentURL() throws UnavailableException {
        return super.getDocumentURL(ProviderWSDLHandler.getParameter(request));
    }

    protected void writeSchema() throws UnavailableException {
        super.writeSchema(ProviderWSDLHandler.getParameter(request), writer);
    }
    
    protected void writeSchema(String requestParameter) throws UnavailableException {
        super.writeSchema(requestParameter, writer);
    }

    /**
     * Rewrites the definition's import and schema locations for this request before serializing
     * it, so clients follow them back to this endpoint; any failure is logged and reported through
     * notFound, which throws UnavailableException.
     */
    private void writeWSDL(Definition wsdl) throws UnavailableException {
        try {
            process(wsdl);
            // This local WSDLWriter shadows the field; the output still goes to this.writer.
            WSDLWriter writer = wsdlFactory.newWSDLWriter();
            this.writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            writer.writeWSDL(wsdl, this.writer);
            this.writer.close();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception caught", e);
            notFound();
        }
    }

    public void writeDocument(Definition def, String queryString,
                              String requestParameter) throws UnavailableException {
        if (queryString.toUpperCase().startsWith("WSDL")) {
            Import wsdlImport = WSDLUtils.getWsdlImport(def, 
                                                         requestParameter);
            // When the main definition holds no loaded import for the parameter, the document is
            // read from a URL resolved next to the main WSDL and written instead.
            if (wsdlImport == null ||
                wsdlImport.getDefinition() == null) {
                try {
                    URL externalWsdlURL = getDocumentURL();
                    Definition wsdl = 
                        WSDLUtils.getWSDLDefinition(externalWsdlURL);
                    writeWSDL(wsdl);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception caught", e);
                    notFound();
                }
                return;
            }
            writeWSDL(wsdlImport.getDefinition());
        } else {
            // Any other query is treated as a schema request; writeSchema() reads the document
            // parameter from the request again rather than using requestParameter.
            writeSchema();
        }
    }

    @Override
    protected void notFound() throws UnavailableException {
        // Reports the full request URL, such as address?XSD=a.xsd, as the message of the
        // UnavailableException thrown by the base class.
        notFound(requestAddress + "?" + request.getQueryString());
    }

    @Override
    protected String getContextRoot() throws MalformedURLException {
        URL contextRootURL = null;
        String ejbCxt = servletContext.getInitParameter("oracle.j2ee.ws.deployment.descriptor");
        File webinfFile = PlatformAdapterManager.getInstance().getDeploymentAdapter().getDeploymentFile(servletContext, "WEB-INF");
        String webinf = webinfFile == null ? null : webinfFile.getAbsolutePath();
        if (ejbCxt != null && webinf == null) {
            contextRootURL = new File(ejbCxt).toURL();
        } else {
            contextRootURL = new File(webinf).getParentFile().toURL();
        }
        return contextRootURL.toString();
    }
}
