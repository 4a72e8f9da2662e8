/*
 * Provider platform for WebSphere that keeps the generic behaviour, except that it establishes no
 * subject from the servlet request and leaves the message context unchanged.
 */
package oracle.j2ee.ws.server.portability.adapters.websphere;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.j2ee.ws.server.provider.GenericProviderPlatform;

public class WebSphereProviderPlatform extends GenericProviderPlatform {
    public WebSphereProviderPlatform() {
        super();
    }

    @Override
    public void establishSubjectInServlet(Map<String, Object> messageContext,
                                          HttpServletRequest httpReq) {
    	// Nothing to do
    }
}
