package example.jms;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.ActiveMQConnectionFactory;

import oracle.j2ee.ws.server.jaxws.AsyncRequestProcessorMDB;
import oracle.j2ee.ws.server.jaxws.AsyncResponseProcessorMDB;

/**
 * The EJB container's part for the asynchronous Orders service, and no more: the message-driven
 * beans of the generated deployment descriptors, AsyncRequestProcessorMDB and
 * AsyncResponseProcessorMDB, are registered as listeners on the request and response queues of
 * the endpoint's async configuration (jms/OrderRequests, jms/OrderResponses). Each runs on its own
 * transacted session, committed when onMessage returns and rolled back when it throws, so the
 * broker delivers a failed message again. The beans run outside any container-managed
 * transaction. The response bean does not take the status messages the runtime keeps on the
 * response queue for non-idempotent requests. The beans' connection is the container's own, to
 * the broker of {@link EmbeddedBroker}.
 */
public class MessageDrivenBeans implements ServletContextListener {

  private Connection connection;

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    try {
      InitialContext jndi = new InitialContext();
      ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(EmbeddedBroker.URL);
      // the asynchronous requests and responses are ObjectMessages holding IncomingRequestData
      cf.setTrustedPackages(Arrays.asList("oracle.j2ee.ws.server.jaxws", "java.util",
          "javax.xml.namespace"));
      connection = cf.createConnection();
      AsyncRequestProcessorMDB requestBean = new AsyncRequestProcessorMDB();
      requestBean.setMessageDrivenContext(noTransactionContext());
      requestBean.ejbCreate();
      register(requestBean, (Queue) jndi.lookup("jms/OrderRequests"), null);
      AsyncResponseProcessorMDB responseBean = new AsyncResponseProcessorMDB();
      responseBean.setMessageDrivenContext(noTransactionContext());
      responseBean.ejbCreate();
      register(responseBean, (Queue) jndi.lookup("jms/OrderResponses"), "LastExecutionStatus IS NULL");
      connection.start();
    } catch (Exception e) {
      throw new IllegalStateException("Cannot register the message-driven beans", e);
    }
  }

  private void register(MessageListener bean, Queue queue, String selector) throws JMSException {
    Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
    session.createConsumer(queue, selector).setMessageListener((Message m) -> {
      try {
        try {
          bean.onMessage(m);
        } catch (RuntimeException e) {
          session.rollback();
          return;
        }
        session.commit();
      } catch (JMSException e) {
        throw new IllegalStateException(e);
      }
    });
  }

  /** A bean context outside any container-managed transaction. */
  private static MessageDrivenContext noTransactionContext() {
    return (MessageDrivenContext) Proxy.newProxyInstance(MessageDrivenBeans.class.getClassLoader(),
        new Class<?>[] {MessageDrivenContext.class}, (p, m, a) -> {
          throw new IllegalStateException("no container-managed transaction");
        });
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    try {
      connection.close();
    } catch (JMSException e) {
      // closing anyway
    }
  }
}
