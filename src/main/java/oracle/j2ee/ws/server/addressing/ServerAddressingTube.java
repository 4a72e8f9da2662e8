/*
 * Filter tube that wraps each request and response packet in a TubeJRFContext and runs
 * ServerAddressingProcessor on it. When the processor returns true the packet goes on along the
 * chain; when it returns false the tube turns back with the packet instead. The feature and
 * explicitly-disabled setting are fixed at construction, and each copy gets a new processor with
 * the same settings.
 */
package oracle.j2ee.ws.server.addressing;

import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.api.pipe.TubeCloner;
import com.sun.xml.ws.api.pipe.helper.AbstractFilterTubeImpl;

import javax.xml.ws.soap.AddressingFeature;

import oracle.j2ee.ws.common.addressing.JRFAddressingFeature;
import oracle.j2ee.ws.common.tube.TubeJRFContext;

/**
 * Tube that applies the {@link ServerAddressingProcessor} to requests and responses.
 *
 */
public class ServerAddressingTube extends AbstractFilterTubeImpl {

    private ServerAddressingProcessor processor = null;
    AddressingFeature feature = null;
    /**
     * Stays null when built from a plain AddressingFeature, which lets the copy constructor choose
     * the matching processor constructor.
     */
    private Boolean explicitlyDisabled = null;

    public ServerAddressingTube(Tube next, JRFAddressingFeature feature) {
        super(next);
        // Explicit disabling is folded into the enabled flag and enforcement becomes required; for
        // example, a feature that is enabled, enforced and explicitly disabled gives
        // AddressingFeature(false, true).
        this.feature = new AddressingFeature(!feature.isExplicitlyDisabled() && feature.isEnabled(), feature.isEnforced());
        this.explicitlyDisabled = feature.isExplicitlyDisabled();
        processor = new ServerAddressingProcessor(this.feature, feature.isExplicitlyDisabled());
    }

    public ServerAddressingTube(Tube next, AddressingFeature feature) {
        super(next);
        this.feature = feature;
        processor = new ServerAddressingProcessor(feature);
    }

    public ServerAddressingTube(ServerAddressingTube that, TubeCloner cloner) {
        super(that, cloner);
        this.feature = that.feature;
        this.explicitlyDisabled = that.explicitlyDisabled;
        // Copies share the feature object but each gets its own processor.
        processor = (explicitlyDisabled == null)
                ? new ServerAddressingProcessor(feature)
                : new ServerAddressingProcessor(feature, explicitlyDisabled);
    }

    @Override
    public ServerAddressingTube copy(TubeCloner cloner) {
        return new ServerAddressingTube(this, cloner);
    }

    /**
     * Processes the WS-Addressing headers of the request; if the processor
     * produces a fault, the packet is returned instead of passed on.
     * @param request
     * @return the next action
     */
    @Override
    public NextAction processRequest(Packet request) {
            TubeJRFContext ctx = new TubeJRFContext(request);

            if (processor.processRequest(ctx)) {
                return super.processRequest(request);
            } else {
                // The processor rejected the request and left a fault as the response, so the
                // request is not passed to the next tube.
                return super.doReturnWith(request);
            }
    }

    @Override
    public NextAction processResponse(Packet response) {
        TubeJRFContext ctx = new TubeJRFContext(response);
        Message message = response.getMessage();
        // A packet with no message is treated as a normal, non-fault response.
        boolean isFault = false;

        if (message != null) {
            isFault = message.isFault();
        }

        if (processor.processResponse(ctx, isFault)) {
            return super.processResponse(response);
        } else {
            return super.doReturnWith(response);
        }
    }

    @Override
    public NextAction processException(Throwable t) {
        return super.processException(t);
    }

}
