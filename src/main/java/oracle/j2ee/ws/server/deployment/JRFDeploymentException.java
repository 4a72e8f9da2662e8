/*
 * Checked exception that carries only a message, with no cause or other state.
 */
package oracle.j2ee.ws.server.deployment;

public class JRFDeploymentException extends Exception {

    public JRFDeploymentException(String msg){
        super(msg);
    }

}
