/*
 * Acts as the server-side root registry of interceptor runtimes, mapping interceptor names to
 * global runtimes and PortIds to port runtimes. Interceptor-port and operation runtimes live under
 * their parent ServerPortRuntime, and interceptor-operation runtimes live under their operation;
 * the lookups here go through those parents. The create methods return an existing runtime or
 * construct a new one, but never insert into the maps themselves; the maps change only through the
 * add and remove methods. deploy pushes the global runtimes before the ports.
 */
package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorGlobalRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorOperationRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorPortRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.OperationRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.PortRuntime;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

/**
 * MBean for handlers in J2EE Server
 *
 * @see oracle.j2ee.ws.common.mgmt.runtime.InterceptorRuntime
 */
public class ServerInterceptorRuntime implements InterceptorRuntime,ServerInterceptorRuntimeMBean {
  /**
   * Null until initializeRuntime is called.
   */
  private InterceptorContainer container;
  private Map interceptorGlobalRuntimesByName; // InterceptorGlobalRuntime handler name to InterceptorGlobalRuntime
  private Map portRuntimesByPortId;            // PortId to PortRuntime

  /**
   * Plain HashMaps: only addPort, removePort and deploy synchronize on this, and the
   * global-runtime add and remove methods do not.
   */
  public ServerInterceptorRuntime() {
    interceptorGlobalRuntimesByName=new HashMap();
    portRuntimesByPortId=new HashMap();
  }

  public void initializeRuntime(InterceptorContainer container) {
    this.container = container;
  }

  /**
   * Iterates over copied arrays so that destroy calls which change a map do not disturb the loop.
   * The maps are then set to null, so any later lookup or add throws.
   */
  public void destroyRuntime() {
    if (portRuntimesByPortId!=null) {
      Object[] ports=portRuntimesByPortId.values().toArray();
      for (int i=0;i<ports.length;i++) {
        ServerPortRuntime portRuntime=(ServerPortRuntime) ports[i];
        portRuntime.destroy();
      }
      portRuntimesByPortId.clear();
      portRuntimesByPortId=null;
    }
    if (interceptorGlobalRuntimesByName!=null) {
      Object[] interceptors=interceptorGlobalRuntimesByName.values().toArray();
      for (int i=0;i<interceptors.length;i++) {
        ServerInterceptorGlobalRuntime interceptorGlobalRuntime=(ServerInterceptorGlobalRuntime) interceptors[i];
        interceptorGlobalRuntime.destroy();
      }
      interceptorGlobalRuntimesByName.clear();
      interceptorGlobalRuntimesByName=null;
    }
  }

  /**
   * The lookup and construction are two separate steps with no lock between them.
   */
  public InterceptorGlobalRuntime createInterceptorGlobal(String interceptorName) {
    InterceptorGlobalRuntime runtime=getInterceptorGlobal(interceptorName);
    if(runtime==null) {
      runtime = new ServerInterceptorGlobalRuntime(this, interceptorName);
    }
    return runtime;
  }

  public InterceptorGlobalRuntime getInterceptorGlobal(String interceptorName) {
    return (ServerInterceptorGlobalRuntime) interceptorGlobalRuntimesByName.get(interceptorName);
  }

  public void addInterceptorGlobal(InterceptorGlobalRuntime interceptorGlobal) {
    interceptorGlobalRuntimesByName.put(interceptorGlobal.getinterceptorName(),interceptorGlobal);
  }

  public void removeInterceptorGlobal(InterceptorGlobalRuntime interceptorGlobal) {
    interceptorGlobalRuntimesByName.remove(interceptorGlobal.getinterceptorName());
  }

  /**
   * Same get-or-construct pattern, keyed by PortId.
   */
  public PortRuntime createPort(PortId portId) {
    PortRuntime portRuntime=getPort(portId);
    if (portRuntime==null) {
      portRuntime=new ServerPortRuntime(this,portId);
    }
    return portRuntime;
  }

  /**
   * Relies on PortId equality and hashing, since ports are stored under port.getportId().
   */
  public PortRuntime getPort(PortId portId) {
    return (PortRuntime) portRuntimesByPortId.get(portId);
  }
  
  public synchronized void addPort(PortRuntime port) {
    portRuntimesByPortId.put(port.getportId(),port);
  }
  
