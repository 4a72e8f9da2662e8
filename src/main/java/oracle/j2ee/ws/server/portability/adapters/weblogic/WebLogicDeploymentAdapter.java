/*
 * Builds WebLogic-specific web service descriptors and module names. getModuleName asks the
 * WebLogic component runtime attribute for the module name. getDescriptor opens webservices.xml
 * and oracle-webservices.xml from WEB-INF. When the WebLogic context reports more than one copy of
 * a descriptor, checkLibToMerge folds the copies from outside the application's own path into one
 * ".merge" file, and that file is read instead of the archived one. The proprietary descriptor is
 * then read through ConfigurationAccess before both streams go to WebServicesDescriptor.
 * getOracleWebservicesDescriptorURL later reuses a ".merge" file left beside the module descriptor
 * when it resolves the configuration URL.
 */
package oracle.j2ee.ws.server.portability.adapters.weblogic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.services.ConfigurationAccess;
import oracle.j2ee.ws.server.deployment.WebServicesConfigMerger;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.portability.adapters.GenericDeploymentAdapter;
import oracle.webservices.WebServicesDescriptorInfo;

import weblogic.servlet.WebLogicServletContext;

public class WebLogicDeploymentAdapter extends GenericDeploymentAdapter {
    /**
     * Per-instance logger named after the runtime class, so a subclass logs under its own name.
     */
    Logger logger = Logger.getLogger(getClass().getName());

    public WebLogicDeploymentAdapter() {
    }

