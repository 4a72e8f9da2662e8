/*
 * Builds Handler instances from HandlerAdapter configurations, creating new objects on every
 * getHandlerChain call, in list order. Each handler is created in a fixed order: class loading,
 * no-arg construction, adaptor injection, init-parameter injection, then one @PostConstruct call.
 * Reflection failures and classes that are not Handlers surface as WebServiceException.
 */
package oracle.j2ee.ws.common.handlers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;

import oracle.webservices.portability.ResourceInjectionAdaptor;

/**
 * Instantiates the configured handlers of an endpoint: loads each handler class, injects its
 * resources and init parameters (String fields marked {@code @Resource} whose name is an init
 * parameter), calls its {@code @PostConstruct} method and returns the handlers in configuration
 * order.
 */
public class HandlerResolverImpl {

  private final List<HandlerAdapter> configured;
  private final ClassLoader classLoader;
  private final ResourceInjectionAdaptor injectionAdaptor;

  public HandlerResolverImpl(List<HandlerAdapter> configured, ClassLoader classLoader,
                             ResourceInjectionAdaptor injectionAdaptor) {
    this.configured = configured;
    this.classLoader = classLoader;
    this.injectionAdaptor = injectionAdaptor;
  }

  /** Creates a new instance of every configured handler. */
  public List<Handler> getHandlerChain() {
    List<Handler> chain = new ArrayList<>();
    if (configured == null) {
      // No configuration gives an empty, modifiable chain rather than an error.
      return chain;
    }
    for (HandlerAdapter adapter : configured) {
      chain.add(createHandler(adapter));
    }
    return chain;
  }

  private Handler createHandler(HandlerAdapter adapter) {
    try {
      // The class is loaded and initialized through the given loader; a null loader means the
      // bootstrap loader.
      Class<?> cls = Class.forName(adapter.getClassName(), true, classLoader);
      Handler handler = (Handler) cls.getDeclaredConstructor().newInstance();
      if (injectionAdaptor != null) {
        injectionAdaptor.injectResource(handler);
      }
      // Init parameters are injected after the adaptor, so they overwrite any value the adaptor
      // put into the same field.
      injectInitParams(handler, adapter.getInitParams());
      callPostConstruct(handler);
      return handler;
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new WebServiceException("Cannot create handler " + adapter.getName() + " ("
                                    + adapter.getClassName() + ")", e);
    }
  }

  private static void injectInitParams(Handler handler, Map<?, ?> params) throws IllegalAccessException {
    if (params == null || params.isEmpty()) {
      return;
    }
    // Fields are searched from the concrete class up to Object, so matching fields in superclasses
    // are set too.
    for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        Resource res = f.getAnnotation(Resource.class);
        if (res == null || f.getType() != String.class || Modifier.isStatic(f.getModifiers())) {
          continue;
        }
        // For example, @Resource(name="timeout") String t receives the "timeout" parameter, and a
        // plain @Resource String endpoint receives "endpoint".
        String name = res.name().length() > 0 ? res.name() : f.getName();
        if (params.containsKey(name)) {
          f.setAccessible(true);
          f.set(handler, params.get(name));
        }
      }
    }
  }

  private static void callPostConstruct(Handler handler) throws ReflectiveOperationException {
    // Only the first no-arg @PostConstruct method found is invoked, searching the subclass first.
    // An exception it throws arrives as InvocationTargetException and is wrapped by createHandler.
    for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.isAnnotationPresent(PostConstruct.class) && m.getParameterCount() == 0) {
          m.setAccessible(true);
          m.invoke(handler);
          return;
        }
      }
    }
  }
}
