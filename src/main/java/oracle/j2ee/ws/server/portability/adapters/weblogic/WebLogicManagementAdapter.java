/*
 * Provides WebLogic-specific management services: DMS naming, undeploy handling, the
 * production-mode flag, keystore settings and the transaction manager. registerApplicationListener
 * finds the RuntimeService MBean and reads its DomainConfiguration name. It then subscribes a
 * listener and filter there, so that when deployments disappear from AppDeployments, each removed
 * application is passed to WSMPolicyHelper.undeployApplication. finalize unregisters that listener
 * using the three fields set at registration.
 */
package oracle.j2ee.ws.server.portability.adapters.weblogic;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBContext;
import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import oracle.as.jmx.framework.PlatformSupport;
import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.j2ee.ws.server.portability.adapters.GenericManagementAdapter;
import oracle.j2ee.ws.server.portability.adapters.KeystoreInfo;
import oracle.j2ee.ws.server.portability.adapters.WLSDMSNameAdapter;
import oracle.webservices.portability.DMSNameAdapter;
import oracle.webservices.portability.Keystore;

public class WebLogicManagementAdapter extends GenericManagementAdapter {
   /**
    * Set together by registerApplicationListener and read by finalize. A non-null appListener
    * means registration already happened.
    */
   private ObjectName domainMbeanName = null;
   private String serverName = null;
   private NotificationListener appListener = null;
   private NotificationFilter listenerFilter = null;
   /**
    * Null until isProductionModeEnabled first runs, then cached.
    */
   private Boolean productionModeEnabled;

   private static final String USER_TRANS_JNDI_NAME = "java:comp/UserTransaction";
   private static final Logger logger = Logger.getLogger(WebLogicManagementAdapter.class.getPackage().getName());

   /**
    * Finds the removed deployments as a set difference. For old [A, B, C] and new [A, C], the map
    * keeps only B, and B's "Name" key property is undeployed. It rechecks the shrink condition
    * itself instead of relying on the filter.
    */
   class ApplicationNotificationListener implements NotificationListener {
      public void handleNotification(Notification notification, Object handback) {
         if (notification instanceof AttributeChangeNotification) {
            AttributeChangeNotification mn = (AttributeChangeNotification) notification;
            ObjectName[] oldval = (ObjectName[]) mn.getOldValue();
            ObjectName[] newval = (ObjectName[]) mn.getNewValue();
            if (oldval.length > newval.length) {
               final Map<ObjectName, Object> map = new HashMap<ObjectName, Object>();
               for (int i = 0; i < oldval.length; i++)
                  map.put(oldval[i], null);
               for (int i = 0; i < newval.length; i++)
                  map.remove(newval[i]);
               if (!map.isEmpty())
                  try {
                     // doPrivileged runs the undeploy calls with this code's own permissions
                     // rather than those of the code that sent the notification. A failure is only
                     // logged.
                     AccessController
                           .doPrivileged(new PrivilegedExceptionAction<Void>() {
                              @Override
                              public Void run() throws IllegalAccessException {
                                 for (ObjectName objname : map.keySet()) {
                                    String application = objname
                                          .getKeyProperty("Name");
                                    WSMPolicyHelper.undeployApplication(application);
                                 }
                                 return null;
                              }
                           });
                  } catch (PrivilegedActionException e) {
                     WebLogicManagementAdapter.logger.severe(String.format(
                           "%s: %s", e.getClass().getName(), e.getMessage()));
                  }
            }
         }
      }
   }

   /**
    * Passes only AppDeployments changes where the array got shorter. An add, or a removal paired
    * with an addition of the same count, is never delivered.
    */
   class ApplicationNotificationFilter implements NotificationFilter {
      public boolean isNotificationEnabled(Notification n) {
         if (n instanceof AttributeChangeNotification) {
            AttributeChangeNotification acn = (AttributeChangeNotification) n;
            String aname = acn.getAttributeName();
            if ("AppDeployments".equals(aname)) {
               ObjectName[] oldval = (ObjectName[]) acn.getOldValue();
               ObjectName[] newval = (ObjectName[]) acn.getNewValue();
               if (oldval.length > newval.length)
                  return true;
            }
         }
         return false;
      }
   }

   /**
    * JMX removes a listener only when the listener, filter and handback match the registration, so
    * the same three values are passed.
    */
   protected void finalize() throws Throwable {
      if (appListener != null) {
         MBeanServer mbs = getMBeanServer();
         mbs.removeNotificationListener(domainMbeanName, appListener,
               listenerFilter, null);
      }
      super.finalize();
   }

