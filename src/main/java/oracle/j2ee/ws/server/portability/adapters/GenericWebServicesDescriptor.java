/*
 * Adapts an internal WebServicesDescriptor to the container-facing ContainerWebServicesDescriptor
 * interface. setInternal must supply a descriptor before the two descriptor-contents methods are
 * called, because they forward to it directly. getWebServices instead returns null while no
 * descriptor is set.
 */
package oracle.j2ee.ws.server.portability.adapters;

import java.util.Collection;

import javax.naming.Context;

import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.webservices.portability.ContainerWebServicesDescriptor;

public class GenericWebServicesDescriptor implements ContainerWebServicesDescriptor {
     
    Context deploymentContext;
    WebServicesDescriptor wsd;
     
    public void setDeploymentContext(Context context) {
        this.deploymentContext = context;
    }

    public void setInternal(WebServicesDescriptor wsd) {
        this.wsd = wsd;
    }

    public WebServicesDescriptor getInternal() {
        return wsd;
    }

    public Collection<WebService> getWebServices() {
        // Returns null rather than an empty collection when no internal descriptor has been set.
        if (wsd == null) {
            return null;
        }

        return wsd.getWebServices();
    }

    public String getProprietaryDescriptorContents(boolean printDeploymentInfo) {
        return wsd.getProprietaryDescriptorContents(printDeploymentInfo);
    }
    
    public String getStandardDescriptorContents() {
        return wsd.getStandardDescriptorContents();
    }
}
