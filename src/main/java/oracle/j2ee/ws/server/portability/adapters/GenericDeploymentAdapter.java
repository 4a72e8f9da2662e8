/*
 * Answers web service deployment questions for a generic servlet container: it derives
 * application, module and context names from the ServletContext, reads descriptors from WEB-INF,
 * and parses endpoint annotations. The name lookups chain together, since getModuleUri builds on
 * getModuleName, which builds on getContextRoot. Both descriptor methods then use that URI plus
 * the descriptor path as their configuration key. Much of the work is delegated to
 * PortabilityUtils or ContextUtils, and several hooks do nothing or return null. The current
 * Invocation is held per thread, so setInvocation must run on the same thread that later calls
 * getInvocation.
 */
package oracle.j2ee.ws.server.portability.adapters;

import com.oracle.webservices.impl.oc4j.server.Invocation;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionListener;
import javax.wsdl.WSDLException;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.services.ConfigurationAccess;
import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.jndi.ContextUtils;
import oracle.j2ee.ws.common.jndi.FileContext;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.DeploymentMessages;
import oracle.j2ee.ws.server.deployment.JRFDeploymentException;
import oracle.j2ee.ws.server.deployment.WebServicesDeploymentUtil;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParser;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParserFactory;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParserResult;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.jrf.Application;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.WebServicesDescriptorInfo;
import oracle.webservices.portability.ContainerWebServicesDescriptor;
import oracle.webservices.portability.DeploymentAdapter;
import oracle.webservices.portability.WarModule;
import oracle.webservices.portability.WarModuleRuntime;

import org.xml.sax.EntityResolver;

public class GenericDeploymentAdapter implements DeploymentAdapter {
    
    /**
     * A per-thread slot that is static, so every adapter instance shares it; a value set on one
     * thread is invisible to others and stays until that thread overwrites it.
     */
    private static ThreadLocal<Invocation> invocation = new ThreadLocal<Invocation>();
    
    Logger logger = Logger.getLogger(GenericDeploymentAdapter.class.getName());

    @Override
    public String getApplicationName(ServletContext context) {
        // Tries three sources in turn: the platform application name with an optional version
        // suffix, then the servlet context display name, then the name of the container temp
        // directory. It can still return null if every source is missing or blank.
        String appName = null;
        try {
               Application app = ServerPlatformSupportFactory.getInstance().getApplication();
               String simapleName= app.getApplicationName();
               String version = app.getVersion();
               // For example, name orders with version 2.0 yields orders_2.0, while a null or
               // whitespace-only version leaves just orders.
               if(version != null && version.trim().length()> 0){
                   appName =simapleName + "_" +version;
               }else{
                   appName = simapleName;
               }
        }catch(PortabilityLayerException e){
           // A platform lookup failure is only logged; appName stays null so the fallbacks below
           // take over.
           logger.warning("Can not determine server platform");
        }
        if(appName == null || appName.trim().length() == 0 )
            appName = context.getServletContextName();
        if(appName == null || appName.trim().length() == 0){
            // Standard servlet attribute holding the per-context temporary directory; only its
            // last path segment becomes the name.
            File tmpDir = (File) context.getAttribute("javax.servlet.context.tempdir");
            if (tmpDir != null) {
               appName = tmpDir.getName();
            }
        }
        return appName;
    }

    @Override
    public String getContextRoot(ServletContext servletContext) {
        // Any failure, even a Throwable, is swallowed and replaced by a fixed name, so callers
        // never receive null. The root context, whose path is an empty string, keeps the empty
        // string.
        String ctxRoot = null;
        try {
            ctxRoot = servletContext.getContextPath();
        } catch (Throwable t) {
            // no-op
        }        
        if (ctxRoot == null) {
            ctxRoot = "defaultcontextroot";
        }
        return ctxRoot;
    }
    
    @Override
    public String getModuleName(ServletContext context) {
        String modName = getContextRoot(context);
        // Strips one leading slash, so /orders becomes orders.
        if ((modName != null) && modName.startsWith("/")) {
            modName = modName.substring(1);
        }
        return modName;
    }

    @Override
    public String getModuleUri(ServletContext context) {
        String moduleName = getModuleName(context);
        // Removes a slash left over when the path began with two, so //orders still gives
        // orders.war.
        if (moduleName.startsWith("/")) {
            moduleName = moduleName.substring(1);
        }
        // For example, context path /orders gives orders.war, and the root context path gives just
        // .war.
        return moduleName + ".war";
    }

