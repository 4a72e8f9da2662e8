/*
 * Rewrites and serves the documents that a main WSDL imports, as shared logic beneath a subclass
 * that supplies notFound and getContextRoot. process walks a definition's WSDL imports and inline
 * schemas, and processSchemaLocation walks a schema's imports and includes. Each relative location
 * is resolved against the requested document's directory and replaced with requestAddress plus
 * ?WSDL= or ?XSD= and the resolved path, so that nested documents are fetched from the same
 * endpoint. getDocumentURL and fullPath map a requested path to a URL beside the main WSDL, and
 * writeSchema opens, rewrites and writes a schema, reading it from MDS when a schema file mapping
 * names it.
 */
package oracle.j2ee.ws.server.provider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.UnavailableException;
import javax.wsdl.Definition;
import javax.wsdl.Import;

import oracle.j2ee.ws.common.schema.MDSUtils;
import oracle.j2ee.ws.common.wsdl.BaseWSDLLocator;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.ImportSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.IncludeSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaWalker;
import oracle.j2ee.ws.wsdl.util.XMLWriter;

public abstract class WSDLImportHandlerBase {
    private URL mainWsdlURL;
    /**
     * Base of every rewritten location; a query such as ?XSD=path is appended to it.
     */
    protected String requestAddress;
    /**
     * Optional hook that may alter a location before and after rewriting; when null, locations
     * stay as computed.
     */
    private ImportLocationProcessor importLocationProcessor;
    /**
     * Mappings keyed by advertised name, the name clients request.
     */
    protected Map<String, SchemaFileMapping> schemaFileMappings = null;
    /**
     * The same mappings keyed by file path, used to turn a resolved path back into an advertised
     * name.
     */
    private Map<String, SchemaFileMapping> reverseSchemaFileMappings = null;
    Logger logger = Logger.getLogger(this.getClass().getName());

    protected WSDLImportHandlerBase(String requestAddress, URL mainWsdlURL, ImportLocationProcessor importLocationProcessor, Map<String, SchemaFileMapping> schemaFileMappings) {
        this.mainWsdlURL = mainWsdlURL;
        this.importLocationProcessor = importLocationProcessor;
        this.requestAddress = requestAddress;
        this.schemaFileMappings = schemaFileMappings;
        this.setReverseSchemaFileMappings(schemaFileMappings);
    }
    
    /**
     * Builds a fresh path-keyed map on each call, so the map is empty rather than null when no
     * mappings are given; two mappings with the same path leave only the later one.
     */
    protected void setReverseSchemaFileMappings(Map<String, SchemaFileMapping> mappings) {
        this.reverseSchemaFileMappings = new HashMap<String, SchemaFileMapping>();
        if (mappings != null) {
            for (SchemaFileMapping mapping: mappings.values()) {
                this.reverseSchemaFileMappings.put(mapping.getPath(), mapping);
            }
        }
    }

    /**
     * Only locations judged relative are rewritten; absolute ones keep their value unless the
     * pre-processing hook changes them. Example: with requestParameter a/b.wsdl and import
     * location c.wsdl, the location becomes requestAddress?WSDL=a/c.wsdl.
     */
    public void process(Definition def, String requestParameter) throws UnavailableException {
        if (def.getImports() != null) {
            for (Object list: def.getImports().values()) {
                // Imports are grouped by namespace, and each map value is a list of Import
                // objects.
                for (Object o: (List)list) {
                    Import imprt = (Import)o;
                    String location = imprt.getLocationURI();
                    String originalLocation = location;
                    location = preProcessImportLocation(location);
                    String afterPreProcessLocation = location;
                    if (isRelativePath(location)) {
                        String relativePath = relativePath(requestParameter, location);
                        location = requestAddress + "?WSDL=" + relativePath;
                        // The hook receives the location as it was after pre-processing, not the
                        // raw one.
                        location = postProcessImportLocation(requestAddress, relativePath, afterPreProcessLocation, location);
                    }
                    if (location != null && !location.equals(originalLocation)) {
                        imprt.setLocationURI(location);
                    }
                }
            }
        }
        if (def.getTypes() != null && def.getTypes().getExtensibilityElements() != null) {
            for (Object object : def.getTypes().getExtensibilityElements()) {
                if (object instanceof SchemaSchemaElement) {
                    // Inline schemas have no parent mapping, so their locations resolve against
                    // requestParameter alone.
                    processSchemaLocation((SchemaSchemaElement)object, null, requestParameter);
                }
            }
        }
    }

    private String postProcessImportLocation(String requestAddress,
                                                    String relativePath, String originalLocation, String processedLocation) {
        if (importLocationProcessor == null) {
            return processedLocation;
        }
        return importLocationProcessor.postProcess(requestAddress, relativePath, originalLocation, processedLocation);
    }

