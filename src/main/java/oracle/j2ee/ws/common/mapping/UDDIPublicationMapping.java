package oracle.j2ee.ws.common.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * What to publish about an endpoint in a UDDI registry: the service details and its keyed
 * references (categories).
 */
public class UDDIPublicationMapping {

  private String serviceName;
  private String businessKey;
  private String description;
  private String serviceKey;
  private String displayName;
  private String publisher;
  private String version;
  private String lifecycle;
  private String scope;
  private String compatibility;
  private String synchronicity;
  private final List<UDDIKeyedReferenceMapping> references = new ArrayList<UDDIKeyedReferenceMapping>();

  /** Name the service is published under. */
  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  /** Key of the owning UDDI business. */
  public String getBusinessKey() {
    return businessKey;
  }

  public void setBusinessKey(String businessKey) {
    this.businessKey = businessKey;
  }

  /** Description of the service. */
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /** UDDI key of the service. */
  public String getServiceKey() {
    return serviceKey;
  }

  public void setServiceKey(String serviceKey) {
    this.serviceKey = serviceKey;
  }

  /** Display name of the service. */
  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /** Publisher of the service. */
  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  /** Version of the service. */
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /** Lifecycle stage of the service. */
  public String getLifecycle() {
    return lifecycle;
  }

  public void setLifecycle(String lifecycle) {
    this.lifecycle = lifecycle;
  }

  /** Scope of the service. */
  public String getScope() {
    return scope;
  }

  public void setScope(String scope) {
    this.scope = scope;
  }

  /** Compatibility of the service. */
  public String getCompatibility() {
    return compatibility;
  }

  public void setCompatibility(String compatibility) {
    this.compatibility = compatibility;
  }

  /** Synchronicity of the service. */
  public String getSynchronicity() {
    return synchronicity;
  }

  public void setSynchronicity(String synchronicity) {
    this.synchronicity = synchronicity;
  }

  /** Adds a keyed reference. */
  public void addReference(String keyName, String keyValue) {
    references.add(new UDDIKeyedReferenceMapping(keyName, keyValue));
  }

  public List<UDDIKeyedReferenceMapping> getReferences() {
    return references;
  }
}
