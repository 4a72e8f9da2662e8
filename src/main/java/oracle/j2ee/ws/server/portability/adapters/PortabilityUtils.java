package oracle.j2ee.ws.server.portability.adapters;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.deployment.WebXML;
import oracle.j2ee.ws.common.deployment.WebXMLRuntime;
import oracle.webservices.portability.WarModule;
import oracle.webservices.portability.WarModuleRuntime;

import org.xml.sax.SAXException;

public class PortabilityUtils {
	
	/**
	 * Returns an instance of a WarModule with all the data from web.xml
	 * @param config ServletConfig instance
	 * @return the instatiated warmodule
	 */
	public static WarModule getWarModule (ServletConfig config) {
		
	  WebXML xml = null;
		File realPath = getWebXMLFile(config);
		try {
			
			xml = new WebXML(realPath, false, new WSEntityResolver());
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when web.xml could not be read or parsed; the error is only printed.
		return xml;
	}
	
	/**
	 * Returns an instance of a WarModuleRuntime with all the data from web.xml
	 * @param config ServletConfig instance
	 * @return the intstatiated warmoduleruntime
	 */
	public static WarModuleRuntime getWarModuleRuntime (ServletConfig config) {
		WarModuleRuntime desc = null;
		File realPath = getWebXMLFile(config);
		try {
			desc = new WebXMLRuntime(realPath, false, new WSEntityResolver());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Null on read or parse failure, like getWarModule.
		return desc;
	}

	private static File getWebXMLFile(ServletConfig config) {
		// If the directory cannot be resolved, realPath is null and the result is the relative
		// path "web.xml".
		File realPath = getDeploymentFile(config.getServletContext(), "WEB-INF/");
		return new File(realPath, "web.xml");
	}
	
    /**
     * Maps a web-app path to a File. It tries getRealPath first, which works for exploded
     * deployments, then falls back to the resource URL. Returns null when the resource is missing
     * or its URL cannot become a file URI.
     */
    public static File getDeploymentFile(ServletContext servletContext, String dirOrFileName)
    {
        // Is this directory available as a file?
        String realPath = servletContext.getRealPath(dirOrFileName);
        if (realPath != null)
            return new File(realPath);
        
        // We have to search for the path
        if (dirOrFileName == null) {
            dirOrFileName = "/";
        } else if (! dirOrFileName.startsWith("/")) {
            dirOrFileName = "/" + dirOrFileName;
        }

        URL url = null;
        try {
            url = servletContext.getResource(dirOrFileName);
        } catch (MalformedURLException mue) {
            return null;
        }

        try {
            if (url == null)
                return null;
        
            // encode spaces so the URL can be converted to a URI
            String s = url.toExternalForm().replaceAll(" ", "%20");
            url = new URL(s);

            // File(URI) rejects URIs that are not "file" URIs with IllegalArgumentException, which
            // is rethrown with the URL text as its message.
            return new File(url.toURI());

        } catch (URISyntaxException ue) {
            return null;
        } catch (MalformedURLException mue) {
            return null;
        } catch (IllegalArgumentException iae) {
            throw new IllegalArgumentException(url.toString(), iae);
        }
    }
    
    public static File getDeploymentDirectory(String moduleName)
    {
        // Creates tmpdir/moduleName together with any missing parents. The mkdirs result is
        // ignored, so an existing directory is simply reused.
        File tempDir = new File(System.getProperty("java.io.tmpdir"));
        File deploymentDir = new File(tempDir, moduleName);
        deploymentDir.mkdirs();
        return deploymentDir;
    }
}
