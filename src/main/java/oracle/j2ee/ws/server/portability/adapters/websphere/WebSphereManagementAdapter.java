/*
 * Supplies WebSphere-specific management services on top of the generic adapter: SSL keystore
 * settings from SSLConfigReader and the transaction manager from WebSphere's factory class, both
 * reached at run time. Production mode and the DMS name adapter come unchanged from the parent.
 */
package oracle.j2ee.ws.server.portability.adapters.websphere;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBContext;
import javax.transaction.TransactionManager;

import oracle.as.jmx.framework.PlatformSupport;
import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.server.portability.adapters.GenericManagementAdapter;
import oracle.j2ee.ws.server.portability.adapters.KeystoreInfo;
import oracle.webservices.portability.DMSNameAdapter;
import oracle.webservices.portability.Keystore;

/**
 *  Adapter for management interfaces.
 */
public class WebSphereManagementAdapter extends GenericManagementAdapter {
    /**
     * Loaded by name through reflection; its static getTransactionManager method supplies the
     * manager.
     */
    private static final String TRANS_MGR_FACTORY_CLASS =
        "com.ibm.ws.Transaction.TransactionManagerFactory";
    private static final Logger logger =
        Logger.getLogger(WebSphereManagementAdapter.class.getPackage().getName());

    public WebSphereManagementAdapter() {
    }

    /**
     * Register application listener.
     */
    @Override
    public void registerApplicationListener() {
        try {
            // Both calls only touch the MBean server and the platform support and discard their
            // results; any Exception is printed rather than propagated, so registration never
            // fails the caller.
            getMBeanServer();

            PlatformSupport ps = 
                PortableMBeanFactory.getEnvironmentPlatformSupport();
            if (ps != null) {
                ps.getServerName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns DMSNameAdapter.
     * @return DMSNameAdapter.
     */
    @Override
    public DMSNameAdapter getDMSNameAdapter() {
        return super.getDMSNameAdapter();
    }

    /**
     * Determines if application server is running in production mode.
     * @return true if application server is in production mode.
     * <code>false</code> otherwise.
     */
    @Override
    public boolean isProductionModeEnabled() {
        return super.isProductionModeEnabled();
    }

    /**
     * Get keystore information configured on the server.
     * @return keystore information configured on the server.
     */
    @Override
    public Keystore getKeystoreInfo() {
        // The reader returns null when the WebSphere SSL helper can't be used; that value still
        // goes through initKeystorePassPhrases and the FINE log, and is returned as-is.
        KeystoreInfo keystore = SSLConfigReader.getKeystoreInfo();
        initKeystorePassPhrases(keystore);
        logger.log(Level.FINE, JAXWSMessages.getString("OWS-50182") + keystore);
        return keystore;
    }

    /**
     * Returns null, after a SEVERE log, when the factory can't be loaded or invoked or returns an
     * object that isn't a TransactionManager. The log names the factory class and either the
     * returned type or the exception message.
     */
    @Override
    public TransactionManager getTransactionManager(EJBContext context) {
        TransactionManager transactionManager = null;
        try {
            Class clazz = Class.forName(TRANS_MGR_FACTORY_CLASS);
            Method method = clazz.getMethod("getTransactionManager");
            Object trans = method.invoke(null);
            if (trans instanceof TransactionManager) {
                transactionManager = (TransactionManager)trans;
            } else {
                logger.log(Level.SEVERE,
                           JAXWSMessages.getString("OWS-50184",
                                                   new Object[] { TRANS_MGR_FACTORY_CLASS,
                                                                  trans.getClass().getCanonicalName()
                                                   }));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                       JAXWSMessages.getString("OWS-50183",
                                               new Object[] { TRANS_MGR_FACTORY_CLASS,
                                                              e.getLocalizedMessage() }), e);
        }
        return transactionManager;
    }

}
