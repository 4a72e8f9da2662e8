package oracle.j2ee.ws.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.server.provider.PortURLPatternMappings;
import oracle.j2ee.ws.server.provider.ProviderPort;
import oracle.j2ee.ws.server.transaction.ServerWSATInterceptor;

/**
 * Shared code of the WSDL presenters: reading the request's address and query parameter,
 * rewriting the port addresses of a WSDL for the requesting host, and writing a WSDL out.
 */
public abstract class WSDLPresenterBase implements WSDLPresenter {

  private WSDLFactory wsdlFactory;

  /**
   * Sets an XML content type on the response and returns a UTF-8 writer on its body.
   */
  protected OutputStreamWriter getOutputStreamWriter(HttpServletResponse response) throws IOException {
    response.setContentType("text/xml; charset=UTF-8");
    return new OutputStreamWriter(response.getOutputStream(), StandardCharsets.UTF_8);
  }

  protected synchronized WSDLFactory getWsdlFactory() throws WSDLException {
    if (wsdlFactory == null) {
      wsdlFactory = WSDLFactory.newInstance();
    }
    return wsdlFactory;
  }

  /**
   * Returns the document named by the query: the value of a "wsdl" or "xsd" parameter (any
   * case), e.g. "types.xsd" for "?xsd=types.xsd". Returns null for a plain "?wsdl" request,
   * which asks for the main document.
   */
  public static String getParameter(HttpServletRequest request) {
    String query = request.getQueryString();
    if (query == null) {
      return null;
    }
    for (String param : query.split("&")) {
      int eq = param.indexOf('=');
      if (eq <= 0) {
        continue;
      }
      String name = param.substring(0, eq);
      if ("wsdl".equalsIgnoreCase(name) || "xsd".equalsIgnoreCase(name)) {
        String value = param.substring(eq + 1);
        try {
          value = java.net.URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
          // UTF-8 is always supported
        }
        return value.length() > 0 ? value : null;
      }
    }
    return null;
  }

  /**
   * Scheme, host and port of the request, e.g. "http://example.com:8080"; the default port of
   * the scheme is left out.
   */
  private static String getSchemeHostPort(HttpServletRequest request) {
    String scheme = request.getScheme();
    int port = request.getServerPort();
    boolean defaultPort = ("http".equalsIgnoreCase(scheme) && port == 80)
        || ("https".equalsIgnoreCase(scheme) && port == 443) || port <= 0;
    return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
  }

  /**
   * The address the request was sent to, without query string.
   */
  public static String getRequestAddress(HttpServletRequest request) {
    return getRequestAddress(request, request.getPathInfo());
  }

  /**
   * The address of the endpoint: scheme, host, port, context path and servlet path, followed by
   * the given path info when not null.
   */
  public static String getRequestAddress(HttpServletRequest request, String pathInfo) {
    StringBuilder sb = new StringBuilder(getSchemeHostPort(request));
    sb.append(request.getContextPath() == null ? "" : request.getContextPath());
    sb.append(request.getServletPath() == null ? "" : request.getServletPath());
    if (pathInfo != null) {
      sb.append(pathInfo);
    }
    return sb.toString();
  }

  /**
   * The full URL of a path of this web application, e.g. "/Echo" gives
   * "http://host:port/context/Echo".
   */
  protected String getFullURL(HttpServletRequest request, String path) {
    String contextPath = request.getContextPath() == null ? "" : request.getContextPath();
    if (path == null) {
      path = "";
    } else if (path.length() > 0 && !path.startsWith("/")) {
      path = "/" + path;
    }
    return getSchemeHostPort(request) + contextPath + path;
  }

  /**
   * Returns the only port of the WSDL when it has exactly one service with exactly one port,
   * otherwise null.
   */
  protected Port getSinglePort(Definition wsdl) {
    Map<?, ?> services = wsdl.getServices();
    if (services == null || services.size() != 1) {
      return null;
    }
    Service service = (Service) services.values().iterator().next();
    Map<?, ?> ports = service.getPorts();
    if (ports == null || ports.size() != 1) {
      return null;
    }
    return (Port) ports.values().iterator().next();
  }

