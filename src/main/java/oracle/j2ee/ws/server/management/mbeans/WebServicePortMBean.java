package oracle.j2ee.ws.server.management.mbeans;

import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import oracle.as.jmx.framework.StateManagementProvider;
import oracle.as.jmx.framework.annotations.DefaultValue;
import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.Impact;
import oracle.as.jmx.framework.annotations.LegalValues;
import oracle.as.jmx.framework.annotations.Name;
import oracle.as.jmx.framework.annotations.Since;
import oracle.as.jmx.framework.annotations.Statistic;
import oracle.as.jmx.framework.annotations.StatisticType;

/**
 * Every description key below must exist in the WebServiceRes bundle, or the text cannot be
 * resolved.
 */
@Description(resourceKey = "WebServicePort_desc", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
@Since("1.0")
public interface WebServicePortMBean extends StateManagementProvider {

    /**
     * Return an array of ObjectNames with the object names of the operations the port implements
     *
     * @return the ObjectName[]
     * @throws JMXException
     *          if unable to return the operation MBeans
     */
    @Description(resourceKey = "operation_description", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public ObjectName[] getoperations() throws JMXException;

    /**
     * Returns the wsdl definition version.
     *
     * @return the wsdl definition version.
     * @throws JMXException
     */
    @Description(resourceKey = "wsdl_version", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getwsdlVersion() throws JMXException;

    /**
     * Returns the local name of the deployed web service.
     *
     * @return the service name.
     * @throws JMXException
     */
    @Description(resourceKey = "ServiceName_desc", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getserviceName() throws JMXException;

    /**
     * Returns the namesapce for the deployed web service
     *
     * @return the namespace for the deployed web service
     * @throws JMXException
     */
    @Description(resourceKey = "ServiceNamespace_desc", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getserviceNamespace() throws JMXException;

    /**
     * Returns the implentation version, that is the java source version.
     *
     * @return implementation version.
     * @throws JMXException
     */
    @Description(resourceKey = "implementation_version", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getimplementationVersion() throws JMXException;

    /**
     * Returns the implentation type, that is the java source type.
     *
     * @return implementation type.
     * @throws JMXException
     */
    @Description(resourceKey = "implementation_type", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getimplementationType() throws JMXException;

    /**
     * Returns the wsdl definition.
     *
     * @return the wsdl definition.
     * @throws JMXException
     */
    @Description(resourceKey = "wsdl_string", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getwsdl() throws JMXException;

    /**
     * Returns the web services style.
     *
     * @return the style.
     * @throws JMXException
     */
    @Description(resourceKey = "port_style", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getstyle() throws JMXException;

    /**
     * Returns the web services address.
     *
     * @return the address.
     * @throws JMXException
     */
    @Description(resourceKey = "address", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getaddress() throws JMXException;

    /**
     * Returns the web services path.
     *
     * @return the path.
     * @throws JMXException
     */
    @Description(resourceKey = "port_path", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getpath() throws JMXException;

    /**
     * The name of the deployed Web Module
     *
     * @return the name of the deployed Web Module
     * @throws JMXException
     */
    @Description(resourceKey = "web_module_name", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public String getwebModuleName() throws JMXException;

    /**
     * Under standard MBean naming this is-getter and the setter below form one writable attribute,
     * "exposeWsdl". The lowercase getters likewise give attribute names such as "operations" and
     * "wsdl". WebServicePort starts it as true.
     */
    @Description(resourceKey = "expose_wsdl", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    public boolean isexposeWsdl() throws JMXException;

    /**
     * The setter needs the same name stem and boolean type as isexposeWsdl, or the attribute
     * becomes read-only and this is exposed as an operation.
     */
    public void setexposeWsdl(boolean exposeWsdl);

    /**
     * Returns the runtime handler logging level.
     *
     * @return the logging level.
     */
    @Description(resourceKey = "logging_level", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @LegalValues({"NULL", "OFF", "SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST", "ALL"})
    @DefaultValue("NULL")
    public String getloggingLevel();

    /**
     * Sets the runtime handler logging level.
     *
     * @param loggingLevel the level name, or "NULL" to clear it
     */
    public void setloggingLevel(String loggingLevel);

    /**
     * add an operation to the port
     *
     * @param objectName the object name of the operation MBean
     */
    @Description(resourceKey = "add_operation", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Impact(1)
    public void addOperation(@Name("operationObjecName")
                             @Description(resourceKey = "operation_name",
                                     resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes") ObjectName objectName);

    /**
     * Exposed as an operation, since it matches no getter or setter pattern. Each call counts one
     * fault in the TotalFault statistic, and it does nothing when that sensor is absent.
     */
    @Description(resourceKey = "fault_occured", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Impact(1)
    void faultOccurred();

    /**
     * Obtain the active range statistic
     *
     * @return the RangeStatisticImpl
     */
    @Description(resourceKey = "active_range", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Statistic(value = StatisticType.RangeStatistic)
    public RangeStatistic getActiveRange();

    /**
     * Obtain the parse request time statistic
     *
     * @return the TimeStatisticImpl
     */
    @Description(resourceKey = "req_parsetime", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Statistic(value = StatisticType.TimeStatistic)
    public TimeStatistic getParseRequestTime();

    /**
     * Obtain the unmarshall request time statistic
     *
     * @return the TimeStatisticImpl
     */
    @Description(resourceKey = "req_unmarshall_time", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Statistic(value = StatisticType.TimeStatistic)
    public TimeStatistic getUnmarshallRequestTime();

    /**
     * Obtain the marshall response time statistic
     *
     * @return the TimeStatisticImpl
     */
    @Description(resourceKey = "res_marshall_time", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Statistic(value = StatisticType.TimeStatistic)
    public TimeStatistic getMarshallResponseTime();

    /**
     * Obtain the service time statstic
     *
     * @return the TimeStatisticImpl
     */
    @Description(resourceKey = "service_time", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Statistic(value = StatisticType.TimeStatistic)
    public TimeStatistic getServiceTime();

    /**
     * Obtain the total fault statistic
     *
     * @return the CountStatisticImpl
     */
    @Description(resourceKey = "total_fault", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
    @Statistic(value = StatisticType.CountStatistic)
    public CountStatistic getTotalFault();


}
