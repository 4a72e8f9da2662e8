/*
 * Wraps the next tube of a JAX-WS tubeline and stamps outgoing packets with one fixed MTOMFeature;
 * the client flag picks whether requests or responses are stamped, and copies share both.
 */
package oracle.j2ee.ws.common.mtom;

import javax.xml.ws.soap.MTOMFeature;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.helper.AbstractFilterTubeImpl;

/**
 * Applies an MTOM setting to the outgoing messages of a tubeline (requests on a client, responses
 * on a server), so the JAX-WS codec writes them as MTOM/XOP.
 */
public class MtomTube extends AbstractFilterTubeImpl {
  private final boolean client;
  private final MTOMFeature feature;

  public MtomTube(boolean client, MTOMFeature feature, Tube next) {
    super(next);
    this.client = client;
    this.feature = feature;
  }

  public MtomTube(boolean client, JRFMtomFeature feature, Tube next) {
    // Converts to the standard feature, keeping the enabled flag and the byte threshold.
    this(client, new MTOMFeature(feature.isEnabled(), feature.getThreshold()), next);
  }

  protected MtomTube(MtomTube that, TubeCloner cloner) {
    // Lets the base class register this copy with the cloner, so the next tube is copied once.
    super(that, cloner);
    this.client = that.client;
    this.feature = that.feature;
  }

  @Override
  public MtomTube copy(TubeCloner cloner) {
    return new MtomTube(this, cloner);
  }

  @Override
  public NextAction processRequest(Packet request) {
    // On a client the request is outgoing; on a server incoming requests pass through untouched.
    if (client) {
      request.setMtomFeature(feature);
    }
    return super.processRequest(request);
  }

  @Override
  public NextAction processResponse(Packet response) {
    // On a server the response is outgoing; on a client incoming responses pass through untouched.
    if (!client) {
      response.setMtomFeature(feature);
    }
    return super.processResponse(response);
  }
}
