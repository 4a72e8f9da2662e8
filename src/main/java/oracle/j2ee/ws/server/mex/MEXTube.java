/*
 * A JAX-WS filter tube that passes each request packet to MEXProcessor through a TubeJRFContext
 * wrapping the packet. Requests the processor does not handle go on to the next tube. Handled ones
 * are sent back without reaching the service.
 */
package oracle.j2ee.ws.server.mex;

import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.helper.AbstractFilterTubeImpl;

import oracle.j2ee.ws.common.tube.TubeJRFContext;

public class MEXTube extends AbstractFilterTubeImpl {
  
  /**
   * Each tube instance creates its own MEXProcessor through this initializer, copies made by
   * copy() included.
   */
  MEXProcessor processor = new MEXProcessor();
  
  public MEXTube(Tube next) {
    super(next);
  }
  
  public MEXTube(MEXTube that, TubeCloner cloner) {
    super(that, cloner);
  }

  @Override
  public MEXTube copy(TubeCloner tubeCloner) {
    return new MEXTube(this, tubeCloner);
  }

  @Override
  public NextAction processRequest(Packet request) {
    TubeJRFContext ctx = new TubeJRFContext(request);
    // True means the packet is not a metadata request and is passed to the next tube. Otherwise
    // doReturnWith sends the packet back without invoking the rest of the chain.
    if(processor.processRequest(ctx))
      return super.processRequest(request);
    return super.doReturnWith(request);
  }
}
