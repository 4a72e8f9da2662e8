package oracle.j2ee.ws.server;

import javax.servlet.SingleThreadModel;

/**
 * The JAX-RPC servlet for endpoints marked single-threaded in oracle-webservices.xml: the
 * container sends at most one request at a time through each instance.
 */
@SuppressWarnings("deprecation")
public class SingleThreadJAXRPCServlet extends JAXRPCServlet implements SingleThreadModel {
  private static final long serialVersionUID = 1L;
}
