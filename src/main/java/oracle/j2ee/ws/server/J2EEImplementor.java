/*
 * Base for server-side JAX-RPC endpoint implementors that load and set up the endpoint's tie. The
 * constructor loads the tie class named by the endpoint through the thread's context class loader
 * and preloads the classes the tie lists in a static field. It then creates the tie, builds the
 * handler chain when handlers are declared, and, if treatSpecial allows, creates the target
 * through the subclass's createTarget and runs its lifecycle init. Subclasses decide how targets
 * are made and when; destroy tears down the handler chain and then the tie.
 */
package oracle.j2ee.ws.server;

import com.oracle.webservices.impl.oc4j.deployment.WebServiceHandler;

import java.lang.reflect.Field;
import java.rmi.Remote;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.HandlerInfo;

import oracle.j2ee.ws.server.deployment.Handler;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WsUtil;

public abstract class J2EEImplementor {
    /**
     * Captured from the thread context in the constructor; it loads the tie, the preloaded classes
     * and the handler classes.
     */
    protected ClassLoader m_loader;
    /**
     * Opaque context handed in by the caller; subclasses test its type to pick a target strategy.
     */
    protected Object m_context;
    protected Tie m_tie;
    protected WebServiceEndpoint m_wep;
    /**
     * Stays null when the endpoint declares no handlers.
     */
    protected HandlerChain m_handlerChain;

