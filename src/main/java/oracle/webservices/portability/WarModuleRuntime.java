package oracle.webservices.portability;

import java.util.List;

import javax.naming.Context;

/**
 * A web module being deployed: its servlets, which annotation processing may add to, its source
 * and deployment contexts and its web services descriptor.
 */
public interface WarModuleRuntime {

  /** Returns the servlets of the module. */
  List<Servlet> getServlets();

  /** Adds a servlet to the module. */
  void addServlet(Servlet servlet);

  /** Returns the context the module's files are read from. */
  Context getSourceContext();

  /** Returns the context deployment files are written to. */
  Context getDeploymentContext();

  /** Returns the web services descriptor of the module, or null. */
  ContainerWebServicesDescriptor getWebServicesDescriptor();

  /** Sets the web services descriptor of the module. */
  void setWebServicesDescriptor(ContainerWebServicesDescriptor descriptor);
}
