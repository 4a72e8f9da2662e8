/*
 * Provides a MEXTube that wraps the current tubeline head for server tubelines; a request to build
 * one for a client is refused.
 */
package oracle.j2ee.ws.server.tube;

import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.assembler.dev.ClientTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.ServerTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.TubeFactory;

import javax.xml.ws.WebServiceException;

import oracle.j2ee.ws.server.mex.MEXTube;

public class JRFMexTubeFactory implements TubeFactory {

    public JRFMexTubeFactory() {
    }

    /**
     * Any client-side assembly that reaches this factory fails with UnsupportedOperationException,
     * so listing it for a client tubeline makes that assembly fail.
     */
    public Tube createTube(ClientTubelineAssemblyContext context)  throws WebServiceException {
        throw new java.lang.UnsupportedOperationException("There is no mex client tube");
    }

    public Tube createTube(ServerTubelineAssemblyContext context)  throws WebServiceException {
        return new MEXTube(context.getTubelineHead());
    }
}
