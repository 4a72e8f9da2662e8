/* Stand-in for the DMS monitoring sensors: nouns and sensors that count and time. */
package oracle.dms.instrument;

import oracle.dms.console.EventFactoryIntf;
import oracle.dms.console.NounFactoryIntf;
import oracle.dms.console.PhaseEventFactoryIntf;
import oracle.dms.console.StateFactoryIntf;

/**
 * Entry point of the monitoring system: the noun type manager and the factories of nouns and
 * sensors.
 */
public class DMSConsole {
  private static final DMSConsole CONSOLE = new DMSConsole();

  private final NounTypeManager nounTypeManager = new NounTypeManager();

  private DMSConsole() {
  }

  public static DMSConsole getConsole() {
    return CONSOLE;
  }

  public NounTypeManager getNounTypeManager() {
    return nounTypeManager;
  }

  public NounFactoryIntf getNounFactory() {
    return Noun::create;
  }

  public PhaseEventFactoryIntf getPhaseEventFactory() {
    return PhaseEvent::new;
  }

  public StateFactoryIntf getStateFactory() {
    return (noun, name, type, valueUnit, description) ->
        new State(noun, name, valueUnit, description);
  }

  public EventFactoryIntf getEventFactory() {
    return Event::new;
  }
}
