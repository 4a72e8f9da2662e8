/*
 * Implementor whose target fronts a stateless session EJB. It looks up the EJB home under
 * java:comp/env using the "ejbJndiName" parameter and calls create on it reflectively to get a
 * remote reference. For ejbVersion "2.0" it builds a Java implementation target and hands it the
 * reference through setRemoteRef; otherwise ImplInvocationHandler wraps the reference against the
 * service endpoint interface.
 */
package oracle.j2ee.ws.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.xml.rpc.JAXRPCException;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

public class J2EEStatelessSessionEJBImplementor extends J2EEJavaImplementor {
    public J2EEStatelessSessionEJBImplementor(Object context, WebServiceEndpoint wep) {
        super(context, wep);
    }

    @Override
    public Remote createTarget() throws JAXRPCException {
        Remote target = null;
        try {
            String jndiName = m_wep.getImplementorParamMap().get("ejbJndiName");
            // Adds the separator only when missing: "ejb/Foo" and "/ejb/Foo" both become
            // "java:comp/env/ejb/Foo"; a missing parameter throws here and is wrapped below.
            String envName = jndiName.startsWith("/") ? "java:comp/env" + jndiName : "java:comp/env/" + jndiName;
            EJBHome ejbHome = (EJBHome)new InitialContext().lookup(envName);
            Class<?> homeClass = ejbHome.getClass();
            // Looks up a public no-argument create on the home's runtime class.
            Method method = homeClass.getMethod("create", null);
            Remote remoteRef = (Remote)method.invoke(ejbHome, null);

            // The interface is loaded on both paths although only the second uses it.
            Class<?> seiClass = Class.forName(m_wep.getServiceEndpointInterface(), false, getLoader());
            String ejbVersion = m_wep.getImplementorParamMap().get("ejbVersion");
            // Exact match only; "2.0" is the one value that takes the setRemoteRef path.
            if (ejbVersion != null && ejbVersion.equals("2.0")) {
                target = super.createTarget();
                processRemoteRef(target, remoteRef);
            } else {
                target = ImplInvocationHandler.createTarget(seiClass, remoteRef.getClass(), remoteRef, getLoader());
            }
        } catch (Throwable t) {
            JAXRPCException jxp = new JAXRPCException("Error instantiating EJB target." + t.getMessage());
            jxp.initCause(t);
            throw jxp;
        }
        return target;
    }

    private void processRemoteRef(Remote target,
                                  Remote remoteRef) throws ClassNotFoundException, IllegalAccessException,
                                                           InvocationTargetException, NoSuchMethodException {
        Method method = findSetRemoteRefMethod(target);
        Object[] argObjArr = new Object[1];
        argObjArr[0] = remoteRef;
        method.invoke(target, argObjArr);
    }

    private Method findSetRemoteRefMethod(Remote target) throws ClassNotFoundException, NoSuchMethodException {
        Class[] argTypeArr = new Class[1];
        argTypeArr[0] = Class.forName("java.rmi.Remote");

        // The target class must have a public setRemoteRef whose single parameter is exactly
        // java.rmi.Remote; inherited public methods also match.
        return target.getClass().getMethod("setRemoteRef", argTypeArr);
    }
}
