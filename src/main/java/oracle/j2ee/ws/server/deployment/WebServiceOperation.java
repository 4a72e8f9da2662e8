/*
 * Holds what is known about one operation of a web service endpoint and writes it as an operation
 * element of the deployment descriptor. toXML writes the name, input and output names, input type
 * and use as attributes. getRuntimeXML copies a runtime child from the endpoint's own descriptor
 * element, picking the operation whose name, input name and output name agree. Callers also store
 * body child element names, input and output actions, per-fault actions and the message exchange
 * pattern, which the getters return as given.
 */
package oracle.j2ee.ws.server.deployment;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.wsdl.OperationType;
import javax.xml.namespace.QName;

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceOperationModel;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An operation of a web service endpoint, written as an operation element
 * of the endpoint in the web services deployment descriptor.
 * 
 */
public class WebServiceOperation extends DescriptorElement implements
		WebServiceOperationModel {

	/**
	 * Owning endpoint; it supplies the style, the descriptor element searched for runtime settings
	 * and the endpoint name used in error logging.
	 */
	private WebServiceEndpoint m_endpoint = null;
	private QName m_operationName; 
	private String m_inputName; 
	private String m_outputName; 
	private QName m_inputType;
	private String m_use;
	
	/**
	 * Body child element names are stored and returned as the same array references that callers
	 * pass in.
	 */
	private QName[] m_inputBodyChildrenNames = null;
	private QName[] m_outputBodyChildrenNames = null;
	private Map<QName, QName[]> m_faultDetailChildrenNames = null;
	private String m_inputAction = null;
	private String m_outputAction = null;
	/**
	 * Fault actions keyed by fault name; the map is created on the first addFaultAction, so it is
	 * null until then.
	 */
	private Map<QName, String> m_faultActions = null;
	
  // default to REQUEST_RESPONSE
  private OperationType m_mep = OperationType.REQUEST_RESPONSE;

   // ----------- public section --------------------------------
      
	public WebServiceOperation(WebServiceEndpoint endpoint,
			QName operationName, String inputName, String outputName, QName messageType) 
	{
		m_endpoint = endpoint;
		m_operationName = operationName;
		m_inputType = messageType;
		// Empty names are stored as null so that absent and empty values compare equal and no
		// empty attribute is written.
		m_inputName = (inputName!=null && !"".equals(inputName))?inputName:null; 
		m_outputName = (outputName!=null && !"".equals(outputName))?outputName:null;
	}

	public WebServiceOperation(WebServiceEndpoint endpoint,
			QName operationName, String inputName, String outputName, QName messageType,
			String use) 
	{
		this(endpoint, operationName, inputName, outputName, messageType);
		m_use = use;
	}

  @Override
  public WebServiceEndpointInfo getEndpointInfo() {
    return m_endpoint ;
  }

	@Override
	public QName getOperationName() {
		return m_operationName; 
	}
	
    @Override
    public String getInputName() {
    	return m_inputName;
    }
    
    @Override
    public String getOutputName() {
    	return m_outputName;
    }
	
	public QName getInputType() {
		return m_inputType;
	}
	
	@Override
	public String getUse() {
		return m_use;
	}

	public void setUse(String use) {
		m_use = use;
	}
	
	/**
	 * With style document and use literal the result is document/literal.
	 */
	public String getStyleUse() {
		return m_endpoint.getStyle() + "/" + m_use;
	}
	
    private boolean nullOrEmpty(String s) {
    	if (s == null) return true;
    	if (s.length() == 0) return true;
    	return false;
    }
  
    // XML fragment likened too:
  /*
       <operation name="sayHello"
                  input="xsd:string"
                  use="literal">
         <runtime>
           <invoker className="examples.webservices.dii.CodeSamplesBean"
                    methodName="sayHello"/>
           <format>
             <OperatingModeDocumentCache
                streamFactory="oracle.j2ee.ws.server.stream.factory.NullStreamFactory"/>
           </format>
         </runtime>
       </operation> 
 */
/* The runtime part is taken from the endpoint's descriptor element.
*/    
    public String toXML(String indentation) {
        StringBuffer buf = new StringBuffer();
        String innerIndentation = indentation + "  ";
        
        // Starts at 1 for the name attribute, which is always written; each non-empty optional
        // value adds one, so an input type plus use literal with no names gives 3.
        int attrCount = 1;
        String name = encode(getOperationName().getLocalPart()); 
        // QName.toString renders a namespaced type as {namespace}localPart.
        String input = (getInputType() == null) ? "" : getInputType().toString();
        String inputName = getInputName();
        String outputName = getOutputName();
        String use = getUse(); 
        
        attrCount += !nullOrEmpty(input) ? 1 : 0;
        attrCount += !nullOrEmpty(inputName) ? 1 : 0;
        attrCount += !nullOrEmpty(outputName) ? 1 : 0;
        attrCount += !nullOrEmpty(use) ? 1 : 0;
        
        String[][] opAttrs = new String[attrCount][2]; 
        
        int index = 0;
        // Attributes are filled in the order name, inputName, outputName, input, use, exactly as
        // many as attrCount counted.
        opAttrs[index++] = new String[] {"name", name};
        
        if (!nullOrEmpty(inputName)) 
          opAttrs[index++] = new String[] {"inputName", inputName};

        if (!nullOrEmpty(outputName)) 
          opAttrs[index++] = new String[] {"outputName", outputName};      
        
        if (!nullOrEmpty(input)) 
            opAttrs[index++] = new String[] {"input", input};
        
        if (!nullOrEmpty(getUse())) 
            opAttrs[index++] = new String[] {"use", use};
        
        String runtimeXML = getRuntimeXML();
        String opElement = getXMLElement("operation", opAttrs);
        
        buf.append(indentation);
        // With runtime settings the element gets the runtime fragment as its only child and an
        // explicit closing tag; without them it is written as it is.
        if (runtimeXML != null) {
            // Each /> in the element text becomes >, turning the empty element into an opening tag
            // that the runtime child and closing tag can follow.
            buf.append(opElement.replaceAll("/>", ">"));
            buf.append("\n");
            buf.append(innerIndentation + runtimeXML.trim() + "\n");
            buf.append(indentation + "</operation>\n");
        } else{
        	buf.append(opElement + "\n");
        }
        return buf.toString();
    }
    
    public String getRuntimeXML() {
        String result = null;
        // the endpoint's <webservice-endpoint> descriptor element, if any
        Element oraclePortComponent = this.m_endpoint.getDescriptorElement();
        // Returns null unless the endpoint has a descriptor element with an operations child that
        // holds a matching operation with a runtime element.
        if (oraclePortComponent != null) {
            // see if this <ws.xml> <webservice-endpoint> contains an "<operations>" element
            Element operations = XMLUtil.getElementByName(oraclePortComponent, "operations");
            if (operations != null) {
                // getElementsByTagName searches all descendants, not only direct children of
                // operations.
                NodeList operationNodes = operations.getElementsByTagName("operation");
                // look for an operation with the same name
                String operationName = getOperationName().getLocalPart();
                // The first operation matching on all three names wins; later matches are ignored.
                for (int i=0; i<operationNodes.getLength(); i++) {
                    Element operation = (Element) operationNodes.item(i);
                    // match name, inputName and outputName of the operation
                    if (operationName.equals(operation.getAttribute("name")) &&
                    		matches(m_inputName, operation.getAttribute("inputName")) && 
                    		matches(m_outputName, operation.getAttribute("outputName"))) {
                        Element runtime = XMLUtil.getElementByName(operation, "runtime");
                        if (runtime == null) {
                          // A matching operation without a runtime element ends the search with
                          // null rather than trying later operations.
                          return result;
                        }
                        try {
                          StringWriter writer = new StringWriter();
                          ((XMLElement) runtime).print(writer);
                          result = writer.toString();
                          return result;
                        }
                        catch (IOException e) {
                         // A failure while printing is logged as severe, with the stack trace only
                         // at FINE level, and the method then returns null.
                         ServerMessages.severeErrorWritingEndpointRuntimeConfig(getEndpointInfo().getEndpointName(), e.getMessage());
                         if (ServerMessages.getLogger().isLoggable(Level.FINE)) {
                            ServerMessages.getLogger().log  (Level.FINE, e.getMessage() ,  e);
                        }
                        return result;
                      }
                    }
                }
            }
        }

        return result;
    }
	

    
    /**
     * DOM getAttribute yields an empty string for a missing attribute, so null and empty string
     * are treated as equal here; for example a null input name matches an operation with no
     * inputName attribute, while a null name never matches a non-empty one.
     */
    private boolean matches(String s1, String s2) {
      boolean result = false;
      if (s1 == null && s2 == null) {
        result = true;
      }
      else if (s1 != null && s2 != null) {
        result =  s1.equals(s2);
      } else if (
        (s1 == null && "".equals(s2)) || 
        (s2 == null && "".equals(s1))) {
        result = true;
      }
      
      return result;
    }

  @Override
  public String getInputAction() {
    return m_inputAction;
  }

  @Override
  public String getOutputAction() {
    return m_outputAction;
  }

  @Override
  public String getFaultAction(QName faultName) {
    // Returns null both when no fault action was ever added and when the fault has none.
    if(m_faultActions != null) {
      return m_faultActions.get(faultName);
    }

    return null;
  }

  @Override
  public QName[] getInputBodyChildrenNames() {
    return m_inputBodyChildrenNames;
  }

  @Override
  public QName[] getOutputBodyChildrenNames() {
    return m_outputBodyChildrenNames;
  }

  @Override
  public Map<QName, QName[]> getFaultDetailChildrenNames() {
    return m_faultDetailChildrenNames;
  }

  @Override
  public void setInputBodyChildrenNames(QName[] bodyElements) {
    m_inputBodyChildrenNames = bodyElements;
  }

  @Override
  public void setOutputBodyChildrenNames(QName[] bodyElements) {
    m_outputBodyChildrenNames = bodyElements;
  }

  @Override
  public void addFaultDetailChildrenNames(QName faultName, QName[] bodyElements) {
    // The map is created on first use, so getFaultDetailChildrenNames returns null until a fault
    // is added.
    if (m_faultDetailChildrenNames == null) {
      m_faultDetailChildrenNames = new HashMap<QName, QName[]>();
    }
    // Adding the same fault name again replaces its earlier element names.
    m_faultDetailChildrenNames.put(faultName, bodyElements);
  }

  @Override
  public void setInputAction(String action) {
    m_inputAction = action;
  }

  @Override
  public void setOutputAction(String action) {
    m_outputAction = action;
  }

  @Override
  public void addFaultAction(QName faultName, String action) {
    if (m_faultActions == null) {
      m_faultActions = new HashMap<QName, String>();
    }
    // A repeated fault name overwrites its earlier action.
    m_faultActions.put(faultName, action);
  }

  @Override
  public void setMessageExchangePattern(OperationType mep) {
    m_mep = mep;
  }

  @Override
  public OperationType getMessageExchangePattern() {
    return m_mep;
  }
}
