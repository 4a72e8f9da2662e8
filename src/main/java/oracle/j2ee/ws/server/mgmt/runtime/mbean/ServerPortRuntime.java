/*
 * Manages one web service port as a management bean, keyed by PortId and owned by a global
 * ServerInterceptorRuntime. It holds the port's interceptor-port and operation child beans. It
 * also holds a staged interceptor pipeline, which deploy writes to the container configuration,
 * and a lazily built InterceptorChain, which reconfigure discards. deploy deploys the global bean,
 * then the pipeline, then every child, and then stamps lastDeployTime; revert drops the staged
 * pipeline and can also revert the children. The constructor registers the bean with its owner and
 * registers it, and destroy reverses this after destroying the chain and all children.
 */
package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.management.IntrospectionException;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;

import oracle.fabric.util.StringUtil;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorChain;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorChainImpl;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorPortRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.OperationRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.PortRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.WSMWebServiceRes;
import oracle.j2ee.ws.common.util.ModelMBeanInfoBuilder;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

public class ServerPortRuntime extends MBeanBase
    implements PortRuntime, ServerPortRuntimeMBean
{
    ServerInterceptorRuntime globalMBean;
    PortId portId;
    String[] deployedPipeline;
    /**
     * Pipeline waiting to be deployed. It is null until getStagedPipeline or setStagedPipeline
     * fills it, and revert clears it again. deploy writes it to the configuration only when it is
     * non-null.
     */
    String[] stagedPipeline;
    /**
     * Milliseconds since the epoch of the last successful deploy; it stays 0 until the first
     * deploy.
     */
    long lastDeployTime;

    /**
     * Chain built on the first getInterceptorChain call. It is read and replaced only under this
     * object's lock and is cleared by reconfigure.
     */
    InterceptorChain chain;
    
    Map interceptorPortMBeansByInterceptorName;
    /**
     * Operation beans keyed by OperationId; the ServerOperationRuntime constructor and destroy add
     * and remove entries here.
     */
    Map operationMBeansByOperationId;

    /**
     * globalMBean must be non-null. The port adds itself to the global bean before registering,
     * and it passes a null parent to the base class, unlike operation beans, which pass their
     * port.
     */
    public ServerPortRuntime(ServerInterceptorRuntime globalMBean, PortId portId) {
        super(globalMBean.getContainer(), null);
        this.portId = portId;
        lastDeployTime = 0l;
        interceptorPortMBeansByInterceptorName = new HashMap();
        operationMBeansByOperationId = new HashMap();

        this.globalMBean = globalMBean;
        this.globalMBean.addPort(this);

        revert(false);

        register();
    }


    /**
     * reconfigure runs right after unregister, so the cached chain is destroyed before any child
     * bean. Children are destroyed from array snapshots, and the maps are then set to null; the
     * null checks make a repeated call skip this work.
     */
    public void destroy() {
        unregister();

        reconfigure();

        if (interceptorPortMBeansByInterceptorName != null) {
            Object[] interceptors = interceptorPortMBeansByInterceptorName.values().toArray();
            for (int i = 0; i < interceptors.length; i++) {
                ServerInterceptorPortRuntime interceptorPortConfig =
                    (ServerInterceptorPortRuntime) interceptors[i];
                interceptorPortConfig.destroy();
            }
            interceptorPortMBeansByInterceptorName.clear();
            interceptorPortMBeansByInterceptorName = null;
        }
        
        if (operationMBeansByOperationId != null) {
            Object[] operations = operationMBeansByOperationId.values().toArray();
            for (int i = 0; i < operations.length; i++) {
                ServerOperationRuntime operationConfig =
                    (ServerOperationRuntime) operations[i];
                operationConfig.destroy();
            }
            operationMBeansByOperationId.clear();
            operationMBeansByOperationId = null;
        }

        revert(false);

        // Now take us out of the circular ownership list!
        if (globalMBean != null) {
            globalMBean.removePort(this);
            globalMBean = null;
        }
    }

    /**
     * The chain is swapped out under the lock but destroyed outside it. Callers of
     * getInterceptorChain are not blocked while the old chain is torn down, and the next call
     * builds a new chain.
     */
    public void reconfigure() {
        InterceptorChain oldChain;
        synchronized (this) {
            oldChain = chain;
            chain = null;
        }
        if (oldChain != null) {
            oldChain.destroy();
        }
    }


    public void postDeregister() {
        super.postDeregister();
        destroy();
    }


    // ****************************** WSM Port Config interface

    public PortId getportId() {
        return portId;
    }

    public long getlastDeployTime() {
        return lastDeployTime;
    }

    /**
     * Passes every interceptor name known to the registry, together with this port's configured
     * pipeline, to StringUtil.reorder and returns the result.
     */
    public String[] getPipeline() {
        return StringUtil.reorder(getContainer().getRegistry().getInterceptorNames(),
            getContainer().getConfig().getPipeline(portId));
    }

    /**
     * On the first call the stage is filled from the live configuration, so a later deploy writes
     * back the same pipeline unless setStagedPipeline has changed it.
     */
    public String[] getStagedPipeline() {
        if (stagedPipeline == null) {
            stagedPipeline = getPipeline();
        }

        return stagedPipeline;
    }


    /**
     * Stages the pipeline, marks the bean dirty and deploys at once, so the new pipeline is
     * written to the configuration before this method returns.
     */
    public void setStagedPipeline(String[] interceptorNames) {
        stagedPipeline = interceptorNames;
        setDirty();
        deploy();
    }

    
    /**
     * The order under the lock is: the global bean deploys with false, the staged pipeline is
     * saved, each interceptor-port child and then each operation child deploys, and only then are
     * lastDeployTime and the clean flag set. An exception partway through leaves the time
     * unchanged and skips setClean.
     */
    public void deploy() {
        synchronized (this) {
            globalMBean.deploy(false);

            if (stagedPipeline != null) {
                getContainer().getConfig().setPipeline(portId, stagedPipeline, false);
            }

            Iterator interceptorIter = interceptorPortMBeansByInterceptorName.values().iterator();
            while (interceptorIter.hasNext()) {
                ServerInterceptorPortRuntime interceptorPortConfig =
                    (ServerInterceptorPortRuntime) interceptorIter.next();
                interceptorPortConfig.deploy();
            }

            Iterator operationIter = operationMBeansByOperationId.values().iterator();
            while (operationIter.hasNext()) {
                ServerOperationRuntime operationConfig =
                    (ServerOperationRuntime) operationIter.next();
                operationConfig.deploy();
            }

            lastDeployTime = System.currentTimeMillis();

            setClean();
        }
    }


    /**
     * The revert operation exposed to management clients always reverts the children too.
     */
    public void revert() {
        revert(true);
    }

    /**
     * Clearing stagedPipeline makes the next getStagedPipeline reload from the configuration,
     * which discards staged changes. The constructor and destroy pass false, because the child
     * maps are empty at construction and null after destroy.
     */
    public void revert(boolean recursive) {
        synchronized (this) {
            stagedPipeline = deployedPipeline = null;

            if (recursive) {
                Iterator interceptorIter = interceptorPortMBeansByInterceptorName.values().iterator();
                while (interceptorIter.hasNext()) {
                    ServerInterceptorPortRuntime interceptorPortConfig =
                        (ServerInterceptorPortRuntime) interceptorIter.next();
                    interceptorPortConfig.revert();
                }

                Iterator operationIter = operationMBeansByOperationId.values().iterator();
                while (operationIter.hasNext()) {
                    ServerOperationRuntime operationConfig =
                        (ServerOperationRuntime) operationIter.next();
                    operationConfig.revert(true);
                }
            }

            setClean();
        }
    }


    // ****************************** Additional Inspectors, Mutators

    public Iterator getInterceptorPortMBeans() {
        return interceptorPortMBeansByInterceptorName.values().iterator();
    }


    public InterceptorPortRuntime getInterceptorPort(String interceptorName) {
        return (InterceptorPortRuntime) interceptorPortMBeansByInterceptorName.get(interceptorName);
    }


    /**
     * The entry is keyed by interceptor name, and any existing entry with that name is replaced.
     */
    public void addInterceptorPort(ServerInterceptorPortRuntime interceptorPort) {
        interceptorPortMBeansByInterceptorName.put(interceptorPort.getinterceptorName(), interceptorPort);
    }


    public void removeInterceptorPort(ServerInterceptorPortRuntime interceptorPort) {
        interceptorPortMBeansByInterceptorName.remove(interceptorPort.getinterceptorName());
    }


    public Iterator getOperations() {
        return operationMBeansByOperationId.values().iterator();
    }


    public OperationRuntime getOperation(OperationId operationId) {
        return (OperationRuntime) operationMBeansByOperationId.get(operationId);
    }


    public void addOperation(OperationRuntime operation) {
        operationMBeansByOperationId.put(operation.getOperationId(), operation);
    }


    public void removeOperation(OperationRuntime operation) {
        operationMBeansByOperationId.remove(operation.getOperationId());
    }
    

    // **************************** Utility methods

    public String createObjectName() {
        Hashtable keys = new Hashtable();
        keys.put("j2eeType", "WSMServiceConfig");
        keys.put("J2EEServer", "standalone");
        keys.put("J2EEApplication", portId.getAppName());
        if (portId.isBasedOnEJB21()) {
            keys.put("EJBModule", ObjectName.quote(portId.getModuleName()));
        } else {
            keys.put("WebModule", portId.getModuleName());
        }
        keys.put("WebService", quoteIfNecessary(portId.getServiceName().toString()));
        keys.put("WebServicePort", portId.getPortName());
        if (portId.getVersionID() != null) {
            keys.put("VersionID", portId.getVersionID());
        }

        return super.createObjectName(keys);
    }

    // **************************** MBeanInfo utilities

    private static Map infoCache = new HashMap();

    public Map getMBeanInfoCache() {
        return infoCache;
    }

    /**
     * Besides the attributes, deploy and revert are declared as ACTION operations, so management
     * clients can invoke them.
     */
    protected ModelMBeanInfo createModelMBeanInfo(Locale locale)
        throws NoSuchFieldException, NoSuchMethodException, IntrospectionException {
        ResourceBundle bundle = WSMWebServiceRes.getBundle(locale);
        ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder(this.getClass());
        builder.setDescription(bundle.getString("WSMServiceConfig_desc"));

        // ========== Attributes ==========
        ModelMBeanInfoBuilder.Attribute attribute = null;

        attribute = builder.addAttribute("eventProvider", Boolean.TYPE);
        attribute.setDescription(bundle.getString("event_provider"));
        attribute = builder.addAttribute("statisticsProvider", Boolean.TYPE);
        attribute.setDescription(bundle.getString("statistics_provider"));
        attribute = builder.addAttribute("stateManageable", Boolean.TYPE);
        attribute.setDescription(bundle.getString("state_manageable"));
        attribute = builder.addAttribute("objectName", String.class);
        attribute.setDescription(bundle.getString("object_name"));
        attribute = builder.addAttribute("ObjectName", ObjectName.class);
        attribute.setDescription(bundle.getString("Object_Name"));
        attribute = builder.addAttribute("dirty", Boolean.TYPE);
        attribute.setDescription(bundle.getString("dirty"));
        attribute = builder.addAttribute("lastDeployTime", Long.TYPE);
        attribute.setDescription(bundle.getString("lastDeployTime"));
        attribute = builder.addAttribute("portId", PortId.class);
        attribute.setDescription(bundle.getString("portId"));

        // ========== Operations ==========
        ModelMBeanInfoBuilder.Operation operation = null;
        operation = builder.addOperation("deploy", Void.TYPE);
        operation.setDescription(bundle.getString("deploy"));
        operation.setImpact(MBeanOperationInfo.ACTION);
        operation = builder.addOperation("revert", Void.TYPE);
        operation.setDescription(bundle.getString("revert"));
        operation.setImpact(MBeanOperationInfo.ACTION);
       
        return builder.getBeanInfo();
    }

    /**
     * Builds the chain on the first call with the given info and reuses it afterwards, so info
     * passed on later calls is ignored until reconfigure clears the cache. Holding the lock makes
     * concurrent first callers share one chain.
     */
    public InterceptorChain getInterceptorChain(InterceptorHandlerInfo info) {
        synchronized (this) {
            if (chain == null) {
                chain = new InterceptorChainImpl(portId, getContainer().getRuntime(), info);
            }
            return chain;
        }
    }



}
