package oracle.j2ee.ws.server.mgmt.runtime;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorContainer;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorRegistry;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.mgmt.runtime.mbean.ServerInterceptorRuntime;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Hands out the interceptor container of the current application (the thread's context class
 * loader): one container per application, shared by its endpoints, counted by
 * acquireInstance/releaseInstance and torn down when the last user releases it.
 */
public final class InterceptorContainerFactory {

  private static final Map<ClassLoader, Entry> CONTAINERS = new WeakHashMap<ClassLoader, Entry>();

  private static final class Entry {
    final InterceptorContainer container;
    int users;
    boolean configured;

    Entry(InterceptorContainer container) {
      this.container = container;
    }
  }

  private InterceptorContainerFactory() {
  }

  /**
   * The container of the current application, created on first use, counted as one more user.
   */
  public static synchronized InterceptorContainer acquireInstance() {
    Entry entry = entry();
    entry.users++;
    return entry.container;
  }

  /**
   * The container of the current application without counting a user; created when the
   * application has none yet.
   */
  public static synchronized InterceptorContainer getCurrentInstance() {
    return entry().container;
  }

  /**
   * Registers in the container of the current application, the first time it is asked, the
   * interceptors that the interceptor configuration file names, in the file's order (the default
   * pipeline order of every port):
   * <pre>
   * &lt;interceptor-config&gt;
   *   &lt;interceptor class="oracle.j2ee.ws.server.metadata.WSMEXGlobalDescriptor"/&gt;
   * &lt;/interceptor-config&gt;
   * </pre>
   * Each class is an {@link InterceptorGlobalDescriptor}. An optional child element of an
   * interceptor is its global configuration in the form its global serializer reads (for
   * example {@code <wsmex><property name="..." value="..."/></wsmex>}), kept in the container's
   * configuration store. A null file registers nothing.
   */
  public static synchronized void configure(URL interceptorConfig) {
    Entry entry = entry();
    boolean first = !entry.configured;
    entry.configured = true;
    if (!first || interceptorConfig == null) {
      return;
    }
    ServerMessages.fineReadingConfigFile();
    try (InputStream in = interceptorConfig.openStream()) {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      NodeList interceptors = dbf.newDocumentBuilder().parse(in).getElementsByTagName("interceptor");
      for (int i = 0; i < interceptors.getLength(); i++) {
        Element interceptor = (Element) interceptors.item(i);
        InterceptorGlobalDescriptor descriptor = (InterceptorGlobalDescriptor) Class.forName(
            interceptor.getAttribute("class"), true, loader()).getDeclaredConstructor().newInstance();
        entry.container.getRegistry().register(descriptor);
        Element config = XMLUtil.getFirstChildElement(interceptor);
        if (config != null) {
          entry.container.getConfig().setGlobalConfig(descriptor.getInterceptorName(), config, false);
        }
      }
    } catch (Exception e) {
      ServerMessages.severeErrorReadingConfigFile(e);
    }
  }

  /**
   * Counts one user less of the container; the last release destroys it.
   */
  public static synchronized void releaseInstance(InterceptorContainer container) {
    if (container == null) {
      return;
    }
    for (Map.Entry<ClassLoader, Entry> e : CONTAINERS.entrySet()) {
      Entry entry = e.getValue();
      if (entry.container == container) {
        entry.users--;
        if (entry.users <= 0) {
          CONTAINERS.remove(e.getKey());
          container.destroy();
        }
        return;
      }
    }
  }

  private static ClassLoader loader() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : InterceptorContainerFactory.class.getClassLoader();
  }

  private static Entry entry() {
    ClassLoader loader = loader();
    Entry entry = CONTAINERS.get(loader);
    if (entry == null) {
      entry = new Entry(new InterceptorContainer(new InterceptorRegistry(), new ServerConfigurationStore(),
          new ServerInterceptorRuntime()));
      CONTAINERS.put(loader, entry);
    }
    return entry;
  }
}
