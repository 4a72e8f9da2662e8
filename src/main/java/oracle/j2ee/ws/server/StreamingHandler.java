package oracle.j2ee.ws.server;

import java.lang.reflect.Method;

import javax.xml.soap.SOAPMessage;

/**
 * Implemented by ties that can resolve the target method from a request without unmarshalling it
 * fully, and that may take attachments as streams.
 */
public interface StreamingHandler {

  /** True when this tie wants multipart attachments streamed rather than read up front. */
  boolean streamAttachments();

  /** Returns the operation code for the request message, or a negative value when none matches. */
  int getOpcodeForRequestMessage(SOAPMessage request);

  /** Returns the Java method of the target that serves the operation code, or null. */
  Method getMethodForOpcode(int opcode) throws ClassNotFoundException, NoSuchMethodException;
}
