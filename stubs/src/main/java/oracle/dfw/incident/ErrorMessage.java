/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.incident;

import java.util.List;

/**
 * The error an incident is created for: message id, text and arguments.
 */
public class ErrorMessage {
  private final String messageId;
  private final String messageText;
  private final List<?> arguments;

  /**
   * @param arguments the message arguments, may be null
   */
  public ErrorMessage(String messageId, String messageText, List<?> arguments) {
    this.messageId = messageId;
    this.messageText = messageText;
    this.arguments = arguments;
  }

  @Override
  public String toString() {
    return messageId + ": " + messageText + (arguments == null ? "" : " " + arguments);
  }
}
