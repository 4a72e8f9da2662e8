package oracle.webservices.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says where in a conversation an operation of a conversational endpoint stands: it starts the
 * conversation, continues it or ends it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConversationalOperation {

  /** The phases of a conversation. */
  enum Phase {
    Initiator,
    Conversation,
    Terminator
  }

  /** The phase of the operation. */
  Phase value() default Phase.Conversation;
}
