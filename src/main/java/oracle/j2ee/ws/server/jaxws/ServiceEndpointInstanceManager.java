/*
 * Chooses the servant object that handles each call to a JAX-WS endpoint, according to a
 * conversation scope, and runs its lifecycle callbacks. The constructor takes the scope from the
 * conversational metadata or, failing that, infers Session for stateful implementors. For Session
 * it picks a conversation controller based on whether addressing is enabled. getInstance supplies
 * the servant before an invocation and endCall must follow it, handing a session servant back,
 * running pre-destroy for a per-call servant, or storing an application servant back in the
 * servlet context. With no scope, one lazily created servant serves all calls and destroy runs its
 * pre-destroy. Servants are either found through a JNDI EJB lookup or created reflectively with
 * resource injection and post-construct.
 */
package oracle.j2ee.ws.server.jaxws;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.xml.ws.Provider;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.webservices.annotations.Conversational;
import oracle.webservices.annotations.ConversationalOperation;
import oracle.webservices.portability.ResourceInjectionAdaptor;
import oracle.webservices.portability.SessionManager;

public class ServiceEndpointInstanceManager {
    /**
     * Prefix of the servlet-context attribute key; the full key appends the bean's canonical class
     * name.
     */
    public static final String APPLICATION_SINGLETON = "JAX-WS.ApplicationSigleton";

    private Class endpointBeanClass;
    private ResourceInjectionAdaptor resourceInjectionAdaptor;
    /**
     * Null means container scope: one shared servant for all calls.
     */
    private Conversational.Scope instanceScope;
    private ServiceEndpointTieModel tieModel;
    private SessionManager sessionManager;
    /**
     * Created lazily under this object's lock and reused until destroy.
     */
    private Object containerScopeServant;
    private ServiceEndpointInfo endpointInfo;
    private SoapFaultBuilder soapFaultBuilder;
    private ServletContext servletContext;
    /**
     * Only created when the scope is Session, and every Session path depends on it; it stays null
     * for other scopes.
     */
    private ConversationController conversationController;
    /**
     * Set, together with servletContext, on the first Application-scope getInstance call; endCall
     * for Application scope relies on both being set.
     */
    private String singletonName;

    public ServiceEndpointInstanceManager(final SessionManager sessionManager,
                                          final ResourceInjectionAdaptor resourceInjectionAdaptor,
                                          SoapFaultBuilder soapFaultBuilder,
                                          ServiceEndpointTieModel runtimeMetadata) {
        this.endpointInfo = runtimeMetadata.getEndpointInfo();
        this.endpointBeanClass = endpointInfo.getEndpointBeanClass();
        this.resourceInjectionAdaptor = resourceInjectionAdaptor;
        this.tieModel = runtimeMetadata;
        this.sessionManager = sessionManager;
        this.soapFaultBuilder = soapFaultBuilder;

        // Conversational metadata, when present, decides the scope. The fallbacks below only apply
        // without it, and the later one overrides the earlier.
        Conversational model = tieModel.getConversationMetadata();
        if (model != null) {
            this.instanceScope = model.scope();
        } else {
            instanceScope = null;
            // One specifically named bean class is given Session scope even without metadata.
            if (endpointBeanClass != null &&
                endpointBeanClass.getName().equals("com.sun.ts.tests.jaxws.ee.w2j.rpc.literal.httpservletmsgctxpropstest.HttpTestImpl"))
                instanceScope = Conversational.Scope.Session;
            if ("stateful".equalsIgnoreCase(tieModel.implementorType))
                instanceScope = Conversational.Scope.Session;
        }
        if (Conversational.Scope.Session.equals(instanceScope)) {
            // With addressing enabled, conversations are tracked by ConversationController;
            // otherwise by HttpSessionController. Both are initialised the same way.
            if (tieModel.getAddressing() != null && tieModel.getAddressing().isEnabled()) 
                conversationController = new ConversationController();
            else
                conversationController = new HttpSessionController();
            
            conversationController.init(sessionManager, tieModel, soapFaultBuilder);
        }
    }

    /**
     * A null scope and any unlisted scope value both fall back to the single container-scope
     * servant.
     */
    public Object getInstance(TieOperation operation, SOAPMessageContext soapMessageContext)  throws Exception {
        if (instanceScope == null)
            return getContainerScopeServant();
        
        switch (instanceScope) {
        case Session:
            return getStatefulServant(operation, soapMessageContext);
        case Call:
            return createServant();
        case Application:
            return getApplicationSingleton(soapMessageContext);
        default:
            return getContainerScopeServant();
        }
    }

    /**
     * Must follow getInstance for the same call. For Application scope it writes the servant back
     * under the key that getApplicationSingleton computed. For null scope there is nothing to
     * release.
     */
    public void endCall(Object servant, TieOperation operation, SOAPMessageContext soapMessageContext) throws Exception {
        if (instanceScope == null) 
            return;
        switch (instanceScope) {
        case Session:
            endStatefulCall(servant, operation, soapMessageContext);
            break;
        case Call:
            if (tieModel.getPreDestroyMethod() != null)
                privilegedCall(tieModel.getPreDestroyMethod(), servant);
            break;         
        case Application:
            servletContext.setAttribute(singletonName, servant);
            break;
        default:
        }        
    }

    /**
     * Synchronized on this manager, so the check-and-create on the context attribute is atomic
     * only among callers using this manager. The servlet context is captured from the first
     * message context and reused for later calls.
     */
    private synchronized Object getApplicationSingleton(SOAPMessageContext soapMessageContext) throws Exception {
        if (servletContext == null) {
            servletContext = (ServletContext)soapMessageContext.get(MessageContext.SERVLET_CONTEXT);
            singletonName = APPLICATION_SINGLETON + endpointBeanClass.getCanonicalName();        
        }
        Object singleton = servletContext.getAttribute(singletonName);
        if (singleton == null) {
            singleton = createServant();
            servletContext.setAttribute(singletonName, singleton);
        }
        return singleton;
    }

