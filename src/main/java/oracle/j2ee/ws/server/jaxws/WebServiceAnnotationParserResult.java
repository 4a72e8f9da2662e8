/*
 * Bundles the three results of parsing one endpoint class's annotations into a value whose
 * references are fixed at construction and read back unchanged through the getters. Nothing is
 * checked, so a null passed in comes back as null.
 */
package oracle.j2ee.ws.server.jaxws;

import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.webservices.portability.ContainerWebServicesDescriptor;

/**
 * What parsing the annotations of one endpoint class gives: the web services descriptor built
 * (or extended), the endpoint's deployment metadata and the container's descriptor adapter.
 */
public class WebServiceAnnotationParserResult {

  private final WebServicesDescriptor webServicesDescriptor;
  private final ContainerWebServicesDescriptor webServicesDescriptorAdapter;
  private final ServiceEndpointDeploymentMetadata deploymentMetadata;

  /**
   * Arguments run descriptor, metadata, adapter, which is not the field order; since the three
   * types differ, swapping them fails to compile.
   */
  public WebServiceAnnotationParserResult(WebServicesDescriptor webServicesDescriptor,
                                          ServiceEndpointDeploymentMetadata deploymentMetadata,
                                          ContainerWebServicesDescriptor webServicesDescriptorAdapter) {
    this.webServicesDescriptor = webServicesDescriptor;
    this.webServicesDescriptorAdapter = webServicesDescriptorAdapter;
    this.deploymentMetadata = deploymentMetadata;
  }

  public ServiceEndpointDeploymentMetadata getDeploymentMetadata() {
    return deploymentMetadata;
  }

  public WebServicesDescriptor getWebServicesDescriptor() {
    return webServicesDescriptor;
  }

  public ContainerWebServicesDescriptor getWebServicesDescriptorAdapter() {
    return webServicesDescriptorAdapter;
  }
}
