/*
 * Starts a JMS message listener for each web service endpoint of a web application when its
 * servlet context starts, and stops them when the context is destroyed. contextInitialized gets
 * the deployment descriptor through the platform adapter and walks every endpoint of every service
 * in it. For each endpoint it passes the JNDI destination and connection factory names to
 * addMessageListener, which starts a listener and records it in the shared list that destroy later
 * goes through.
 */
package oracle.j2ee.ws.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.soap.SOAPException;

import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.WebServicesDescriptorInfo;

public class JmsTransportListener implements ServletContextListener {

	/**
	 * Holds only listeners whose start returned normally, and destroy stops exactly these.
	 */
	private ArrayList<JmsMessageListener> messageListeners;

    public JmsTransportListener() {
    	super();
    	messageListeners = new ArrayList<JmsMessageListener>();
    }

    public void contextInitialized(ServletContextEvent sce) {
    	try {
    		WebServicesDescriptorInfo webServicesDescriptor = null;
            webServicesDescriptor = PlatformAdapterManager.getInstance().getDeploymentAdapter().getDescriptor(sce.getServletContext());
            Collection webservices = webServicesDescriptor.getWebServices();
            Iterator iterator = webservices.iterator();
            
            while (iterator.hasNext()) {
                WebService webService = (WebService)iterator.next();
                Iterator endpoints = webService.getEndpoints().iterator();
                while (endpoints.hasNext()) {
                	WebServiceEndpoint webServiceEndpoint = (WebServiceEndpoint)endpoints.next();
                    String jndiDestinationName = webServiceEndpoint.getJndiDestinationName();
                    String jndiConnectionFactoryName = webServiceEndpoint.getJndiConnectionFactoryName();
                    addMessageListener(jndiDestinationName, jndiConnectionFactoryName);
                }
            }
        } catch (Exception e) {

            // Any failure ends the walk at that endpoint, so later endpoints get no listener,
            // while listeners started before it stay recorded and are still stopped by destroy.
            ServerMessages.fineMsgJmsListenerErrorInit(e);
        }
    	
    }
    
    public void addMessageListener(String jndiDestinationName, String jndiConnectionFactoryName) throws NamingException, SOAPException, JMSException {
        // An endpoint lacking either name is skipped silently, so a descriptor without JMS
        // endpoints starts nothing.
        if (jndiDestinationName == null || jndiConnectionFactoryName == null) {
            return;
        }
        JmsMessageListener messageListener = new JmsMessageListener(jndiConnectionFactoryName, jndiDestinationName);
        // start runs before add, so if it throws, the listener is not recorded and destroy will
        // not stop it.
        messageListener.start();
        messageListeners.add(messageListener);
    }

	public void contextDestroyed(ServletContextEvent sce) {
		destroy();
	}
	public void destroy() {
		 Object[] listeners = messageListeners.toArray();
		 
		 for (int i = 0; i < listeners.length; i++) {
		        JmsMessageListener listener = (JmsMessageListener) listeners[i];
		
		        listener.stop();
		 }
	}
    
}
