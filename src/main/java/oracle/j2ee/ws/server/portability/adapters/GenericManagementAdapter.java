/*
 * Provides management hooks for a generic server platform. It builds the MBean factory lazily and
 * checks MBean existence against the current application and partition. It also reaches monitoring
 * nouns and factories through DMSConsole, and reads keystore passwords from the credential store
 * and transaction managers from JNDI. getMBeanServer depends on getMBeanFactory, and
 * doesMBeanExist depends on both plus the platform support for application and partition names.
 * Directories come from system properties. initKeystorePassPhrases and
 * getTransactionmanagerByLookup are protected helpers that report failure through their return
 * value instead of throwing.
 */
package oracle.j2ee.ws.server.portability.adapters;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBContext;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.transaction.TransactionManager;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.StateManagement;
import oracle.dms.console.EventFactoryIntf;
import oracle.dms.console.NounFactoryIntf;
import oracle.dms.console.PhaseEventFactoryIntf;
import oracle.dms.console.StateFactoryIntf;
import oracle.dms.instrument.DMSConsole;
import oracle.dms.instrument.Noun;
import oracle.dms.instrument.NounTypeManager;
import oracle.dms.instrument.SegregationType;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.server.DMSHelper;
import oracle.j2ee.ws.server.mgmt.runtime.ServerInterceptorConfig;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.CredStoreException;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.webservices.management.ConfigurationStore;
import oracle.webservices.management.InterceptorConfig;
import oracle.webservices.portability.DMSNameAdapter;
import oracle.webservices.portability.Keystore;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;

public class GenericManagementAdapter implements ManagementAdapter {
    private static final String J2EE_HOME_PROPERTY_NAME = "oracle.j2ee.home";
    private static final Logger logger = Logger.getLogger(GenericManagementAdapter.class.getPackage().getName());

    /**
     * Created on first use by getMBeanFactory and cached. It stays null if construction failed, so
     * the next call tries again.
     */
    protected PortableMBeanFactory pmbf = null;

    @Override
    public PortableMBeanFactory getMBeanFactory() {
        if (pmbf == null) {
            try {
                pmbf = new PortableMBeanFactory();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Failed to get Portable MBeanFactory.", t);
            }
        }
        return pmbf;
    }

    @Override
    public MBeanServer getMBeanServer() {
        try {
            // If the factory could not be built, getMBeanFactory returns null; the resulting
            // NullPointerException is caught here too, so the caller gets null.
            return getMBeanFactory().getPrivilegedMBeanServer();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to get MBeanServer from Portable MBeanFactory.", e);
            return null;
        }

    }

     /**
      * Key property that names the partition in an ObjectName.
      */
     private static final String INTERNAL_PARTITIONNAME_TYPE = "Partition";
    
    @Override
    public boolean doesMBeanExist(ObjectName oname) {
    	String sps_appId = null;
        String partitionName = null;
        try {
           // A platform lookup failure is rethrown unchecked, so callers see it rather than a
           // false result.
           ServerPlatformSupport sps = ServerPlatformSupportFactory.getInstance();
           sps_appId = sps.getApplication().getApplicationName();
           partitionName = sps.getPartitionName();
        } catch (PortabilityLayerException e) {
           throw new RuntimeException(e);	
        }

    	// oname may be a pattern; each match is checked for an Application key equal to the
    	// current application name.
    	Set<ObjectName> onames = getMBeanServer().queryNames(oname, null);
		for (ObjectName on: onames) {
			String pn = on.getKeyProperty(INTERNAL_PARTITIONNAME_TYPE);
		    // Outside a partition (partitionName null), MBeans carrying any Partition key are
		    // skipped. Inside a partition the key is not compared, so an MBean from another
		    // partition with the same application name still counts.
		    if(partitionName == null && pn != null){
		        continue;
		    }
		    String application = on.getKeyProperty("Application");
		    // Calling equals on sps_appId means an MBean with no Application key never matches.
		    // The comparison uses the bare application name, with no version suffix.
		    if (sps_appId.equals(application)) {
		        return true;
		    }
		}
		return false;
    }

    @Override
    public DMSNameAdapter getDMSNameAdapter() {
        
        return new WLSDMSNameAdapter();
    }

    @Override
    public File getServerHomeDirectory() {
        // Falls back to the working directory when the property is unset, so the management
        // directory becomes ./config.
        return new File(System.getProperty(J2EE_HOME_PROPERTY_NAME, "."));
    }

    @Override
    public File getManagementConfigurationDirectory() {
        return new File(getServerHomeDirectory(), "config");
    }
    
    @Override
    public File getOWSMConfigurationDirectory() {        
        // This is the JVM working directory, independent of the server home used above.
        return new File(System.getProperty("user.dir"));
    }

    @Override
    public InterceptorConfig getInterceptorConfig(ConfigurationStore configStore) {

        return new ServerInterceptorConfig(configStore);
    }

    @Override
    public String createNounName(DynamicEndpointNameHelper helper) {
        return DMSHelper.createNounName(helper);
    }

    @Override
    public int getRunningState() {
         // The numeric codes come from the platform StateManagement enumeration.
         return StateManagement.Running.value();
    }

    @Override
    public int getStoppedState() {
        return StateManagement.Stopped.value();
    }

