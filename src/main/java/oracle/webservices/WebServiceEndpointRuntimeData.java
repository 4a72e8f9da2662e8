package oracle.webservices;

/**
 * Runtime data that a host platform attaches to a deployed endpoint and gets back from it.
 */
public interface WebServiceEndpointRuntimeData {
}
