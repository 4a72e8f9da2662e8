/*
 * Resource injection hooks that do nothing, leaving both the servlet context and the component
 * untouched.
 */
package oracle.j2ee.ws.server.portability.adapters;

import javax.servlet.ServletContext;

import oracle.webservices.portability.ResourceInjectionAdaptor;

public class GenericResourceInjectionAdapter implements ResourceInjectionAdaptor {

    @Override
    public void init(ServletContext servletContext) {

    }

    @Override
    public void injectResource(Object componet) {

    }

}
