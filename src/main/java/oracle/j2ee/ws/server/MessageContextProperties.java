/*
 * String keys under which server code stores values in a message context, such as the servlet
 * context and the implementor that ServletContextualizer sets and reads.
 */
package oracle.j2ee.ws.server;

/**
 * Anything that implements or reads through this interface also sees every constant of
 * oracle.webservices.ServerConstants, which is a different type from the ServerConstants class in
 * this package.
 */
public interface MessageContextProperties extends oracle.webservices.ServerConstants {
	public static final String SERVLET_CONTEXT = "oracle.j2ee.ws.server.http.ServletContext";
	public static final String IMPLEMENTOR = "oracle.j2ee.ws.server.http.Implementor";
	public static final String ONE_WAY_OPERATION = "oracle.j2ee.ws.server.OneWayOperation";
	public static final String CLIENT_BAD_REQUEST = "oracle.j2ee.ws.server.http.ClientBadRequest";
	public static final String CLIENT_INVALID_CONTENT_TYPE = "oracle.j2ee.ws.server.http.ClientInvalidContentType";
	public static final String SOAP_ACTION = "oracle.j2ee.ws.server.http.SOAPAction";
	public static final String ATTACHMENTS_STREAMS = "oracle.j2ee.ws.attachments";
	public static final String REQUEST_CHARACTER_SET_ENCODING = "oracle.j2ee.ws.server.http.request.charset";
    // for MTOM response support: 
    public static final String RESPONSE_MTOM_SUPPORT = "oracle.j2ee.ws.server.http.response.mtom.support";
    public static final String SAAJ_STREAMING_ATTACHMENTS = "oracle.j2ee.ws.server.streaming.attachments";
    public static final String STREAM_PROVIDER_RESMPONSE = "oracle.j2ee.ws.server.stream.provider.response";
    public static final String TUBE_PROCESSOR_STATUS = "oracle.j2ee.ws.server.tube.processor.status";
}
