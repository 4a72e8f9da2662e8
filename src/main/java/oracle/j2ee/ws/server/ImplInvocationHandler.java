package oracle.j2ee.ws.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.rpc.JAXRPCException;

/**
 * Presents an implementation object that does not itself implement the service endpoint
 * interface (SEI) as a java.rmi.Remote proxy of the SEI: each SEI call is passed to the public
 * method of the same name and parameter types on the implementation.
 */
public class ImplInvocationHandler implements InvocationHandler {
  private final Object impl;
  private final Map<Method, Method> methods = new ConcurrentHashMap<>();

  private ImplInvocationHandler(Object impl) {
    this.impl = impl;
  }

  /**
   * Creates a new instance of implClass (public no-argument constructor) and returns it wrapped
   * as the SEI.
   */
  public static Remote createTarget(Class<?> seiClass, Class<?> implClass)
      throws InstantiationException, IllegalAccessException {
    Object impl;
    try {
      impl = implClass.getDeclaredConstructor().newInstance();
    } catch (NoSuchMethodException e) {
      InstantiationException ie = new InstantiationException("No public no-argument constructor in " + implClass.getName());
      ie.initCause(e);
      throw ie;
    } catch (InvocationTargetException e) {
      InstantiationException ie = new InstantiationException("Constructor of " + implClass.getName() + " failed");
      ie.initCause(e.getCause());
      throw ie;
    }
    return createTarget(seiClass, implClass, impl, seiClass.getClassLoader());
  }

  /**
   * Wraps an existing implementation object (of class implClass) as the SEI, with the proxy
   * defined in the given class loader.
   */
  public static Remote createTarget(Class<?> seiClass, Class<?> implClass, Object impl, ClassLoader loader) {
    Class<?>[] interfaces = Remote.class.isAssignableFrom(seiClass)
        ? new Class<?>[] {seiClass} : new Class<?>[] {seiClass, Remote.class};
    ClassLoader cl = loader != null ? loader : seiClass.getClassLoader();
    return (Remote) Proxy.newProxyInstance(cl, interfaces, new ImplInvocationHandler(impl));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getDeclaringClass() == Object.class) {
      switch (method.getName()) {
        case "equals":
          return proxy == args[0];
        case "hashCode":
          return System.identityHashCode(proxy);
        default:
          return method.invoke(impl, args);
      }
    }
    Method target = methods.computeIfAbsent(method, this::findImplMethod);
    try {
      return target.invoke(impl, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  private Method findImplMethod(Method seiMethod) {
    try {
      Method m = impl.getClass().getMethod(seiMethod.getName(), seiMethod.getParameterTypes());
      m.setAccessible(true);
      return m;
    } catch (NoSuchMethodException e) {
      throw new JAXRPCException("The implementation class " + impl.getClass().getName()
                                + " has no public method " + seiMethod.getName() + " matching the service endpoint interface");
    }
  }
}
