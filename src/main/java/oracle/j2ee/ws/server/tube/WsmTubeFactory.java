/*
 * Plugs the WSM tube for the MANAGEMENT policy category into a client or server tubeline. Each
 * method passes the wrapped assembler context and the current tubeline head to the matching static
 * helper and returns its result. On the server side, that result is the head itself when the
 * binding is absent, or when the binding's policy set is valid and holds no management policy.
 */
package oracle.j2ee.ws.server.tube;

import com.sun.xml.ws.api.pipe.Tube;
import com.sun.xml.ws.assembler.dev.ClientTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.ServerTubelineAssemblyContext;
import com.sun.xml.ws.assembler.dev.TubeFactory;

import javax.xml.ws.WebServiceException;

import oracle.wsm.policy.constants.PolicyConstants;

/**
 * A WsmTubeFactory that inserts WSM SecurityTube in tube pipeline that handles management policies.
 *
 */
public class WsmTubeFactory implements TubeFactory {

    @Override
    public Tube createTube(ClientTubelineAssemblyContext context) throws WebServiceException {
        return StandaloneTubelineAssembler.createWsmClientTube(context.getWrappedContext(), context.getTubelineHead(), PolicyConstants.CATEGORIES_ENUM.MANAGEMENT);
    }

    @Override
    public Tube createTube(ServerTubelineAssemblyContext context) throws WebServiceException {
        return StandaloneTubelineAssembler.createWsmServerTube(context.getWrappedContext(), context.getTubelineHead(), PolicyConstants.CATEGORIES_ENUM.MANAGEMENT);
    }

}