   public DMSNameAdapter getDMSNameAdapter() {
      return new WLSDMSNameAdapter();
   }

   /**
    * Returns early once registered. If no RuntimeService MBean matches, next() throws, and the
    * exception is printed while appListener stays null, so a later call tries again.
    */
   public void registerApplicationListener() {
      if (this.appListener != null)
         return;
      try {
         MBeanServer mbs = getMBeanServer();
         String runtimeServiceMBeanQS = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean,*";
         Set<ObjectName> runtimeServiceMBS = mbs.queryNames(new ObjectName(
               runtimeServiceMBeanQS), null);
         ObjectName runtimeServiceMBName = runtimeServiceMBS
               .iterator().next();

         domainMbeanName = (ObjectName) mbs.getAttribute(
               runtimeServiceMBName, "DomainConfiguration");
         appListener = new ApplicationNotificationListener();
         listenerFilter = new ApplicationNotificationFilter();
         mbs.addNotificationListener(domainMbeanName, appListener,
               listenerFilter, null);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public boolean isProductionModeEnabled() {
      if (this.productionModeEnabled == null) {

         // Defaults to true and is cached even when the lookup fails, so code running outside a
         // server reports production mode.
         this.productionModeEnabled = true;
         try {
            InitialContext ctx = new InitialContext();
            MBeanServer server = (MBeanServer) ctx.lookup("java:comp/env/jmx/runtime");
            if (server != null) { // Running in server
               ObjectName rs = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
               ObjectName domainConfig = (ObjectName) server.getAttribute(rs, "DomainConfiguration");
               this.productionModeEnabled = (Boolean) server.getAttribute(domainConfig, "ProductionModeEnabled");
            }
         } catch (Exception e) {
            // Running in client mode
         }

      }
      return this.productionModeEnabled;
   }

   /**
    * Returns null when there is no platform support, or when no trust store file, keystore file or
    * password is set. The finally logs info on every path, including the one that returns null
    * after filling it.
    */
   public Keystore getKeystoreInfo() {
      KeystoreInfo info = null;
      try {
         PlatformSupport ps = PortableMBeanFactory
               .getEnvironmentPlatformSupport();
         if (ps == null) {
            return info;
         }
         PortableMBeanFactory factory = new PortableMBeanFactory();
         MBeanServer connection = factory.getPrivilegedMBeanServer();
         // For server "ms1" this names "com.bea:Name=ms1,Type=Server".
         ObjectName server = new ObjectName(String.format(
               "com.bea:Name=%s,Type=Server", ps.getServerName()));
         info = new KeystoreInfo();
         String keyStoreFileLoc = (String) connection.getAttribute(server,
               "CustomIdentityKeyStoreFileName");
         if (keyStoreFileLoc != null && keyStoreFileLoc.length() > 0) {
            info.setKeyStoreFileLoc(keyStoreFileLoc);
         }
         // Passwords are not set in this method; the check below reads what the inherited
         // initKeystorePassPhrases left on info.
         initKeystorePassPhrases(info);
         info.setKeyStoreType((String) connection.getAttribute(server,
               "CustomIdentityKeyStoreType"));
         String trustStoreFileLoc = (String) connection.getAttribute(server, 
               "CustomTrustKeyStoreFileName");
         if (trustStoreFileLoc != null && trustStoreFileLoc.length() > 0) {
            info.setTrustStoreFileLoc(trustStoreFileLoc);
            // The trust store type is read only when a trust store file is configured.
            info.setTrustStoreType((String) connection.getAttribute(server, 
                  "CustomTrustKeyStoreType"));
         } else if (info.getKeyStoreFileLoc() == null
               && info.getKeyStorePassword() == null
               && info.getTrustStorePassword() == null) {
            return null;
         }
      } catch (Exception e) {
         // Logs every cause in the chain. A partly filled info is still returned after a failure.
         for (Throwable ex = e; ex != null; ex = ex.getCause()) {
            JAXWSLoggingUtil.log(Level.SEVERE,
                  JAXWSMessages.getString("OWS-50040"), ex);
         }
         e.printStackTrace();
      } finally {
        logger.log(Level.FINE, JAXWSMessages.getString("OWS-50182") + info);
      }
      return info;
   }

   @Override
   public TransactionManager getTransactionManager(EJBContext context) {
      return getTransactionmanagerByLookup(context, USER_TRANS_JNDI_NAME);
   }
}
