/*
 * Sets up a provider endpoint's server interceptor pipeline and registers its JMX management
 * beans. The interceptor container is acquired lazily from InterceptorContainerFactory under a
 * lock on this object. unregisterProcessMBeans removes the port from that container, releases it
 * and clears the field, so a later call acquires a new one. Registration creates the port MBean,
 * then one MBean per endpoint operation, records each in WebServicesDescriptorRuntime, and starts
 * the port last. Unregistration looks them up there again, stops the port and removes them from
 * the MBean server.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;

import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.wsdl.Definition;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorPortRuntime;
import oracle.j2ee.ws.common.util.Features;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.management.mbeans.ExtendedModelMBean;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperationMBean;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.management.mbeans.WebServicePortMBean;
import oracle.j2ee.ws.server.mgmt.runtime.InterceptorContainerFactory;
import oracle.j2ee.ws.server.mgmt.runtime.SuperServerInterceptorPipeline;
import oracle.j2ee.ws.server.mgmt.runtime.mbean.ServerInterceptorPortRuntime;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.management.AbstractProviderInterceptorPipeline;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.WebServiceOperationInfo;
import oracle.webservices.management.PortId;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;

import org.w3c.dom.Element;

public class GenericProviderInterceptorPipeline extends AbstractProviderInterceptorPipeline {
    private InterceptorContainer m_interceptorContainer = null;
    /**
     * Decides whether a failed MBean registration is thrown or only logged; the static block
     * overwrites this initial value.
     */
    private static boolean throwExceptionOnMbeanError = true;
    
    protected final static PortableMBeanFactory pmbf_;
    
    @Override
    public boolean isManagementFeatureEnabled(String feature) {
        InterceptorContainer interceptorContainer = getInterceptorContainer();
        WebServiceEndpointInfo endpoint = getProcessor().getEndpoint();
        PortId portId = getPortId(endpoint);
        InterceptorPortRuntime portRuntime = interceptorContainer.getRuntime().getInterceptorPort(feature, portId);
        ServerInterceptorPortRuntime serverInterceptorPortRuntime = (ServerInterceptorPortRuntime)portRuntime;
        if (serverInterceptorPortRuntime == null) {
            return false;
        }
        return serverInterceptorPortRuntime.isenabled();
    }
    
    static {
        // If building the factory throws anything, the stack trace is printed and pmbf_ stays null
        // instead of class loading failing.
        PortableMBeanFactory instance = null;
        try {
            instance = new PortableMBeanFactory();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        pmbf_ = instance;
        // Registration errors propagate only when the "mbeans" feature is enabled.
        throwExceptionOnMbeanError = Features.isEnabled("mbeans");
    }

    public GenericProviderInterceptorPipeline(PortId portId, String pathInfo, URL wsdlURL, ProviderProcessor processor,
                                              Definition processWsdl, Element config, DynamicEndpointNameHelper helper) throws InstanceAlreadyExistsException {
        super(portId, pathInfo, wsdlURL, processor, processWsdl, config, helper);
    }

    @Override
    protected InterceptorHandler createServerPipeline(WebServiceEndpointInfo endpoint, InterceptorContainer container,
                                                      InterceptorHandlerInfo handlerInfo) {
        // The endpoint must be a ProviderPort, or the cast throws. The binding model tied to this
        // pipeline's path is tried first, with the port's default model as fallback, and a null
        // endpoint leaves the policy subject null.
        ProviderPort providerPort = (ProviderPort) endpoint;
        PolicySubject policySubject = null;
        if (providerPort != null) {
            policySubject = providerPort.getWsBindingModel(m_pathInfo);

            if (policySubject == null) {
                policySubject = providerPort.getWsBindingModel();
            }
        }
        SuperServerInterceptorPipeline pipeline =
            new SuperServerInterceptorPipeline((WebServiceEndpointModel) endpoint, container, handlerInfo, policySubject);
        return pipeline;
    }

    @Override
    protected void registerWebServiceMBeans(DynamicEndpointNameHelper helper) throws Exception {
        // Without a processor nothing is registered and no error is raised.
        if (m_processor == null) return;
        WebServiceEndpointInfo endpoint = m_processor.getEndpoint();
        String appCfgName = m_processor.getModuleName();
        String appName = m_processor.getAppName();

        // Names the port MBean after the port QName's local part, or after the endpoint name when
        // the endpoint has no port QName.
        String portMBeanName =
            (endpoint.getPortName() == null) ? endpoint.getEndpointName() : endpoint.getPortName().getLocalPart();

        WebServicePort mbean =
            new WebServicePort(portMBeanName, appCfgName, appName, endpoint.implementedByEjbComponent(), endpoint, helper);
        try {
            ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
            PortableMBeanFactory mBeanFactory = mgmt.getMBeanFactory();
            // With no factory, only a warning is logged and neither the port nor its operations
            // get MBeans.
            if (null != mBeanFactory) {
                Object mbeanImpl = mBeanFactory.createMBean(mbean, WebServicePortMBean.class);
                safeRegisterMBean(mbeanImpl, mbean.getObjectName());
                WebServicesDescriptorRuntime.setMbean(endpoint, mbean);
                // Operation MBeans are registered before the port MBean is started. Any failure up
                // to this point leaves the port unstarted.
                registerWebServiceOperationMBeans(helper);
                mbean.start();
            } else {
                logger.warning("could not determine MBeanFactory");
            }

        } catch (Exception e) {
            // Logs the failure against the port name and rethrows the same exception.
            ServerMessages.fineMsgServletRegisterError(endpoint.getPortName(), e);
            throw e;
        }
    }

    private void registerWebServiceOperationMBean(WebServiceOperationInfo op, DynamicEndpointNameHelper helper) throws Exception {
        WebServiceEndpointInfo endpoint = m_processor.getEndpoint();
        String appCfgName = m_processor.getModuleName();
        String appName = m_processor.getAppName();
        // Each operation MBean carries the operation's local name, input, output and use, and is
        // added to the endpoint's list in WebServicesDescriptorRuntime, while the port MBean
        // replaces any earlier one there.
        WebServiceOperation mbean =
            new WebServiceOperation(op.getOperationName().getLocalPart(), op.getInputName(), op.getOutputName(), op.getUse(),
                                    endpoint.getEndpointName(), appCfgName, appName, endpoint.implementedByEjbComponent(), endpoint, helper);

        ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
        Object mbeanImpl = mgmt.getMBeanFactory().createMBean(mbean, WebServiceOperationMBean.class);
        safeRegisterMBean(mbeanImpl, mbean.getObjectName());
        WebServicesDescriptorRuntime.addMbean(endpoint, mbean);
    }

    private final static Logger logger = Logger.getLogger(GenericProviderInterceptorPipeline.class.getName());

    private final static String INTERNAL_PARTITIONNAME_TYPE = "Partition";
    
    private void safeRegisterMBean(Object mbeanImpl, ObjectName name) throws Exception {       
        // A failed partition lookup is treated as no partition.
        String partitionName = null;
        try {
            partitionName = ServerPlatformSupportFactory.getInstance().getPartitionName();
        }catch(Exception e) {
            partitionName = null;
        }
        
        final MBeanServer mbs = this.getMBeanServer();
        // Locks the MBean server so that removing stale beans and registering the new one run as
        // one step against other threads using this same lock.
        synchronized (mbs) {
            // Appending ",*" makes a pattern that matches this exact name and any name with extra
            // key properties, so older beans registered under the same keys are found.
            for (ObjectName objName : mbs.queryNames(new ObjectName(name + ",*"), null)) {
                try {
                    String pn = objName.getKeyProperty(INTERNAL_PARTITIONNAME_TYPE);
                    ServerMessages.getLogger().log(Level.FINE, "safeRegisterMBean check for "+objName 
                                                                + " , partition=" + partitionName);

                    // A match is removed only when its Partition key agrees with the current
                    // partition: both absent, or equal ignoring case. Example: with partition
                    // "p1", a match with Partition=P1 is removed, while Partition=p2 or no
                    // Partition key is kept.
                    if ((partitionName == null && pn != null) || (partitionName != null && pn == null))
                    {
                        continue;
                    }
                    else {
                        if (partitionName != null) {
                            if (!partitionName.equalsIgnoreCase(pn))    {
                                continue;
                            }
                        }
                        mbs.unregisterMBean(objName);
                    }
                } catch(Throwable t) {
                    // A failed removal is logged as a warning and the loop moves on to the next
                    // match.
                    ServerMessages.warningFailedToUnregisterMBean(objName.toString(), t);
                }
            }
            try {
                mbs.registerMBean(mbeanImpl, name);
            } catch(Exception t) {
                // When the "mbeans" feature is off, a registration failure is logged at FINE and
                // the method returns normally.
                if (throwExceptionOnMbeanError) {
                    throw t;
                } else {
                    logger.fine("Could not register mbean" + t.getMessage());
                }
            }
        }
    }

    @Override
    public void unregisterProcessMBeans() throws Exception {
        MBeanServer mbeanServer = getMBeanServer();
        WebServiceEndpointInfo endpoint = getProcessor().getEndpoint();
        // Looks up each operation's MBean by its local name. A missing entry makes
        // safeUnregisterMBean fail inside its catch, so it is skipped.
        for (Iterator ops = endpoint.getOperations().iterator(); ops.hasNext();) {
            WebServiceOperationInfo op = (WebServiceOperationInfo) ops.next();
            safeUnregisterMBean(mbeanServer, WebServicesDescriptorRuntime.getMbean(endpoint, op.getOperationName().getLocalPart()));
        }
        WebServicePort mbean = WebServicesDescriptorRuntime.getMbean(endpoint);
        // The port MBean is stopped before it is unregistered, and only when it is still
        // registered.
        if (mbean != null && mbean.isRegistered()) {
            mbean.stop();
            safeUnregisterMBean(mbeanServer, mbean);
        }
        // Remove port from the InterceptorContainer
        InterceptorContainer container = getInterceptorContainer();
        // Steps run in order: the port is removed from the container config, the pipeline is
        // destroyed, and only then is the container released.
        container.getConfig().removePort(this.getPortId(endpoint));
        m_pipeline.destroy();
        InterceptorContainerFactory.releaseInstance(container);
        synchronized (this) {
            // Clearing the field under the same lock as getInterceptorContainer makes the next
            // call acquire a new container.
            m_interceptorContainer = null;
        }
    }

    private void registerWebServiceOperationMBeans(DynamicEndpointNameHelper helper) throws Exception {
        for (Object o : getProcessor().getEndpoint().getOperations()) {
            WebServiceOperationInfo op = (WebServiceOperationInfo) o;
            registerWebServiceOperationMBean(op, helper);
        }
    }

    /**
     * Does nothing when there is no MBean server; a null MBean or an unknown name raises an error
     * inside the try and is ignored.
     */
    private void safeUnregisterMBean(MBeanServer mbeanServer, ExtendedModelMBean mbean) throws Exception {
        if (mbeanServer != null) {
            synchronized (mbeanServer) {
                try {
                    mbeanServer.unregisterMBean(mbean.getObjectName());
                } catch(Throwable e ) {
                    // Swallow this exception
                }
            }
        }
    }

    @Override
    protected InterceptorContainer getInterceptorContainer() {
        // The container is acquired once and reused until unregisterProcessMBeans releases it.
        synchronized (this) {
            if (m_interceptorContainer == null) {
                m_interceptorContainer = InterceptorContainerFactory.acquireInstance();
            }
            return m_interceptorContainer;
        }
    }
}
