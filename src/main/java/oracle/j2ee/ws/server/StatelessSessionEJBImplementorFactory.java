package oracle.j2ee.ws.server;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Factory that creates
 * J2EEStatelessSessionEJBImplementor instances
 */
public class StatelessSessionEJBImplementorFactory implements
      ImplementorFactory {

   /**
    * Creates J2EEStatelessSessionEJBImplementor instance
    * 
    * @param context - implementor context
    * @param wep - WebServiceEndpoint
    * 
    * @return J2EEStatelessSessionEJBImplementor object
    */
   @Override
   public J2EEImplementor createImplementor(Object context,
         WebServiceEndpoint wep) {
         
      // A new implementor is built on every call; nothing is cached, so each endpoint gets its own
      // instance.
      return new J2EEStatelessSessionEJBImplementor(context, wep);
   }
}
