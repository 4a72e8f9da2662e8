/*
 * Records DMS timing and size statistics for web service requests and operations on the endpoint's
 * management MBeans. Each start method returns a token from the phase event's start, and the
 * matching stop or abort must receive that token back. A token of 0 marks that no event was
 * started, and stop and abort then do nothing. Request timing uses the port MBean's post phase
 * event. Operation timing and message sizes use the operation MBean, looked up by the operation
 * QName's local part. A missing MBean or event is skipped without error.
 */
package oracle.j2ee.ws.server.provider;

import javax.xml.namespace.QName;

import oracle.dms.instrument.PhaseEventIntf;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.portability.ProviderPlatformStatisticsAdapter;

public class GenericProviderPlatformStatisticsAdapter implements ProviderPlatformStatisticsAdapter {

    /**
     * The endpoint is not null-checked here. With no port MBean, the caller's token is returned
     * unchanged. With an MBean but no post phase event, 0 is returned so the later stop or abort
     * skips. The last access time is updated whenever the MBean exists, whether or not timing
     * starts.
     */
    public long recordRequestStart(WebServiceEndpointInfo endpoint, long statsToken) throws Exception {
        WebServicePort mbean= WebServicesDescriptorRuntime.getMbean(endpoint);
        if( mbean!= null ){
            PhaseEventIntf event = mbean.getPostPhaseEvent();
	    if( event != null ){
                statsToken= event.start();
            }else{
                statsToken=0;
            }

            mbean.setLastAccessTime();
        }
        return statsToken;
    }

    public void recordRequestStop(WebServiceEndpointInfo endpoint, long statsToken) {
        WebServicePort mbean= WebServicesDescriptorRuntime.getMbean(endpoint);
        if( mbean!=null ){
            PhaseEventIntf event = mbean.getPostPhaseEvent();
	    // A zero token means start found no event, so there is no measurement to end.
	    if ((event != null) && statsToken!=0 ) {
                event.stop(statsToken);
            }
        }
    }

    /**
     * Ends the same post phase measurement as recordRequestStop, but through abort instead of
     * stop.
     */
    public void recordRequestAbort(WebServiceEndpointInfo endpoint, long statsToken) {
        WebServicePort mbean= WebServicesDescriptorRuntime.getMbean(endpoint);
        if( mbean!=null ){
            PhaseEventIntf event = mbean.getPostPhaseEvent();
	    if ((event != null) && statsToken!=0 ) {
                event.abort(statsToken);
            }
        }
    }

    /**
     * A null endpoint or operation is ignored. Operations are found by local part only, so names
     * differing just in namespace use the same lookup key.
     */
    public void recordRequestSize(WebServiceEndpointInfo endpoint, QName operation, long requestSize) {
        if(endpoint==null || operation==null) return;
        WebServiceOperation wso= WebServicesDescriptorRuntime.getMbean(endpoint, operation.getLocalPart());
        if( wso!=null ) wso.updateRequestSize(requestSize);
    }

    public void recordResponseSize(WebServiceEndpointInfo endpoint, QName operation, long responseSize) {
        if(endpoint==null || operation==null) return;
        WebServiceOperation wso= WebServicesDescriptorRuntime.getMbean(endpoint, operation.getLocalPart());
        if( wso!=null ) wso.updateResponseSize(responseSize);
    }

    /**
     * Works like recordRequestStart but on the operation's invoke phase event. It also guards
     * against a null endpoint or operation name, which leaves the token unchanged.
     */
    public long recordOperationStart(WebServiceEndpointInfo endpoint, QName operationName, long statsToken) {

        WebServiceOperation operation= null;
	    if (endpoint != null && operationName != null) 
            operation= WebServicesDescriptorRuntime.getMbean(endpoint, operationName.getLocalPart());

        if( operation!=null ){
            operation.setLastAccessTime();

            PhaseEventIntf event = operation.getInvokePhaseEvent();

            if( event != null ){
                statsToken= event.start();
            }else{
                statsToken=0;
            }
        }

        return statsToken;
    }

    public void recordOperationStop(WebServiceEndpointInfo endpoint, QName operationName, long statsToken) {
        WebServiceOperation operation= null;
        if (endpoint != null && operationName != null) 
            operation= WebServicesDescriptorRuntime.getMbean(endpoint, operationName.getLocalPart());

        if( operation!=null ){
            PhaseEventIntf event = operation.getInvokePhaseEvent();
            if ((event != null) && statsToken!=0 ) {
                event.stop(statsToken);
            }
        }
    }

    /**
     * Mirrors recordOperationStop, but ends the invoke phase timing through abort.
     */
    public void recordOperationAbort(WebServiceEndpointInfo endpoint, QName operationName, long statsToken) {
        WebServiceOperation operation= null;
	if( endpoint != null && operationName != null )
	    operation= WebServicesDescriptorRuntime.getMbean(endpoint, operationName.getLocalPart());

        if( operation!=null ){
            PhaseEventIntf event = operation.getInvokePhaseEvent();
            if ((event != null) && statsToken!=0 ) {
                event.abort(statsToken);
            }
        }
    }
}
