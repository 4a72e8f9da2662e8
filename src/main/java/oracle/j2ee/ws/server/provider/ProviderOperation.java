/*
 * Holds the WSDL-derived description of one provider operation for the runtime management model:
 * its endpoint, name, input and output message names, message type, binding style, use, SOAP
 * action, actions and expected body elements. Values come from the constructors and setters and
 * are read back unchanged. Fault actions and fault detail child names are kept in maps keyed by
 * fault message name, created on the first add.
 */
package oracle.j2ee.ws.server.provider;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.webservices.WebServiceEndpointInfo;

public class ProviderOperation implements WebServiceOperationModel
{
    private WebServiceEndpointInfo m_endpoint;
    private QName m_operationName;
    private String m_inputName;
    private String m_outputName;
    private QName m_messageType;
    private String m_use;
    private String m_soapAction;
    private String m_style;
    private String m_inputMessagePartElementName;

    /**
     * The body children arrays are stored by reference, not copied; null means they were never
     * set.
     */
    private QName[] m_inputBodyChildrenNames = null;
    private QName[] m_outputBodyChildrenNames = null;
    private Map<QName, QName[]> m_faultDetailChildrenNames = null;

    private String m_inputAction = null;
    private String m_outputAction = null;
    private Map<QName, String> m_faultActions = null;
    
    /**
     * Operations are request-response unless setMessageExchangePattern changes it.
     */
    private OperationType m_mep = OperationType.REQUEST_RESPONSE;

    public ProviderOperation(WebServiceEndpointInfo providerPort,
                             QName operationQName,
                             String input,
                             String output,
                             QName messageType,
                             String soapAction,
                             String style,
                             String inputMessagePartElementName)
    {
        m_endpoint = providerPort;
        m_operationName = operationQName;
        m_inputName = input;
        m_outputName = output;
        m_messageType = messageType;
        m_soapAction = soapAction;
        m_style = style;
        m_inputMessagePartElementName = inputMessagePartElementName;
    }
    
    /**
     * This shorter form leaves the input and output names, the input part element name and use
     * null; the setters can fill them in later.
     */
    public ProviderOperation(WebServiceEndpointInfo providerPort,
                             QName operationQName,
                             String soapAction,
                             String style,
                             QName messageType)
    {
        m_endpoint = providerPort;
        m_operationName = operationQName;
        m_messageType = messageType;
        m_soapAction = soapAction;
        m_style = style;
    }

    public WebServiceEndpointInfo getEndpointInfo()
    {
        return m_endpoint;
    }

    public QName getOperationName()
    {
        return m_operationName;
    }

    public String getInputName()
    {
        return m_inputName;
    }

    public String getOutputName()
    {
        return m_outputName;
    }

    /**
     * Returns the message type given to the constructor.
     */
    public QName getInputType()
    {
        return m_messageType;
    }

    public String getUse()
    {
        return m_use;
    }
    
    public void setUse(String use)
    {
        m_use = use;
    }

    public String getSoapAction()
    {
        return m_soapAction;
    }

    public String getStyle()
    {
        return m_style;
    }

    public String getInputMessagePartElementName()
    {
        return m_inputMessagePartElementName;
    }

    public void setInputMessagePartElementName(String elementName)
    {
        m_inputMessagePartElementName = elementName;
    }

    public void setInputMessageName(String inputName)
    {
        m_inputName = inputName;
    }
    
    public void setOutputMessageName(String outputName)
    {
        m_outputName = outputName;
    }

    public String getInputAction()
    {
        return m_inputAction;
    }
    
    public void setInputAction(String action)
    {
        m_inputAction = action;
    }
    
    public String getOutputAction()
    {
        return m_outputAction;
    }

    public void setOutputAction(String action)
    {
        m_outputAction = action;
    }
    
    /**
     * Returns null both when no fault action was ever added and when this fault message has none.
     */
    public String getFaultAction(QName faultMessageName)
    {
        if (m_faultActions != null)
            return m_faultActions.get(faultMessageName);
        return null;
    }

    /**
     * Adding a second action for the same fault message replaces the first.
     */
    public void addFaultAction(QName faultMessageName, String action)
    {
        if (m_faultActions == null)
            m_faultActions = new HashMap<QName, String>();
        m_faultActions.put(faultMessageName, action);
    }

    public QName[] getInputBodyChildrenNames()
    {
        return m_inputBodyChildrenNames;
    }

    public void setInputBodyChildrenNames(QName[] bodyElements)
    {
        m_inputBodyChildrenNames = bodyElements;
    }

    public QName[] getOutputBodyChildrenNames()
    {
        return m_outputBodyChildrenNames;
    }

    public void setOutputBodyChildrenNames(QName[] bodyElements)
    {
        m_outputBodyChildrenNames = bodyElements;
    }

    public Map<QName, QName[]> getFaultDetailChildrenNames()
    {
        return m_faultDetailChildrenNames;
    }

    /**
     * Uses the same lazily created map and replace-on-repeat behaviour as fault actions;
     * getFaultDetailChildrenNames returns the map itself, or null if nothing was added.
     */
    public void addFaultDetailChildrenNames(QName faultMessageName, QName[] bodyElements)
    {
        if (m_faultDetailChildrenNames == null)
            m_faultDetailChildrenNames = new HashMap<QName, QName[]>();
        m_faultDetailChildrenNames.put(faultMessageName, bodyElements);
    }
    
    public OperationType getMessageExchangePattern()
    {
        return m_mep;
    }
    
    public void setMessageExchangePattern(OperationType mep)
    {
        m_mep = mep;
    }
}
