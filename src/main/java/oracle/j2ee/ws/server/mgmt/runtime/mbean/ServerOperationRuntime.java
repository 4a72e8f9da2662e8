/*
 * Manages one operation of a web service port as a management bean, keyed by its OperationId and
 * owned by a ServerPortRuntime. The constructor adds the bean to its port's operation map, resets
 * its state and registers it. destroy undoes this: it destroys the child interceptor-operation
 * beans first and then detaches from the port. The child beans are held by interceptor name, and
 * deploy and revert walk them while holding this object's lock. Reconfiguration is passed on to
 * the port, and the overloaded flag is worked out from the other operations of the same port.
 */
package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.management.IntrospectionException;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;

import oracle.j2ee.ws.common.mgmt.runtime.InterceptorOperationRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.OperationRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.WSMWebServiceRes;
import oracle.j2ee.ws.common.util.ModelMBeanInfoBuilder;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

public class ServerOperationRuntime extends MBeanBase
    implements OperationRuntime, ServerOperationRuntimeMBean
{
    /**
     * Owning port. It is cleared at the end of destroy, after this bean has removed itself from
     * the port's operation map.
     */
    ServerPortRuntime portMBean;
    OperationId operationId;
    /**
     * Child interceptor-operation beans keyed by interceptor name; adding a second bean with the
     * same name replaces the first. Set to null by destroy.
     */
    Map interceptorOperationMBeans;


    /**
     * portMBean is used before any field is assigned, so it must be non-null; the bean joins the
     * port's map before register() is called.
     */
    public ServerOperationRuntime(ServerPortRuntime portMBean, OperationId operationId) {
        super(portMBean.getContainer(), portMBean);
        this.operationId = operationId;
        interceptorOperationMBeans = new HashMap();

        this.portMBean = portMBean;
        this.portMBean.addOperation(this);

        // A non-recursive revert only marks the bean clean, because the interceptor map is still
        // empty at this point.
        revert(false);

        register();
    }


    /**
     * Children are copied into an array before each is destroyed, so the loop never iterates the
     * live map. The null checks make a repeated call skip work that is already done.
     */
    public void destroy() {
        unregister();

        if (interceptorOperationMBeans != null) {
            Object[] interceptors = interceptorOperationMBeans.values().toArray();
            for (int i = 0; i < interceptors.length; i++) {
                ServerInterceptorOperationRuntime interceptorOperationConfig =
                    (ServerInterceptorOperationRuntime) interceptors[i];
                interceptorOperationConfig.destroy();
            }
            interceptorOperationMBeans.clear();
            interceptorOperationMBeans = null;
        }

        revert(false);

        // Now take us out of the circular ownership list!
        if (portMBean != null) {
            portMBean.removeOperation(this);
            portMBean = null;
        }
    }


    /**
     * Runs after the bean leaves management registration; it tears down the children and detaches
     * the bean from its port.
     */
    public void postDeregister() {
        super.postDeregister();
        destroy();
    }


    public Iterator getInterceptorOperations() {
        return interceptorOperationMBeans.values().iterator();
    }


    public InterceptorOperationRuntime getInterceptorOperation(String interceptorName) {
        return (ServerInterceptorOperationRuntime) interceptorOperationMBeans.get(interceptorName);
    }


    /**
     * The entry is keyed by getinterceptorName(), and any entry with the same name is replaced.
     */
    public void addInterceptorOperation(InterceptorOperationRuntime interceptorOperation) {
        interceptorOperationMBeans.put(interceptorOperation.getinterceptorName(), interceptorOperation);
    }


    public void removeInterceptorOperation(InterceptorOperationRuntime interceptorOperation) {
        interceptorOperationMBeans.remove(interceptorOperation.getinterceptorName());
    }


    // *************************** WSM Operation Config interface

    public String getoperationName() {
        return operationId.getOperationName();
    }
    

    public OperationId getOperationId() {
        return operationId;
    }
    

    // *************************** Implementation details

    public void reconfigure() {
        // The port drops its cached interceptor chain, so the next getInterceptorChain call on the
        // port builds a new one.
        portMBean.reconfigure();
    }


    /**
     * Package-private. ServerPortRuntime.deploy calls it for each operation while holding the
     * port's lock; it deploys each child and then marks this bean clean.
     */
    void deploy() {
        synchronized (this) {
            Iterator interceptorIter = interceptorOperationMBeans.values().iterator();
            while (interceptorIter.hasNext()) {
                ServerInterceptorOperationRuntime interceptorOperationConfig =
                    (ServerInterceptorOperationRuntime) interceptorIter.next();
                interceptorOperationConfig.deploy();
            }

            setClean();
        }
    }


    /**
     * With recursive false only the clean flag is reset; with true each child interceptor
     * operation is reverted first.
     */
    public void revert(boolean recursive) {
        synchronized (this) {
            if (recursive) {
                Iterator interceptorIter = interceptorOperationMBeans.values().iterator();
                while (interceptorIter.hasNext()) {
                    ServerInterceptorOperationRuntime interceptorOperationConfig =
                        (ServerInterceptorOperationRuntime) interceptorIter.next();
                    interceptorOperationConfig.revert();
                }
            }

            setClean();
        }
    }


    // This operation being overloaded is calculated lazily at the time of 
    // first request and then cached
    private Boolean overloaded = null;
    /**
     * Counts the port's operations whose name equals this one's, including this bean itself, so a
     * count of 2 or more means overloaded. For example, with operations echo, echo and ping, both
     * echo beans return true and ping returns false. The result is cached on the first call, so
     * operations added later do not change it.
     */
    public boolean getoverloaded() {
        if (overloaded == null) {
            // count how many operations have the same name that are loaded in the port
            int count = 0;
            String name = getoperationName();
            Iterator operations = portMBean.getOperations();
            while (operations.hasNext()) {
                ServerOperationRuntime operation = (ServerOperationRuntime)operations.next();
                if (name.equals(operation.getoperationName())) {
                    count++;
                }
            }
            overloaded = new Boolean(count > 1);
        }
        return overloaded;
    }

    /**
     * EJB 2.1 ports get a quoted EJBModule key and other ports a WebModule key. VersionID is added
     * only when it is non-null, and inputName and outputName only when they are non-empty.
     * Overloaded operations therefore get distinct names only when their input or output names
     * differ.
     */
    public String createObjectName() {
        PortId portId = operationId.getPortId();
        Hashtable keys = new Hashtable();
        keys.put("j2eeType", "WSMOperationConfig");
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
        keys.put("operation", quoteIfNecessary(operationId.getOperationName()));
        String input = operationId.getInputName();
        if (input != null && input.length() > 0) {
            keys.put("inputName", input);
        }
        String output = operationId.getOutputName();
        if (output != null && output.length() > 0) {
            keys.put("outputName", output);
        }

        return super.createObjectName(keys);
    }

    // **************************** MBeanInfo utilities

    private static Map infoCache = new HashMap();

    public Map getMBeanInfoCache() {
        return infoCache;
    }

    /**
     * Declares the attributes shown to management clients, with descriptions taken from the
     * locale's resource bundle; a missing key makes getString throw MissingResourceException.
     * Unlike the port bean, it declares no operations.
     */
    protected ModelMBeanInfo createModelMBeanInfo(Locale locale)
        throws NoSuchFieldException, NoSuchMethodException, IntrospectionException {
        ResourceBundle bundle = WSMWebServiceRes.getBundle(locale);
        ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder(this.getClass());
        builder.setDescription(bundle.getString("WSMOperationConfig_desc"));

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

        attribute = builder.addAttribute("operationName", String.class);
        attribute.setDescription(bundle.getString("operationName"));

        attribute = builder.addAttribute("overloaded", Boolean.TYPE);
        attribute.setDescription(bundle.getString("overloaded"));

        return builder.getBeanInfo();
    }

}
