/*
 * Gives a JAX-RPC endpoint the servlet context, the current request, session and message context,
 * and finds or creates the service object for session or endpoint scope. The message context and
 * request sit in static ThreadLocals, so all instances on a thread share them; they must be set
 * before the getters return anything but null, and clear resets them. A session listener is added
 * once, when a servlet context is present and the implementor is a stateful Java one. Each
 * instance has its own name/value property map.
 */
package oracle.j2ee.ws.server;

import java.rmi.Remote;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;

import oracle.j2ee.ws.common.EndpointContext;
import oracle.j2ee.ws.common.http.EndpointServletRequestWrapper;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.DeploymentAdapter;

public class ServletEndpointContextImpl
    implements ServletEndpointContext, EndpointContext {

    private static final String SUBJECT_PROPERTY =
        "oracle.security.wss.subject";
    
    /**
     * Static and per-thread: written by setMessageContext, read by getMessageContext and reset by
     * clear, so a thread that never set it reads null.
     */
    private static ThreadLocal messageContext = new ThreadLocal();
    private static ThreadLocal httpRequest = new ThreadLocal();

    private ServletContext servletContext;
    private StatefulJavaHttpSessionListener httpListener;
    private J2EEImplementor implementor;
    private Map<String, Object> m_properties = new HashMap();

    private Logger logger = Logger.getLogger("ServletEndpointContextImpl");

    public ServletEndpointContextImpl(ServletContext c) {
        this(c, null);
    }

    public ServletEndpointContextImpl(
        ServletContext c, J2EEImplementor i) {
        servletContext = c;
        implementor = i;
        initStatefulJavaHttpSessionListener();
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * A principal stored under the authenticated-user property of the message context wins;
     * otherwise the raw, unwrapped request supplies it. Reads this thread's message context, so
     * setMessageContext must have run first.
     */
    public Principal getUserPrincipal() {
        MessageContext msgContext = getMessageContext();
        Principal user =
            (Principal) msgContext.getProperty("oracle.security.wss.authuser");
        Subject sub =
            (Subject) msgContext.getProperty(SUBJECT_PROPERTY);
        if (user != null) {
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER,"getUserPrincipal() User: " + user);
            }
            return user;
        }
        return getSessionFreeHttpServletRequest().getUserPrincipal();
    } 

    public HttpSession getHttpSession() {
        HttpServletRequest request = getHttpServletRequest();
        if (request != null) {
            // getSession() creates a session when none exists, so null comes back only when no
            // request is set on this thread.
            return request.getSession();
        }
        return null;
    }
    
    public MessageContext getMessageContext() {
        return (MessageContext) messageContext.get();
    }

    public Object getProperty(String propertyName) {
        return m_properties.get(propertyName);
    }
        
    @Override
    public void setProperty(String propertyName, Object value) {
        m_properties.put(propertyName, value);
    }
    

    void setMessageContext(MessageContext c) {
        messageContext.set(c);
    }

    HttpServletRequest getHttpServletRequest() {
        // wrap the current request for the endpoint
        Object o = (HttpServletRequest) httpRequest.get();
        // Each call builds a new wrapper around the stored request; a null request stays null.
        if (o != null) {
            o = new EndpointServletRequestWrapper((HttpServletRequest) o);
        }
        return (HttpServletRequest) o;
    }

    private HttpServletRequest getSessionFreeHttpServletRequest() {
        // the current request, not wrapped
        return (HttpServletRequest) httpRequest.get();
    }

    
    void setHttpServletRequest(HttpServletRequest r) {
        httpRequest.set(r);
    }

    /**
     * Resets both per-thread values so a later use of the same thread sees null, not an earlier
     * request.
     */
    void clear() {
        setMessageContext(null);
        setHttpServletRequest(null);
    }

    public boolean isUserInRole(String role) {
        return false;
    }
    
    J2EEImplementor getImplementor() {
       return implementor;
    }
    
    void setImplementor(J2EEImplementor implementor) {
        this.implementor = implementor;
        // Running the check again here adds the session listener when the implementor arrives
        // after construction.
        initStatefulJavaHttpSessionListener();
    }
    
    private void initStatefulJavaHttpSessionListener() {
        // Needing httpListener to be null keeps the listener to at most one per instance; any
        // other implementor type leaves none.
        if (httpListener == null && servletContext != null &&  implementor != null) {
            if (implementor instanceof J2EEStatefulJavaImplementor) {
                httpListener = new StatefulJavaHttpSessionListener();
                DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
                deploymentAdapter.addSessionListener(servletContext, httpListener,logger);
            }
        }
    }
    
    void setSessionTimeout(int i) {
        HttpSession session = getHttpSession();
        if (session.getMaxInactiveInterval() != i) {
            session.setMaxInactiveInterval(i);
        }
    }
        
    Remote getTarget (String scope, String target_key) throws EndpointInitializationException   {
        Remote servant = null;

        // Session scope keeps one servant per HTTP session under target_key and endpoint scope one
        // per servlet context; any other or null scope returns null.
        if (scope!=null && scope.equalsIgnoreCase("session")) {
          HttpSession session = getHttpSession();
          // replace a session whose timeout has been exceeded with a new one
          long sessionTimeElapsed = (System.currentTimeMillis() - session.getLastAccessedTime())/1000;
          // A max interval of zero or less skips this check. Example: last access at 1,000,000 ms
          // and now 1,130,000 ms gives 130 s; with a 120 s limit the session is invalidated and a
          // new one taken from a fresh request wrapper.
          if (session.getMaxInactiveInterval() > 0 &&
              sessionTimeElapsed >= session.getMaxInactiveInterval()) {
        	  session.invalidate();
        	  session = getHttpServletRequest().getSession(true);
          }
          servant = (Remote)session.getAttribute(target_key);
          if (servant == null) {
            // The new servant goes through callInitIfImplementsServiceLifecycle before it is
            // stored.
            servant = implementor.createTarget();
            JAXRPCProcessor.callInitIfImplementsServiceLifecycle(servant,implementor);
            session.setAttribute(target_key, servant);
          } else {
            session.setAttribute(target_key, servant);
          }

          if (servletContext !=null &&
              httpListener != null) {
            httpListener.listen(session,servant);
          }
        } else if ((scope!=null) && (scope.equalsIgnoreCase("endpoint"))) {
          // Locking on the servlet context makes check, create and store one step, so concurrent
          // requests do not each create a servant for the same key.
          synchronized (servletContext) {
            servant = (Remote)servletContext.getAttribute(target_key);
            if (servant == null) {
              servant = implementor.createTarget();
              JAXRPCProcessor.callInitIfImplementsServiceLifecycle(servant, implementor);
              servletContext.setAttribute(target_key,servant);
            }
          }
        }

        return servant;
    }
}
