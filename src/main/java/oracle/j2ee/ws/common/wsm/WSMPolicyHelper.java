package oracle.j2ee.ws.common.wsm;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.AddressingFeature;

import com.oracle.webservices.api.FastInfosetServiceFeature;
import com.oracle.webservices.api.MEXRequestProcessingServiceFeature;
import com.oracle.webservices.api.MTOMEncodeFaultServiceFeature;
import com.oracle.webservices.api.MaxRequestSizeFeature;
import com.oracle.webservices.api.POXHttpBindingServiceFeature;
import com.oracle.webservices.api.RequestProcessingServiceFeature;
import com.oracle.webservices.api.SOAPRequestProcessingServiceFeature;
import com.oracle.webservices.api.SchemaValidationFeature;
import com.oracle.webservices.api.TestPageProcessingServiceFeature;
import com.oracle.webservices.api.WSDLRequestProcessingServiceFeature;
import com.oracle.webservices.api.WSLoggingLevelFeature;

import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.mtom.JRFMtomFeature;
import oracle.wsm.metadata.feature.AbstractPolicyFeature;
import oracle.wsm.metadata.feature.PolicyReferenceFeature;
import oracle.wsm.metadata.feature.PropertyFeature;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.model.impl.PolicySet;
import oracle.wsm.policyaccess.Event;
import oracle.wsm.policyaccess.IEventListener;
import oracle.wsm.policyaccess.PolicyAccessPoint;
import oracle.wsm.policyaccess.PolicySetChangedEvent;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * The runtime's link to the policy manager: registers the policy subjects of endpoints with
 * their local policies (those attached to the subject and the seed policies of the endpoint's
 * configuration features), gives the effective policy set (local merged with what the policy
 * manager attaches by pattern) and forwards change events to the listener of each subject.
 */
public final class WSMPolicyHelper {
  private static final Map<ResourcePattern, IPolicySet> LOCAL = new ConcurrentHashMap<>();
  private static final Map<ResourcePattern, IEventListener> LISTENERS = new ConcurrentHashMap<>();
  private static final Map<IPolicySet, ResourcePattern> PATTERNS =
      Collections.synchronizedMap(new WeakHashMap<IPolicySet, ResourcePattern>());

  private WSMPolicyHelper() {
  }

