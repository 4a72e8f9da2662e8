package oracle.j2ee.ws.server.transaction;

import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.HeaderList;

import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.transaction.AbstractWSATDelegate;
import oracle.j2ee.ws.common.transaction.WSATConfig;

import weblogic.wsee.wstx.wsat.Transactional;
import weblogic.wsee.wstx.wsat.tube.TransactionalAttribute;
import weblogic.wsee.wstx.wsat.tube.WSATServerHelper;

/**
 * Handles inbound WS-AT.
 *
 */
public class InboundWSATDelegate extends AbstractWSATDelegate
{

  private WSATServerHelper helper = null;

  private WSATServerHelper getHelper()
  {
    if (helper == null)
    {
      helper = new WSATServerHelper();
    }
    return helper;
  }

  /**
   * Parses the WS-AT CoordinationContext SOAP header and sets the transaction context for
   * that thread.
   *
   * @param request The SOAP request containing the optional WS-AT CoordinationContext header.
   * @param config Transactional attribute.
   *
   * @return <code>QName</code> of WS-AT header if "understood".
   */
  QName doRequest(SOAPMessage request, WSATConfig config)
  {
    if(logger.isLoggable(Level.FINE)){
        logger.fine("processing inbound request.  WS-AT config: "+config);
    }
    HeaderList requestHeaders = getHeaderListFromMessage(request);
    TransactionalAttribute txConfig = getTransactionalAttribute(config);
    // The helper processes the headers before the scan; the scan only decides which header to
    // report as understood.
    getHelper().doHandleRequest(requestHeaders,txConfig);
    QName understoodHeader = null;
    Transactional.Version version = txConfig.getVersion();
    // If several CoordinationContext headers qualify, the last one wins; none qualifying returns
    // null.
    for (int i=0; i<requestHeaders.size(); i++)
    {
      Header header = requestHeaders.get(i);       
      if (header.getLocalPart().equals("CoordinationContext"))
      {
        // The 2004/10 namespace is accepted for WSAT10 or DEFAULT. The 2006/06 namespace is
        // accepted for any version but WSAT10, so DEFAULT accepts both.
        if ("http://schemas.xmlsoap.org/ws/2004/10/wscoor".equals(header.getNamespaceURI()))
        {
          if ( (version == Transactional.Version.WSAT10) ||
               (version == Transactional.Version.DEFAULT) )
          {
            understoodHeader = new QName("http://schemas.xmlsoap.org/ws/2004/10/wscoor","CoordinationContext");
          }
        }
        else if ( "http://docs.oasis-open.org/ws-tx/wscoor/2006/06".equals(header.getNamespaceURI()))
        {
          if (version != Transactional.Version.WSAT10) 
          {
            understoodHeader = new QName("http://docs.oasis-open.org/ws-tx/wscoor/2006/06","CoordinationContext");
          }
        }
      }
    }
    
    if(understoodHeader != null && logger.isLoggable(Level.FINE))
    {
        logger.fine("mark header understood: "+understoodHeader);
    }
    return understoodHeader;
  }

 
  /**
   * Clear the transaction context for that thread.
   *
   * @param config Transactional attribute.
   * @return always <code>true</code>.
   */
  boolean doResponse(WSATConfig config)
  {
    if(logger.isLoggable(Level.FINE))
    {
        logger.fine("processing inbound response.  WS-AT config: "+config);
    }

    getHelper().doHandleResponse(getTransactionalAttribute(config));
    return true;
  }

  /**
   * Handles fault
   * 
   * @param config Transactional attribute.
   * @return always <code>true</code>.
   */
   boolean doFault(WSATConfig config)
   {
    if(logger.isLoggable(Level.FINE))
    {
        logger.fine("processing inbound fault.  WS-AT config: "+config);
    }

    // The config is used only for logging here; the helper receives a null exception.
    getHelper().doHandleException(null);
    return true;
  }

}
