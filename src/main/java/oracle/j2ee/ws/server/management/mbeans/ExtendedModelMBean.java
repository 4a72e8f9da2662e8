/*
 * Base class for MBeans that also publish DMS metrics. During JMX registration, preRegister fixes
 * the object name, registers the subclass's noun type for partition segregation, builds a noun
 * through the platform noun factory and then calls createSensors. The create*Event helpers attach
 * to that noun, so subclasses call them from createSensors. Deregistration clears the flag, then
 * postDeregister calls destroySensors before destroying the noun.
 */
package oracle.j2ee.ws.server.management.mbeans;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.JMXSupport;
import oracle.dms.console.EventFactoryIntf;
import oracle.dms.console.NounFactoryIntf;
import oracle.dms.console.PhaseEventFactoryIntf;
import oracle.dms.console.StateFactoryIntf;
import oracle.dms.instrument.DMSConsole;
import oracle.dms.instrument.EventIntf;
import oracle.dms.instrument.NounIntf;
import oracle.dms.instrument.NounTypeManager;
import oracle.dms.instrument.PhaseEventIntf;
import oracle.dms.instrument.SegregationType;
import oracle.dms.instrument.StateIntf;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;

public abstract class ExtendedModelMBean implements MBeanRegistration {

  /**
   * Cached name, set by preRegister or built on first getObjectName call.
   */
  private ObjectName objectName = null;
  // the item that will be registered with the DMS part of the platform
  // manager
  private NounIntf noun;
  private boolean registered = false;
  protected JMXSupport jmxSupport_ = null;

  @Inject
  public void setJMXSupport(JMXSupport jmxSupport) {
    this.jmxSupport_ = jmxSupport;
  }

  public ExtendedModelMBean() {
  }


  public boolean isRegistered() {
    return registered;
  }

  /**
   * Builds the name lazily from createObjectName and translates it into the global namespace, so
   * jmxSupport_ must be injected first. On failure the trace is printed and null is returned, with
   * the build retried on the next call.
   */
  public ObjectName getObjectName() {
    if (objectName == null) {
      try {
        ObjectName localName = new ObjectName(createObjectName());
        objectName = jmxSupport_.translateObjectNameToGlobalNameSpace(localName);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    return objectName;
  }

  public NounIntf getNoun() {
    return noun;
  }

  public void postDeregister() {
    destroySensors();

    if (noun != null) {
      noun.destroy();
      noun = null;
    }
  }

  public void postRegister(Boolean registrationDone) {
  }

  public void preDeregister() throws Exception {
    this.registered = false;
  }

  public ObjectName preRegister(MBeanServer mbeanServer, ObjectName objName) throws Exception {
    if (objName != null) {
      // A caller-supplied name wins and is cached without the global-namespace translation that
      // getObjectName applies.
      objectName = objName;

    }
    else {
      objectName = new ObjectName(createObjectName());
    }

    String nounName = createNounName();
    String nounType = createNounType();

    // If either the noun name or the noun type is null, no noun is made and createSensors is
    // skipped, yet the MBean is still marked registered.
    if ((nounName != null) && (nounType != null)) {
      NounTypeManager ntm = DMSConsole.getConsole().getNounTypeManager();
      ntm.registerNounTypeSegregation(SegregationType.PARTITION, new String[] { nounType });

      NounFactoryIntf nf = PlatformAdapterManager.getInstance().getManagementAdapter()
          .getNounFactory();

      // Without a noun factory, noun stays null and createSensors still runs, so the event helpers
      // pass a null noun.
      if (nf != null) {
        noun = nf.create(nounName, nounType);
      }

      createSensors();
    }

    // Mark that registration is done.
    this.registered = true;

    return objectName;
  }

  abstract protected String createObjectName();

  /**
   * This method wraps "someName" in quotation marks if someName contains a
   * colon symbol.
   * 
   * @param someName
   * @return the name, quoted if it contains a colon
   */
  protected String quoteIfNecessary(String someName) {
    // Example: "a:b" becomes "\"a:b\"", while "ab" is returned unchanged.
    if (someName.indexOf(':') > -1)
      return "\"" + someName + "\"";
    else
      return someName;
  }

  abstract protected String createNounName();

  abstract protected String createNounType();

  protected abstract void createSensors();

  protected abstract void destroySensors();

  /**
   * Returns null when the platform offers no phase-event factory, so callers must check the
   * result.
   */
  protected PhaseEventIntf createPhaseEvent(String name, String description) {
    PhaseEventFactoryIntf pef = PlatformAdapterManager.getInstance().getManagementAdapter()
        .getPhaseEventFactory();
    if (pef != null) {
      return pef.create(noun, name, description);
    }
    else {
      return null;
    }
  }

  protected StateIntf createStateEvent(String name, byte type, String valueUnit, String description) {
    StateFactoryIntf sf = PlatformAdapterManager.getInstance().getManagementAdapter()
        .getStateFactory();
    if (sf != null) {
      return sf.create(noun, name, type, valueUnit, description);
    }
    else {
      return null;
    }
  }

  protected EventIntf createEvent(String name, String description) {
    EventFactoryIntf ef = PlatformAdapterManager.getInstance().getManagementAdapter()
        .getEventFactory();
    if (ef != null) {
      return ef.create(noun, name, description);
    }
    else {
      return null;
    }
  }

  // Overloaded operations get the request and response options appended, separated by '_'
  protected static String createOperationNounName(String operation, String requestOptions,
      String responseOptions, boolean overloadedMethod) {
    // Examples: ("op", "a", "", true) gives "op_a_"; ("op", null, "b", true) gives "op__b"; ("op",
    // "a", "b", false) gives "op".
    if (!overloadedMethod || ((requestOptions == null || requestOptions.length() == 0) && (responseOptions == null || responseOptions
        .length() == 0)))
      return operation;

    operation += '_';
    if (requestOptions != null && requestOptions.length() > 0)
      operation += requestOptions;

    // The second separator is added even without response options, so request-only overloads still
    // differ from response-only ones.
    operation += '_';

    if (responseOptions != null && responseOptions.length() > 0)
      operation += responseOptions;

    return operation;
  }
}