    public J2EEImplementor(Object context, WebServiceEndpoint wep) {

        m_context = context;
        m_wep = wep;
        try {
            // Read before the privileged block so loading uses the calling thread's loader.
            m_loader = Thread.currentThread().getContextClassLoader();
            
            try {
                m_tie =
                        AccessController.doPrivileged(new PrivilegedExceptionAction<Tie>() {
                                public Tie run() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
                                    // Loaded without static initialization; newInstance below
                                    // triggers it.
                                    Class tieClass = Class.forName(m_wep.getTieClassName(), false, m_loader);
                                    try {
                                        //invoke preloader
                                        Field preloadField = tieClass.getDeclaredField("classesToPreload");
                                        // The field is static, so the object passed to get is
                                        // ignored; getDeclaredField only finds a field declared on
                                        // the tie class itself.
                                        String[] classesToPreload = (String[])preloadField.get(tieClass);
                                        preloadClasses(classesToPreload);
                                    } catch(NoSuchFieldException nsfe) {
                                        // A tie without the preload field is only logged, and
                                        // construction goes on.
                                        ServerMessages.failedToInitializeTieClass(tieClass.getName(), nsfe);
                                    }
                                    // Needs an accessible no-argument constructor on the tie
                                    // class.
                                    return (Tie)tieClass.newInstance();
                                }
                            });
            } catch (PrivilegedActionException pae) {
                // The checked cause is rethrown with its own type so the catch blocks below turn
                // it into a JAXRPCException; any other cause becomes a RuntimeException that skips
                // those blocks.
                ServerMessages.failedToInitializeTieClass(wep.getTieClassName(), pae);
                if (pae.getException() instanceof ClassNotFoundException) {
                    throw (ClassNotFoundException)pae.getException();
                } else if (pae.getException() instanceof InstantiationException) {
                    throw (InstantiationException)pae.getException();
                } else if (pae.getException() instanceof IllegalAccessException) {
                    throw (IllegalAccessException)pae.getException();
                } else {
                    throw new RuntimeException(pae.getException());
                }
            }
            if (m_tie == null) {
                throw new JAXRPCException("Error creating Tie: " + wep.getTieClassName());
            }
            if (m_tie instanceof TieBase) {
                ((TieBase)m_tie).setWebServiceEndpoint(wep);
            }
            // The handler chain is built before any target exists.
            if (m_wep.hasHandlers()) {
                m_handlerChain = createHandlerChain();
            }
            // Called from this constructor, so an override runs before the subclass constructor
            // body and must not depend on subclass fields.
            if (treatSpecial()) {
                final Remote target =
                    AccessController.doPrivileged(new PrivilegedAction<Remote>() {
                            public Remote run() {
                                // createTarget runs privileged, so implementation class loading
                                // and instantiation happen with this code's permissions.
                                return createTarget();
                            }
                        });
                m_tie.setTarget(target);
                // Lifecycle init runs only after the tie holds the target.
                JAXRPCProcessor.callInitIfImplementsServiceLifecycle(target, this);
            }
        } catch (IllegalAccessException e) {
            ServerMessages.failedToInitializeTieClass(wep.getTieClassName(), e);
            JAXRPCException jxp =
                new JAXRPCException("Error loading Tie: " + wep.getTieClassName() + "." +
                                    e.getMessage());
            jxp.initCause(e);
            throw jxp;
        } catch (InstantiationException e) {
            ServerMessages.failedToInitializeTieClass(wep.getTieClassName(), e);
            JAXRPCException jxp =
                new JAXRPCException("Error loading Tie: " + wep.getTieClassName() + "." +
                                    e.getMessage());
            jxp.initCause(e);
            throw jxp;
        } catch (ClassNotFoundException e) {
            ServerMessages.failedToInitializeTieClass(wep.getTieClassName(), e);
            JAXRPCException jxp =
                new JAXRPCException("Error loading Tie: " + wep.getTieClassName() + "." +
                                    e.getMessage());
            jxp.initCause(e);
            throw jxp;
        } catch (EndpointInitializationException e) {
            ServerMessages.failedToInitializeTieClass(wep.getTieClassName(), e);
            JAXRPCException jxp =
                new JAXRPCException("Error creating SEI Impl. class" + e.getMessage());
            jxp.initCause(e);
            throw jxp;
        }
    }

    /**
     * Each name is loaded without initialization; any failure is silently ignored so one missing
     * class does not stop the rest.
     */
    private void preloadClasses(String[] classesToPreload) {
        for (String eachClass : classesToPreload) {
            try {
                Class.forName(eachClass, false, m_loader);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The endpoint's JAX-RPC handler chain: ServletPreHandler, the declared handlers in declared
     * order with their init-params and headers, then ServletPostHandler. The chain plays the SOAP
     * roles of the declared handlers.
     */
    private HandlerChain createHandlerChain() {
        List<HandlerInfo> handlerInfos = new ArrayList<>();
        Set<String> roles = new LinkedHashSet<>();
        try {
            // ServletPreHandler goes first, with an empty config map and no headers.
            handlerInfos.add(new HandlerInfo(ServletPreHandler.class, new HashMap(), new QName[0]));
            for (Handler handler : m_wep.getHandlerChain()) {
                // Roles and headers are copied into fresh insertion-ordered sets, and handler
                // classes are loaded through m_loader.
                handlerInfos.add(WsUtil.createHandlerInfo(new WebServiceHandler(handler.getClassName(), handler.getName(),
                    handler.getInitParams(), new LinkedHashSet<>(handler.getSoapRoles()),
                    new LinkedHashSet<>(handler.getSoapHeaders()), handler.getPorts()), m_loader));
                // Roles collected across handlers are de-duplicated in first-seen order, e.g.
                // roles [a, b] and [b, c] give chain roles a, b, c.
                roles.addAll(handler.getSoapRoles());
            }
            handlerInfos.add(new HandlerInfo(ServletPostHandler.class, new HashMap(), new QName[0]));
            HandlerChain handlerChain = new HandlerChainImpl(handlerInfos);
            handlerChain.setRoles(roles.toArray(new String[0]));
            return handlerChain;
        } catch (Exception e) {
            JAXRPCException jxp = new JAXRPCException("Error creating handler chain: " + e.getMessage());
            jxp.initCause(e);
            throw jxp;
        }
    }

    /**
     * Creates a target instance (of type java.rmi.Remote) for the endpoint.
     * @return a new target object as raw java.rmi.Remote
     */
    public abstract Remote createTarget() throws JAXRPCException;

    public Tie getTie() {
        return m_tie;
    }

    /** The endpoint's JAX-RPC handler chain, or null when it declares no handlers. */
    public HandlerChain getHandlerChain() {
        return m_handlerChain;
    }

    /**
     * Null when treatSpecial was false, since the constructor then never set a target on the tie.
     */
    public Remote getTarget() {
        return m_tie.getTarget();
    }

    /**
     * The base ignores the endpoint argument and returns the shared tie target.
     */
    public Remote getTarget(WebServiceEndpoint wep) throws EndpointInitializationException {
        return getTarget();
    }

    public Object getContext() {
        return m_context;
    }

    public void init() throws JAXRPCException {
    }

    /**
     * The handler chain is destroyed before the tie.
     */
    public void destroy() {
        if (m_handlerChain != null) {
            m_handlerChain.destroy();
        }
        m_tie.destroy();
    }

    /**
     * True makes the constructor create one shared target eagerly.
     */
    protected boolean treatSpecial() {
        return true;
    }

    public abstract void postInvoke();
}
