/*
 * Builds the server tubeline for an endpoint, and offers static helpers that each wrap a given
 * next tube in one feature-driven tube. createServer starts from the terminal tube and wraps
 * outward. Each later wrap sits in front of the earlier ones, so the last one added, the
 * security-category WSM tube, is the first to see an incoming request. Every helper looks up the
 * endpoint binding. When there is no binding or no matching feature, it returns next unchanged, so
 * that stage drops out of the chain.
 */
package oracle.j2ee.ws.server.tube;

import com.oracle.webservices.api.FastInfosetServiceFeature;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.pipe.ServerTubeAssemblerContext;
import com.sun.xml.ws.api.pipe.Tube;

import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOMFeature;

import oracle.j2ee.ws.common.addressing.JRFAddressingFeature;
import oracle.j2ee.ws.common.context.ContextTube;
import oracle.j2ee.ws.common.disi.JRFTubelineAssembler;
import oracle.j2ee.ws.common.fastinfoset.FastInfosetTube;
import oracle.j2ee.ws.common.mtom.JRFMtomFeature;
import oracle.j2ee.ws.common.mtom.MtomTube;
import oracle.j2ee.ws.common.wsm.EffectivePolicySetFeature;
import oracle.j2ee.ws.common.wsm.SecurityAgentTube;
import oracle.j2ee.ws.server.addressing.ServerAddressingTube;
import oracle.j2ee.ws.server.mex.MEXTube;
import oracle.wsm.policy.constants.PolicyConstants;

public class StandaloneTubelineAssembler extends JRFTubelineAssembler {

  public Tube createServer(ServerTubeAssemblerContext context) {
    // Tubes are wrapped from the innermost out, so requests pass through them in the reverse of
    // the order written here: security WSM, then addressing, then MTOM, and only last the
    // management WSM tube next to the terminal.
    Tube head = context.getTerminalTube();
    head = createWsmServerTube(context, head, PolicyConstants.CATEGORIES_ENUM.MANAGEMENT);
    head = context.createValidationTube(head);
    head = context.createHandlerTube(head);
    head = context.createMonitoringTube(head);    
    head = context.createServerMUTube(head);
    // When DUMP is set, a dump tube writing to System.out sits between the must-understand tube
    // and the MEX tube.
    if (DUMP) {
      head = context.createDumpTube("server", System.out, head);
    }
    head = new MEXTube(head);
    head = new ContextTube(false, head);
    head = createJRFMtomTube(context, head);
    head = createJRFAddressingTube(context, head);
    head = createWsmServerTube(context, head, PolicyConstants.CATEGORIES_ENUM.SECURITY);
    return head;
  }
  
  public static Tube createJRFAddressingTube(ServerTubeAssemblerContext context, Tube next) {
    com.sun.xml.ws.api.WSBinding binding = context.getEndpoint().getBinding();
    if (binding == null) {
      return next;
    } else {
      // The JRF addressing feature is checked first and wins when the binding carries both it and
      // the standard AddressingFeature.
      JRFAddressingFeature feature =
        binding.getFeature(JRFAddressingFeature.class);
      if (feature == null){
        AddressingFeature af = binding.getFeature(AddressingFeature.class);
        if ( af != null){
          return new ServerAddressingTube(next,af);
        }else{
          return next;
        } 
      } else {
        return new ServerAddressingTube(next, feature);
      }
    }
  }
 
  public static Tube createJRFMtomTube(ServerTubeAssemblerContext context, Tube next) {
    com.sun.xml.ws.api.WSBinding binding = context.getEndpoint().getBinding();
    if (binding == null) {
      return next;
    } else {
      // MTOM follows the same precedence as addressing: the JRF MTOM feature is preferred and the
      // standard MTOMFeature is the fallback, with false as the first MtomTube argument in both
      // cases.
      JRFMtomFeature feature =
        binding.getFeature(JRFMtomFeature.class);
      if (feature == null) {
        MTOMFeature mf = binding.getFeature(MTOMFeature.class);
        if (mf != null) {
          return new MtomTube(false, mf, next);
        } else {
          return next;
        }
      } else {
        return new MtomTube(false, feature, next);
      }
    }
  }

  public static Tube createJRFFastInfosetTube(ServerTubeAssemblerContext context, Tube next) {
    com.sun.xml.ws.api.WSBinding binding = context.getEndpoint().getBinding();
    if (binding == null) {
      return next;
    } else {
      FastInfosetServiceFeature feature =
      binding.getFeature(FastInfosetServiceFeature.class);
      if (feature != null) {
        return new FastInfosetTube(feature, next);
      } else {
        return next;
      }
    }
  }

  public static Tube createWsmServerTube(ServerTubeAssemblerContext context, Tube next, PolicyConstants.CATEGORIES_ENUM wsmCategory) {
     com.sun.xml.ws.api.WSBinding binding = context.getEndpoint().getBinding();
     if (binding == null) {
       return next;
     } else {
       EffectivePolicySetFeature psf = binding.getFeature(EffectivePolicySetFeature.class);
       // A tube is added when the policy set holds a policy of the requested category, or when the
       // policy set is invalid whatever the category.
       if (psf != null && (psf.hasPolicy(wsmCategory) || !psf.isPolicySetValid()))  {
         return new SecurityAgentTube(next, context, wsmCategory);
       } else {
         return next;
       }
     }
  }  

  

}
