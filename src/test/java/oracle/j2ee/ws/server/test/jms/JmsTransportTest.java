/*
 * Tests SOAP over JMS from start to end. The test starts an embedded, non-persistent broker, binds
 * its connection factory and two queues in JNDI, then starts the "jms" web app. It sends a SOAP
 * request as a BytesMessage to the EchoRequests queue and waits for the reply on a temporary
 * queue. It resends the same request to a port that fails, expecting a fault. It then checks that
 * the echo port answers over HTTP and that the queue port's receive and send operations move notes
 * through the Notes queue. Cleanup runs in the reverse order of setup.
 */
package oracle.j2ee.ws.server.test.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import oracle.j2ee.ws.server.test.WebApps;

/**
 * SOAP over JMS. An embedded ActiveMQ broker serves the queues, bound in the container's JNDI
 * under the names oracle-webservices.xml gives; JmsTransportListener starts the listener.
 */
public class JmsTransportTest {

  @Test
  public void soapRequestOnQueueIsAnsweredOnReplyTo() throws Exception {
    BrokerService broker = new BrokerService();
    broker.setBrokerName("jms-transport");
    // No persistence and no JMX, so each run starts empty and registers no broker MBeans.
    broker.setPersistent(false);
    broker.setUseJmx(false);
    broker.start();
    // create=false connects to the broker already started under this name instead of starting a
    // new embedded one in the VM.
    ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://jms-transport?create=false");
    InitialContext jndi = new InitialContext();
    // The factory and queues are bound before the web app starts, so the names its descriptors use
    // already exist.
    NamingUtil.bind(jndi, "jms/TestConnectionFactory", cf);
    NamingUtil.bind(jndi, "jms/EchoRequests", new ActiveMQQueue("EchoRequests"));
    NamingUtil.bind(jndi, "jms/Notes", new ActiveMQQueue("Notes"));
    Server server = WebApps.start("jms");
    Connection connection = cf.createConnection();
    try {
      connection.start();
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      // Replies go to a temporary queue that only this session's consumer reads.
      Queue replies = session.createTemporaryQueue();
      BytesMessage request = session.createBytesMessage();
      request.writeBytes(("<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'><env:Body>"
          + "<t:echo xmlns:t='urn:test:jms'>over jms</t:echo></env:Body></env:Envelope>")
          .getBytes(StandardCharsets.UTF_8));
      // The urlPattern property selects which port processes the request.
      request.setStringProperty("urlPattern", "/_urn_test_jms_EchoPort");
      request.setStringProperty("contentType", "text/xml; charset=utf-8");
      // The reply must carry this correlation ID back, which is checked below.
      request.setJMSCorrelationID("corr-echo");
      request.setJMSReplyTo(replies);
      MessageProducer producer = session.createProducer(new ActiveMQQueue("EchoRequests"));
      producer.send(request);
      MessageConsumer consumer = session.createConsumer(replies);
      // Waits up to 20 seconds, and receive returns null on timeout, which the assertNotNull check
      // reports.
      BytesMessage reply = (BytesMessage) consumer.receive(20000);
      assertNotNull(reply, "no reply on JMSReplyTo");
      assertEquals("corr-echo", reply.getJMSCorrelationID());
      // The body length is a long and is narrowed to int to size the buffer. The small replies
      // here fit.
      byte[] body = new byte[(int) reply.getBodyLength()];
      reply.readBytes(body);
      assertTrue(new String(body, StandardCharsets.UTF_8).contains("echo: over jms"),
          new String(body, StandardCharsets.UTF_8));
      // A port whose processing fails (a session-scope port has no HTTP session over JMS)
      // answers a SOAP fault, not the request.
      request.setStringProperty("urlPattern", "/_urn_test_jms_SessionEchoPort");
      // The same message object is sent again with only urlPattern changed, so the reply-to queue
      // and correlation ID stay the same.
      producer.send(request);
      reply = (BytesMessage) consumer.receive(20000);
      assertNotNull(reply, "no fault on JMSReplyTo");
      body = new byte[(int) reply.getBodyLength()];
      reply.readBytes(body);
      assertTrue(new String(body, StandardCharsets.UTF_8).contains("Fault>"),
          new String(body, StandardCharsets.UTF_8));

      // The implementor first made for the JMS request serves the port's HTTP requests too.
      HttpResponse<String> overHttp = WebApps.post(WebApps.url(server) + "/echo", "text/xml",
          "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'><env:Body>"
          + "<t:echo xmlns:t='urn:test:jms'>over http</t:echo></env:Body></env:Envelope>", "SOAPAction", "\"\"");
      assertTrue(overHttp.body().contains("echo: over http"), overHttp.body());

      // JmsDestinationPortImpl receives through the same broker: a note put on the queue comes
      // back as the answer of the port's receive operation.
      session.createProducer(new ActiveMQQueue("Notes"))
          .send(session.createTextMessage("<note xmlns='urn:notes'>hello queue</note>"));
      String env = "<env:Envelope xmlns:env='http://schemas.xmlsoap.org/soap/envelope/'><env:Body>%s"
          + "</env:Body></env:Envelope>";
      String queueUrl = WebApps.url(server) + "/queue";
      HttpResponse<String> received = WebApps.post(queueUrl, "text/xml", String.format(env,
          "<q:receive xmlns:q='urn:test:jms:queue'/>"), "SOAPAction", "\"urn:test:jms:queue:receive\"");
      // The SOAPAction names the receive operation; the tie itself dispatches on the body
      // element's name.
      assertEquals(200, received.statusCode(), received.body());
      assertTrue(received.body().contains("hello queue"), received.body());

      // ...and sends: a note posted to the port's send operation arrives on the queue.
      HttpResponse<String> sent = WebApps.post(queueUrl, "text/xml", String.format(env,
          "<q:send xmlns:q='urn:test:jms:queue'><note xmlns='urn:notes'>sent over http</note></q:send>"),
          "SOAPAction", "\"urn:test:jms:queue:send\"");
      assertEquals(200, sent.statusCode(), sent.body());
      // A new consumer on Notes waits up to 20 seconds for the note that the send operation put
      // there.
      TextMessage note = (TextMessage) session.createConsumer(new ActiveMQQueue("Notes")).receive(20000);
      assertNotNull(note, "nothing sent to the queue");
      assertTrue(note.getText().contains("sent over http"), note.getText());
    } finally {
      // The connection is closed first, then the server, then the broker, so nothing is still
      // using the broker when it stops.
      connection.close();
      server.stop();
      broker.stop();
    }
  }
}
