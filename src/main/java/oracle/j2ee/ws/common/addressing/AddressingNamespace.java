package oracle.j2ee.ws.common.addressing;

import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.api.AddressingBuilder;
import oracle.j2ee.ws.common.addressing.api.AddressingConstants;

/**
 * The WS-Addressing versions the runtime speaks: W3C 1.0 (2005/08, the default) and the member
 * submission (2004/08). Gives the constants and builder of each and finds the version a message
 * uses.
 */
public final class AddressingNamespace {
  public static final String W3C = "http://www.w3.org/2005/08/addressing";
  public static final String MEMBER_SUBMISSION = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

  private static final Map<String, AddressingConstants> CONSTANTS = Map.of(
      W3C, new Constants(W3C, W3C + "/anonymous", W3C + "/none", W3C + "/fault",
          "MessageAddressingHeaderRequired", "InvalidAddressingHeader"),
      MEMBER_SUBMISSION, new Constants(MEMBER_SUBMISSION, MEMBER_SUBMISSION + "/role/anonymous",
          MEMBER_SUBMISSION + "/role/none", MEMBER_SUBMISSION + "/fault",
          "MessageInformationHeaderRequired", "InvalidMessageInformationHeader"));

  private AddressingNamespace() {
  }

  public static String getDefaultNamespace() {
    return W3C;
  }

  /** The constants of the namespace, or null when it is no WS-Addressing namespace known here. */
  public static AddressingConstants getAddressingConstants(String namespace) {
    return namespace == null ? null : CONSTANTS.get(namespace);
  }

  /** A builder for the namespace; an unknown or null namespace gives the default one. */
  public static AddressingBuilder getAddressingBuilder(String namespace) {
    AddressingConstants c = getAddressingConstants(namespace);
    return new AddressingBuilder(c != null ? c : CONSTANTS.get(W3C));
  }

  /**
   * The WS-Addressing namespace of the first addressing header of the message, or null when it
   * has none (or no message is given).
   */
  public static String getAddressingNamespace(SOAPMessage message) {
    if (message == null) {
      return null;
    }
    try {
      SOAPHeader header = message.getSOAPHeader();
      if (header == null) {
        return null;
      }
      for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext();) {
        String ns = ((SOAPHeaderElement) it.next()).getNamespaceURI();
        if (ns != null && CONSTANTS.containsKey(ns)) {
          return ns;
        }
      }
    } catch (SOAPException e) {
      return null;
    }
    return null;
  }

  private static final class Constants implements AddressingConstants {
    private final String ns;
    private final String anonymous;
    private final String none;
    private final String faultAction;
    private final String headerRequired;
    private final String invalidHeader;

    Constants(String ns, String anonymous, String none, String faultAction, String headerRequired,
        String invalidHeader) {
      this.ns = ns;
      this.anonymous = anonymous;
      this.none = none;
      this.faultAction = faultAction;
      this.headerRequired = headerRequired;
      this.invalidHeader = invalidHeader;
    }

    @Override
    public String getNamespaceURI() {
      return ns;
    }

    @Override
    public String getPrefix() {
      return "wsa";
    }

    @Override
    public String getAnonymousURI() {
      return anonymous;
    }

    @Override
    public String getNoneURI() {
      return none;
    }

    @Override
    public String getDefaultFaultAction() {
      return faultAction;
    }

    @Override
    public String getHeaderRequiredFaultCode() {
      return headerRequired;
    }

    @Override
    public String getInvalidHeaderFaultCode() {
      return invalidHeader;
    }
  }
}
