package oracle.j2ee.ws.common.fastinfoset;

import com.oracle.webservices.api.FastInfosetServiceFeature;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.helper.AbstractFilterTubeImpl;

/**
 * Lets a server answer in Fast Infoset only when the endpoint's Fast Infoset feature is enabled;
 * otherwise responses are plain XML whatever the client accepts.
 */
public class FastInfosetTube extends AbstractFilterTubeImpl {
  private final FastInfosetServiceFeature feature;

  public FastInfosetTube(FastInfosetServiceFeature feature, Tube next) {
    super(next);
    this.feature = feature;
  }

  protected FastInfosetTube(FastInfosetTube that, TubeCloner cloner) {
    super(that, cloner);
    this.feature = that.feature;
  }

  @Override
  public FastInfosetTube copy(TubeCloner cloner) {
    return new FastInfosetTube(this, cloner);
  }

  @Override
  public NextAction processResponse(Packet response) {
    if (!feature.isEnabled()) {
      response.setFastInfosetDisabled(true);
    }
    return super.processResponse(response);
  }
}
