/*
 * Builds a ServiceEndpointTieModel for one endpoint on top of the generic runtime modeler.
 * createModel makes the model and keeps it in tieModel, so it must run before processAnnotation,
 * postModeling or the TieOperationModeler from createOperationModeler write to it.
 * processAnnotation reads class-level annotations to settle enveloping style, MTOM, Provider mode
 * and message type, addressing, the async flag and conversation settings. postModeling scans the
 * bean class's own declared methods and fields for lifecycle methods and injection points. The
 * response port type name is set from outside and read by TieOperationModeler to derive async
 * response actions.
 */
package oracle.j2ee.ws.server.jaxws;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.BindingType;
import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceRef;
import javax.xml.ws.soap.Addressing;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOM;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.runtime.OperationMappingModeler;
import oracle.j2ee.ws.common.jaxws.runtime.ServiceEndpointRuntimeModeler;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.metadata.FieldInjection;
import oracle.j2ee.ws.common.metadata.MessageEnvelopingStyle;
import oracle.webservices.annotations.Conversational;
import oracle.webservices.annotations.async.AsyncWebService;

public class ServiceEndpointTieModeler extends ServiceEndpointRuntimeModeler {
  ServiceEndpointTieModel tieModel;
  QName responsePortTypeName;
  
  public ServiceEndpointTieModeler(ServiceEndpointInfo endpointInfo, ClassLoader classLoader) {
    super(endpointInfo, classLoader);
  }
  
  protected ServiceEndpointTieModel createModel() {
    tieModel = new ServiceEndpointTieModel(endpointInfo);
    return tieModel;
  }
  
  /*
   * Looks up an annotation on the endpoint bean class, or through the modeler
   * when no bean class is set
   */
  protected <A extends Annotation> A getBeanAnnotation(Class<A> annotationType) {
    return (endpointInfo.getEndpointBeanClass() != null ? endpointInfo.getEndpointBeanClass().getAnnotation(annotationType) : (A) getAnnotation(annotationType));
  }
  
  /*
   * Overwrite to provide an operation modeler that would take conversational stuff
   * into account
   */
  protected OperationMappingModeler createOperationModeler() {
    return new TieOperationModeler(this);
  }
  
  /*
   * process runtime class annotations and set the flags of certain runtime-specific
   * behavior of the WebService
   */
  protected void processAnnotation() {
    super.processAnnotation();

    BindingType bindingType = getBeanAnnotation(BindingType.class);
    MTOM mtom = getBeanAnnotation(MTOM.class);
    
    /*
     * Compute a message enveloping style from annotations when none is set yet;
     * falls back to SOAP 1.1
     */
    MessageEnvelopingStyle envelopingStyle = runtimeMetadata.getEnvelopingStyle();
    // A style that is already present and specified is kept as is; only otherwise is the
    // BindingType annotation consulted, and that annotation may itself be absent.
    if (envelopingStyle == null || envelopingStyle.isUnspecified()) { 
      envelopingStyle = AnnotationHelper.getEnvelopingStyle(bindingType);
      if (envelopingStyle == null || (envelopingStyle.isUnspecified())){
        envelopingStyle = MessageEnvelopingStyle.SOAP11;
      }

      runtimeMetadata.setEnvelopingStyle(envelopingStyle);
    }

    /*
     * Check if MTOM was enabled with @BindingType annotation
     */
    if (bindingType != null && endpointInfo.getMtomEnabled() == null && endpointInfo.getProtocolBinding() == null) {
      runtimeMetadata.setMTOMEnabled(AnnotationHelper.isMTOMEnabled(bindingType));
    }

    /*
     * Check if @MTOM annotation is specified
     */
    if (mtom != null && endpointInfo.getMtomEnabled() == null) {
      runtimeMetadata.setMTOMEnabled(mtom.enabled());
    }
    
    // A non-null mode marks a Provider endpoint; only then is the message type looked up from the
    // bean's Provider interface.
    tieModel.setProviderMessagingMode(wsAttribs.getProviderMessagingMode());
    if(tieModel.getProviderMessagingMode() != null) {
      tieModel.setProviderMessageType(getProviderMessageType());
    }
    
    Addressing addressing = getBeanAnnotation(Addressing.class);
    AsyncWebService asyncWS = getBeanAnnotation(AsyncWebService.class);
    tieModel.isAsyncService = asyncWS != null;

    // An explicit Addressing annotation takes precedence, so an async service that carries one
    // keeps its own enabled and required values.
    if (addressing != null) {
      runtimeMetadata.setAddressing(new AddressingFeature(addressing.enabled(), addressing.required()));
    }
    else if (asyncWS != null) {
      //@AsyncWebService requires Addressing enabled
      runtimeMetadata.setAddressing(new AddressingFeature(true, true));
    }
    
    Conversational conversational = getBeanAnnotation(Conversational.class);
    if (conversational != null) {
      tieModel.setConversationMetadata(conversational);
    }
  }
  