    @Override
    public WebServicesDescriptorInfo getDescriptor(ServletContext servletContext) throws Exception {
        // Handed to the WebServicesDescriptor, and closed once it is built or has failed.
        InputStream webservicesXML = servletContext.getResourceAsStream("/WEB-INF/webservices.xml");
        // Stays null unless the configuration layer reports a stored application configuration and
        // returns its stream.
        InputStream oracleWebservicesXML = null;
        String pddPath = "/WEB-INF/oracle-webservices.xml";

        // This stream only feeds the availability check, which may consume it; that is why it is
        // closed and then reopened below.
        InputStream pddInArchive = servletContext.getResourceAsStream(pddPath);

        if (pddInArchive != null) {
            try {
                // The key is the module URI plus the descriptor path, for example
                // orders.war/WEB-INF/oracle-webservices.xml.
                StringBuffer configUri = new StringBuffer(getModuleUri(servletContext));
                configUri.append(pddPath);

                PortableMBeanFactory pmbf = new PortableMBeanFactory();
                ConfigurationAccess configAccess = pmbf.getConfigurationAccess();
                boolean isApplicationConfigurationFileAvailable = false;
                try {
                    isApplicationConfigurationFileAvailable =
                            configAccess.isApplicationConfigurationFileAvailable(configUri.toString(), pddInArchive);
                } finally {
                    // Closed in finally so the probe stream is released even if the check throws;
                    // setting it to null keeps the outer finally from closing it twice.
                    pddInArchive.close();
                    pddInArchive = null;
                }

                if (isApplicationConfigurationFileAvailable) {
                    // A fresh stream is needed because the first one was already closed after the
                    // check.
                    pddInArchive = servletContext.getResourceAsStream(pddPath);
                    oracleWebservicesXML = configAccess.readApplicationConfiguration(configUri.toString(), pddInArchive);
                }
            } catch (Exception e) {
                // could not open the configuration, ignore
            } finally {
                // The reopened stream is closed here unless readApplicationConfiguration returned
                // that same object. In that case it stays open and is closed once the descriptor
                // is built.
                if (pddInArchive != null && pddInArchive != oracleWebservicesXML) {
                    pddInArchive.close();
                }
            }
        }
        // With no webservices.xml, standard-webservices.xml is tried; if neither exists,
        // deployment fails with an exception.
        if (webservicesXML == null) {
            webservicesXML = servletContext.getResourceAsStream("/WEB-INF/standard-webservices.xml");
        }
        if (webservicesXML == null) {
            throw new JRFDeploymentException(DeploymentMessages.getString("OWS-08016"));
        }

        WebServicesDescriptor desc;
        try {
            desc = new WebServicesDescriptor(webservicesXML, oracleWebservicesXML);
        } finally {
            // Close errors are swallowed so they cannot replace the constructor's own result or
            // exception.
            try {
                webservicesXML.close();
                if (oracleWebservicesXML != null) {
                    oracleWebservicesXML.close();
                }
            } catch (Exception ignored) {
                // no-op
            }
        }
        return desc;
    }
    
    @Override
    public URL getOracleWebservicesDescriptorURL(ServletContext context) {
        // Returns the URL the configuration layer maps to the module descriptor, or null on any
        // exception. The archive stream is null when the WAR has no such file, and it is passed on
        // as is.
        InputStream pddInArchive = null;
        try {
            String pddPath = "/WEB-INF/oracle-webservices.xml";
            pddInArchive = context.getResourceAsStream(pddPath);

            StringBuffer configUri = new StringBuffer(getModuleUri(context));
            configUri.append(pddPath);

            PortableMBeanFactory pmbf = new PortableMBeanFactory();
            ConfigurationAccess configAccess = pmbf.getConfigurationAccess();
            URL pddUrl = configAccess.getApplicationConfigurationURL(configUri.toString(), pddInArchive);
            if (pddInArchive != null) {
                pddInArchive.close();
            }
            return pddUrl;
        } catch (Exception e) {
            // The stream is also closed on the failure path, with close errors ignored, before
            // null is returned.
            if (pddInArchive != null) {
                try {
                    pddInArchive.close();
                } catch (Exception ignored) {
                    // no-op
                }
            }
            return null;
        }
    }

    @Override
    public WarModule getWebXML(ServletConfig config) {
        return PortabilityUtils.getWarModule(config);
    }

    @Override
    public WarModuleRuntime getWarModuleRuntime(ServletConfig config) {
        return PortabilityUtils.getWarModuleRuntime(config);
    }
    
    @Override
    public File getDeploymentDirectory(ServletContext servletContext) throws Exception {
        // Same lookup as getDeploymentFile, but with a null entry name.
        return PortabilityUtils.getDeploymentFile(servletContext, null);    
    }

    @Override
    public File getDeploymentFile(ServletContext servletContext, String dirOrFileName) {
        return PortabilityUtils.getDeploymentFile(servletContext, dirOrFileName);
    }