    @Override
    public void createNoun(String nounName, String nounType) {
        // Creation happens only when no noun of that name exists under partition segregation;
        // repeated calls with the same name do nothing after the first.
        Noun n = Noun.get(nounName, SegregationType.PARTITION);
        if (n == null) {
            // register the aggregate type with segregation partition
            NounTypeManager ntm = DMSConsole.getConsole().getNounTypeManager();
            // The type is registered for partition segregation before the noun is created, so the
            // new noun belongs to a type already marked that way.
            ntm.registerNounTypeSegregation(SegregationType.PARTITION, new String[] {nounType});
            Noun.create(nounName, nounType);
        }
    }
    @Override
    public NounFactoryIntf getNounFactory() {        
        return DMSConsole.getConsole().getNounFactory();
    }

    
    @Override
    public PhaseEventFactoryIntf getPhaseEventFactory() {        
        return DMSConsole.getConsole().getPhaseEventFactory();
    }

    @Override
    public StateFactoryIntf getStateFactory() {        
        return DMSConsole.getConsole().getStateFactory();
    }
    
    @Override
    public EventFactoryIntf getEventFactory() {        
        return DMSConsole.getConsole().getEventFactory();
    }

    @Override
    public boolean isProductionModeEnabled() {
        // Always reports production mode.
        return true;
    }

    /* (non-Javadoc)
     * @see oracle.webservices.portability.ManagementAdapter#registerApplicationListener()
     */
    @Override
    public void registerApplicationListener() {
        // do nothing
    }

    
    @Override
    public Keystore getKeystoreInfo() {
        // Returns null, so no keystore information is offered by default.
        return null;
    }

    /**
     * Fills only the passwords still null on ks, using three entries from the
     * oracle.ws.async.ssl.security credential map; values already set are kept. It returns false
     * only when the JPS context or the credential reads fail, and then ks is left unchanged. A
     * missing single entry is just logged.
     */
    protected boolean initKeystorePassPhrases(KeystoreInfo ks) {
       try {
           JpsContext ctx = JpsContextFactory.getContextFactory().getContext();
 
           final CredentialStore cs = (CredentialStore) ctx.getServiceInstance(CredentialStore.class);
                       
           //retrieve passwords from default oracle domain
           PasswordCredential[] creds  = AccessController.doPrivileged(
              new PrivilegedExceptionAction<PasswordCredential[]>() {
              @Override
              public PasswordCredential[] run() throws CredStoreException {
                // Index 0 is the identity keystore, 1 the trust keystore and 2 the key; any slot
                // may be null when its entry is absent.
                PasswordCredential[] credentials = new PasswordCredential[3];
                credentials[0] = (PasswordCredential) cs.getCredential("oracle.ws.async.ssl.security",
                                                                       "identity-keystore-password");
                credentials[1] = (PasswordCredential) cs.getCredential("oracle.ws.async.ssl.security",
                                                                       "trust-keystore-password");
                credentials[2] = (PasswordCredential) cs.getCredential("oracle.ws.async.ssl.security", 
                                                                       "key-password");
                return credentials;
              }
              }
           , null);

           if (ks.getKeyStorePassword() == null) {
               if(creds[0] != null) {
                   ks.setKeyStorePassword(String.valueOf(creds[0].getPassword()));
               } else {
                   logger.log(Level.WARNING, 
                              JAXWSMessages.getString("OWS-50178",
                                                          new Object[] {
                                                                        "identity-keystore-password",
                                                                        "oracle.ws.async.ssl.security"
                                                                        }
                                                     )
                    );
               }
           }
           
           if (ks.getTrustStorePassword() == null) {
               if(creds[1] != null) {
                   ks.setTrustStorePassword(String.valueOf(creds[1].getPassword()));
               } else {
                   logger.log(Level.WARNING, 
                              JAXWSMessages.getString("OWS-50180",
                                                          new Object[] {
                                                                        "trust-keystore-password",
                                                                        "oracle.ws.async.ssl.security"
                                                                        }
                                                     )
                    );
               }
           }
           
           if (ks.getKeyPassword() == null) {
               if (creds[2] != null) {
                   ks.setKeyPassword(String.valueOf(creds[2].getPassword()));
               } else {
                   // Without a stored key password, the keystore password is reused. That value is
                   // itself null if it was neither preset nor found above.
                   ks.setKeyPassword(ks.getKeyStorePassword());
                   logger.log(Level.WARNING, 
                          JAXWSMessages.getString("OWS-50179",
                                                  new Object[] {
                                                                "key-password",
                                                                "oracle.ws.async.ssl.security"
                                                               }
                                                 )
                    );
               }
           }

       } catch (PrivilegedActionException e) {
           logger.log(Level.SEVERE, 
                      JAXWSMessages.getString("OWS-50181") + e.getLocalizedMessage(), e);
           return false;
       } catch (JpsException e) {
           logger.log(Level.SEVERE, 
                      JAXWSMessages.getString("OWS-50181")  + e.getLocalizedMessage(), e);
           return false;
       }
       
       return true;
    }

    @Override
    public TransactionManager getTransactionManager(EJBContext context) {
        // Returns null; subclasses can look one up with getTransactionmanagerByLookup instead.
        return null;
    }
    /**
     * Never throws: a failed lookup or an object that is not a TransactionManager is logged and
     * yields null. A null lookup result makes trans.getClass throw, and the catch logs that as a
     * lookup failure.
     */
    protected TransactionManager getTransactionmanagerByLookup(EJBContext context,String jndiName) {
        try {
            Object trans = context.lookup(jndiName);
            if (trans instanceof TransactionManager)
                return (TransactionManager)trans;
            logger.log(Level.SEVERE, JAXWSMessages.getString("OWS-50184", new Object[] { jndiName, trans.getClass().getCanonicalName() }));
            return null;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, JAXWSMessages.getString("OWS-50183", new Object[] { jndiName, e.getLocalizedMessage() }), e);
          return null;  
        }
    }
}
