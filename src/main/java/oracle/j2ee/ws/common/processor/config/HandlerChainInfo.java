package oracle.j2ee.ws.common.processor.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.handler.HandlerInfo;

/**
 * The JAX-RPC handler chain configured for a port: its handlers in running order.
 */
public class HandlerChainInfo {

  private final List<HandlerInfo> handlers = new ArrayList<HandlerInfo>();

  public List<HandlerInfo> getHandlers() {
    return handlers;
  }
}
