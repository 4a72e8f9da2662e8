package oracle.webservices.portability;

import java.util.Collection;

import javax.naming.Context;

import oracle.j2ee.ws.server.deployment.WebService;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;

/**
 * The web services descriptor of a web module as the host platform keeps it: the parsed descriptor
 * and its standard and proprietary XML forms.
 */
public interface ContainerWebServicesDescriptor {

  /** Sets the context the descriptors are deployed to. */
  void setDeploymentContext(Context context);

  /** Sets the parsed descriptor. */
  void setInternal(WebServicesDescriptor wsd);

  /** Returns the parsed descriptor. */
  WebServicesDescriptor getInternal();

  /** Returns the web services of the descriptor. */
  Collection<WebService> getWebServices();

  /** Returns oracle-webservices.xml, with deployment information when asked. */
  String getProprietaryDescriptorContents(boolean printDeploymentInfo);

  /** Returns webservices.xml. */
  String getStandardDescriptorContents();
}
