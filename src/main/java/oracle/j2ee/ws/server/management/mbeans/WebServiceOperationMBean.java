/*
 * Declares the management attributes of one port operation. Each getter's Description annotation
 * names a resource key in the WebServiceRes bundle for its text, and the statistics getters add a
 * Statistic annotation giving the J2EE statistic type of the value. The descriptive getters
 * declare JMXException for values that cannot be computed; the overloaded flag and the statistics
 * declare none.
 */
package oracle.j2ee.ws.server.management.mbeans;

import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.TimeStatistic;

import oracle.as.jmx.framework.annotations.Description;
import oracle.as.jmx.framework.annotations.Statistic;
import oracle.as.jmx.framework.annotations.StatisticType;

/**
 * Management interface of one operation of a web service port: its encodings, test page and
 * sample messages, and its request, response and fault statistics.
 */
public interface WebServiceOperationMBean {

  /**
   * By JMX naming the attribute is the text after get, so these lowercase-initial getters expose
   * inputEncoding, outputEncoding and so on.
   */
  @Description(resourceKey = "input_encoding", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  String getinputEncoding() throws JMXException;

  @Description(resourceKey = "output_encoding", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  String getoutputEncoding() throws JMXException;

  /**
   * Two forms of the operation's test page: a URL here and a path in the next getter.
   */
  @Description(resourceKey = "operation_test_page", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  String gettestPageURL() throws JMXException;

  @Description(resourceKey = "operation_test_page_path", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  String gettestPagePath() throws JMXException;

  /** A sample SOAP request of the operation, built from the WSDL. */
  @Description(resourceKey = "sample_request", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  String getsampleRequest() throws JMXException;

  /** A sample SOAP response of the operation, built from the WSDL. */
  @Description(resourceKey = "sample_response", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  String getsampleResponse() throws JMXException;

  /** True when the port has more than one operation of this name. */
  @Description(resourceKey = "overloaded", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  boolean getoverloaded();


  /**
   * A RangeStatistic reports a current value together with its low and high water marks, unlike
   * the single numbers of the count statistics below.
   */
  @Description(resourceKey = "active_range_oper", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.RangeStatistic)
  RangeStatistic getActiveRange();

  /**
   * A TimeStatistic reports the number of timed calls with their minimum, maximum and total time.
   */
  @Description(resourceKey = "service_time_oper", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.TimeStatistic)
  TimeStatistic getServiceTime();

  @Description(resourceKey = "fault_count", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.CountStatistic)
  CountStatistic getFaultCount();

  /**
   * Request and response ranges are range statistics, while the request and response counts and
   * total sizes further down are count statistics.
   */
  @Description(resourceKey = "request_range", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.RangeStatistic)
  RangeStatistic getRequestRange();

  @Description(resourceKey = "response_range", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.RangeStatistic)
  RangeStatistic getResponseRange();

  @Description(resourceKey = "request_count", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.CountStatistic)
  CountStatistic getRequestCount();

  @Description(resourceKey = "response_count", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.CountStatistic)
  CountStatistic getResponseCount();

  /**
   * The total size is reported as a CountStatistic, a single number, rather than as a range like
   * the request range above.
   */
  @Description(resourceKey = "request_total", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.CountStatistic)
  CountStatistic getRequestTotalSize();

  @Description(resourceKey = "response_total", resourceBundleBaseName = "oracle.j2ee.ws.server.management.mbeans.WebServiceRes")
  @Statistic(value = StatisticType.CountStatistic)
  CountStatistic getResponseTotalSize();
}
