/*
 * Turns a node's text, a prefixed name such as "tns:Order", into a QName by splitting at the first
 * colon and resolving the prefix to a namespace URI. The constructor does all the work and
 * getQName returns the result; an unprefixed value uses the empty prefix, which is the default
 * namespace.
 */
package oracle.j2ee.ws.server.provider;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.fabric.util.XMLUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NameSpaceParser{
        
    private Map xmlNamespace;
    private QName qname;

    public NameSpaceParser(Node node){
        String valueStr = XMLUtil.getStringValue(node);
        String ns = valueStr;
        String prefix = "";
        // Only the first colon counts, so "a:b:c" gives prefix "a" and local part "b:c".
        if (valueStr.indexOf(":") != -1){
            prefix = valueStr.substring(0, valueStr.indexOf(":"));
            ns = valueStr.substring(valueStr.indexOf(":") + 1);
        }
        // Oracle parser elements resolve prefixes through the parser's in-scope lookup; other DOM
        // nodes see only xmlns attributes declared on the node itself.
        if (node instanceof XMLElement){
            qname = new QName(((XMLElement)node).resolveNamespacePrefix(prefix), ns);
        }
        else {
            parseNodeAttributes(node);
            qname = new QName(getXmlNamespace(prefix), ns);
        }
    }
    
    private void setXmlNamespace(String key, String value){
        if (xmlNamespace == null)
            xmlNamespace = new HashMap();
        xmlNamespace.put(key, value);
    }
    
    /**
     * Returns "" when the node declared no namespaces at all, but null when other prefixes were
     * declared and this one was not; QName turns a null URI into "", so both cases end with no
     * namespace.
     */
    private String getXmlNamespace(String key){
        if (xmlNamespace == null)
            return "";
        return (String)xmlNamespace.get(key);
    }
    
    private void parseNodeAttributes(Node node){
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null ){
            int len = attributes.getLength();
            for (int i=0; i < len; i++){
                Node attr = attributes.item(i);
                String key = attr.getNodeName();
                String value = attr.getNodeValue();                
                if (key.startsWith("xmlns:")){
                    key = key.substring(key.indexOf(":") + 1);
                    setXmlNamespace(key, value);
                }
                else if (key.startsWith("xmlns")){
                    key = "";
                    setXmlNamespace(key, value);
                }
            }
        }
    }
    
    public QName getQName(){
        return qname;
    }
        
}
