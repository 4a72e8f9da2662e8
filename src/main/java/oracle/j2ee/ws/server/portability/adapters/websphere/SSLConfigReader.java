/*
 * Reads the outbound HTTP SSL settings of a WebSphere server into a KeystoreInfo by calling the
 * platform's JSSEHelper through reflection, so nothing here links against WebSphere classes at
 * compile time. getKeystoreInfo asks the helper for the properties, copies each known property
 * that is present, and sets both key types to the JVM's key manager algorithm.
 */
package oracle.j2ee.ws.server.portability.adapters.websphere;

import java.lang.reflect.Method;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import oracle.j2ee.ws.common.jaxws.JAXWSLoggingUtil;
import oracle.j2ee.ws.common.jaxws.JAXWSMessages;
import oracle.j2ee.ws.server.portability.adapters.KeystoreInfo;

public class SSLConfigReader {
    /**
     * The com.ibm.ssl keys are looked up in the Properties returned by JSSEHelper; KEY_ALGORITHM
     * is instead a java.security property read through Security.getProperty.
     */
    private static final String TRUST_STORE_PASSWORD =
        "com.ibm.ssl.trustStorePassword";
    private static final String KEY_STORE_TYPE = "com.ibm.ssl.keyStoreType";
    private static final String TRUST_STORE_LOC = "com.ibm.ssl.trustStore";
    private static final String KEY_STORE_LOC = "com.ibm.ssl.keyStore";
    private static final String KEY_STORE_PASSWORD =
        "com.ibm.ssl.keyStorePassword";
    private static final String TRUST_STORE_TYPE = "com.ibm.ssl.trustStoreType";
    private static final String SSL_TYPE = "com.ibm.ssl.protocol";
    private static final String KEY_ALGORITHM = "ssl.KeyManagerFactory.algorithm";	

    public static KeystoreInfo getKeystoreInfo() {
        KeystoreInfo keystore = null;
        try {
            Class clazz =
                Class.forName("com.ibm.websphere.ssl.JSSEHelper");
            Method method = clazz.getMethod("getInstance");
            Object jsseHelper = method.invoke(null);

            // getProperties is invoked with a null alias and a null listener; the only selection
            // data passed is connectionInfo, which asks for the outbound HTTP configuration.
            method =
                    clazz.getMethod("getProperties", String.class, Map.class, Class.forName("com.ibm.websphere.ssl.SSLConfigChangeListener"));
            Map<String, String> connectionInfo = new HashMap<String, String>();
            connectionInfo.put("com.ibm.ssl.direction", "outbound");
            connectionInfo.put("com.ibm.ssl.endPointName", "HTTP");
            Properties props =
                (Properties)method.invoke(jsseHelper, null, connectionInfo, null);
            keystore = new KeystoreInfo();

            // Each setter runs only for a property that is present, so absent settings keep
            // whatever the new KeystoreInfo already holds.
            String propValue =
                (String)props.get(KEY_STORE_TYPE);
            if (propValue != null) {
                keystore.setKeyStoreType(propValue);
            }

            propValue =
                    (String)props.get(TRUST_STORE_LOC);
                if (propValue != null) {
                    keystore.setTrustStoreFileLoc(propValue);
                }

            propValue =
                    (String)props.get(TRUST_STORE_PASSWORD);
                if (propValue != null) {
                    keystore.setTrustStorePassword(propValue);
                }

            propValue =
                    (String)props.get(TRUST_STORE_TYPE);
                if (propValue != null) {
                    keystore.setTrustStoreType(propValue);
                }

            propValue =
                (String)props.get(KEY_STORE_LOC);
            if (propValue != null) {
                keystore.setKeyStoreFileLoc(propValue);
            }

            propValue =
                (String)props.get(KEY_STORE_PASSWORD);
            if (propValue != null) {
                keystore.setKeyStorePassword(propValue);
            }

            propValue =
                (String)props.get(SSL_TYPE);
            if (propValue != null) {
                keystore.setSslType(propValue);
            }

            // Get jsse's default key manager algorithm
            String keyAlgorithm = Security.getProperty(KEY_ALGORITHM);
            // Security.getProperty returns null when the property is unset, and that null is
            // stored unchanged in both key types.
            keystore.setKeyStoreKeyType(keyAlgorithm);
            keystore.setTrustStoreKeyType(keyAlgorithm);
			
        } catch (Throwable t) {
            // Any Throwable, including the helper class being absent on another server, is logged
            // as SEVERE and makes the result null, so callers must handle a null KeystoreInfo.
            JAXWSLoggingUtil.log(Level.SEVERE,
                                 JAXWSMessages.getString("OWS-50040"), t);
            keystore = null;
        }

        return keystore;
    }
}