    private String preProcessImportLocation(String location) {
        if (importLocationProcessor == null) {
            return location;
        }
        return importLocationProcessor.preProcess(location);
    }

    /**
     * Rewrites with no parent mapping and no request parameter, so relative locations are wrapped
     * as given rather than rebased.
     */
    private void processSchemaLocation(SchemaSchemaElement schema) throws UnavailableException {
        processSchemaLocation(schema, null, null);
    }
    
    /**
     * Resolves the location against the parent's path and returns the advertised name registered
     * for the result, throwing UnavailableException when there is none. Example: parent path
     * xsd/a/p.xsd and location ../c.xsd give xsd/c.xsd, which must be a key of the reverse map.
     */
    protected String resolveMapping(String location, SchemaFileMapping parentSchemaFileMapping) throws UnavailableException {
        String path = relativePath(parentSchemaFileMapping.getPath(), location);           
        SchemaFileMapping schemaFileMapping = this.reverseSchemaFileMappings.get(path);
        if (schemaFileMapping == null) {
            throw new UnavailableException("Location " + location + " from parent " + path);
        }
        return schemaFileMapping.getAdvertisedName();
    }

    /**
     * Imports and includes are rewritten the same way through processLocation; a location that
     * comes back null or unchanged is left alone.
     */
    protected void processSchemaLocation(SchemaSchemaElement schema, SchemaFileMapping parentSchemaFileMapping, String requestParameter) throws UnavailableException {
        Iterator i = schema.getImports();
        while (i.hasNext()) {
            ImportSchemaElement xsdImport = (ImportSchemaElement)i.next();
            String location = xsdImport.getSchemaLocation();
            String originalLocation = location;
            location = processLocation(originalLocation, parentSchemaFileMapping, requestParameter);
            if (location != null && !location.equals(originalLocation)) {
                xsdImport.setSchemaLocation(location);
            }
        }
        Iterator i1 = schema.getIncludes();
        while (i1.hasNext()) {
            IncludeSchemaElement xsdInclude = (IncludeSchemaElement)i1.next();
            String location = xsdInclude.getSchemaLocation();
            String originalLocation = location;
            location = processLocation(originalLocation, parentSchemaFileMapping, requestParameter);
            if (location != null && !location.equals(originalLocation)) {
                xsdInclude.setSchemaLocation(location);
            }
        }
    }

    /**
     * Sets only the main WSDL URL; the request address, the hook and both mapping maps stay null.
     */
    protected WSDLImportHandlerBase(URL mainWsdlURL) {
        this.mainWsdlURL = mainWsdlURL;
    }

    /**
     * Relative locations are rebased on requestParameter's directory, wrapped as
     * requestAddress?XSD=..., and then passed to the post-processing hook together with the raw,
     * not pre-processed, location. classpath:/ and oramds:/ locations are also served through this
     * endpoint and keep the slash after the scheme, so classpath:/x/y.xsd becomes
     * requestAddress?XSD=/x/y.xsd. Those two branches skip the post-processing hook.
     */
    protected final String processLocation(String originalLocation, SchemaFileMapping parentSchemaFileMapping, String requestParameter)
            throws UnavailableException {
        String location = preProcessImportLocation(originalLocation);
        if (isRelativePath(location)) {
            String relativePath = null;
            relativePath = relativePath(requestParameter, location);
            location = requestAddress + "?XSD=" + relativePath;
            location = postProcessImportLocation(requestAddress, relativePath, originalLocation, location);
        } else if (location != null && location.startsWith("classpath:/")) {
            location = location.substring("classpath".length() + 1);
            location = requestAddress + "?XSD=" + location;
        } else if (location != null && location.startsWith("oramds:/")) {
            location = location.substring("oramds".length() + 1);
            location = requestAddress + "?XSD=" + location;
        } 
        return location;
    }

    abstract void notFound() throws UnavailableException;

    /**
     * Resolves requestParameter against the directory of the main WSDL; for example, main WSDL
     * file:/app/WEB-INF/wsdl/svc.wsdl and parameter xsd/a.xsd give
     * file:/app/WEB-INF/wsdl/xsd/a.xsd. The context root is fetched only when the parameter
     * contains .., since only then can the path leave that directory.
     */
    protected URL getDocumentURL(String requestParameter) throws UnavailableException {
        if (mainWsdlURL == null) {
            notFound();
            return null;
        }
        String wsdlFileURL = mainWsdlURL.toString();
        String prefix = wsdlFileURL.substring(0, wsdlFileURL.lastIndexOf("/"));
        try {
            String contextRoot = null;
            if (requestParameter.indexOf("..") != -1) {
                contextRoot = getContextRoot();
            }

            return new URL(fullPath(contextRoot, prefix, requestParameter));
        } catch (MalformedURLException e) {
            logger.log(Level.SEVERE, "Exception caught", e);
            notFound();
        }
        return null;
    }

