/*
 * Static helpers for web service deployment: they build a JAX-RPC HandlerInfo from a handler
 * description, collect Remote return types from a generated service interface, look up ports and
 * services in a processor Model by qualified name, fetch WSDL and schema imports into a directory
 * over HTTP, and create directories. The Model lookups all match names through portsEqual and walk
 * services in the Model's iteration order, returning the first hit. download starts one thread per
 * import, and each thread calls justDownloading, so the caller returns before any file is written
 * and never sees download failures.
 */
package oracle.j2ee.ws.server.deployment;

import HTTPClient.HTTPConnection;

import com.oracle.webservices.impl.oc4j.deployment.WebServiceHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;

import oracle.j2ee.ws.common.processor.model.Model;
import oracle.j2ee.ws.common.processor.model.Port;
import oracle.j2ee.ws.common.util.FileUtils;
import oracle.j2ee.ws.server.ServerMessages;

public class WsUtil {

    public static final String CLIENT_TRANSPORT_LOG_PROPERTY =
        "oracle.webservice.client.transport.log";

    /**
     * Copies the handler's SOAP header names into an array in iteration order and its init params
     * into a fresh HashMap. Any header element that is not a QName fails with ClassCastException.
     */
    public static HandlerInfo
        createHandlerInfo(
            WebServiceHandler handler,
            ClassLoader loader)
        throws Exception {

        QName[] headers =
            new QName[handler.getSoapHeaders().size()];
        int i = 0;
        for (Iterator headerIter =
            handler.getSoapHeaders().iterator(); headerIter.hasNext();) {
            headers[i] = (QName) headerIter.next();
            i++;
        }
        Map properties = new HashMap();
        for (Iterator propertyIter =
            handler.getInitParams().entrySet().iterator();
            propertyIter.hasNext();
        ) {
            Map.Entry next = (Map.Entry) propertyIter.next();
            properties.put(next.getKey(), next.getValue());
        }
        // Passing false loads the class through the given loader without initializing it, so its
        // static initializers run only on first active use.
        Class handlerClass =
            Class.forName(handler.getHandlerClass(), false, loader);
        return new HandlerInfo(handlerClass, properties, headers);
    }


    /**
     * get a collection of remote class names which are referred by
     * methods of <code>generatedServiceInterface</code>
     * @param generatedServiceInterface
     * @return strings of remote class names.
     */
    static public Collection
        getSEIsFromGeneratedService(Class generatedServiceInterface)
        throws Exception {
        Collection seis = new HashSet();
        Method[] declaredMethods =
            generatedServiceInterface.getDeclaredMethods();
        for (int i = 0; i < declaredMethods.length; i++) {
            Method next = declaredMethods[i];
            //test return class
            Class returnType = next.getReturnType();
            // make sure not declaring class is Service.class
            if (next.getName().startsWith("get")
                && next.getDeclaringClass()
                    != javax.xml.rpc.Service.class) {

                // Only getters whose return type is assignable to java.rmi.Remote count. The
                // HashSet keeps one entry for each type name, even when several getters return the
                // same interface.
                if (Remote.class.isAssignableFrom(returnType)) {
                    seis.add(returnType.getName());
                }
            }
        }
        return seis;
    }

    /**
     * Returns the first port with that name in service-then-port order, or null when no service
     * has it.
     */
    static public Port getPortFromModel(Model model, QName portName) {
        for (Iterator serviceIter = model.getServices();
            serviceIter.hasNext();
        ) {
            oracle.j2ee.ws.common.processor.model.Service next =
                (oracle.j2ee.ws.common.processor.model.Service) serviceIter.next();
            for (Iterator portIter = next.getPorts(); portIter.hasNext();) {
                Port nextPort = (Port) portIter.next();
                if (portsEqual(nextPort, portName)) {
                    return nextPort;
                }
            }
        }
        return null;
    }

    /**
     * Runs the same search as getPortFromModel but returns the service that owns the matching
     * port, or null.
     */
    public static oracle.j2ee.ws.common.processor.model.Service
        getServiceForPort(Model model, QName thePortName) {

        for (Iterator serviceIter = model.getServices();
            serviceIter.hasNext();) {
            oracle.j2ee.ws.common.processor.model.Service nextService =
                (oracle.j2ee.ws.common.processor.model.Service) serviceIter.next();
            for (Iterator portIter = nextService.getPorts();
                portIter.hasNext();) {
                Port nextPort = (Port) portIter.next();
                if (portsEqual(nextPort, thePortName)) {
                    return nextService;
                }
            }
        }
        return null;
    }

    public static boolean portsEqual(Port port, QName candidatePortName) {
        // QName equality compares namespace URI and local part and ignores the prefix. A null
        // candidate throws NullPointerException.
        return candidatePortName.equals(port.getName());
    }

    /**
     * Only the first service whose name matches contributes ports. The result is an empty set when
     * none matches.
     */
    public static Collection getAllPortsForService(Model model, QName serviceName) { 
        Collection ports = new HashSet();
        
        for (Iterator serviceIter = model.getServices();
            serviceIter.hasNext();) {
            oracle.j2ee.ws.common.processor.model.Service next =
                (oracle.j2ee.ws.common.processor.model.Service) serviceIter.next();
            if(serviceName.equals(next.getName())) {
                ports.addAll(next.getPortsList());
                break;
            }
        }
        
        return ports;
    }

