/* Stand-in for the policy manager's advertisement engine: writes the attached policies of an endpoint into its WSDL. */
package oracle.wsm.advertisement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.xml.namespace.QName;

import com.ibm.wsdl.extensions.PopulatedExtensionRegistry;

import oracle.wsm.policy.advertisement.AdvertisementException;
import oracle.wsm.policy.constants.PolicyConstants.CATEGORIES_ENUM;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.wsdl.extensions.PolicyExtension;
import oracle.wsm.policy.wsdl.extensions.PolicyExtensionSerializer;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtension;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtensionSerializer;

/**
 * Publishes a policy set in a WSDL, on every binding of the definition.
 * <ul>
 * <li>Proprietary form (property "advertLevel" = "ORACLE"): a wsp:PolicyReference by URI for
 * each enabled policy.</li>
 * <li>Interoperable form (any other level): the content of each policy inlined in one
 * wsp:Policy per binding. Only policies with a standard assertion can be written this way:
 * addressing (wsaw:UsingAddressing, optional when the policy name says "optional") and MTOM
 * (wsoma:OptimizedMimeSerialization). Security and management policies have no content
 * known without a policy store and are left out.</li>
 * </ul>
 */
public class AdvertisementEngine {

  private static final QName USING_ADDRESSING =
      new QName("http://www.w3.org/2006/05/addressing/wsdl", "UsingAddressing");
  private static final QName OPTIMIZED_MIME =
      new QName("http://schemas.xmlsoap.org/ws/2004/09/policy/optimizedmimeserialization",
          "OptimizedMimeSerialization");

  /** Adds the policies of the set to the definition and returns the definition. */
  public Definition advertisePolicySet(Definition wsdl, IPolicySet policySet,
      Map<String, Object> properties) throws AdvertisementException {
    if (wsdl == null || policySet == null) {
      return wsdl;
    }
    boolean proprietary = "ORACLE".equals(properties.get("advertLevel"));
    List<IAssertion> assertions = proprietary ? null : standardAssertions(policySet);
    List<IPolicy> policies = new ArrayList<IPolicy>();
    for (Iterator<?> it = wsdl.getBindings().values().iterator(); it.hasNext();) {
      Binding binding = (Binding) it.next();
      if (proprietary) {
        for (IPolicyReference ref : policySet.getPolicyReferences()) {
          if (ref.isEnabled() && !ref.getURI().startsWith("#")) {
            addReference(binding, ref);
          }
        }
      } else if (!assertions.isEmpty()) {
        String id = binding.getQName().getLocalPart() + "_policy";
        if (!hasPolicy(wsdl, id)) {
          Policy policy = new Policy();
          policy.setPolicyId(id);
          policy.setAssertions(assertions);
          policies.add(policy);
        }
        addReference(binding, new PolicyReference("#" + id));
      }
    }
    if (!policies.isEmpty()) {
      PolicyExtension ext = new PolicyExtension();
      ext.setPolicies(policies);
      wsdl.addExtensibilityElement(ext);
    }
    registerSerializers(wsdl);
    return wsdl;
  }

  /** Lets the definition's writer write the policy elements added to it. */
  private static void registerSerializers(Definition wsdl) {
    ExtensionRegistry registry = wsdl.getExtensionRegistry();
    if (registry == null) {
      registry = new PopulatedExtensionRegistry();
      wsdl.setExtensionRegistry(registry);
    }
    new PolicyExtensionSerializer().registerSerializer(registry);
    new PolicyReferenceExtensionSerializer().registerSerializer(registry);
  }

  private static List<IAssertion> standardAssertions(IPolicySet policySet) {
    List<IAssertion> assertions = new ArrayList<IAssertion>();
    for (IPolicyReference ref : policySet.getPolicyReferences()) {
      if (!ref.isEnabled()) {
        continue;
      }
      if (ref.getCategories().contains(CATEGORIES_ENUM.ADDRESSING)) {
        boolean optional = ref.getURI().toLowerCase(Locale.ROOT).contains("optional");
        assertions.add(assertion(USING_ADDRESSING, optional));
      }
      if (ref.getCategories().contains(CATEGORIES_ENUM.MTOM)) {
        assertions.add(assertion(OPTIMIZED_MIME, false));
      }
    }
    return assertions;
  }

  private static IAssertion assertion(final QName name, final boolean optional) {
    return new IAssertion() {
      public QName getQName() {
        return name;
      }

      public boolean isOptional() {
        return optional;
      }
    };
  }

  /** True if the definition already holds a policy with the given id. */
  private static boolean hasPolicy(Definition wsdl, String id) {
    for (Object o : wsdl.getExtensibilityElements()) {
      if (o instanceof PolicyExtension) {
        for (IPolicy p : ((PolicyExtension) o).getPolicies()) {
          if (id.equals(p.getPolicyId())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** Adds a reference to the binding unless it already has one with the same URI. */
  private static void addReference(Binding binding, IPolicyReference ref) {
    for (Object o : binding.getExtensibilityElements()) {
      if (o instanceof PolicyReferenceExtension) {
        IPolicyReference existing = ((PolicyReferenceExtension) o).getPolicyReference();
        if (existing != null && ref.getURI().equals(existing.getURI())) {
          return;
        }
      }
    }
    PolicyReferenceExtension ext = new PolicyReferenceExtension();
    ext.setPolicyReference(ref);
    binding.addExtensibilityElement(ext);
  }
}
