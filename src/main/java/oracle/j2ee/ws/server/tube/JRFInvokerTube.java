package oracle.j2ee.ws.server.tube;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Messages;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.pipe.NextAction;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.server.InvokerTube;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JRFInvokerTube extends InvokerTube<Packet> {

    private final static Logger LOGGER = Logger.getLogger("com.sun.xml.ws.server.JRFInvokerTube");

    public JRFInvokerTube(Invoker invoker) {
        super(invoker);
    }

    /**
     * The second argument passed to invokeProvider is always null. When invocation throws, the
     * exception is logged and answered with a SOAP fault of the endpoint's SOAP version.
     */
    @NotNull
    public NextAction processRequest(Packet request) {
        LOGGER.fine("Invoking Provider Endpoint");
        Packet returnVal;
        try {
            returnVal = (Packet)getInvoker(request).invokeProvider(request, null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace();
            returnVal = request.createServerResponse(Messages.create(e, getEndpoint().getBinding().getSOAPVersion()),
                    getEndpoint().getPort(), null, getEndpoint().getBinding());
        }
        // A null reply means no response message. Closing the back channel lets the transport
        // finish without waiting for one.
        if (returnVal == null && request.transportBackChannel != null) {
            request.transportBackChannel.close();
        }
        return doReturnWith(returnVal);
    }

    @NotNull
    public NextAction processResponse(@NotNull Packet response) {
        //should not have any response
        return null;
    }

    @NotNull
    public NextAction processException(@NotNull Throwable t) {
        //should not have any exception
        return null;
    }
}
