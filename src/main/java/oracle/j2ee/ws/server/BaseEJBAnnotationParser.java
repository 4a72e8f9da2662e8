package oracle.j2ee.ws.server;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationInfo;
import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Singleton;
import javax.ejb.Stateless;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.wsdl.WSDLException;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointConfig;
import oracle.j2ee.ws.common.mapping.ServiceEndpointDeploymentMetadata;
import oracle.j2ee.ws.common.tools.api.EjbPort;
import oracle.j2ee.ws.common.tools.api.Port;
import oracle.j2ee.ws.common.tools.api.SoapPort;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.jaxws.EJBWebServiceAnnotationParser;
import oracle.j2ee.ws.server.jaxws.JaxWsEJBWebServiceAnnotationParser;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParser;
import oracle.webservices.portability.EjbAdapter;

/**
 * Common part of the parsers that turn an annotated session bean into web service descriptor
 * entries: it reads the web service annotations of the bean class, finds the bean's EJB name,
 * and generates the service endpoint interface of beans that declare none.
 */
public abstract class BaseEJBAnnotationParser extends WebServiceAnnotationParser implements EJBWebServiceAnnotationParser {

  /** EJB name of the bean being parsed; null when the class is not a session bean. */
  protected String ejbName;

  @Override
  protected void reset() {
    super.reset();
    ejbName = null;
  }

  /**
   * Reads the web service annotations of the bean class and its EJB name (the name of its
   * Stateless or Singleton annotation, else its simple class name). Returns the descriptor the
   * adapter already holds, if any; subclasses build the descriptor entries.
   */
  @Override
  public WebServicesDescriptor parseAnnotatedBean(String earName, ClassInfo aClass, ClassLoader tempClassLoader,
                                                  ClassLoader moduleClassLoader, EjbAdapter config, Context jarContext,
                                                  AnnotationManager annotationManager)
      throws ValidationException, WSDLException, IOException, InstantiationException, NamingException {
    parseAnnotatedClass(aClass);
    ejbName = findEjbName(aClass);
    return config != null ? config.getWebserviceDescriptor() : null;
  }

  private static String findEjbName(ClassInfo aClass) {
    AnnotationInfo bean = aClass.getAnnotation(Stateless.class.getName());
    if (bean == null) {
      bean = aClass.getAnnotation(Singleton.class.getName());
    }
    if (bean == null) {
      return null;
    }
    String name = bean.getStringProperty("name");
    if (name != null && name.trim().length() > 0) {
      return name.trim();
    }
    String cls = aClass.getName();
    return cls.substring(cls.lastIndexOf('.') + 1);
  }

  /**
   * When the bean needs a generated service endpoint interface, makes the rest of the modeling
   * use the name of that interface. The modeled SOAP port becomes an EJB 3.0 port of the bean,
   * so the descriptor's port component links to the bean by its EJB name.
   */
  protected void processSEIGeneration(ServiceEndpointDeploymentMetadata deploymentMetaData, ServiceEndpointConfig seConfig) {
    if (deploymentMetaData.isSeiNeedsGeneration() && deploymentMetaData.getServiceEndpointInterface() != null) {
      seConfig.setEndpointInterfaceClass(deploymentMetaData.getServiceEndpointInterface());
    }
    Port port = deploymentMetaData.getPort();
    if (ejbName != null && port instanceof SoapPort && !(port instanceof EjbPort)) {
      deploymentMetaData.setPort(new EjbPort((SoapPort) port, ejbName, null, "3.0"));
    }
  }

  /** Records on the EJB module that the bean now exposes the given endpoint interface. */
  protected void updateEJBEndpointInterface(EjbAdapter config, String endpointInterface, String ejbName) {
    if (config != null && endpointInterface != null && ejbName != null) {
      config.setServiceEndpointInterface(ejbName, endpointInterface);
    }
  }

  /**
   * Generates the service endpoint interface named by the metadata from the public methods of
   * the bean class (for JAX-RPC beans it extends java.rmi.Remote), stores its class bytes on the
   * endpoint and records it on the EJB module.
   */
  protected void generateServiceEndpointInterface(ClassInfo aClass, EjbAdapter config,
                                                  ServiceEndpointDeploymentMetadata mapping, WebServiceEndpoint wse,
                                                  ClassLoader classLoader) throws ValidationException {
    String seiName = mapping.getServiceEndpointInterface();
    if (seiName == null) {
      throw new ValidationException("No service endpoint interface name for bean " + aClass.getName());
    }
    Class<?> beanClass;
    try {
      beanClass = Class.forName(aClass.getName(), false, classLoader);
    } catch (ClassNotFoundException | LinkageError e) {
      throw new ValidationException(e);
    }
    List<Method> methods = new ArrayList<>();
    for (Method m : beanClass.getMethods()) {
      if (m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
        methods.add(m);
      }
    }
    Class<?>[] ext = (this instanceof JaxWsEJBWebServiceAnnotationParser) ? null : new Class<?>[] {java.rmi.Remote.class};
    byte[] bytes = new SEIBytecodeGenerator().generateSEI(seiName, methods.toArray(new Method[0]), ext);
    if (wse != null) {
      wse.setSEIClassBytes(bytes);
    }
    updateEJBEndpointInterface(config, seiName, ejbName);
  }
}
