package oracle.j2ee.ws.server.test.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import oracle.j2ee.ws.server.jaxws.AsyncRequestProcessorMDB;
import oracle.j2ee.ws.server.jaxws.AsyncResponseProcessorMDB;
import oracle.j2ee.ws.server.test.WebApps;

/**
 * An asynchronous JAX-WS endpoint. The test does the EJB container's part: it registers the
 * request and response MDBs as listeners on the queues of the endpoint's async configuration.
 */
public class AsyncServiceTest {

  /** A context outside any container-managed transaction, as for bean-managed MDBs. */
  private static MessageDrivenContext noTransactionContext() {
    return (MessageDrivenContext) Proxy.newProxyInstance(AsyncServiceTest.class.getClassLoader(),
        new Class<?>[] {MessageDrivenContext.class}, (p, m, a) -> {
          throw new IllegalStateException("no container-managed transaction");
        });
  }

  @Test
  public void queuedRequestIsAnsweredAtTheCallbackAndNotRunTwice() throws Exception {
    BrokerService broker = new BrokerService();
    broker.setBrokerName("async-service");
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.start();
    ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://async-service?create=false");
    // the asynchronous requests travel as ObjectMessages holding IncomingRequestData
    cf.setTrustedPackages(List.of("oracle.j2ee.ws.server.jaxws", "java.util", "javax.xml.namespace"));
    InitialContext jndi = new InitialContext();
    // The runtime's own consumers poll with receiveNoWait, which sees queued messages at once only
    // when the consumer pulls them (prefetch 0) instead of waiting for them to be pushed.
    NamingUtil.bind(jndi, "jms/AsyncConnectionFactory",
        new ActiveMQConnectionFactory("vm://async-service?create=false&jms.prefetchPolicy.queuePrefetch=0"));
    NamingUtil.bind(jndi, "jms/OrderRequests", new ActiveMQQueue("OrderRequests"));
    NamingUtil.bind(jndi, "jms/OrderResponses", new ActiveMQQueue("OrderResponses"));
    Server server = WebApps.start("jms-async");
    Connection connection = cf.createConnection();
    try {
      // The container's part: one session per bean. The first request delivery is rolled back
      // after the bean returned (a failure after its work was committed), so it comes again.
      Session requestSession = connection.createSession(true, Session.SESSION_TRANSACTED);
      AsyncRequestProcessorMDB requestMdb = new AsyncRequestProcessorMDB();
      requestMdb.setMessageDrivenContext(noTransactionContext());
      requestMdb.ejbCreate();
      AtomicInteger deliveries = new AtomicInteger();
      MessageConsumer requests = requestSession.createConsumer(new ActiveMQQueue("OrderRequests"));
      requests.setMessageListener(m -> {
        requestMdb.onMessage(m);
        try {
          if (deliveries.incrementAndGet() == 1) {
            requestSession.rollback();
          } else {
            requestSession.commit();
          }
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      });
      Session responseSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      AsyncResponseProcessorMDB responseMdb = new AsyncResponseProcessorMDB();
      responseMdb.setMessageDrivenContext(noTransactionContext());
      responseMdb.ejbCreate();
      // the status messages the runtime keeps on the response queue are not for the bean
      responseSession.createConsumer(new ActiveMQQueue("OrderResponses"), "LastExecutionStatus IS NULL")
          .setMessageListener(responseMdb);
      connection.start();

      String url = WebApps.url(server);
      String request = "<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'"
          + " xmlns:wsa='http://www.w3.org/2005/08/addressing'><S:Header>"
          + "<wsa:To>" + url + "/orders</wsa:To><wsa:Action>urn:test:async:placeOrder</wsa:Action>"
          + "<wsa:MessageID>urn:uuid:order-books</wsa:MessageID>"
          + "<wsa:ReplyTo><wsa:Address>" + url + "/callback</wsa:Address></wsa:ReplyTo>"
          + "<wsa:FaultTo><wsa:Address>" + url + "/callback</wsa:Address></wsa:FaultTo>"
          + "</S:Header><S:Body><o:placeOrder xmlns:o='urn:test:async'><item>book</item></o:placeOrder>"
          + "</S:Body></S:Envelope>";
      HttpResponse<String> ack = WebApps.post(url + "/orders", "text/xml; charset=utf-8", request,
          "SOAPAction", "\"urn:test:async:placeOrder\"");
      assertEquals(202, ack.statusCode(), ack.body());

      assertEquals("order for book", OrderCallback.RECEIPTS.poll(30, TimeUnit.SECONDS));
      for (int i = 0; i < 100 && deliveries.get() < 2; i++) {
        Thread.sleep(100);
      }
      assertEquals(2, deliveries.get());
      assertNull(OrderCallback.RECEIPTS.poll(2, TimeUnit.SECONDS));
      assertEquals(1, OrderService.RUNS.get());

      // Without a non-anonymous ReplyTo the request is not queued but answered at once.
      HttpResponse<String> direct = WebApps.post(url + "/orders", "text/xml; charset=utf-8",
          "<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'><S:Body>"
          + "<o:placeOrder xmlns:o='urn:test:async'><item>pen</item></o:placeOrder></S:Body></S:Envelope>",
          "SOAPAction", "\"urn:test:async:placeOrder\"");
      assertEquals(200, direct.statusCode(), direct.body());
      assertTrue(direct.body().contains("order for pen"), direct.body());
    } finally {
      connection.close();
      server.stop();
      broker.stop();
    }
  }
}
