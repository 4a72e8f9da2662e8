package oracle.j2ee.ws.server.portability.adapters.websphere;

import javax.servlet.ServletContext;

import oracle.j2ee.ws.server.portability.adapters.GenericDeploymentAdapter;

/**
 *  Adapter for deployment interfaces.
 */
public class WebSphereDeploymentAdapter extends GenericDeploymentAdapter {

    /**
     * Returns the module name, as determined by the generic adapter.
     *
     * @param context ServletContext
     * @return Module's name.
     */
    @Override
    public String getModuleName(ServletContext context) {
        // Behaviour is identical to the generic adapter, and no WebSphere-specific lookup is done.
        return super.getModuleName(context);
    }
}
