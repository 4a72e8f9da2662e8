/*
 * Creates a J2EEJmsImplementor for every endpoint, with no state check, passing the context and
 * endpoint through unchanged.
 */
package oracle.j2ee.ws.server;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Factory class for creating JMS Implementors.
 * 
 */
public class JmsImplementorFactory implements ImplementorFactory {
	public JmsImplementorFactory() {
		super();
	}

	@Override
	public J2EEImplementor createImplementor(Object context, WebServiceEndpoint wep) {
		return new J2EEJmsImplementor(context, wep);
	}
}
