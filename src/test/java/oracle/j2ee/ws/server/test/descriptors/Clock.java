package oracle.j2ee.ws.server.test.descriptors;

import javax.jws.WebService;

/** The endpoint interface of {@link ClockBean}. */
@WebService(targetNamespace = "urn:test:clock")
public interface Clock {
  String now();
}