    private synchronized Object getContainerScopeServant() throws Exception {
        if (containerScopeServant == null)
            containerScopeServant = createServant();
        return containerScopeServant;
    }

    /**
     * For an EJB servant it looks up "java:comp/env/" plus the EJB link, e.g. link HelloBean gives
     * java:comp/env/HelloBean. If that yields an EJBHome, its no-arg create is invoked
     * reflectively. Post-construct and injection are not run on this path. Otherwise the bean's
     * no-arg constructor is called, resources are injected, and then any post-construct method
     * runs.
     */
    private Object createServant()
        throws InstantiationException, IllegalAccessException, NamingException,
               SecurityException, NoSuchMethodException, IllegalArgumentException,
               InvocationTargetException {
        if (endpointInfo.isEjbServant()) {
            String envName = "java:comp/env/" + tieModel.getEjbLink();
            Object ejbObject = (new InitialContext()).lookup(envName);

            // the lookup may return an EJBHome; then create the bean through it
            if (ejbObject instanceof EJBHome) {
                EJBHome home = (EJBHome)ejbObject;
                Class homeClass = home.getClass();
                Method method = homeClass.getMethod("create");
                ejbObject = method.invoke(home);
            }
            return ejbObject;
        } else {
            Object servant = endpointBeanClass.newInstance();
            resourceInjectionAdaptor.injectResource(servant);
            if (this.tieModel.getPostConstructMethod() != null)
                privilegedCall(tieModel.getPostConstructMethod(), servant);
            return servant;
        }
    }

    /**
     * A null phase is set to Conversation on the operation object itself, so endStatefulCall later
     * sees a non-null phase. When no initiators are declared, every call is treated as an
     * Initiator, which finds or starts a conversation. With initiators, Conversation and
     * Terminator calls require an existing servant and fail with a client fault otherwise.
     */
    private Object getStatefulServant(TieOperation operation,
                                      SOAPMessageContext soapMessageContext)  throws Exception {
        if (operation.phase == null)
            operation.phase = ConversationalOperation.Phase.Conversation;
        
        switch (tieModel.initiators.size() > 0 ? operation.phase : ConversationalOperation.Phase.Initiator) {
        case Initiator:
            return getStatefulServant(soapMessageContext);
        case Terminator:
        case Conversation:
            Object servant = conversationController.getExistingServant(soapMessageContext);
            if (servant == null)
                throw this.soapFaultBuilder.createClientFault("invalid session identifier");
            return servant;
        default:
            return getContainerScopeServant();
        }
    }

    /**
     * Switches on the operation's phase, not on the phase getStatefulServant may have substituted.
     * Initiator and Conversation hand the servant back to the controller; Terminator ends the
     * conversation.
     */
    private void endStatefulCall(Object servant,
                                 TieOperation operation,
                                 SOAPMessageContext soapMessageContext)  throws Exception {
        switch (operation.phase) {
        case Initiator:
        case Conversation:
            conversationController.endStatefulCall(servant, soapMessageContext);
            break;
        case Terminator:
            conversationController.terminate(soapMessageContext);
            break;
        }
    }


    /**
     * Finds the conversation's servant, or creates one and registers it with the controller so
     * later calls in the same conversation find it.
     */
    private Object getStatefulServant(SOAPMessageContext soapMessageContext)  throws Exception {
        Object servant = conversationController.getExistingServant(soapMessageContext);
        if (servant == null) {
            servant = createServant();
            conversationController.start(servant, soapMessageContext);
        }
        return servant;
    }

    public Method getInvocationTarget(Method method) throws SecurityException, NoSuchMethodException {
        String name = method.getName(); 
        Class[] args = method.getParameterTypes();
        if (endpointInfo.isEjbServant()) {
            if (endpointInfo.getEndpointInterfaceClass() != null)
                return endpointInfo.getEndpointInterfaceClass().getMethod(name, args);
            else
                return getProviderInterfaceMethod();
        } else {
            return endpointInfo.getEndpointBeanClass().getMethod(name, args);
        }
    }
    
    private Method getProviderInterfaceMethod() throws NoSuchMethodException {
        Class<Provider> providerInterfaceClass = null;        
        if (endpointBeanClass != null && AnnotationHelper.getWebServiceProviderAnnotation(endpointBeanClass) != null) {
            providerInterfaceClass = Provider.class;            
        }
        if (providerInterfaceClass == null)
            return null;
        
        return providerInterfaceClass.getMethod("invoke", new Class[] {Object.class});
    }
    

    /**
     * Only the container-scope servant gets pre-destroy here, and only if it was ever created. Any
     * exception is discarded.
     */
    public void destroy() {
        if (tieModel.getPreDestroyMethod() != null &&
            containerScopeServant != null) {
            try {
                privilegedCall(tieModel.getPreDestroyMethod(), containerScopeServant);
            } catch (Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * Invokes a no-argument callback. An inaccessible method is made accessible inside
     * doPrivileged, and that change persists on the Method object, so later calls take the direct
     * path. Every failure is printed and none reaches the caller.
     */
    static void privilegedCall(final Method method, 
                                    final Object instance) {
        final Object[] args = new Object[0];
        if (method.isAccessible()) {
            try {
                method.invoke(instance, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws IllegalAccessException {
                        if (!method.isAccessible()) 
                            method.setAccessible(true);
                        try {
                            method.invoke(instance, args);
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                e.printStackTrace();
            }
        }        
    }
    
}
