package oracle.j2ee.ws.server.management.mbeans;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.namespace.QName;

import oracle.as.jmx.framework.InternalStateManagementFull;
import oracle.as.jmx.framework.InternalStateManagementLight;
import oracle.as.jmx.framework.InternalStateManagementLightSupport;
import oracle.as.jmx.framework.StateManagement;
import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.EventBroadcaster;
import oracle.as.jmx.framework.statistics.CountStatisticImpl;
import oracle.as.jmx.framework.statistics.RangeStatisticImpl;
import oracle.as.jmx.framework.statistics.StatisticImpl;
import oracle.as.jmx.framework.statistics.TimeStatisticImpl;
import oracle.dms.instrument.EventIntf;
import oracle.dms.instrument.PhaseEventIntf;
import oracle.dms.instrument.StateIntf;
import oracle.j2ee.ws.common.util.FileUtils;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.provider.WebServiceEndpointNameHelper;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;

/**
 * JSR 77 mbean for a specific implementated web services port.
 *
 */
public class WebServicePort extends ExtendedModelMBean implements WebServicePortMBean {
    /**
     * the name of this port.
     */
    private String name;

    /**
     * the web service qname this port implements.
     */
    private QName webService;

    /**
     * the module name from which this port originates.
     */
    private String module;
    /**
     * Selects the EJB default implementation type and is passed to the name helper.
     */
    private boolean ejbModule;

    /**
     * the application in which this port originates.
     */
    private String application;

    /**
     * reference to the measurement for the post operation.
     */
    private PhaseEventIntf postEvent;

    /**
     * reference to the measurement for the parse operation.
     */
    private PhaseEventIntf parseEvent;

    /**
     * reference to the measurement for the deserialize operation.
     */
    private PhaseEventIntf deserializeEvent;

    /**
     * reference to the measurement for the serialize operation.
     */
    private PhaseEventIntf serializeEvent;

    /**
     * current stat start time. used to determine the duration of the current stat.
     */
    private long statStartTime = -1;

    /**
     * the time of the last statistic sampling operation.
     */
    private long lastSampleTime;

    /**
     * the set of operations provided by this port.
     */
    private ArrayList operations;

    /**
     * running state of this deployed port
     */
    private boolean running;

    /**
     * the start time of this web service port.
     */
    private StateIntf startTime;
    private EventIntf totalFault;
    private String wsdlVersion;
    private String implementationVersion;
    private String implementationType;

    private String style;
    private String address;
    private String path;
    private String webModuleName;
    /**
     * Live source for the WSDL, service name and logging level; setloggingLevel writes through to
     * it.
     */
    private WebServiceEndpointInfo endpoint;
    private boolean exposeWsdl = true;

    /**
     * May be null until createObjectName or preRegister builds one.
     */
    private DynamicEndpointNameHelper nameHelper;
    private ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();

    /**
     * Constructor
     *
     * @param name the name of this port
     * @param application the application in which this port originates
     * @param helper the helper used to build the object name
     */
    protected WebServicePort(String name, String application, DynamicEndpointNameHelper helper)
            throws MBeanException, IntrospectionException, InstanceNotFoundException {
        this.name = name;
        this.application = application;
        this.nameHelper = helper;

        this.operations = new ArrayList();
        running = true;
    }

    public WebServicePort(String name, String module, String application, boolean ejbModule, WebServiceEndpointInfo endpoint, DynamicEndpointNameHelper helper)
            throws MBeanException, IntrospectionException, InstanceNotFoundException, MalformedURLException {
        this(name, application, helper);
        this.ejbModule = ejbModule;
        this.module = module;
        webModuleName = module;
        this.implementationType = getImplementorType(endpoint, ejbModule);
        this.webService = endpoint.getServiceName();
        // The service QName is resolved in order: the endpoint service name, then the provider's
        // WSDL service, then the web service QName. If that last one has no namespace, it is
        // rebuilt from the port name's namespace and the web service name. Example: port {urn:a}P
        // and web service name "Svc" give {urn:a}Svc.
        if (this.webService == null) {
            if (endpoint instanceof ProviderPort)
                this.webService = ((ProviderPort) endpoint).getWsdlService();
            if (this.webService == null) {
                this.webService = endpoint.getWebServiceQName();
                if (!QNameUtils.hasNamespace(this.webService)) {
                    QName qn = endpoint.getPortName();
                    if (qn != null)
                        this.webService = new QName(qn.getNamespaceURI(), endpoint.getWebServiceName());
                }
            }
        }
        this.path = endpoint.getEndpointAddressSubContextUri();
        this.endpoint = endpoint;
        style = endpoint.getStyle();
        this.nameHelper = helper;
    }

