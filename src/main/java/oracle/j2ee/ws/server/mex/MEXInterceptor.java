/*
 * Adapts the inherited metadata-exchange request handling to an interceptor for SOAP messages. A
 * request is processed only when tubes are turned off: it is wrapped in an InterceptorJRFContext
 * and passed to the inherited JRFContext-based processRequest, whose result is returned.
 * Responses, faults and lifecycle events always return true, and the stored configuration is only
 * handed back by its getter.
 */
package oracle.j2ee.ws.server.mex;

import java.util.Map;

import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.LifecycleEvent;
import oracle.fabric.common.mgmt.InterceptorConfiguration;
import oracle.j2ee.ws.common.tube.InterceptorJRFContext;
import oracle.j2ee.ws.common.tube.JRFContext;
import oracle.j2ee.ws.common.util.Features;

public class MEXInterceptor extends MEXProcessor implements Interceptor<SOAPMessage> {

    private InterceptorConfiguration config;
    
    /**
     * False whenever Features reports tubes as enabled.
     */
    private boolean isEnabled(){
        return !Features.isTubesEnabled();
    }
    
    public boolean processRequest(InterceptorContext<SOAPMessage> ctx) {
        
        // When disabled, the request is left untouched and true is returned, as in the
        // pass-through methods below.
        if(!isEnabled())
            return true;
        
        JRFContext jrfContext = new InterceptorJRFContext(ctx);
        return processRequest(jrfContext);
    }

    public boolean processResponse(InterceptorContext<SOAPMessage> ctx) {
        return true;
    }

    public boolean processFault(InterceptorContext<SOAPMessage> ctx) {
        return true;
    }

    public boolean processInterceptorLifecycleEvent(LifecycleEvent event) {
        return true;
    }

    /**
     * No properties are kept: the setters discard their input and the getters return null.
     */
    public java.util.Map getProperties() {
        return null;
    }

    public void setProperties(java.util.Map properties) {

    }

    public Object getProperty(String name) {
        return null;
    }

    public void setProperty(String name, Object value) {


    }

    public void init() {
    }

    public void setInterceptorConfiguration(InterceptorConfiguration interceptorConfiguration) {
        this.config = interceptorConfiguration;
    }

    public InterceptorConfiguration getInterceptorConfiguration() {
        return this.config;
    } 
    
}