  public synchronized void removePort(PortRuntime port) {
    portRuntimesByPortId.remove(port.getportId());
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Interceptor Port runtimes are directly managed by ServerPortRuntime, not ServerInterceptorRuntime
  //
  public InterceptorPortRuntime getInterceptorPort(String interceptorName,PortId portId) {
    InterceptorPortRuntime interceptorPortRuntime=null;
    ServerPortRuntime portMBean=(ServerPortRuntime) getPort(portId);
    if (portMBean!=null) {
      interceptorPortRuntime=portMBean.getInterceptorPort(interceptorName);
    }
    return interceptorPortRuntime;
  }

  public InterceptorPortRuntime createInterceptorPort(String interceptorName,PortId portId) {
    InterceptorPortRuntime runtime = getInterceptorPort(interceptorName,portId);
    if(runtime == null) {
      // createPort makes sure the parent port exists first, as in createOperation.
      runtime = new ServerInterceptorPortRuntime((ServerPortRuntime) createPort(portId),interceptorName);
    }
    return runtime;
  }
  //
  ////////////////////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////////
  // Operation runtimes are directly managed by ServerPortRuntime
  //
  public OperationRuntime getOperation(OperationId operationId) {
    OperationRuntime operationRuntime=null;
    ServerPortRuntime portMBean=(ServerPortRuntime) getPort(operationId.getPortId());
    if (portMBean!=null) {
      operationRuntime=portMBean.getOperation(operationId);
    }
    return operationRuntime;
  }

  /**
   * createPort builds the parent port first when it is missing, so an operation never gets a null
   * parent.
   */
  public OperationRuntime createOperation(OperationId operationId) {
    OperationRuntime runtime=getOperation(operationId);
    if(runtime==null) {
      runtime=new ServerOperationRuntime((ServerPortRuntime) createPort(operationId.getPortId()),operationId);
    }
    return runtime;
  }

  /**
   * Assumes the port exists, since a missing PortId leaves port null before getOperations is
   * called.
   */
  public Iterator getOperations(PortId portId) {
    ServerPortRuntime port = (ServerPortRuntime) getPort(portId);
    return port.getOperations();
  }
  //
  ////////////////////////////////////////////////////////////////////////////////

  public InterceptorOperationRuntime getInterceptorOperation(String interceptorName,OperationId operationId) {
    InterceptorOperationRuntime interceptorOperationRuntime=null;
    ServerOperationRuntime operationMBean=(ServerOperationRuntime) getOperation(operationId);
    if (operationMBean!=null) {
      interceptorOperationRuntime=operationMBean.getInterceptorOperation(interceptorName);
    }
    return interceptorOperationRuntime;
  }
  
  /**
   * Takes the parent from getOperation, not createOperation, so the operation runtime must already
   * exist. reconfigure runs on every call, including when an existing runtime is returned.
   */
  public InterceptorOperationRuntime createInterceptorOperation(String interceptorName,OperationId operationId) {
    InterceptorOperationRuntime runtime=getInterceptorOperation(interceptorName,operationId);
    if(runtime==null) {
      runtime=new ServerInterceptorOperationRuntime((ServerOperationRuntime) getOperation(operationId),interceptorName);
    }
    runtime.reconfigure();
    return runtime;
  }

  public InterceptorContainer getContainer() {
    return container;
  }

  /**
   * Locks on this, the same monitor as addPort and removePort, so those cannot change the port map
   * during the loop. Ports are deployed only when recursive is true.
   */
  public void deploy(boolean recursive) {
    synchronized (this) {
      // have to deploy interceptors first, because ports look up interceptors for configuration data
      Iterator interceptorIter=interceptorGlobalRuntimesByName.values().iterator();
      while (interceptorIter.hasNext()) {
        ServerInterceptorGlobalRuntime interceptorGlobalRuntime = (ServerInterceptorGlobalRuntime) interceptorIter.next();
        interceptorGlobalRuntime.deploy();
      }

      if (recursive) {
          Iterator portIter=portRuntimesByPortId.values().iterator();
          while (portIter.hasNext()) {
            ServerPortRuntime portRuntime = (ServerPortRuntime) portIter.next();
            portRuntime.deploy();
          }
      }
    }
  }
}
