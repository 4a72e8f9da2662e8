/*
 * Builds a JAX-WS endpoint for each port mapped to this servlet's name and routes HTTP GET and
 * POST to them through a WSServletDelegate. init reads the WSConfig and creates each port's
 * endpoint with createEndpoint. It records a PortEndpointModel per endpoint in a map, then wraps
 * the endpoint in a ServletAdapter whose addSatellites copies that model, the servlet request and
 * the servlet config into every packet's invocation properties. createEndpoint reads @WebService
 * through MetadataReader, so endpointInterface comes from the port config, and uses EjbInvoker
 * when the port names an EJB link. doGet and doPost depend on the delegate, so init must have
 * completed before they are called.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.api.databinding.DatabindingModeFeature;
import com.oracle.webservices.api.databinding.ExternalMetadataFeature;
import com.oracle.webservices.impl.JRFComponent;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.SDDocumentSource;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.model.ReflectAnnotationReader;
import com.sun.xml.ws.transport.http.servlet.ServletAdapter;
import com.sun.xml.ws.transport.http.servlet.ServletAdapterList;
import com.sun.xml.ws.transport.http.servlet.WSServletDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.jws.WebService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.soap.AddressingFeature;

import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.WSDL904Presenter;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.webservices.annotations.PortableWebService;

public class WSServlet extends HttpServlet {

    ServletContext servletContext;
    WSConfig wsConfig;
    WSServletDelegate delegate;

    @Override
    public void init() throws ServletException {
        super.init();
        servletContext = getServletContext();
        try {
            wsConfig = WSConfig.get(servletContext);
            // Each request of a port carries the port's endpoint model, which the runtime's tubes
            // (MEX, WS-Addressing) read from the invocation properties.
            final Map<WSEndpoint<?>, PortEndpointModel> models = new HashMap<WSEndpoint<?>, PortEndpointModel>();
            ServletAdapterList servletAdapterList = new ServletAdapterList(servletContext) {
                @Override
                protected ServletAdapter createHttpAdapter(String name, String urlPattern, WSEndpoint<?> endpoint) {
                    // The model is looked up once, when the adapter is created, and then captured
                    // for every packet this adapter handles; it is found only because init puts
                    // the endpoint into the map before asking for the adapter.
                    final PortEndpointModel model = models.get(endpoint);
                    return new ServletAdapter(name, urlPattern, endpoint, this) {
                        @Override
                        protected void addSatellites(Packet packet) {
                            super.addSatellites(packet);
                            // Put after super.addSatellites, so these keys are added on top of the
                            // standard satellites for each request.
                            packet.invocationProperties.put("oracle.integration.platform.web.service.endpoint", model);
                            // Copies the servlet request from the packet's own properties into the
                            // invocation properties under a transport key, next to the servlet
                            // config of this servlet.
                            packet.invocationProperties.put("transport.http.servletRequest", packet.get(MessageContext.SERVLET_REQUEST));
                            packet.invocationProperties.put("transport.http.servletConfig", getServletConfig());
                        }
                    };
                }
            };
            ArrayList<ServletAdapter> servletAdapters = new ArrayList<ServletAdapter>();
            List<WSPortConfig> portList = wsConfig.portsByServletName(getServletConfig().getServletName());
            for(WSPortConfig portConfig : portList) {
                WSEndpoint<?> endpoint = createEndpoint(portConfig);
                // Must stay before createAdapter on the next line: createAdapter builds the
                // adapter through the createHttpAdapter override above, which reads this map at
                // that moment, so swapping the two lines would capture a null model.
                models.put(endpoint, new PortEndpointModel(portConfig));
                ServletAdapter servletAdapter = servletAdapterList.createAdapter(portConfig.getServletName(), portConfig.getUrlPattern(), endpoint);
                servletAdapters.add(servletAdapter);
            }

            delegate = new WSServletDelegate(servletAdapters, getServletContext());
        } catch(Exception e) {
            // Any failure while building any port is logged and rethrown as ServletException, so
            // the servlet does not come into service with only some of its ports.
            ServerMessages.severeMsgServletException(e.getMessage(), e);
            throw new ServletException(e.getMessage(), e);
        }
    }

    WSEndpoint<?> createEndpoint(WSPortConfig portConfig) {
        String seiType = portConfig.getSEIType();
        portConfig.getSEBType();
        URL wsdlURL = portConfig.getWsdlURL();
        // The binding reads annotations through this feature, so @WebService on the bean class is
        // answered by MetadataReader with the port config's SEI type.
        ExternalMetadataFeature exm =
            ExternalMetadataFeature.builder().setReader(new MetadataReader(seiType)).build();
        Class<?> sebClass = portConfig.getSEBClass();
        boolean handlersSetInDD = false;
        QName serviceName = portConfig.getWsdlServiceName();
        QName portName = portConfig.getWsdlPortName();
        // Each call builds a new Container with its own JRFComponent, so each endpoint gets a
        // separate one.
        Container container = getContainer();
        Map<String, SDDocumentSource> docs = new HashMap<String, SDDocumentSource>();
        // With no WSDL URL there is no primary WSDL, the docs map stays empty and the runtime
        // works from the bean class alone.
        SDDocumentSource primaryWSDL = (wsdlURL != null) ? SDDocumentSource.create(wsdlURL) : null;
        // The docs map is keyed by the WSDL URL string and holds just the primary WSDL, if any.
        if (primaryWSDL != null) {
            docs.put(wsdlURL.toString(), primaryWSDL);
        }
        DatabindingModeFeature dbmf = portConfig.getDatabindingModeFeature();

        // BindingID.parse reads the bean class's @BindingType, falling back to the SOAP 1.1 over
        // HTTP binding when it has none.
        BindingID bindingID = BindingID.parse(sebClass);
        // A WS-Addressing policy on the port turns addressing on, for the runtime's addressing tube.
        WSBinding binding = portConfig.isAddressingEnabled()
            ? bindingID.createBinding(dbmf, exm, new AddressingFeature())
            : bindingID.createBinding(dbmf, exm);

        String ejbLink = portConfig.getEjbLink();
        // With no EJB link the invoker is null and WSEndpoint.create uses the runtime's default
        // invoker for the bean class.
        Invoker invoker = (ejbLink != null ? new EjbInvoker(ejbLink) : null);
        // The second argument is true because handlersSetInDD is false, so handler-chain
        // annotations on the bean class are processed; the final false marks the transport as not
        // synchronous.
        WSEndpoint<?> endpoint = WSEndpoint.create(sebClass, !handlersSetInDD, invoker,
            serviceName, portName, container, binding, primaryWSDL,
            docs.values(), wsConfig.wsEntityResolver(), false);
        return endpoint;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        delegate.doGet(request, response, servletContext);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        delegate.doPost(request, response, servletContext);
    }

    Container getContainer() {
        return new Container() {
            // Created with no features; both SPI lookups below are delegated to it.
            JRFComponent jrfCom = new JRFComponent(new WebServiceFeature[0]);
            public <S> S getSPI(Class<S> spiType) {
                return jrfCom.getSPI(spiType);
            }

            /**
             * @param spiType
             * @param <S>
             * @return Collection of instance of spiType
             */
            public <S> Iterable<S> getIterableSPI(Class<S> spiType) {
                return jrfCom.getIterableSPI(spiType);
            }

        };
    }

    /**
     * Invokes a service method on an EJB found through JNDI instead of on an instance the runtime
     * creates.
     */
    static class EjbInvoker extends Invoker {
        String ejbLink;

        public EjbInvoker(String link) {
            ejbLink = link;
        }

        /**
         * Looks the bean up on every call under java:comp/env plus the link, so a link of ejb/Calc
         * gives java:comp/env/ejb/Calc. An EJB 2.x home gets its no-argument create method called
         * reflectively and the resulting bean is returned; any other object is returned as it was
         * found.
         */
        private Object getInstance() throws NamingException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException  {
            String envName = "java:comp/env/" + ejbLink;
            Object ejbObject = new InitialContext().lookup(envName);
            if (!(ejbObject instanceof EJBHome))
                return ejbObject;
            EJBHome home = (EJBHome)ejbObject;


            Class homeClass = home.getClass();
            Method method = homeClass.getMethod("create");
            return method.invoke(home);
        }

        /**
         * Does nothing, since no instance is held between calls; each invoke obtains its own.
         */
        public void start(WSWebServiceContext wsc, WSEndpoint endpoint) {
        }

        public Object invoke(Packet packet, Method method, Object... params) throws InvocationTargetException, IllegalAccessException {
            Method targetMethod = method;
            try {
                Object ejbSevant = getInstance();
                Class cls = ejbSevant.getClass();
                // resolve the method on the bean instance's own class
                if(!cls.isAssignableFrom(method.getDeclaringClass())) {
                    Method tmpMethod = cls.getMethod(method.getName(), method.getParameterTypes());
                    if(tmpMethod != null) {
                        targetMethod = tmpMethod;
                    }
                }
                return targetMethod.invoke(ejbSevant, params);
            } catch (InvocationTargetException e) {
                // Rethrown unchanged, so the runtime gets the bean's own exception as the cause
                // and can map it to a fault.
                throw e;
            } catch (Exception e) {
                // Every other failure, including lookup errors, is wrapped in WebServiceException.
                throw new WebServiceException(e);
            }
        }
    }

    /**
     * The endpoint model of a port for the runtime's tubes: the port's WSDL, with the address the
     * request came to, and its enable-mex setting.
     */
    static class PortEndpointModel extends WebServiceEndpoint {
        final WSPortConfig portConfig;

        PortEndpointModel(WSPortConfig portConfig) {
            this.portConfig = portConfig;
        }

        @Override
        public boolean isMexEnabled() {
            return portConfig.isMexEnabled();
        }

        @Override
        public URL getWSDL() {
            return portConfig.getWsdlURL();
        }

        @Override
        public void presentWSDL(WebServiceProcessor processor, ServletConfig servletConfig, HttpServletRequest servletRequest, OutputStream out) throws IOException, ServletException {
            // Opens the port's WSDL URL and passes the stream, port name and request to
            // WSDL904Presenter, which writes UTF-8 text to out; the input stream is closed when
            // the block ends.
            URL wsdl = getWSDL();
            try (InputStream in = wsdl.openStream()) {
                new WSDL904Presenter(servletConfig.getServletContext()).presentWSDL(wsdl, in,
                        portConfig.getWsdlPortName(), servletRequest, new OutputStreamWriter(out, "UTF-8"));
            }
        }
    }

    // metadata reader with endpointInterface value
    static class MetadataReader extends ReflectAnnotationReader {
        String endpointInterface;
        MetadataReader(String sei) {
            // @WebService.endpointInterface is never null: "" when the port names no SEI.
            endpointInterface = (sei != null) ? sei : "";
        }
        public <A extends Annotation> A getAnnotation(Class<A> annType, Class<?> cls) {
            if (WebService.class.equals(annType)) {
                final WebService ws = cls.getAnnotation(WebService.class);
                final PortableWebService pws = cls.getAnnotation(PortableWebService.class);
                return (A)new WebService() {
                    public Class<? extends Annotation> annotationType() {
                        return WebService.class;
                    }

                    public String endpointInterface() {
                        return endpointInterface;
                    }

                    public String name() {
                        return (ws != null) ? ws.name() : (pws != null) ? pws.name() : "";
                    }

                    public String portName() {
                        return (ws != null) ? ws.portName() : (pws != null) ? pws.portName() : "";
                    }

                    public String serviceName() {
                        return (ws != null) ? ws.serviceName() : (pws != null) ? pws.serviceName() : "";
                    }

                    public String targetNamespace() {
                        return (ws != null) ? ws.targetNamespace() : (pws != null) ? pws.targetNamespace() : "";
                    }

                    public String wsdlLocation() {
                        return (ws != null) ? ws.wsdlLocation() : (pws != null) ? pws.wsdlLocation() : "";
                    }
                };
            }
            return cls.getAnnotation(annType);
        }
    }
}