    /**
     * Strips one leading slash from the component name, so "/orders" becomes "orders". A missing
     * attribute, a null name or a name that is only "/" falls through to the generic module name.
     */
    @Override
    public String getModuleName(ServletContext context) {
        try {
            Object component = context.getAttribute("weblogic.servlet.WebAppComponentRuntimeMBean");
    
            if (component != null) {
                // getMethod throws rather than returning null when the method is missing, so such
                // a component ends in the RuntimeException below instead of the generic fallback.
                Method m = component.getClass().getMethod("getComponentName", (Class<?>[]) null);
    
                if (m != null) {
                    String webappName = (String) m.invoke(component, (Object[]) null);
    
                    if (webappName != null) {
                        if (webappName.startsWith("/")) {
                            webappName = webappName.substring(1);
                        }
    
                        if ((webappName != null) && (webappName.length() > 0)) {
                            return webappName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
         }
        return super.getModuleName(context);
    }

    @Override
    public WebServicesDescriptorInfo getDescriptor(ServletContext servletContext) throws Exception {
        String applicationName = getApplicationName(servletContext);
        String moduleName = getModuleName(servletContext);
        logger.fine("application: " + applicationName + " , module: " + moduleName + " , servletContext: " + servletContext);
        // Archive copies are opened first and are replaced by merged files only if merging
        // succeeds.
        InputStream webservicesXML = servletContext.getResourceAsStream("/WEB-INF/webservices.xml");
        InputStream oracleWebservicesXML = null;
        String pddPath = "/WEB-INF/oracle-webservices.xml";
        InputStream pddInArchive = servletContext.getResourceAsStream(pddPath);
        URL[] pddurls = null;
        URL[] sddurls = null;
         
        File mergedPDDFile = null;
        File mergedSDDFile = null;
        // Any failure while looking for or merging library copies discards both merged files, and
        // the descriptors packaged in the module are used instead.
        try {
          if (servletContext instanceof WebLogicServletContext) {
            pddurls = ((WebLogicServletContext)servletContext).getResources(pddPath);
            // A single URL is the module's own copy, so merging is attempted only when there are
            // several.
            if (pddurls != null && pddurls.length > 1) {
              URL webPddUrl = servletContext.getResource(pddPath);
               mergedPDDFile = checkLibToMerge(webPddUrl, pddurls, pddPath, servletContext, applicationName, moduleName);
            }
            sddurls = ((WebLogicServletContext)servletContext).getResources("/WEB-INF/standard-webservices.xml");
            if (sddurls != null && sddurls.length > 1) {
              URL webSddUrl = servletContext.getResource("/WEB-INF/standard-webservices.xml");
              mergedSDDFile = checkLibToMerge(webSddUrl, sddurls, "/WEB-INF/standard-webservices.xml", servletContext, applicationName, moduleName);
            }
            logger.fine("checked for possible WS in library-ref , mergedPDDFile = " + mergedPDDFile + " , mergedSDDFile = " + mergedSDDFile);
          }
        } catch (Throwable t) {
            mergedPDDFile = null;
            mergedSDDFile = null;
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Exception " + t);
                t.printStackTrace();
            }
        }
        // The archived stream is closed before being replaced so it is not left open.
        if (mergedPDDFile != null) {
            if (pddInArchive != null) {
                pddInArchive.close();
            }
            pddInArchive = new FileInputStream(mergedPDDFile);
         }
        if (mergedSDDFile != null) {
            if (webservicesXML != null) {
                webservicesXML.close();
            }
            webservicesXML = new FileInputStream(mergedSDDFile);
        }
        if (pddInArchive != null) {
          // The configuration URI is the module URI followed by "/WEB-INF/oracle-webservices.xml".
          StringBuffer configUri = null;
           try {
               configUri = new StringBuffer(getModuleUri(servletContext));
               configUri.append(pddPath);
               PortableMBeanFactory pmbf = new PortableMBeanFactory();
               ConfigurationAccess configAccess = pmbf.getConfigurationAccess();
               WebServicesConfigMerger configMerger = new WebServicesConfigMerger();
               oracleWebservicesXML = configAccess.readApplicationConfiguration(configUri.toString(), configMerger, pddInArchive);
             } catch (Exception e) {
                  logger.warning("Cannot read configuration file from " + configUri + ": " + e.getMessage());
                } finally {
                 // The input is closed unless readApplicationConfiguration returned that same
                 // stream; in that case it is closed after the descriptor is built.
                 if (pddInArchive != null && pddInArchive != oracleWebservicesXML) {
                    pddInArchive.close();
                    pddInArchive = null;
                 }
             }
         }
        
         // Used only when neither webservices.xml nor a merged standard descriptor was found.
         if (webservicesXML == null) {
             webservicesXML = servletContext.getResourceAsStream("/WEB-INF/standard-webservices.xml");
         }
         
         // Both streams are closed right after construction, whether or not it succeeds, and
         // failures on close are ignored.
         WebServicesDescriptor desc;
         try {
             desc = new WebServicesDescriptor(webservicesXML, oracleWebservicesXML);
         } finally {
         try {
             if(webservicesXML != null)
                 webservicesXML.close();
             
             if(oracleWebservicesXML != null)
                 oracleWebservicesXML.close();
             
         } catch (Exception x){
             //ignore
         }
         }
         return desc;
    }

    /**
     * Returns null on any exception, including a missing descriptor, where toExternalForm on the
     * null URL fails, because the catch is empty.
     */
    @Override
    public URL getOracleWebservicesDescriptorURL(ServletContext context) {
        URL pddUrl = null;
        InputStream pddInArchive = null;
        try {
            String pddPath = "/WEB-INF/oracle-webservices.xml";
            URL warPddUrl = context.getResource(pddPath);
            String warDDfStr = warPddUrl.toExternalForm();
            // Turns the URL into a path by dropping "file:", so
            // "file:/d/app/WEB-INF/oracle-webservices.xml" gives a merge file
            // "/d/app/WEB-INF/oracle-webservices.xml.merge", the name checkLibToMerge writes.
            if (warDDfStr.startsWith("file:")) {
                warDDfStr = warDDfStr.substring(5);
            }
            File warDDFile = new File(warDDfStr);
            File mergedDDf = new File(warDDFile.getParentFile(), warDDFile.getName() + ".merge");
            if (mergedDDf != null && mergedDDf.exists()) {
                pddInArchive = new FileInputStream(mergedDDf);
                logger.fine("Has " + mergedDDf + " , in=" + pddInArchive);
            } else {
                pddInArchive = context.getResourceAsStream(pddPath);
            }
            
            StringBuffer configUri = new StringBuffer(getModuleUri(context));
            configUri.append(pddPath);
            
            PortableMBeanFactory pmbf = new PortableMBeanFactory();
            ConfigurationAccess configAccess = pmbf.getConfigurationAccess();
            WebServicesConfigMerger configMerger = new WebServicesConfigMerger();
            pddUrl = configAccess.getApplicationConfigurationURL(configUri.toString(), configMerger, pddInArchive);
            logger.fine("pddUrl = " + pddUrl);
        } catch (Exception e) {
        } finally {
            if (pddInArchive != null) {
                try {
                    pddInArchive.close();
                } catch (Exception ex) {
                }
            }
        }
        return pddUrl;
    }

    /**
     * Only URLs that do not contain the module's path prefix count as library copies. Each one is
     * merged with the result so far, starting from the module's own descriptor stream. Returns the
     * merged file, or null when no library copy was found.
     */
    private File checkLibToMerge(URL warUrl, URL[] allUrls, String ddPath, ServletContext servletContext, String applicationName, String moduleName) throws Exception {
        logger.fine("warDDUrl = " + warUrl + " , " + allUrls + " , " + ddPath);
        boolean hasLibRef = false;
        File warDDFile = null;
        File mergedDDf = null;
        WebServicesConfigMerger configMerger = new WebServicesConfigMerger();
        
        String nameMatchPattern = applicationName;
        if (warUrl != null) {
          String warDDfStr = warUrl.toExternalForm();
          if (warDDfStr.startsWith("file:")) {
              warDDfStr = warDDfStr.substring(5);
          }
          warDDFile = new File(warDDfStr);
          
          logger.fine(warDDfStr + " , file = " + warDDFile);
          // With path "/d/tmp/myapp/war/WEB-INF/x.xml" and application "myapp", the pattern
          // becomes "/d/tmp/myapp". If the name is absent or at index 0, the bare application name
          // is the pattern.
          int ns = warDDfStr.indexOf(applicationName);
          if (ns > 0) {
            nameMatchPattern = warDDfStr.substring(0, ns) + applicationName;
          }
          mergedDDf = new File(warDDFile.getParentFile(), warDDFile.getName() + ".merge");
        } else {
           // Without a module URL there is no directory to write beside, so a temp file in the
           // default temp directory is used.
           mergedDDf = File.createTempFile(applicationName + "-" + moduleName , "merge");
        }
        if (!mergedDDf.exists()) {
          logger.fine("create merge file " + mergedDDf.getCanonicalPath());
          mergedDDf.createNewFile();
        }
        logger.fine("web app nameMatchPattern = " + nameMatchPattern); 
        int count = 0;
        InputStream userUpdatedConfig = null;

        InputStream newlyDeployConfig = servletContext.getResourceAsStream(ddPath);
        OutputStream mergedConfiguration = null;
        try {
        // Each library copy is merged with the current result into a temporary file numbered by
        // count (for example "-mrgd0", then "-mrgd1"). That file then replaces the merge file,
        // which is reopened as the input for the next copy.
        for (URL p : allUrls) {
          logger.fine("found DD in " + p);
          if (p != null && p.toExternalForm().indexOf(nameMatchPattern) < 0) {
            hasLibRef = true;
            File tmpPddf = warDDFile != null ?
                new File(warDDFile.getParentFile(), warDDFile.getName() + "-mrgd" + count + ".tmp"):
                File.createTempFile(applicationName + "-" + moduleName + "-mrgd" + count, "tmp");
            if (!tmpPddf.exists()) {
              logger.fine("create tmp file " + tmpPddf.getCanonicalPath());
              tmpPddf.createNewFile();
            }
            mergedConfiguration = new FileOutputStream(tmpPddf);
            userUpdatedConfig = p.openStream();
            configMerger.mergeConfig(userUpdatedConfig, newlyDeployConfig,mergedConfiguration, true);
            // Streams are closed and nulled before the rename so the finally block does not close
            // them twice.
            if (userUpdatedConfig != null) {
                userUpdatedConfig.close();
                userUpdatedConfig = null;
            }
            if (mergedConfiguration != null) {
                mergedConfiguration.close();
                mergedConfiguration = null;
            }
            if (newlyDeployConfig != null) {
                newlyDeployConfig.close();
                newlyDeployConfig = null;
            }
            // renameTo does not promise to replace an existing file, so the old merge file is
            // deleted first.
            mergedDDf.delete();
            tmpPddf.renameTo(mergedDDf);
            newlyDeployConfig = new FileInputStream(mergedDDf);
            count++;
          }
        }
        } finally {
           if (userUpdatedConfig != null) {
              userUpdatedConfig.close();
              userUpdatedConfig = null;
            }
            if (mergedConfiguration != null) {
                mergedConfiguration.close();
                mergedConfiguration = null;
            }
            if (newlyDeployConfig != null) {
                newlyDeployConfig.close();
                newlyDeployConfig = null;
            }
        }
        // When nothing was merged, the merge file created or found above is deleted so a stale one
        // is not picked up later.
        if (hasLibRef) {
          return mergedDDf;
        } else {
          if (mergedDDf != null && mergedDDf.exists()) {
            mergedDDf.delete();
          }
          return null;
        }
    }
}
