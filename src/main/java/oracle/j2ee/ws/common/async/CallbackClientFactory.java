package oracle.j2ee.ws.common.async;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import oracle.fabric.common.PolicySubject;
import oracle.wsm.policy.model.IPolicyReference;

/**
 * Makes the policy subject of an asynchronous service's callback client: the client that sends
 * responses to the requester's ReplyTo. It carries the policies of the service's own binding, so
 * the callback is secured as the request was.
 */
public final class CallbackClientFactory {
  private CallbackClientFactory() {
  }

  /**
   * The callback client's subject, or null when there is no async service or binding subject.
   */
  public static PolicySubject createPolicySubject(AsyncService asyncService, PolicySubject bindingSubject) {
    if (asyncService == null || bindingSubject == null) {
      return null;
    }
    return new CallbackSubject(bindingSubject, asyncService.getResponseServiceRefName());
  }

  private static final class CallbackSubject implements PolicySubject {
    private final PolicySubject binding;
    private final String name;
    private TYPE type = TYPE.REFERENCE_BINDING;
    private String applicationName;
    private String compositeName;

    CallbackSubject(PolicySubject binding, String name) {
      this.binding = binding;
      this.name = name;
      this.applicationName = binding.getApplicationName();
      this.compositeName = binding.getCompositeName();
    }

    @Override
    public TYPE getPolicySubjectType() {
      return type;
    }

    @Override
    public void setPolicySubjectType(TYPE type) {
      this.type = type;
    }

    /** The binding's path followed by /callback and the callback service-ref name. */
    @Override
    public String getTopologyNodePath() {
      String base = binding.getTopologyNodePath();
      return (base != null ? base : "") + "/callback" + (name != null ? "/" + name : "");
    }

    @Override
    public String getApplicationName() {
      return applicationName;
    }

    @Override
    public void setApplicationName(String applicationName) {
      this.applicationName = applicationName;
    }

    @Override
    public String getCompositeName() {
      return compositeName;
    }

    @Override
    public void setCompositeName(String compositeName) {
      this.compositeName = compositeName;
    }

    @Override
    public List<IPolicyReference> getPolicyReferences() {
      return binding.getPolicyReferences();
    }

    @Override
    public Element getElement(Document document) {
      return binding.getElement(document);
    }
  }
}
