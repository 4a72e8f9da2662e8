package oracle.j2ee.ws.common.wsm;

import javax.xml.ws.WebServiceException;

import com.sun.xml.ws.api.SOAPVersion;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.ClientTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.ServerTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.helper.AbstractFilterTubeImpl;
import com.sun.xml.ws.fault.SOAPFaultBuilder;

import oracle.wsm.policy.constants.PolicyConstants;

/**
 * The policy agent of one policy category on a tubeline. No policy engine is present to enforce
 * policies, so the agent fails closed: when the binding's policy set is invalid, or it has
 * security policies to enforce, a server refuses requests with a SOAP fault and a client refuses
 * to send them. Management policies do not restrict access, so with those requests pass.
 */
public class SecurityAgentTube extends AbstractFilterTubeImpl {
  private final ServerTubeAssemblerContext serverContext;
  private final WSBinding binding;
  private final PolicyConstants.CATEGORIES_ENUM category;

  public SecurityAgentTube(Tube next, ServerTubeAssemblerContext context,
      PolicyConstants.CATEGORIES_ENUM category) {
    super(next);
    this.serverContext = context;
    this.binding = context.getEndpoint().getBinding();
    this.category = category;
  }

  public SecurityAgentTube(Tube next, ClientTubeAssemblerContext context,
      PolicyConstants.CATEGORIES_ENUM category) {
    super(next);
    this.serverContext = null;
    this.binding = context.getBinding();
    this.category = category;
  }

  protected SecurityAgentTube(SecurityAgentTube that, TubeCloner cloner) {
    super(that, cloner);
    this.serverContext = that.serverContext;
    this.binding = that.binding;
    this.category = that.category;
  }

  @Override
  public SecurityAgentTube copy(TubeCloner cloner) {
    return new SecurityAgentTube(this, cloner);
  }

  /** Why a request must be refused, or null when it may pass. */
  private String refusal() {
    EffectivePolicySetFeature psf = binding.getFeature(EffectivePolicySetFeature.class);
    if (psf == null) {
      return null;
    }
    if (!psf.isPolicySetValid()) {
      return "The policy set of this endpoint is not valid";
    }
    if (category == PolicyConstants.CATEGORIES_ENUM.SECURITY
        && psf.hasPolicy(PolicyConstants.CATEGORIES_ENUM.SECURITY)) {
      return "The security policies of this endpoint cannot be enforced";
    }
    return null;
  }

  @Override
  public NextAction processRequest(Packet request) {
    String refusal = refusal();
    if (refusal == null) {
      return super.processRequest(request);
    }
    if (serverContext == null) {
      return doThrow(new WebServiceException(refusal));
    }
    SOAPVersion version = binding.getSOAPVersion() != null ? binding.getSOAPVersion() : SOAPVersion.SOAP_11;
    Message fault = SOAPFaultBuilder.createSOAPFaultMessage(version, refusal, version.faultCodeServer);
    return doReturnWith(request.createServerResponse(fault, serverContext.getWsdlModel(),
        serverContext.getSEIModel(), binding));
  }
}