  /**
   * Sets the location of the port's SOAP 1.1, SOAP 1.2 or HTTP address element.
   */
  protected void replaceAddress(Port port, String address) {
    List<?> elements = port.getExtensibilityElements();
    if (elements == null) {
      return;
    }
    for (Object o : elements) {
      ExtensibilityElement ee = (ExtensibilityElement) o;
      if (ee instanceof SOAPAddress) {
        ((SOAPAddress) ee).setLocationURI(address);
      } else if (ee instanceof SOAP12Address) {
        ((SOAP12Address) ee).setLocationURI(address);
      } else if (ee instanceof HTTPAddress) {
        ((HTTPAddress) ee).setLocationURI(address);
      }
    }
  }

  /**
   * Rewrites the port addresses of every service of the WSDL. A port named in portAddressMap
   * gets that address; other ports get the full URL of the URL pattern their servlet is mapped
   * to; the only port of a single-port WSDL gets addressForDefaultSinglePort when that is given.
   * Ports with no known address keep theirs.
   */
  protected void replaceAddress(Definition wsdl, PortURLPatternMappings portMappings, String wsdlLocation,
                                HttpServletRequest request, Map<String, String> portAddressMap,
                                boolean dynamicServices, String addressForDefaultSinglePort) {
    Port single = getSinglePort(wsdl);
    if (single != null && addressForDefaultSinglePort != null) {
      replaceAddress(single, addressForDefaultSinglePort);
      return;
    }
    Collection<?> services = wsdl.getServices().values();
    for (Object s : services) {
      Service service = (Service) s;
      for (Object p : service.getPorts().values()) {
        Port port = (Port) p;
        String address = portAddressMap != null ? portAddressMap.get(port.getName()) : null;
        if (address == null && portMappings != null) {
          String pattern = portMappings.getURLPattern(wsdlLocation, service.getQName(), port.getName());
          if (pattern != null) {
            address = getFullURL(request, pattern);
          }
        }
        if (address != null) {
          replaceAddress(port, address);
        }
      }
    }
  }

  /**
   * True when policy markup has to be added to the WSDL of the provider endpoint: when WS-Addressing
   * is enabled on it (or on the dynamic endpoint), so a default addressing policy is advertised,
   * or when it has a WS-AtomicTransaction setting, whose policy the interceptor chain adds, or
   * when it has policy references (those of the dynamic service at pathInfo for a dynamic
   * service, otherwise those of its static binding model).
   */
  protected boolean needPolicyMarkup(ProviderPort endpoint, String pathInfo, boolean dynamicEndpointHasAddressing,
                                     boolean isDynamicService) {
    if (dynamicEndpointHasAddressing || endpoint.isJAXWSAddressingEnabled()
        || ServerWSATInterceptor.getWSATConfigFromProviderPort(endpoint) != null) {
      return true;
    }
    return endpoint.hasPolicyReference(isDynamicService ? pathInfo : null);
  }

  /**
   * Writes the WSDL (wsdl4j adds the XML declaration) and closes the writer.
   */
  protected void writeWsdl(OutputStreamWriter writer, Definition wsdl) throws IOException, ServletException {
    writeWsdl(writer, wsdl, null);
  }

  /**
   * Writes the WSDL and closes the writer. When serviceName is not null, the other services are
   * removed from the definition first, so only that service is written.
   */
  protected void writeWsdl(OutputStreamWriter writer, Definition wsdl, QName serviceName)
      throws IOException, ServletException {
    if (serviceName != null) {
      List<QName> others = new ArrayList<>();
      for (Object key : wsdl.getServices().keySet()) {
        if (!serviceName.equals(key)) {
          others.add((QName) key);
        }
      }
      for (QName other : others) {
        wsdl.removeService(other);
      }
    }
    try {
      getWsdlFactory().newWSDLWriter().writeWSDL(wsdl, writer);
      writer.flush();
    } catch (WSDLException e) {
      throw new ServletException(e);
    } finally {
      writer.close();
    }
  }
}
