/*
 * Java implementor whose target lifetime comes from the endpoint's "scope" parameter. Only scope
 * "endpoint" (any case) creates one shared target at construction. Otherwise getTarget asks a
 * servlet endpoint context for a target keyed by scope and endpoint name, first setting the
 * session timeout for session scope. With any other context a new target is made on each call.
 */
package oracle.j2ee.ws.server;

import java.rmi.Remote;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

public class J2EEStatefulJavaImplementor extends J2EEJavaImplementor {
    public J2EEStatefulJavaImplementor(Object context, WebServiceEndpoint wep) {
        super(context, wep);
    }

    @Override
    public Remote getTarget(WebServiceEndpoint wep) throws EndpointInitializationException {
        if (m_context instanceof ServletEndpointContextImpl) {
            String scope = getScope(wep);
            String sTimeout = getTimeout(scope, wep);
            if (sTimeout != null) {
                ((ServletEndpointContextImpl)m_context).setSessionTimeout(Integer.parseInt(sTimeout));
            }
            return ((ServletEndpointContextImpl)m_context).getTarget(scope, wep.getEndpointName());
        } else {
            return createTarget();
        }
    }

    protected String getScope(WebServiceEndpoint wep) {
        return wep.getImplementorParamMap().get("scope");
    }

    protected String getTimeout(String scope, WebServiceEndpoint wep) {
        String sTimeout = null;
        // Only scope "session", in any case, reads a timeout, e.g. scope "Session" with
        // session-timeout "30" sets a timeout of 30.
        if (scope != null && scope.equalsIgnoreCase("session")) {
            sTimeout = wep.getImplementorParamMap().get("session-timeout");
        }
        return sTimeout;
    }

    @Override
    protected boolean treatSpecial() {
        // Reads the constructor's endpoint, while getScope reads the endpoint passed to getTarget.
        return "endpoint".equalsIgnoreCase(m_wep.getImplementorParamMap().get("scope"));
    }

    @Override
    public void postInvoke() {

    }
}
