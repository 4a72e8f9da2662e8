/*
 * Builds a ContextTube that sits in front of the current tubeline head, with a boolean flag that
 * tells the tube whether it runs on the client side or the server side.
 */
package oracle.j2ee.ws.server.tube;

import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.assembler.dev.ClientTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.ServerTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.TubeFactory;

import javax.xml.ws.WebServiceException;

import oracle.j2ee.ws.common.context.ContextTube;

public class JRFContextTubeFactory implements TubeFactory {
    
    public JRFContextTubeFactory() {    
    }

    public Tube createTube(ClientTubelineAssemblyContext context)  throws WebServiceException {
        // true marks the client side; the server overload passes false with the same kind of head.
        return new ContextTube(true, context.getTubelineHead());
    }

    public Tube createTube(ServerTubelineAssemblyContext context)  throws WebServiceException {
        return new ContextTube(false, context.getTubelineHead());
    }
}