    public static Collection getAllPorts(Model model) {
        Collection ports = new HashSet();
        
        for (Iterator serviceIter = model.getServices();
            serviceIter.hasNext();) {
            oracle.j2ee.ws.common.processor.model.Service next =
                (oracle.j2ee.ws.common.processor.model.Service) serviceIter.next();
            // The ports of every service go into one HashSet, so ports that are equal under
            // Port.equals appear once.
            ports.addAll(next.getPortsList());
        }
        
        return ports;
    }
    
    
    
    // timeout to download remoteurl in millis
    public static final int  WSDL_IMPORT_DOWNLOAD_TIMEOUT = 5000;
    /**
     * Each import may be a WSDL Import, a schema import or a schema include. Its location must be
     * an absolute URL, or the loop stops with MalformedURLException. Downloads run in parallel and
     * are not awaited.
     */
    public static void download(final File dir, Collection imports)
         throws MalformedURLException  {
       
        //asynchronously download 
        File thisdir = dir;
        for(Iterator urlIt = imports.iterator(); urlIt.hasNext();) {
        final URL url;
        try {
            
            Object importOrInclude = urlIt.next();
            String location;
            if(importOrInclude instanceof javax.wsdl.Import) {
                 location = ((javax.wsdl.Import)importOrInclude).getLocationURI();
            } else if(importOrInclude instanceof oracle.j2ee.ws.wsdl.extensions.oracle.schema.ImportSchemaElement) {
                 location = ((oracle.j2ee.ws.wsdl.extensions.oracle.schema.ImportSchemaElement)importOrInclude).getSchemaLocation(); 
            } else if(importOrInclude instanceof oracle.j2ee.ws.wsdl.extensions.oracle.schema.IncludeSchemaElement) {
                location = ((oracle.j2ee.ws.wsdl.extensions.oracle.schema.IncludeSchemaElement)importOrInclude).getSchemaLocation();
            } else {
                // An unrecognized element ends the loop with JAXRPCException. Threads already
                // started for earlier imports keep running.
                throw new JAXRPCException("unexpected type: " + importOrInclude.getClass().getName());
            }   
            
            url = new URL(location);
        } catch (MalformedURLException me) {
            // The bad location is logged only when FINE is enabled, but it is rethrown either way,
            // so later imports are skipped.
            if (ServerMessages.isLoggable(Level.FINE)) {
                ServerMessages.severeInvalidWSDLImportURL(me);
            }
            throw me;
        }
       
        Runnable r            
        = new Runnable() {                              
              // A failed download is logged at fine level and rethrown wrapped as a
              // RuntimeException. That ends only this thread, and download's caller never sees it.
              public void run() {
                  try { 
                      justDownloading(thisdir, url);
                  } catch(Exception e) {
                      RuntimeException re =
                      new RuntimeException(e.getMessage());
                      ServerMessages.fineLogException(e);
                      re.initCause(e);
                      throw re;
                  }
             
              }
          };
        Thread downloadThread = 
            new Thread(r, "wsdl-import-download :" + url.toString());
        downloadThread.start();
        }
    }
    
    public static void justDownloading(File dir, URL url) throws Exception{
    OutputStream os = null;
    HTTPConnection con = null;
    File file = new File(dir, new File(url.getFile()).getName());
    
    try {
    // The output file is created before the request is sent, so a failed GET leaves an empty or
    // partial file behind.
    os = new BufferedOutputStream(new FileOutputStream(file));
    HTTPClient.HTTPResponse rsp = null;
    con = new HTTPConnection(url);        
    // check if user has specified the http proxy information for deployment
    // the information will be set through jvm level property as follows
    // http.proxyHost
    // http.proxyPort
       if(con.getProxyHost() == null) {
           String proxy_host=System.getProperty("http.proxyHost");
           String proxy_port=System.getProperty("http.proxyPort");
           if(proxy_host != null && proxy_port!= null) {
               HTTPConnection.setProxyServer(proxy_host, Integer.parseInt(proxy_port)); 
           } else {
               if (ServerMessages.isLoggable(Level.FINE)) {
                   ServerMessages.warningMissingProxyInformation();
               }
           }
       }
    
      // The timeout is 5000 ms.
      con.setTimeout(WSDL_IMPORT_DOWNLOAD_TIMEOUT);
      con.setAllowUserInteraction(false);
      // getFile returns the path plus any query string, and that is the request target.
      rsp = con.Get(url.getFile()); 
      // Any status other than 200, redirects included, fails the download. The URL and reason line
      // go into the message.
      if(rsp.getStatusCode() != HttpURLConnection.HTTP_OK){
                throw new RuntimeException(
                 "[error] failed to get external import , wsdl will not be " +
                 "published properly" + url.toString() + ":" 
                 + rsp.getReasonLine());
         } 
      // The response body is piped to the buffered file stream, and the flush pushes the last
      // buffered bytes to disk before the close.
      FileUtils.pipe(rsp.getInputStream(), os);
      os.flush();
    } finally {
        // Close errors are swallowed so that con.stop still runs and the original exception, if
        // any, propagates.
        try{
            if(os!=null)
                os.close();
        } catch (Exception e) {
            //do nothing
        }
        if(con!=null)
          con.stop();
     }
    }
    
    /**
     * Does nothing when the path already exists, even when it is a plain file. Otherwise it
     * creates all missing parents and throws IOException if that fails.
     */
    public static void makeDirs(File dir) throws IOException {
        if(!dir.exists()) {
            if(!dir.mkdirs()) {
                throw new IOException("Could not create " + dir);
            }
        }
    }
}
