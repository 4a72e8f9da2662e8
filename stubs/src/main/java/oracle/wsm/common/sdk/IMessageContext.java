/* Stand-in for the policy manager's message-context contract: here only the kinds of message context are used. */
package oracle.wsm.common.sdk;

/**
 * A message exchange as the policy agents see it.
 */
public interface IMessageContext {

  /** The transport and envelope of the exchange. */
  enum TYPE {
    http_soap
  }
}