  /**
   * The resource pattern of the subject: that of a {@link WSMPolicySubject}; else its subject
   * type, application, composite (as module) and topology node path.
   */
  public static ResourcePattern createResourcePattern(PolicySubject subject) {
    if (subject instanceof WSMPolicySubject) {
      return ((WSMPolicySubject) subject).getResourcePattern();
    }
    Map<String, String> terms = new LinkedHashMap<>();
    terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(),
        subject.getPolicySubjectType() == PolicySubject.TYPE.REFERENCE_BINDING
            ? ResourcePattern.SubjectType.WS_CLIENT.toString()
            : ResourcePattern.SubjectType.WS_SERVICE.toString());
    terms.put(ResourcePattern.Term.APPLICATION.toString(), subject.getApplicationName());
    terms.put(ResourcePattern.Term.MODULE.toString(), subject.getCompositeName());
    terms.put("TOPOLOGY_NODE_PATH", subject.getTopologyNodePath());
    return new ResourcePattern(terms);
  }

  /**
   * Registers the subject with its local policies: its own references and the seed policies of
   * the given configuration features. Returns its resource pattern.
   */
  public static ResourcePattern registerPolicySubject(PolicySubject subject,
      WebServiceFeature[] endpointConfig) {
    ResourcePattern pattern = createResourcePattern(subject);
    List<IPolicyReference> refs = new ArrayList<>();
    if (subject.getPolicyReferences() != null) {
      refs.addAll(subject.getPolicyReferences());
    }
    if (endpointConfig != null) {
      for (WebServiceFeature f : endpointConfig) {
        String seed = TypeConverter.seedPolicyName(f);
        if (seed != null) {
          refs.add(new FeaturePolicyReference(seed, f));
        }
      }
    }
    LOCAL.put(pattern, new PolicySet(refs));
    return pattern;
  }

  /** Stops forwarding change events to the subject's listener. */
  public static void unregisterPolicySetListener(PolicySubject subject) {
    LISTENERS.remove(createResourcePattern(subject));
  }

  /**
   * The effective policy set of the pattern: its local policies merged with those the policy
   * manager attaches. Change events go to the listener (if not null) until it is unregistered.
   */
  public static IPolicySet retrievePolicySet(ResourcePattern pattern, IEventListener listener) {
    IEventListener forward = null;
    if (listener != null) {
      LISTENERS.put(pattern, listener);
      forward = new Forwarder(pattern);
    }
    IPolicySet global = PolicyAccessPoint.getInstance().getPolicySet(pattern, forward);
    IPolicySet local = LOCAL.get(pattern);
    IPolicySet effective = local != null ? local.merge(global) : global;
    PATTERNS.put(effective, pattern);
    return effective;
  }

  /** Forgets the subjects and listeners of the application. */
  public static void undeployApplication(String application) {
    String term = ResourcePattern.Term.APPLICATION.toString();
    LOCAL.keySet().removeIf(p -> application != null && application.equals(p.getTerm(term)));
    LISTENERS.keySet().removeIf(p -> application != null && application.equals(p.getTerm(term)));
  }

  /** Passes events on to the listener registered for a pattern, while there is one. */
  private static final class Forwarder implements IEventListener {
    private final ResourcePattern pattern;

    Forwarder(ResourcePattern pattern) {
      this.pattern = pattern;
    }

    @Override
    public void handleEvent(Event event) {
      IEventListener l = LISTENERS.get(pattern);
      if (l != null) {
        l.handleEvent(event);
      }
    }

    @Override
    public void policySetChanged(PolicySetChangedEvent event) {
      IEventListener l = LISTENERS.get(pattern);
      if (l != null) {
        l.policySetChanged(event);
      }
    }
  }

  /** A seed policy reference that keeps the configuration feature it stands for. */
  static final class FeaturePolicyReference implements IPolicyReference {
    private final PolicyReference reference;
    private final WebServiceFeature feature;

    FeaturePolicyReference(String uri, WebServiceFeature feature) {
      this.reference = new PolicyReference(uri, feature.isEnabled());
      this.feature = feature;
    }

    WebServiceFeature getFeature() {
      return feature;
    }

    @Override
    public String getURI() {
      return reference.getURI();
    }

    @Override
    public boolean isEnabled() {
      return reference.isEnabled();
    }

    @Override
    public Set<PolicyConstants.CATEGORIES_ENUM> getCategories() {
      return reference.getCategories();
    }
  }

  /**
   * Converts between policy sets and features: a configuration feature stands for its seed
   * policy, whose properties are the feature's settings.
   */
  public static final class TypeConverter {
    private static final Map<String, Supplier<WebServiceFeature>> SEEDS = new LinkedHashMap<>();

    static {
      SEEDS.put(FastInfosetServiceFeature.getSeedPolicyName(), () -> FastInfosetServiceFeature.builder().build());
      SEEDS.put(MEXRequestProcessingServiceFeature.getSeedPolicyName(),
          () -> MEXRequestProcessingServiceFeature.builder().build());
      SEEDS.put(MTOMEncodeFaultServiceFeature.getSeedPolicyName(), () -> MTOMEncodeFaultServiceFeature.builder().build());
      SEEDS.put(MaxRequestSizeFeature.getSeedPolicyName(), () -> MaxRequestSizeFeature.builder().build());
      SEEDS.put(POXHttpBindingServiceFeature.getSeedPolicyName(), () -> POXHttpBindingServiceFeature.builder().build());
      SEEDS.put(RequestProcessingServiceFeature.getSeedPolicyName(),
          () -> RequestProcessingServiceFeature.builder().build());
      SEEDS.put(SOAPRequestProcessingServiceFeature.getSeedPolicyName(),
          () -> SOAPRequestProcessingServiceFeature.builder().build());
      SEEDS.put(SchemaValidationFeature.getSeedPolicyName(), () -> SchemaValidationFeature.builder().build());
      SEEDS.put(TestPageProcessingServiceFeature.getSeedPolicyName(),
          () -> TestPageProcessingServiceFeature.builder().build());
      SEEDS.put(WSDLRequestProcessingServiceFeature.getSeedPolicyName(),
          () -> WSDLRequestProcessingServiceFeature.builder().build());
      SEEDS.put(WSLoggingLevelFeature.getSeedPolicyName(), () -> WSLoggingLevelFeature.builder().build());
    }

    private TypeConverter() {
    }

    /** The seed policy name of a configuration feature, or null when it has none. */
    static String seedPolicyName(WebServiceFeature f) {
      try {
        Method m = f.getClass().getMethod("getSeedPolicyName");
        return Modifier.isStatic(m.getModifiers()) ? (String) m.invoke(null) : null;
      } catch (ReflectiveOperationException e) {
        return null;
      }
    }

    /**
     * The features of a policy set: the configuration feature of each enabled seed policy (as
     * registered, or with default settings), MTOM and WS-Addressing for enabled policies of
     * those categories, and an {@link EffectivePolicySetFeature} of the set. Null gives none.
     */
    public static WebServiceFeature[] toWebServiceFeatures(IPolicySet policySet) {
      if (policySet == null) {
        return new WebServiceFeature[0];
      }
      List<WebServiceFeature> features = new ArrayList<>();
      for (IPolicyReference ref : policySet.getPolicyReferences()) {
        if (!ref.isEnabled()) {
          continue;
        }
        if (ref instanceof FeaturePolicyReference) {
          features.add(((FeaturePolicyReference) ref).getFeature());
        } else if (SEEDS.containsKey(ref.getURI())) {
          features.add(SEEDS.get(ref.getURI()).get());
        }
      }
      if (policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.MTOM)) {
        features.add(new JRFMtomFeature(true, 0));
      }
      if (policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.ADDRESSING)) {
        features.add(new AddressingFeature(true, true));
      }
      features.add(new EffectivePolicySetFeature(policySet, PATTERNS.get(policySet)));
      return features.toArray(new WebServiceFeature[0]);
    }

    /**
     * The reference to the feature's seed policy, with the feature's settings as properties
     * (getter maxRequestSize gives property "max.request.size"). A policy feature is returned as
     * it is. Implied references are enabled as the feature is.
     *
     * @throws IllegalArgumentException if the feature stands for no seed policy
     */
    public static AbstractPolicyFeature toPolicyFeature(WebServiceFeature f, LocalPolicyRefSourceType sourceType) {
      if (f instanceof AbstractPolicyFeature) {
        return (AbstractPolicyFeature) f;
      }
      String seed = seedPolicyName(f);
      if (seed == null) {
        throw new IllegalArgumentException("No seed policy for feature " + f.getID());
      }
      boolean enabled = sourceType != LocalPolicyRefSourceType.IMPLIED_FEATURE || f.isEnabled();
      return new PolicyReferenceFeature(seed, enabled, properties(f));
    }

    /** {@link #toPolicyFeature} of each feature, as implied references. */
    public static AbstractPolicyFeature[] toPolicyFeatures(WebServiceFeature[] features) {
      AbstractPolicyFeature[] result = new AbstractPolicyFeature[features.length];
      for (int i = 0; i < features.length; i++) {
        result[i] = toPolicyFeature(features[i], LocalPolicyRefSourceType.IMPLIED_FEATURE);
      }
      return result;
    }

    private static PropertyFeature[] properties(WebServiceFeature f) {
      List<PropertyFeature> props = new ArrayList<>();
      for (Method m : f.getClass().getMethods()) {
        if (m.getDeclaringClass() != f.getClass() || m.getParameterCount() != 0
            || Modifier.isStatic(m.getModifiers()) || m.getName().equals("getID")) {
          continue;
        }
        String name = m.getName();
        String prop = name.startsWith("get") && name.length() > 3 ? name.substring(3)
            : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
        if (prop == null) {
          continue;
        }
        try {
          Object value = m.invoke(f);
          if (value != null) {
            props.add(new PropertyFeature(dotted(prop), value.toString()));
          }
        } catch (ReflectiveOperationException e) {
          // not a readable setting
        }
      }
      return props.toArray(new PropertyFeature[0]);
    }

    /** MaxRequestSize gives max.request.size. */
    private static String dotted(String camel) {
      return camel.replaceAll("([a-z0-9])([A-Z])", "$1.$2").toLowerCase(Locale.ROOT);
    }
  }
}