    @Override
    public WebServicesDescriptor parseEndpointAnnotations(String servletName, 
                                              String jaxwsEndpointBeanName,
                                              ServletConfig servletConfig
                                              ) throws ClassNotFoundException, ValidationException, WSDLException, InstantiationException {
        // Returns null when no endpoint bean name is given or when parsing yields no result;
        // otherwise it returns the parsed descriptor after writing it out.
        WebServiceAnnotationParserResult webServiceAnnotationParserResult = null;
        if (jaxwsEndpointBeanName != null) {
            // parse standard-jaxws annotations in the pojo's class
            WarModuleRuntime warModule = PlatformAdapterManager.getInstance().getDeploymentAdapter().getWarModuleRuntime(servletConfig);
            Context warContext = warModule.getSourceContext();
            WebServiceAnnotationParser webServiceAnnotationParser  = WebServiceAnnotationParserFactory.getWebServiceAnnotationParser(warContext);
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Loaded with the thread context class loader and initialize set to false, so the
            // endpoint's static initializers do not run here.
            Class clazz = Class.forName(jaxwsEndpointBeanName, false, classLoader);
            webServiceAnnotationParserResult =
                    webServiceAnnotationParser.parseAnnotatedClass(AnnotationHelper.createClassInfo(clazz,
                                                                                                    null,
                                                                                                    classLoader),
                                                                        classLoader,
                                                                        warContext,
                                                                        servletName,
                                                                        warModule,null);
            if (webServiceAnnotationParserResult != null) {
                WebServicesDescriptor webServicesDescriptor =  webServiceAnnotationParserResult.getWebServicesDescriptor();
                // Descriptors are serialized into WEB-INF of the deployment context only when the
                // parse produced a descriptor.
                if(webServicesDescriptor != null &&  warModule != null) {
                    Context deploymentContext = warModule.getDeploymentContext();
                    
                    WebServicesDeploymentUtil.serializeDescriptors(webServiceAnnotationParserResult.getWebServicesDescriptorAdapter(), 
                                                                   deploymentContext, 
                                                                   warContext, "WEB-INF");
                }
            }
        }
        if (webServiceAnnotationParserResult == null) return null;
        return webServiceAnnotationParserResult.getWebServicesDescriptor();
    }
    
    /**
     * Does nothing in this adapter.
     */
    @Override
    public void updateRuntimeDescriptors(ServletContext servletContext, String moduleName) {
        
    }


    @Override
    public void addSessionListener(ServletContext servletContext, HttpSessionListener httpListener, Logger logger) {
     }

    @Override
    public ContainerWebServicesDescriptor createContainerWebServicesDescriptor(WarModuleRuntime warModule) {

        // The descriptor the WAR runtime already holds is preferred; a generic descriptor is built
        // only when it returns null.
        ContainerWebServicesDescriptor webServicesDescriptor = warModule.getWebServicesDescriptor();

        if (webServicesDescriptor == null) {
            //create a generic one
            webServicesDescriptor = new GenericWebServicesDescriptor();
        }

        return webServicesDescriptor;
    }

    @Override
    public WarModuleRuntime createWarModuleAdapter(Object containerWarModuleRuntime) {
        // Always returns null, whatever container object is passed.
        return null;
    }

    @Override
    public ContainerWebServicesDescriptor createContainerWebServicesDescriptorAdapter(Object containerWebServicesDescriptor) {
        return null;
    }
    
    @Override
    public File getFile(Context context, String subDir, boolean force) {
        return ContextUtils.getFile(context, subDir, force);
    }
    
    @Override
    public File getFile(Context context, boolean force) {
        return ContextUtils.getFile(context, force);
    }

    @Override
    public byte[] readFromContext(Context context, String descriptor, boolean ignore) throws InstantiationException {
        return ContextUtils.readFromContext(context, descriptor, ignore);
    }
    
    @Override
    public boolean isFileContext(Context context) { 
      // True only for FileContext instances; any other context, including null, gives false.
      return (context instanceof FileContext);      
    }

    @Override
    public EntityResolver getConfiguredEntityResolver() {
        // Builds a new resolver on each call.
        return new WSEntityResolver();
    }

    @Override
    public Invocation getInvocation() {
        // Returns the value last set on the calling thread, or null if that thread never set one.
        return invocation.get();
    }

    @Override
    public void setInvocation(Invocation i) {
        invocation.set(i);
    }

    /**
     * @param ejbName
     * @param portComponentName
     * @return the ejb name, unchanged
     */
    @Override
    public String getUniqueEjbLinkName(String ejbName, String portComponentName) {
        // The port component name is ignored, so two port components linking the same EJB get the
        // same name.
        return ejbName;
    }
    
    @Override
    public WebServiceAnnotationParser createWebServiceAnnotationParser() {
        return new WebServiceAnnotationParser();
    }

    @Override
    public void loadInterceptorExtension() {
// not implemented for generic deployment adapter
    }
}
