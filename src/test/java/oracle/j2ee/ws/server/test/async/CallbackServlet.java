package oracle.j2ee.ws.server.test.async;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The client's callback address: keeps every SOAP message posted to it and answers 202. */
public class CallbackServlet extends HttpServlet {
  static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    RECEIVED.add(new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    resp.setStatus(HttpServletResponse.SC_ACCEPTED);
  }
}
