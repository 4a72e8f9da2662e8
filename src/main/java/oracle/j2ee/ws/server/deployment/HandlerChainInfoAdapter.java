/*
 * Converts handler chain info between the deployment-side HandlerChainInfo interface and the
 * common handlers HandlerChainInfo class. The static factory copies binding IDs, search pattern
 * and target into a new common object. An instance wraps a common object and presents it through
 * the interface, translating the target enum on each call. In both directions a null or unmatched
 * target becomes ALL.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.impl.oc4j.deployment.HandlerChainInfo;

import javax.xml.namespace.QName;

public class HandlerChainInfoAdapter implements HandlerChainInfo {

    private oracle.j2ee.ws.common.handlers.HandlerChainInfo infoAdaptee;
    
    public HandlerChainInfoAdapter(oracle.j2ee.ws.common.handlers.HandlerChainInfo info) {
        infoAdaptee = info;
    }
    
    /**
     * Example: a source with target SERVICE yields a common object whose search target is SERVICE.
     * A null target returns early with ALL, after binding IDs and pattern are already set.
     */
    public static oracle.j2ee.ws.common.handlers.HandlerChainInfo createHandlerChainInfo( HandlerChainInfo info ) {
        oracle.j2ee.ws.common.handlers.HandlerChainInfo hci = new oracle.j2ee.ws.common.handlers.HandlerChainInfo();
        hci.setBindingIDList(info.getBindingIDList());
        hci.setSearchPattern(info.getSearchPattern());
        if (info.getTarget() == null) {
            hci.setSearchTarget(oracle.j2ee.ws.common.handlers.HandlerChainInfo.TARGET.ALL);
            return hci;
        }
        switch (info.getTarget()) {
            case PORT:
                hci.setSearchTarget(oracle.j2ee.ws.common.handlers.HandlerChainInfo.TARGET.PORT);
                break;
            case SERVICE:
                hci.setSearchTarget(oracle.j2ee.ws.common.handlers.HandlerChainInfo.TARGET.SERVICE);
                break;
            case PROTOCOL:
                hci.setSearchTarget(oracle.j2ee.ws.common.handlers.HandlerChainInfo.TARGET.PROTOCOL);
                break;
            default:
                hci.setSearchTarget(oracle.j2ee.ws.common.handlers.HandlerChainInfo.TARGET.ALL);
                break;
            
        }
        return hci;
    }
    
    public String getBindingIDList() {
        return infoAdaptee.getBindingIDList();
    }

    public QName getSearchPattern() {
        return infoAdaptee.getSearchPattern();
    }

    /**
     * Reads the wrapped object's target on every call, so later changes to it show through.
     */
    public TARGET getTarget() {
        if (infoAdaptee.getSearchTarget() == null)
        return TARGET.ALL;
        switch (infoAdaptee.getSearchTarget()) {
            case PORT:
                return TARGET.PORT;
            case SERVICE:
                return TARGET.SERVICE;
            case PROTOCOL:
                return TARGET.PROTOCOL;
            default:
                return TARGET.ALL;
            
        }
    }
    
}
