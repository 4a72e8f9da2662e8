/*
 * Brackets the request-reading and response-writing phases with DMS phase events, keeping the
 * token returned by start until the matching stop or abort. Every call fetches the port MBean anew
 * from the processor's endpoint, so a phase started while there was no MBean stays unrecorded even
 * if one appears later. With a single token per phase, an instance serves one request at a time; a
 * second start before stop overwrites the first token.
 */
package oracle.j2ee.ws.server.management;

import oracle.dms.instrument.PhaseEventIntf;
import oracle.j2ee.ws.common.management.DatabindingStatisticsCollector;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.WebServicesDescriptorRuntime;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;

/**
 * Times the databinding of one request on the port MBean of the processor's endpoint: reading
 * the request goes to its deserialize sensor, writing the response to its serialize sensor.
 * Nothing is recorded when the endpoint has no port MBean.
 */
public class DatabindingStatsticsCollectorImpl implements DatabindingStatisticsCollector {

  private final WebServiceProcessor processor;
  /**
   * Zero marks no open phase: start stores 0 when there is no event, and stop and abort skip the
   * event on 0 and then reset it, so a repeated stop makes no call.
   */
  private long deserializeToken;
  private long serializeToken;

  public DatabindingStatsticsCollectorImpl(WebServiceProcessor processor) {
    this.processor = processor;
  }

  public void recordDeserializeStart() {
    PhaseEventIntf event = deserializeEvent();
    deserializeToken = event == null ? 0 : event.start();
  }

  public void recordDeserializeStop() {
    PhaseEventIntf event = deserializeEvent();
    if (event != null && deserializeToken != 0) {
      event.stop(deserializeToken);
    }
    deserializeToken = 0;
  }

  public void recordDeserializeAbort() {
    PhaseEventIntf event = deserializeEvent();
    if (event != null && deserializeToken != 0) {
      event.abort(deserializeToken);
    }
    deserializeToken = 0;
  }

  public void recordSerializeStart() {
    PhaseEventIntf event = serializeEvent();
    serializeToken = event == null ? 0 : event.start();
  }

  public void recordSerializeStop() {
    PhaseEventIntf event = serializeEvent();
    if (event != null && serializeToken != 0) {
      event.stop(serializeToken);
    }
    serializeToken = 0;
  }

  public void recordSerializeAbort() {
    PhaseEventIntf event = serializeEvent();
    if (event != null && serializeToken != 0) {
      event.abort(serializeToken);
    }
    serializeToken = 0;
  }

  /**
   * Null when there is no processor or no MBean is registered for its endpoint.
   */
  private WebServicePort portMBean() {
    return processor == null ? null : WebServicesDescriptorRuntime.getMbean(processor.getEndpoint());
  }

  private PhaseEventIntf deserializeEvent() {
    WebServicePort mbean = portMBean();
    return mbean == null ? null : mbean.getDeserializePhaseEvent();
  }

  private PhaseEventIntf serializeEvent() {
    WebServicePort mbean = portMBean();
    return mbean == null ? null : mbean.getSerializePhaseEvent();
  }
}
