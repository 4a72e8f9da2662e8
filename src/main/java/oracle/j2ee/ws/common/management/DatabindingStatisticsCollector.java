package oracle.j2ee.ws.common.management;

/**
 * Receives the timing events of the databinding layer: the start and the end (normal or
 * aborted) of reading a request into Java objects and of writing a response from them.
 */
public interface DatabindingStatisticsCollector {

  void recordDeserializeStart();

  void recordDeserializeStop();

  void recordDeserializeAbort();

  void recordSerializeStart();

  void recordSerializeStop();

  void recordSerializeAbort();
}
