package oracle.j2ee.ws.server.mgmt.runtime.model;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.policy.PolicyReferences;
import oracle.j2ee.ws.common.wsm.ConfigurableSubject;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.webservices.WebServiceEndpointInfo;

import org.w3c.dom.Element;

/**
 * Runtime model of one deployed web service endpoint. It combines the endpoint info with policy
 * configuration. The getOperationModelFrom* lookups map a SOAP message back to the operation it
 * belongs to, and return null when nothing matches.
 */
public interface WebServiceEndpointModel extends WebServiceEndpointInfo, ConfigurableSubject {

    public PolicySubject getWsBindingModel();

    public String getApplicationName();

    void refreshWsBindingModel();

    public String getTopologyNodePath();

    public PolicyReferences getPolicyReferencesModel();

    public boolean hasMtomPolicyReference();

    public Boolean getMtomSupported();

    public List<Element> getSchemaElements();

    public Map<String, Element> getSchemaMap();

    /**
     * Looks up the matching operation model for the fault message
     * @param msg potentially soap 1.1 or 1.2
     * @return operation model
     */
    public WebServiceOperationModel getOperationModelFromFaultMessage(SOAPMessage msg, QName[] faultNameReturnValue);

    /**
     * Looks up the matching operation model for the output message
     * @param msg potentially soap 1.1 or 1.2
     * @return operation model
     */
    public WebServiceOperationModel getOperationModelFromOutputMessage(SOAPMessage msg);

    /**
     * Looks up the matching operation model for the incoming message
     * @param msg potentially soap 1.1 or 1.2
     * @return operation model
     */
    public WebServiceOperationModel getOperationModelFromInputMessage(SOAPMessage msg);

    public Properties getConfigurationProperties();

    /**
     * Writes this endpoint's WSDL to the stream in answer to the given request. WSDL, I/O and
     * servlet failures propagate to the caller.
     */
    public void presentWSDL(WebServiceProcessor processor, ServletConfig config, HttpServletRequest request, OutputStream stream)
            throws IOException, ServletException, WSDLException;

    public QName getPortTypeName();

}