    abstract String getContextRoot() throws MalformedURLException;

    /**
     * Consumes leading ../ segments by dropping one directory of parentPath for each, failing when
     * no directory is left to drop or when the path is nothing but ../. Example: parent
     * file:/app/WEB-INF/wsdl with ../../x.xsd is joined as file:/app/x.xsd before
     * removeEmbeddedDotDots and is accepted under a context root of file:/app/, while
     * ../../../x.xsd reaches file:/x.xsd and fails that check.
     */
    String fullPath(String contextRoot, String parentPath, String relativePath) throws UnavailableException {
        String dir = parentPath;
        String path = relativePath;
        while (path.startsWith("../")) {
            if (dir.indexOf("/") == -1 || path.length() == 3) {
                notFound(relativePath);
            }
            dir = dir.substring(0, dir.lastIndexOf("/"));
            path = path.substring(3, path.length());
        }
        String fulPath = BaseWSDLLocator.removeEmbeddedDotDots(dir + "/" + path);
        // paths climbing out of the parent must stay under the context root for file URLs
        boolean climbsOut = relativePath.startsWith("../") ||
            (relativePath.indexOf("..") != -1 && !fulPath.startsWith(parentPath + "/"));
        // URLs that do not start with file, such as http ones, are returned even when they climb
        // out.
        if (climbsOut && 
            fulPath.startsWith("file") && 
            (contextRoot == null || !fulPath.startsWith(contextRoot))) {
            notFound(relativePath);
        }
        return fulPath;
    }
    
    /**
     * Reads from an MDS stream at the mapped path when requestParameter is an advertised name in
     * schemaFileMappings; otherwise it opens the resolved URL and clears the mapping, so the
     * rewrite sees no parent mapping. With a null writer, the schema is read and rewritten but not
     * written. Any failure is logged and turned into notFound, and the stream is closed in every
     * case.
     */
    protected void writeSchema(String requestParameter, OutputStreamWriter writer) throws UnavailableException {
        InputStream stream = null;
        SchemaFileMapping schemaFileMapping = null;
        try {
            // Resolving the URL first also applies the context-root check to mapped names.
            URL documentURL = getDocumentURL(requestParameter);
            if (documentURL != null) {
                if (this.schemaFileMappings != null) {
                    schemaFileMapping = this.schemaFileMappings.get(requestParameter);
                    if (schemaFileMapping != null) {
                        stream = MDSUtils.getMDSStream(schemaFileMapping.getPath(), null, false);
                    }
                }
                if (stream == null) {
                    schemaFileMapping = null;
                    stream = documentURL.openStream();
                }
            }
            
            SchemaSchemaElement schema = SchemaWalker.readSchema(stream);

            processSchemaLocation(schema, schemaFileMapping, requestParameter);
            if (writer != null) {
                writeSchema(writer, schema);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception caught", e);
            notFound();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Emits an XML declaration and then the schema's DOM; closing the writer ends the output, so
     * only one document goes to it.
     */
    private void writeSchema(OutputStreamWriter writer, SchemaSchemaElement schema) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        XMLWriter xmlWriter = new XMLWriter(writer);
        xmlWriter.domElement(schema.getDOMElement());
        xmlWriter.flush();
        writer.close();
    }

    /**
     * The path becomes the message of the thrown UnavailableException.
     */
    protected void notFound(String path) throws UnavailableException {
        throw new UnavailableException(path);
    }

    /**
     * Joins relativePath to the directory of parentPath, removing a leading ./ and dropping one
     * directory for each leading ../; for example, a/b/main.wsdl with ../c/x.xsd gives a/c/x.xsd.
     * A null, empty or slash-free parent leaves relativePath unchanged. Climbing past the top
     * returns what is left with no parent, so a/b.xsd with ../../x.xsd gives ../x.xsd.
     */
    static String relativePath(String parentPath, String relativePath) throws UnavailableException {
        if (parentPath == null || "".equals(parentPath) || parentPath.lastIndexOf("/") == -1) {
            return relativePath;
        }
        String parent = parentPath.substring(0, parentPath.lastIndexOf("/"));
        String relative = relativePath;
        if (relative.startsWith("./")) {
            relative = relative.substring(2, relative.length());
        }
        while (relative.startsWith("../") && parent != null) {
            if (parent.lastIndexOf("/") == -1) {
                parent = null;
            } else {
                parent = parent.substring(0, parent.lastIndexOf("/"));
            }
            relative = relative.substring(3, relative.length());
            // Stops climbing once the parent ends in an unresolved /.., keeping the remaining ../
            // segments in the result.
            if (parent != null && parent.lastIndexOf("/..") == parent.length() - 3) {
                break;
            }
        }
        if (parent == null) {
            return relative;
        }
        return parent + "/" + relative;
    }

    static boolean isRelativePath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return path.indexOf(":/") == -1;
    }
}
