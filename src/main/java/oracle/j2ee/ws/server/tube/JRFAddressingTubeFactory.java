/*
 * Plugs an addressing tube into both client and server tubelines by handing the work to
 * StandaloneTubelineAssembler, together with the tube that currently heads the line.
 */
package oracle.j2ee.ws.server.tube;

import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.assembler.dev.ClientTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.ServerTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.TubeFactory;

import javax.xml.ws.WebServiceException;

public class JRFAddressingTubeFactory implements TubeFactory {

    public JRFAddressingTubeFactory() {
    }

    /**
     * The client and server overloads differ only in the context type they accept; each unwraps
     * its context so that the one assembler method gets the same inputs on both sides.
     */
    public Tube createTube(ClientTubelineAssemblyContext context)  throws WebServiceException {
        return StandaloneTubelineAssembler.createJRFAddressingTube(context.getWrappedContext(), context.getTubelineHead());
    }

    public Tube createTube(ServerTubelineAssemblyContext context)  throws WebServiceException {
        return StandaloneTubelineAssembler.createJRFAddressingTube(context.getWrappedContext(), context.getTubelineHead());
    }
}
