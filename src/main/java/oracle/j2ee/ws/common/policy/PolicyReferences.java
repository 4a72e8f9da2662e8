package oracle.j2ee.ws.common.policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The policies attached to an endpoint, in attachment order. At most one reference each is kept
 * for the addressing, wsrm and mtom categories; the setters of a category replace the
 * references of that category.
 */
public class PolicyReferences {
  private final List<PolicyReference> references = new ArrayList<>();
  private boolean metadataComplete;

  public boolean isMetadataComplete() {
    return metadataComplete;
  }

  public void setMetadataComplete(boolean metadataComplete) {
    this.metadataComplete = metadataComplete;
  }

  /** Adds the reference, replacing one with the same URI. */
  public void addPolicyReference(PolicyReference reference) {
    removePolicyReference(reference.getURI());
    references.add(reference);
  }

  public List<PolicyReference> getPolicyReferences() {
    return references;
  }

  public boolean isEmpty() {
    return references.isEmpty();
  }

  public boolean hasUri(String uri) {
    for (PolicyReference r : references) {
      if (r.getURI().equals(uri)) {
        return true;
      }
    }
    return false;
  }

  public void removePolicyReference(String uri) {
    references.removeIf(r -> r.getURI().equals(uri));
  }

  /** Whether an MTOM policy is attached. */
  public boolean hasMtom() {
    return !ofCategory("mtom").isEmpty();
  }

  public void setAddressing(PolicyReference reference) {
    setCategory("addressing", List.of(reference));
  }

  public void setWsrm(PolicyReference reference) {
    setCategory("wsrm", List.of(reference));
  }

  public void setMtom(PolicyReference reference) {
    setCategory("mtom", List.of(reference));
  }

  public void setSecurity(List<PolicyReference> security) {
    setCategory("security", security);
  }

  public void setManagement(List<PolicyReference> management) {
    setCategory("management", management);
  }

  private List<PolicyReference> ofCategory(String category) {
    List<PolicyReference> list = new ArrayList<>();
    for (PolicyReference r : references) {
      if (category.equals(r.getCategory())) {
        list.add(r);
      }
    }
    return list;
  }

  private void setCategory(String category, List<PolicyReference> replacement) {
    for (Iterator<PolicyReference> it = references.iterator(); it.hasNext();) {
      if (category.equals(it.next().getCategory())) {
        it.remove();
      }
    }
    for (PolicyReference r : replacement) {
      addPolicyReference(r);
    }
  }

  /**
   * Adds the other set's references whose URIs are not attached yet, keeping an already attached
   * addressing, wsrm or mtom reference in place of the other set's one.
   *
   * @param takeMetadataComplete whether the other set's metadata-complete flag is taken over
   */
  public void merge(PolicyReferences other, boolean takeMetadataComplete) {
    if (other == null) {
      return;
    }
    for (PolicyReference r : other.references) {
      String c = r.getCategory();
      boolean single = "addressing".equals(c) || "wsrm".equals(c) || "mtom".equals(c);
      if (!hasUri(r.getURI()) && !(single && !ofCategory(c).isEmpty())) {
        references.add(r);
      }
    }
    if (takeMetadataComplete) {
      metadataComplete = other.metadataComplete;
    }
  }

  /** The references as policy-reference elements of the document. */
  public List<Element> toElementList(Document doc) {
    List<Element> list = new ArrayList<>();
    for (PolicyReference r : references) {
      list.add(r.toElement(doc));
    }
    return list;
  }
}
