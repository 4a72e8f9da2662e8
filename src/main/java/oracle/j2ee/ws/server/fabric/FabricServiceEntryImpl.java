package oracle.j2ee.ws.server.fabric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.webservices.portability.ResourceInjectionAdaptor;

/**
 * FabricServiceEntry contains detailed information of an WSDL service.
 */
public class FabricServiceEntryImpl implements FabricServiceEntry {

    private Class endpointBeanClass = null;

    private String ejbLink = null;

    private ResourceInjectionAdaptor resAdapter = null;

    private Class contractClass = null;

    /**
     * Create a FabricServiceEntry.
     * 
     * @param contract the service contract class
     * @param beanClass the service implementation class
     * @param ejbLink the ejb name the service refers to
     * @param resAdapter the resource injection object
     */
    public FabricServiceEntryImpl(Class contract, Class beanClass, String ejbLink,
        ResourceInjectionAdaptor resAdapter) {
        endpointBeanClass = beanClass;
        this.ejbLink = ejbLink;
        this.resAdapter = resAdapter;
        contractClass = contract;
    }

    /**
     * To create an implementation object of service.
     * <p>
     * 
     * @return an instance of service implementation.
     */
    public Object createServant() throws InstantiationException, IllegalAccessException,
        NamingException, SecurityException, NoSuchMethodException, IllegalArgumentException,
        InvocationTargetException {

        // A non-empty ejbLink selects the EJB path, and then endpointBeanClass and resAdapter are
        // not used. An empty string is treated the same as null, so it falls through to the POJO
        // path.
        if ((ejbLink != null) && !ejbLink.equals("")) { // for EJB implementation
            // The link is resolved in the component's environment naming context. For example,
            // ejbLink "OrderBean" is looked up as "java:comp/env/OrderBean".
            String envName = "java:comp/env/" + ejbLink;
            EJBHome home = (EJBHome) (new InitialContext()).lookup(envName);
            Class homeClass = home.getClass();
            // EJBHome declares no create method, so the no-argument create is found reflectively
            // on the concrete home class. Any exception thrown by create arrives wrapped in
            // InvocationTargetException.
            Method method = homeClass.getMethod("create");
            return method.invoke(home);
        } else { // for POJO implementation.
            // Needs an accessible no-argument constructor. Resources are injected only after
            // construction, and only on this path.
            Object endpointBean = endpointBeanClass.newInstance();
            if (resAdapter != null) {
                resAdapter.injectResource(endpointBean);
            }
            return endpointBean;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * oracle.j2ee.ws.server.fabric.FabricServiceEntry#getContractClass()
     */
    public Class getContractClass() {
        return contractClass;
    }

}
