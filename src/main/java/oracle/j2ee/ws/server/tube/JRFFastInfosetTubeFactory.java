/*
 * Supplies a FastInfoset tube for server tubelines only, letting StandaloneTubelineAssembler build
 * it from the wrapped context and the current tubeline head.
 */
package oracle.j2ee.ws.server.tube;

import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.assembler.dev.ClientTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.ServerTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.TubeFactory;

import javax.xml.ws.WebServiceException;

public class JRFFastInfosetTubeFactory implements TubeFactory {
    
    public JRFFastInfosetTubeFactory() {
    }

    /**
     * The client side returns null here rather than a tube, so no FastInfoset tube is built for
     * clients.
     */
    public Tube createTube(ClientTubelineAssemblyContext context)  throws WebServiceException {
        return null;
    }

    public Tube createTube(ServerTubelineAssemblyContext context)  throws WebServiceException {
        return StandaloneTubelineAssembler.createJRFFastInfosetTube(context.getWrappedContext(), context.getTubelineHead()); 
    }
}
