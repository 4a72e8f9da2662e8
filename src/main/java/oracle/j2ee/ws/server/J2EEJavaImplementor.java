/*
 * Implementor for plain Java endpoints that creates the target from the endpoint's implementation
 * class. When that class implements both the service endpoint interface and Remote it is
 * instantiated directly; otherwise ImplInvocationHandler builds a Remote target from the interface
 * and class. Nothing is done after an invocation.
 */
package oracle.j2ee.ws.server;

import java.rmi.Remote;

import javax.xml.rpc.JAXRPCException;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

public class J2EEJavaImplementor extends J2EEImplementor {
    public J2EEJavaImplementor(Object context, WebServiceEndpoint wep) {
        super(context, wep);
    }

    /**
     * Affects only later createTarget calls; the tie was already loaded with the earlier loader.
     */
    protected void setClassLoader(ClassLoader loader) {
        m_loader = loader;
    }

    @Override
    public Remote createTarget() throws JAXRPCException {
        Remote target = null;
        try {
            // Fills m_loader from the thread context when it is null; the return value is not
            // needed because m_loader is then set.
            getLoader();
            Class<?> seiClass = Class.forName(m_wep.getServiceEndpointInterface(), false, m_loader);
            Class<?> implClass = Class.forName(m_wep.getServletImplClassName(), false, m_loader);
            // Both checks must pass for direct instantiation; an implementation class that is not
            // Remote goes through ImplInvocationHandler even if it implements the interface.
            if (seiClass.isAssignableFrom(implClass) && Remote.class.isAssignableFrom(implClass)) {
                target = (Remote)implClass.newInstance();
            } else {
                target = ImplInvocationHandler.createTarget(seiClass, implClass);
            }
        } catch (IllegalAccessException iae) {
            JAXRPCException jxp =
                new JAXRPCException("Error loading implementation class: " + m_wep.getServletImplClassName() + "." +
                                    iae.getMessage());
            jxp.initCause(iae);
            throw jxp;
        } catch (InstantiationException inste) {
            JAXRPCException jxp =
                new JAXRPCException("Error loading implementation class: " + m_wep.getServletImplClassName() + "." +
                                    inste.getMessage());
            jxp.initCause(inste);
            throw jxp;
        } catch (ClassNotFoundException cfo) {
            JAXRPCException jxp =
                new JAXRPCException("Error loading implementation class: " + m_wep.getServletImplClassName() + "." +
                                    cfo.getMessage());
            jxp.initCause(cfo);
            throw jxp;
        }

        return target;
    }

    /**
     * Lazy fallback for a loader cleared through setClassLoader(null).
     */
    protected ClassLoader getLoader() {
        if (m_loader == null) {
            m_loader = Thread.currentThread().getContextClassLoader();
        }
        return m_loader;
    }

    @Override
    public void postInvoke() {

    }
}
