package oracle.j2ee.ws.common.disi;

import javax.xml.ws.soap.MTOMFeature;

import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.pipe.ClientTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubelineAssembler;

import oracle.j2ee.ws.common.mtom.JRFMtomFeature;
import oracle.j2ee.ws.common.mtom.MtomTube;
import oracle.j2ee.ws.common.wsm.EffectivePolicySetFeature;
import oracle.j2ee.ws.common.wsm.SecurityAgentTube;
import oracle.wsm.policy.constants.PolicyConstants;

/**
 * Base of the runtime's tubeline assemblers: the client tubeline is the standard one of the
 * JAX-WS runtime; subclasses build the server tubeline. The static methods make the runtime's
 * client tubes for tube factories.
 */
public abstract class JRFTubelineAssembler implements TubelineAssembler {
  /** Whether dump tubes print the messages (system property oracle.j2ee.ws.common.disi.dump). */
  protected static final boolean DUMP = Boolean.getBoolean("oracle.j2ee.ws.common.disi.dump");

  @Override
  public Tube createClient(ClientTubeAssemblerContext context) {
    Tube head = context.createTransportTube();
    head = context.createSecurityTube(head);
    head = context.createWsaTube(head);
    head = context.createClientMUTube(head);
    head = context.createValidationTube(head);
    return context.createHandlerTube(head);
  }

  /** The JAX-WS WS-Addressing client tube, which acts when the binding enables addressing. */
  public static Tube createJRFAddressingTube(ClientTubeAssemblerContext context, Tube next) {
    return context.createWsaTube(next);
  }

  /**
   * An MTOM tube for a JRFMtomFeature or else an MTOMFeature of the binding; next alone when the
   * binding has neither.
   */
  public static Tube createJRFMtomTube(ClientTubeAssemblerContext context, Tube next) {
    WSBinding binding = context.getBinding();
    JRFMtomFeature feature = binding.getFeature(JRFMtomFeature.class);
    if (feature != null) {
      return new MtomTube(true, feature, next);
    }
    MTOMFeature mf = binding.getFeature(MTOMFeature.class);
    return mf != null ? new MtomTube(true, mf, next) : next;
  }

  /**
   * The policy agent tube of the category, when the binding's policy set has policies of that
   * category or is invalid; next alone otherwise.
   */
  public static Tube createWsmClientTube(ClientTubeAssemblerContext context, Tube next,
      PolicyConstants.CATEGORIES_ENUM category) {
    EffectivePolicySetFeature psf = context.getBinding().getFeature(EffectivePolicySetFeature.class);
    if (psf != null && (psf.hasPolicy(category) || !psf.isPolicySetValid())) {
      return new SecurityAgentTube(next, context, category);
    }
    return next;
  }
}
