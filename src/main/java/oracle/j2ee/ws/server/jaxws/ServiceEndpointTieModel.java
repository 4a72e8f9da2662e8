/*
 * Runtime metadata for one service endpoint. On top of the inherited model, it maps an input
 * action or a first body element to the operation mapping and to its Java method. It also keeps
 * Provider settings, injections, conversation settings, lifecycle methods and a fault listener.
 * ServiceEndpointTieModeler and TieOperationModeler fill it during modeling, and the runtime reads
 * it back through the getters. The four lookup maps change only together, in addOperationMapping
 * and clearOperationMapping, so they stay in step with the inherited mappings.
 */
package oracle.j2ee.ws.server.jaxws;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.runtime.OperationMapping;
import oracle.j2ee.ws.common.jaxws.runtime.ServiceEndpointRuntimeMetadata;
import oracle.j2ee.ws.common.metadata.Injection;
import oracle.webservices.annotations.Conversational;

/*
 * Holds runtime metadata for a service endpoint, including operation lookups,
 * provider settings, injections and conversational settings.
 */
public class ServiceEndpointTieModel extends ServiceEndpointRuntimeMetadata {
  /**
   * Service mode of a Provider endpoint; null for endpoints that are not providers.
   */
  
  private Service.Mode providerMessagingMode;
  /**
   * Created lazily by addInjection, so it stays null, not empty, until the first injection is
   * added.
   */
  private List<Injection> injections;
  private TieOperation providerInvokeMapping;
  private Class<?> providerMessageType;
  /**
   * Keyed by input action and by first body element QName; a later operation with the same key
   * replaces the earlier one.
   */
  protected Map<String, TieOperation> operationActions = new HashMap<String, TieOperation>();
  protected Map<QName, TieOperation> operationElNames = new HashMap<QName, TieOperation>();
  
  /**
   * Same keys as the two maps above, but they resolve straight to the Java method.
   */
  protected Map<String, Method> methodActions = new HashMap<String, Method>();
  protected Map<QName, Method> methodWpNames = new HashMap<QName, Method>();
  /**
   * Operations whose conversational phase is Initiator, added by
   * TieOperationModeler.processMethod.
   */
  List<TieOperation> initiators = new ArrayList<TieOperation>();
  
  String ejbLink;
  
  private Conversational conversation;
  protected boolean isAsyncService;
  
  private Method faultListener;
  
  private Method postConstructMethod;
  private Method preDestroyMethod;
  
  String implementorType;
  Integer implementorParamSessionTimeout;

  ServiceEndpointTieModel(ServiceEndpointInfo endpointInfo) {    
    super(endpointInfo);
  }
  
  public void addInjection(Injection inj) {
    if (injections == null)
      injections = new ArrayList<Injection>() ;
    
    injections.add(inj);
  }
  
  public List<Injection> getInjections() {
    return injections;
  }
  
  /**
   * Every mapping passed in must be a TieOperation or the casts throw ClassCastException;
   * TieOperationModeler only ever creates TieOperation instances.
   */
  protected void addOperationMapping(OperationMapping operation) {
    super.addOperationMapping(operation);
    this.operationActions.put(operation.getInputAction(), (TieOperation)operation);
    this.operationElNames.put(operation.firstBodyElement(), (TieOperation)operation);
    
    this.methodActions.put(operation.getInputAction(), operation.getMethod());
    this.methodWpNames.put(operation.firstBodyElement(), operation.getMethod()) ;
  }
  
  protected void clearOperationMapping() {
    super.clearOperationMapping();
    
    this.operationActions.clear();
    this.operationElNames.clear();
    
    this.methodActions.clear();
    this.methodWpNames.clear() ;
  }
  
  /**
   * Returns null when no operation was registered under this action.
   */
  public TieOperation getOperationMapping(String action) {
    return this.operationActions.get(action);
  }
  
  public TieOperation getOperationMapping(QName wrapperQName) {
    return this.operationElNames.get(wrapperQName);
  }
  
  public Method getMethod(String action) {
    return this.methodActions.get(action);
  }
  
  public Method getMethod(QName wrapperQName) {
    return this.methodWpNames.get(wrapperQName);
  }
  
  public void setProviderInvokeMapping(TieOperation operation) {
    this.providerInvokeMapping = operation;
  }
  
  public TieOperation getProviderInvokeMapping() {
    return this.providerInvokeMapping;
  }
  
  public void setProviderMessagingMode(Service.Mode mode) {
    this.providerMessagingMode = mode;
  }
  
  public Service.Mode getProviderMessagingMode () {
    return this.providerMessagingMode ;
  }
  
  public Class<?> getProviderMessageType() {
    return providerMessageType;
  }
  
  public void setProviderMessageType(Class<?> providerMessageType) {
    this.providerMessageType = providerMessageType;
  }
  
  public String getEjbLink() {
    return this.ejbLink;
  }
  
  public Conversational getConversationMetadata() {
    return conversation;
  }
  
  public void setConversationMetadata(Conversational c) {
    conversation= c;
  }

	ServiceEndpointInfo getEndpointInfo() {	
		return endpointInfo ;
	}
  
  /**
   * True only when a Conversational annotation is set and its access mode is Synchronized; a
   * missing annotation or a null access mode gives false.
   */
  boolean isSynchronizedAccessMode() {
    
    if ((conversation != null) && (conversation.accessMode() != null)) {
      return Conversational.AccessMode.Synchronized.equals(conversation.accessMode());
    }
    
    return false;
  }
  
  Method getPostConstructMethod() {
    return this.postConstructMethod;
  }
  
  void setPostConstructMethod(Method m) {
    this.postConstructMethod = m;
  }
  
  Method getPreDestroyMethod() {
    return this.preDestroyMethod;
  }
  
  void setPreDestroyMethod(Method m) {
    this.preDestroyMethod = m;
  }
  
  public Method getFaultListener() {
    return this.faultListener;
  }
  
  public void setFaultListener(Method m) {
    this.faultListener = m;
  }
  
  /**
   * For a Provider endpoint a messaging mode is set, so this returns false; otherwise the
   * superclass decides.
   */
  protected boolean riDatabinding(){
    return getProviderMessagingMode() == null && super.riDatabinding();
  }
}