  /**
   * Scans only the interfaces the bean class declares directly, so for a bean implementing
   * Provider<Source> it returns Source.class. When no parameterized Provider is found there,
   * SOAPMessage is assumed.
   */
  private Class getProviderMessageType() {
    Type[] genericInterfaces = this.endpointInfo.getEndpointBeanClass().getGenericInterfaces();
    for (Type genericInterface : genericInterfaces) {
      if (genericInterface instanceof ParameterizedType) {
        ParameterizedType parameterizedType = (ParameterizedType) genericInterface;
        if (Provider.class.equals(parameterizedType.getRawType()) && (parameterizedType.getActualTypeArguments() != null))
          return (Class) parameterizedType.getActualTypeArguments()[0];
      }
    }

    return SOAPMessage.class;
  }

  /*
   * Post-process computes runtime metadata that requires introspection of all methods and fields
   * of the WebService implementor
   */
  protected void postModeling() {
    /*
     * Record post-construct and pre-destroy methods
     */
    for (Method m : getDeclaredMethods(endpointInfo.getEndpointBeanClass())) {
      // Only methods declared on the bean class itself are seen, not inherited ones. If several
      // methods carry the same annotation, the last one returned by reflection is kept, and
      // reflection gives no fixed order.
      if (m.isAnnotationPresent(PostConstruct.class)) {
        tieModel.setPostConstructMethod(m);
      }
      if (m.isAnnotationPresent(PreDestroy.class)){
        tieModel.setPreDestroyMethod(m);
      }
    }
    
    for (Field f : getDeclaredFields(endpointInfo.getEndpointBeanClass())) {
      /*
       * Record injected webservice client references
       */
      WebServiceRef wsref = f.getAnnotation(WebServiceRef.class);
      if (wsref != null) {
        tieModel.addInjection(new FieldInjection(f)); 
      }
      
      /*
       * Record injected webservice context
       */
      Resource res = f.getAnnotation(Resource.class);
      // A Resource annotation is recorded on a field of any type. The context type is matched by
      // class name, so a WebServiceContext loaded by another class loader still matches.
      if (res != null || f.getType().getName().equals(WebServiceContext.class.getName())) {
        tieModel.addInjection(new FieldInjection(f)); 
      }  
    }
  }

  /**
   * Read by TieOperationModeler while it processes each method; while it is null, no async
   * response action is derived.
   */
  public void setResponsePortTypeName(QName responsePortTypeName) {
    this.responsePortTypeName = responsePortTypeName;
  }
  
  public QName getResponsePortTypeName() {
    return this.responsePortTypeName;
  }
  
  
  /**
   * Reads the declared fields directly when no security manager is installed, otherwise inside a
   * privileged block. A failure there is rethrown as a WebServiceException wrapping the
   * PrivilegedActionException.
   */
  private static Field[] getDeclaredFields(final Class<?> clz) {
    try {
      return (System.getSecurityManager() == null) ? clz.getDeclaredFields() : AccessController.doPrivileged(new PrivilegedExceptionAction<Field[]>() {

        @Override
        public Field[] run() throws IllegalAccessException {
          return clz.getDeclaredFields();
        }
      });

    }
    catch (PrivilegedActionException pae) {
      throw new WebServiceException(pae); // wrap exception
    }
  }

  
  /**
   * Same privileged pattern as getDeclaredFields, applied to the declared methods.
   */
  private static Method[] getDeclaredMethods(final Class<?> clz) {
    try {
      return (System.getSecurityManager() == null) ? clz.getDeclaredMethods() : AccessController.doPrivileged(new PrivilegedExceptionAction<Method[]>() {

        @Override
        public Method[] run() throws IllegalAccessException {
          return clz.getDeclaredMethods();
        }
      });

    }
    catch (PrivilegedActionException pae) {
      throw new WebServiceException(pae); // wrap exception
    }
  }
}