    private String getImplementorType(WebServiceEndpointInfo endpoint, boolean ejbModule) {
        // When the endpoint gives no type, EJB modules get "ejb2.1" and all others get
        // "java-class".
        String type = endpoint.getImplementorType();
        if (type == null)
            if (ejbModule)
                type = "ejb2.1";
            else
                type = "java-class";
        return type;
    }

    private String getWsdlAsString(WebServiceEndpointInfo endpoint) {
        String rtn = null;
        InputStream is = null;
        try {
            is = new BufferedInputStream(endpoint.getWsdlAsStream());
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileUtils.pipe(is, baos, 1024);
                // ByteArrayOutputStream.toString() decodes with the platform default charset. On
                // an IOException the method returns null.
                rtn = baos.toString();
            }
        } catch (IOException io) {
            // the wsdl could not be read; null is returned
        } finally {
            // Close errors are ignored, so a WSDL that was fully read is still returned.
            if (is != null)
                try {
                    is.close();
                } catch (IOException io) {
                }
        }

        return rtn;
    }

    /**
     * get the name of this web service port
     *
     * @return this port's name
     */
    public String getName() {
        return name;
    }

    /**
     * get the qname of the web service this port is associated with
     *
     * @return the web service this port impelments (wsdl service)
     */
    public QName getWebService() {
        return webService;
    }

    /**
     * get the module that this port originated in
     *
     * @return the module name
     */
    public String getModule() {
        return module;
    }

    /**
     * get the application that this port originated in
     *
     * @return the application name
     */
    public String getApplication() {
        return application;
    }


    /**
     * Static, so the MBeanInfo built for one port is reused by every WebServicePort instance.
     */
    private static Map infoCache = new HashMap();

    /**
     * return the MBeanInfo cache shared by all web service port MBeans.
     *
     * @return the map
     */
    public Map getMBeanInfoCache() {
        return infoCache;
    }

    /**
     * Create the MBeans object name noun name
     *
     * @return the String
     */
    @Override
    protected String createNounName() {
        // nameHelper is passed through unchanged. It is only filled in when null by
        // createObjectName and preRegister.
        return PlatformAdapterManager.getInstance().getManagementAdapter().createNounName(nameHelper);
    }

    /**
     * Create the MBeans object name noun type
     *
     * @return the String
     */
    @Override
    protected String createNounType() {
        return PlatformAdapterManager.getInstance().getManagementAdapter().getDMSNameAdapter().getPortNounType();
    }

    /**
     * Create the MBeans sensors
     */
    @Override
    protected void createSensors() {
        // Each sensor may come back null. A null sensor is skipped here, in destroySensors, in
        // faultOccurred and in getTotalFaultLong. The same derive value is used for all phase
        // events and the fault event.
        this.postEvent = createPhaseEvent("POSTs", "The HTTP POST request stats");
        if (this.postEvent != null) {
            this.postEvent.deriveMetric(511);
        }

        this.parseEvent = createPhaseEvent("PARSEs", "The SOAP PARSE request stats");
        if (this.parseEvent != null) {
            this.parseEvent.deriveMetric(511);
        }

        this.deserializeEvent = createPhaseEvent("DESERIALIZEs", "The SOAP DESERIALIZE request stats");
        if (this.deserializeEvent != null) {
            this.deserializeEvent.deriveMetric(511);
        }

        this.serializeEvent = createPhaseEvent("SERIALIZEs", "The SOAP SERIALIZE request stats");
        if (this.serializeEvent != null) {
            this.serializeEvent.deriveMetric(511);
        }

        this.startTime = createStateEvent("StartTime", (byte) 2, "long",
                "start time of the web service port");
        if (this.startTime != null) {
            this.startTime.deriveMetric(StateIntf.VALUE);
            // The start time is first recorded when the sensors are created.
            this.startTime.update(System.currentTimeMillis());
        }

        this.totalFault = createEvent("TotalFault", "Total faults of this service");
        if (this.totalFault != null) {
            this.totalFault.deriveMetric(511);
        }
    }

    /**
     * destroy the mbean sensors
     */
    @Override
    protected void destroySensors() {
        // Fields are nulled after destroy, so a second call does nothing and later fault reports
        // become no-ops.
        if (this.postEvent != null) {
            this.postEvent.destroy();
            this.postEvent = null;
        }

        if (this.parseEvent != null) {
            this.parseEvent.destroy();
            this.parseEvent = null;
        }

        if (this.deserializeEvent != null) {
            this.deserializeEvent.destroy();
            this.deserializeEvent = null;
        }

        if (this.serializeEvent != null) {
            this.serializeEvent.destroy();
            this.serializeEvent = null;
        }

        if (this.startTime != null) {
            this.startTime.destroy();
            this.startTime = null;
        }
        if (this.totalFault != null) {
            this.totalFault.destroy();
            this.totalFault = null;
        }

    }

    /**
     * Create a unique name for the MBean for this port deployement
     *
     * @return the String
     */
    @Override
    protected String createObjectName() {
        // The helper is built lazily from application, ejbModule, module, web service and name, so
        // these must already be set. The protected constructor leaves module and web service null.
        if (nameHelper == null) {
            nameHelper = new WebServiceEndpointNameHelper(this.getApplication(), ejbModule, this.getModule(), this.getWebService(), this.getName());
        }

        return nameHelper.createObjectName(this);
    }

    /**
     * add an operation to the port
     *
     * @param objectName the object name of the operation MBean
     */
    @Override
    public void addOperation(ObjectName objectName) {
        // Duplicates are not checked. The same name added twice is listed twice.
        operations.add(objectName);
    }

    /**
     * get the canonical object name of this MBean
     *
     * @return the java.lang.String
     * @throws javax.management.MalformedObjectNameException if unable to interpret it as a proper ObjectName
     */
    public String getobjectName() throws MalformedObjectNameException {
        // Canonical form lists key properties in lexical order, so equal names always compare
        // equal as strings.
        return getObjectName().getCanonicalName();
    }

    /**
     * Obtain the active range statistic
     *
     * @return the RangeStatisticImpl
     */
    @Override
    public RangeStatisticImpl getActiveRange() {
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.j2ee.ws.server.management.mbeans.WebServiceRes", jmxSupport_.getLocale());
        String descr = bundle.getString("active_range");

        // get the current number of requests being processed
        Number active = (Number) (this.postEvent.getValue(PhaseEventIntf.ACTIVE));

        // get the maximum number of requests being processed at once
        Number maxActive = (Number) (this.postEvent.getValue(PhaseEventIntf.MAX_ACTIVE));

        return new RangeStatisticImpl("ActiveRange", "thread", descr, this.statStartTime, this.lastSampleTime,
                maxActive.longValue(), 0, active.longValue());
    }

    /**
     * Obtain the parse request time statistic
     *
     * @return the TimeStatisticImpl
     */
    @Override
    public TimeStatisticImpl getParseRequestTime() {
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.j2ee.ws.server.management.mbeans.WebServiceRes", jmxSupport_.getLocale());
        String descr = bundle.getString("req_parsetime");

        Number count = (Number) (this.postEvent.getValue(PhaseEventIntf.COMPLETED));

        // minimum request parse time
        Number parseMin = (Number) (this.parseEvent.getValue(PhaseEventIntf.MIN_TIME));

        // maximum request parse time
        Number parseMax = (Number) (this.parseEvent.getValue(PhaseEventIntf.MAX_TIME));

        // total parsing time
        Number totalParseTime = (Number) (this.parseEvent.getValue(PhaseEventIntf.TIME));
        // TimeStatisticImpl takes max before min, so the order is count, max, min, total. The
        // count is the POST count, not a parse count, so min, max and total describe parsing while
        // count describes requests.
        return new TimeStatisticImpl("ParseRequestTime", "msecs", descr, this.statStartTime, this.lastSampleTime,
                count.longValue(), parseMax.longValue(), parseMin.longValue(), totalParseTime.longValue());
    }

    /**
     * Obtain the unmarshall request time statistic
     *
     * @return the TimeStatisticImpl
     */
    @Override
    public TimeStatisticImpl getUnmarshallRequestTime() {
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.j2ee.ws.server.management.mbeans.WebServiceRes", jmxSupport_.getLocale());
        String descr = bundle.getString("req_unmarshall_time");

        Number count = (Number) (this.postEvent.getValue(PhaseEventIntf.COMPLETED));

        // minimum request deserialize time
        Number deserializeMin = (Number) (this.deserializeEvent.getValue(PhaseEventIntf.MIN_TIME));

        // maximum request deserialize time
        Number deserializeMax = (Number) (this.deserializeEvent.getValue(PhaseEventIntf.MAX_TIME));

        // total deserialize time
        Number totalDeserializeTime = (Number) (this.deserializeEvent.getValue(PhaseEventIntf.TIME));

        // Same argument order as the parse statistic: count from the POST event, then max, min and
        // total of the deserialize event.
        return new TimeStatisticImpl("UnmarshallRequestTime", "msecs", descr, this.statStartTime, this.lastSampleTime,
                count.longValue(), deserializeMax.longValue(), deserializeMin.longValue(), totalDeserializeTime.longValue());
    }

    /**
     * Obtain the marshall response time statistic
     *
     * @return the TimeStatisticImpl
     */
    @Override
    public TimeStatisticImpl getMarshallResponseTime() {
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.j2ee.ws.server.management.mbeans.WebServiceRes", jmxSupport_.getLocale());
        String descr = bundle.getString("res_marshall_time");

        Number count = (Number) (this.postEvent.getValue(PhaseEventIntf.COMPLETED));

        // minimum request serialize time
        Number serializeMin = (Number) (this.serializeEvent.getValue(PhaseEventIntf.MIN_TIME));

        // maximum request serialize time
        Number serializeMax = (Number) (this.serializeEvent.getValue(PhaseEventIntf.MAX_TIME));

        // total serialize time
        Number totalSerializeTime = (Number) (this.serializeEvent.getValue(PhaseEventIntf.TIME));
        // Same argument order: count from the POST event, then max, min and total of the serialize
        // event.
        return new TimeStatisticImpl("MarshallResponseTime", "msecs", descr, this.statStartTime, this.lastSampleTime,
                count.longValue(), serializeMax.longValue(), serializeMin.longValue(), totalSerializeTime.longValue());
    }

    /**
     * Obtain the service time statstic
     *
     * @return the TimeStatisticImpl
     */
    @Override
    public TimeStatisticImpl getServiceTime() {
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.j2ee.ws.server.management.mbeans.WebServiceRes", jmxSupport_.getLocale());
        String descr = bundle.getString("service_time");

        // the number of requests processed
        Number count = (Number) (this.postEvent.getValue(PhaseEventIntf.COMPLETED));

        // minimum service time
        Number postMin = (Number) (this.postEvent.getValue(PhaseEventIntf.MIN_TIME));

        // maximum service time
        Number postMax = (Number) (this.postEvent.getValue(PhaseEventIntf.MAX_TIME));

        // total service time
        Number totalPostTime = (Number) (this.postEvent.getValue(PhaseEventIntf.TIME));
        return new TimeStatisticImpl("ServiceTime", "msecs", descr, this.statStartTime, this.lastSampleTime,
                count.longValue(), postMax.longValue(), postMin.longValue(), totalPostTime.longValue());

    }

    private long getTotalFaultLong() {
        // 0 is returned when the sensor is absent, so getTotalFault still works after
        // destroySensors.
        if (totalFault != null) {
            return ((Number) totalFault.getValue(EventIntf.COUNT)).longValue();
        }
        return 0;
    }

    /**
     * Obtain the total fault statistic
     *
     * @return the CountStatisticImpl
     */
    @Override
    public CountStatisticImpl getTotalFault() {
        ResourceBundle bundle = ResourceBundle.getBundle("oracle.j2ee.ws.server.management.mbeans.WebServiceRes", jmxSupport_.getLocale());
        String descr = bundle.getString("total_fault");
        return new CountStatisticImpl("TotalFault", "fault", descr, statStartTime, lastSampleTime, getTotalFaultLong());
    }

    /**
     * get the stat by name.
     *
     * @param name the name of the statistic
     * @return The statistic requested or null
     */
    public StatisticImpl getStatistic(String name) {
        StatisticImpl statistic = null;
        // Names match case-sensitively. An unknown name returns null, and a null name throws
        // NullPointerException.
        if (name.equals("ServiceTime")) {
            statistic = getServiceTime();
        } else if (name.equals("ActiveRange")) {
            statistic = getActiveRange();
        } else if (name.equals("TotalFault")) {
            statistic = getTotalFault();
        } else if (name.equals("ParseRequestTime")) {
            statistic = getParseRequestTime();
        } else if (name.equals("UnmarshallRequestTime")) {
            statistic = getUnmarshallRequestTime();
        } else if (name.equals("MarshallResponseTime")) {
            statistic = getMarshallResponseTime();
        }
        return statistic;
    }

    /**
     * get the names of all stats.
     *
     * @return an array containing the names
     */
    public String[] getStatisticNames() {
        // Same order as getStatistics. Keep both in step with the names accepted by getStatistic.
        String[] names =
                new String[]{"ServiceTime", "ActiveRange", "TotalFault",
                        "ParseRequestTime", "UnmarshallRequestTime", "MarshallResponseTime"};
        return names;
    }

    /**
     * get the stats
     *
     * @return fill an array containing all of the stats
     */
    public StatisticImpl[] getStatistics() {
        StatisticImpl[] stats =
                new StatisticImpl[]{getServiceTime(), getActiveRange(), getTotalFault(),
                        getParseRequestTime(), getUnmarshallRequestTime(), getMarshallResponseTime()};

        return stats;
    }

    /**
     * Return an array of ObjectName with the object names of the operations the port implements
     *
     * @return the ObjectName[]
     */
    @Override
    public ObjectName[] getoperations() {
        // Returns a new array each call, so callers cannot change the internal list through it.
        return (ObjectName[]) this.operations.toArray(new ObjectName[operations.size()]);
    }

    /**
     * Returns the wsdl definition version.
     *
     * @return the wsdl definition version.
     * @throws JMXException
     */
    @Override
    public String getwsdlVersion() throws JMXException {
        return wsdlVersion;
    }

    /**
     * Returns the implementation version, that is the java source version.
     *
     * @return implementation version.
     * @throws JMXException
     */
    @Override
    public String getimplementationVersion() throws JMXException {
        return implementationVersion;
    }

    /**
     * Returns the implementation type, that is the java source type.
     *
     * @return implementation type.
     * @throws JMXException
     */
    @Override
    public String getimplementationType() throws JMXException {
        return implementationType;
    }

    /**
     * Returns the wsdl definition.
     *
     * @return the wsdl definition.
     * @throws JMXException
     */
    @Override
    public String getwsdl() throws JMXException {
        // The WSDL is read again from the endpoint stream on every call.
        return getWsdlAsString(endpoint);
    }

    @Override
    public String getstyle() throws JMXException {
        return style;
    }

    @Override
    public String getaddress() throws JMXException {
        return address;
    }

    @Override
    public String getpath() throws JMXException {
        return path;
    }

    @Override
    public String getserviceName() throws JMXException {
        // Reads the endpoint on every call instead of the webService field resolved in the
        // constructor. Returns null when the endpoint has neither name.
        if (endpoint.getServiceName() != null) {
            return endpoint.getServiceName().getLocalPart();
        } else if (endpoint.getWebServiceName() != null) {
            return endpoint.getWebServiceQName().getLocalPart();
        }
        return null;
    }

    @Override
    public String getserviceNamespace() throws JMXException {
        return webService.getNamespaceURI();
    }

    @Override
    public String getwebModuleName() throws JMXException {
        return webModuleName;
    }

    @Override
    public boolean isexposeWsdl() {
        return exposeWsdl;
    }

    @Override
    public void setexposeWsdl(boolean exposeWsdl) {
        this.exposeWsdl = exposeWsdl;
    }

    @Override
    public String getloggingLevel() {
        Level level = endpoint.getLoggingLevel();
        // "NULL" stands for no level and matches the legal and default values declared on the
        // interface.
        return (level == null) ? "NULL" : level.getName();
    }

    @Override
    public void setloggingLevel(String loggingLevel) {
        if (loggingLevel != null) {
            loggingLevel = loggingLevel.trim().toUpperCase();
        }
        // Null, empty or "NULL" clears the level. Anything else goes to Level.parse, which throws
        // IllegalArgumentException for an unknown name and also accepts a numeric value, so "800"
        // gives INFO. Example: " fine " becomes "FINE".
        endpoint.setLoggingLevel(((loggingLevel == null) || (loggingLevel.length() == 0) || (loggingLevel.equals("NULL"))) ?
                null : Level.parse(loggingLevel));
    }

    /**
     * Return the port measurement for the post operation.
     *
     * @return reference to the post measurement
     */
    public final PhaseEventIntf getPostPhaseEvent() {
        return postEvent;
    }

    /**
     * Return the port measurement for the parse operation.
     *
     * @return reference to the pare measurement
     */
    public final PhaseEventIntf getParsePhaseEvent() {
        return parseEvent;
    }

    /**
     * Return the port measurement for the deserialze operation.
     *
     * @return reference to the deserializtion measurement
     */
    public final PhaseEventIntf getDeserializePhaseEvent() {
        return deserializeEvent;
    }

    /**
     * Return the port measurement for the serialize operation.
     *
     * @return reference to the serialize measurement
     */
    public final PhaseEventIntf getSerializePhaseEvent() {
        return serializeEvent;
    }

    /**
     * Set the last access time. The first call also sets the statistic start time.
     */
    public void setLastAccessTime() {
        this.lastSampleTime = System.currentTimeMillis();
        // -1 marks "not yet sampled". Until the first call, every statistic reports a start time
        // of -1 and a last sample time of 0.
        if (this.statStartTime == -1) {
            this.statStartTime = this.lastSampleTime;
        }
    }

    @Override
    public void faultOccurred() {
        // No-op when the fault sensor was never created or has been destroyed.
        if (totalFault != null) {
            totalFault.occurred();
        }
    }

    // make sure the name helper exists before registration
    @Override
    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        // Fills in the helper before super.preRegister, so the object name built during
        // registration has one. It uses the same inputs as createObjectName.
        if (nameHelper == null) {
            nameHelper = new WebServiceEndpointNameHelper(this.getApplication(), ejbModule, this.getModule(), this.getWebService(), this.getName());
        }
        return super.preRegister(server, name);
    }


    // State Management ////////////////////////////////////////////////////////////

    protected class StateManagementFunctionality implements InternalStateManagementLight {
        public void start() throws IllegalStateException {
            // The start time sensor is refreshed only on a stopped-to-running change, so repeated
            // start calls keep the first time. stop leaves all sensors in place.
            if (!WebServicePort.this.running) {
                WebServicePort.this.running = true;
                if (WebServicePort.this.startTime != null)
                    WebServicePort.this.startTime.update(System.currentTimeMillis());
            }
        }

        public void startRecursive() {
            start();
        }

        public void stop() throws IllegalStateException {
            if (WebServicePort.this.running) {
                WebServicePort.this.running = false;
            }
        }
    }

    protected EventBroadcaster eventBroadcaster_ = null;

    /**
     * Injected by the framework and needed before the first state management call.
     */
    @Inject
    public void setEventBroadcaster(EventBroadcaster eventBroadcaster) {
        eventBroadcaster_ = eventBroadcaster;
    }

    private InternalStateManagementFull stateManagementSupport_ = null;

    protected InternalStateManagementFull getStateManagementSupport() {
        // Built once, on first use, with whatever eventBroadcaster_ holds at that moment. A
        // broadcaster injected after the first state call is never seen by it. It starts in the
        // Stopped state.
        if (stateManagementSupport_ == null)
            stateManagementSupport_ = new InternalStateManagementLightSupport(new StateManagementFunctionality(),
                    eventBroadcaster_, jmxSupport_, this, StateManagement.Stopped.value(), -1L,
                    "oracle.j2ee.ws.server.management.mbeans.WebServiceRes",
                    "start", "state_running", "stop", "state_stopped", "state_failed");

        return stateManagementSupport_;
    }

    public int getstate() {
        return getStateManagementSupport().getState();
    }

    public long getstartTime() {
        return getStateManagementSupport().getStartTime();
    }

    public void start() throws IllegalStateException {
        getStateManagementSupport().start();
    }

    public void startRecursive() throws IllegalStateException {
        getStateManagementSupport().startRecursive();
    }

    public void stop() throws IllegalStateException {
        getStateManagementSupport().stop();
    }
}
