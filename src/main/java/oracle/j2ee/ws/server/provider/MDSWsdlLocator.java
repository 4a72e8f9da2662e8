/*
 * Builds WSDL and schema input sources for a web service whose documents may come from a metadata
 * store, a local WSDL directory or a URL. The constructor records the base WSDL location and loads
 * its input source. getURLAndPath maps root-relative import locations into the WSDL directory.
 * getInputSource tries the metadata store, then the directory, then the location as a URL, and
 * records each location it opens as the last import.
 */
package oracle.j2ee.ws.server.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

import oracle.j2ee.ws.common.schema.MDSUtils;
import oracle.j2ee.ws.common.wsdl.BaseWSDLLocator;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.wsdl.xml.ImportResolver;

import org.xml.sax.InputSource;

public class MDSWsdlLocator extends BaseWSDLLocator{

    boolean debug = false;
    List<SchemaFileMapping> schemaFileMappings;
    private File wsdlDir;
    
    private static Logger traceLogger = 
                     Logger.getLogger(MDSWsdlLocator.class.getName());
	
	public MDSWsdlLocator(String baseWsdl, List<SchemaFileMapping> schemaFileMappings, File wsdlDir){
		baseUri = baseWsdl;
        baseUriPath = getBaseUriFromPath(baseWsdl);
        // This call runs before schemaFileMappings and wsdlDir are assigned below, so for the base
        // WSDL both are still null: the metadata store is skipped, and new File(null, baseWsdl)
        // resolves the name on its own.
        baseInputSource = getInputSource(baseWsdl);
		this.schemaFileMappings = schemaFileMappings;
		this.wsdlDir = wsdlDir;
	}
	
	@Override
	public ImportResolver.URLAndPath getURLAndPath(String location, ImportResolver.URLAndPath basePath){
		// A location such as "/xsd/types.xsd" is looked up as wsdlDir/xsd/types.xsd, and the
		// returned path keeps the original string; if that file does not exist, resolution falls
		// through to the base class.
		if (location != null && location.startsWith("/")){
			File f = new File(wsdlDir, location);
			if (f.exists()){			
				try {
					return new ImportResolver.URLAndPath(f.toURL(), location);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			
		}
		return super.getURLAndPath(location, basePath);
	}

	protected InputSource getInputSource(String importLocation){
		debugLog("MDSWsdlLocator.getInputSource called for " + importLocation);
		InputStream is = null;
		
		// The metadata store is consulted only when schema file mappings were supplied, and each
		// later step runs only if the earlier ones produced no stream.
		if (schemaFileMappings != null)
			is = MDSUtils.getMDSStream(importLocation, classLoader, false);
		
		if (is == null) {
			File f = new File(wsdlDir, importLocation);
			if (f.exists()){			
				try {
					is = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					traceLogger.warning(e.getMessage());
				}
			}			
		}
		
		if (is == null) {
			try {
				URL url = new URL(importLocation);
				is = url.openStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// If every source failed, the InputSource carries a null stream but still records the
		// location as its system id.
		InputSource inputSource = new InputSource(is);
		inputSource.setSystemId(importLocation);
        lastImportUri = inputSource.getSystemId();
		return inputSource;
	}
	
    private void debugLog(String s) {
		traceLogger.fine(s);
    }

}
