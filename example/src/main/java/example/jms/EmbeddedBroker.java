package example.jms;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * Starts the JMS provider of the sample: an embedded Apache ActiveMQ broker named "example"
 * (not persistent), reached in this JVM through vm://example and, when the system property
 * example.jms.port is set, from outside through a TCP connector on 127.0.0.1 at that port.
 * It binds the connection factory and the queues in JNDI under the names that
 * oracle-webservices.xml gives. It must be listed before the listeners that use them.
 */
public class EmbeddedBroker implements ServletContextListener {

  /** The URL of the broker inside this JVM. */
  public static final String URL = "vm://example?create=false";

  /** JNDI name of the connection factory. */
  public static final String CONNECTION_FACTORY = "jms/ExampleConnectionFactory";

  /** JNDI names of the queues, bound to queues of the same physical name without "jms/". */
  public static final String[] QUEUES = {"jms/EchoRequests", "jms/Notes", "jms/OrderRequests",
      "jms/OrderResponses"};

  private BrokerService broker;

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    String port = System.getProperty("example.jms.port");
    try {
      broker = new BrokerService();
      broker.setBrokerName("example");
      broker.setPersistent(false);
      broker.setUseJmx(false);
      if (port != null) {
        broker.addConnector("tcp://127.0.0.1:" + port);
      }
      broker.start();
      // The runtime's consumers poll with receiveNoWait, which sees queued messages at once only
      // when the consumer pulls them (prefetch 0) instead of waiting for them to be pushed.
      ActiveMQConnectionFactory cf =
          new ActiveMQConnectionFactory(URL + "&jms.prefetchPolicy.queuePrefetch=0");
      Context jndi = new InitialContext();
      bind(jndi, CONNECTION_FACTORY, cf);
      for (String queue : QUEUES) {
        bind(jndi, queue, new ActiveMQQueue(queue.substring(queue.indexOf('/') + 1)));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot start the embedded JMS broker", e);
    }
  }

  /** Binds the object under a name of the form "sub/name", creating the subcontext if needed. */
  private static void bind(Context jndi, String name, Object object) throws NamingException {
    String sub = name.substring(0, name.indexOf('/'));
    Context subContext;
    try {
      subContext = (Context) jndi.lookup(sub);
    } catch (NameNotFoundException e) {
      subContext = jndi.createSubcontext(sub);
    }
    subContext.rebind(name.substring(sub.length() + 1), object);
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    try {
      Context jndi = new InitialContext();
      jndi.unbind(CONNECTION_FACTORY);
      for (String queue : QUEUES) {
        jndi.unbind(queue);
      }
    } catch (NamingException e) {
      // the names go with the JVM
    }
    try {
      broker.stop();
    } catch (Exception e) {
      // stopping anyway
    }
  }
}
