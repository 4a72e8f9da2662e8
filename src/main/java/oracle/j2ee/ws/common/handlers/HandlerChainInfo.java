package oracle.j2ee.ws.common.handlers;

import javax.xml.namespace.QName;

/**
 * What a handler chain of a handler-chains file applies to: all endpoints, the services or ports
 * matching a name pattern, or the listed protocol bindings.
 */
public class HandlerChainInfo {

  /** The kind of selector a handler chain declares. */
  public enum TARGET {
    ALL, SERVICE, PORT, PROTOCOL
  }

  private TARGET searchTarget = TARGET.ALL;
  private QName searchPattern;
  private String bindingIDList;

  public TARGET getSearchTarget() {
    return searchTarget;
  }

  public void setSearchTarget(TARGET searchTarget) {
    this.searchTarget = searchTarget;
  }

  /** The service or port name pattern; its local part may end with '*'. */
  public QName getSearchPattern() {
    return searchPattern;
  }

  public void setSearchPattern(QName searchPattern) {
    this.searchPattern = searchPattern;
  }

  /** Space-separated protocol binding ids (URIs or tokens such as ##SOAP11_HTTP). */
  public String getBindingIDList() {
    return bindingIDList;
  }

  public void setBindingIDList(String bindingIDList) {
    this.bindingIDList = bindingIDList;
  }
}
