/*
 * Supplies English descriptions, keyed by MBean type, attribute and operation names, as a Java
 * list resource bundle. getContents hands ListResourceBundle the fixed key/text pairs, and
 * getBundle looks the bundle up by this class's name for a locale, so locale-specific bundles
 * named after this class are searched before this base one.
 */
package oracle.j2ee.ws.common.mgmt.runtime;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Descriptions of the interceptor configuration MBeans, their attributes and operations.
 */
public class WSMWebServiceRes extends ListResourceBundle {

  /**
   * Each row is a key followed by its text; keys ending in _desc describe MBean types, the others
   * name attributes or operations. ListResourceBundle builds its lookup table from these pairs on
   * first use, and a null key or value there makes that lookup throw NullPointerException.
   */
  private static final Object[][] CONTENTS = {
    { "WSMServiceConfig_desc", "Interceptor configuration of a web service port" },
    { "WSMOperationConfig_desc", "Interceptor configuration of a web service operation" },
    { "WSMHandlerGlobalConfig_desc", "Global configuration of an interceptor" },
    { "WSMHandlerServiceConfig_desc", "Configuration of an interceptor on a web service port" },
    { "WSMHandlerOperationConfig_desc", "Configuration of an interceptor on a web service operation" },
    { "event_provider", "Whether the MBean emits events" },
    { "statistics_provider", "Whether the MBean provides statistics" },
    { "state_manageable", "Whether the MBean supports state management" },
    { "object_name", "Object name of the MBean" },
    { "Object_Name", "Object name of the MBean as an ObjectName" },
    { "deployedConfig", "Configuration in effect" },
    { "stagedConfig", "Configuration staged for the next deploy" },
    { "interceptorName", "Name of the interceptor" },
    { "operationName", "Name of the operation" },
    { "overloaded", "Whether other operations of the port share this name" },
    { "portId", "Identifier of the web service port" },
    { "dirty", "Whether staged changes have not been deployed" },
    { "enabled", "Whether the interceptor is in the deployed pipeline" },
    { "stagedEnabled", "Whether the interceptor is in the staged pipeline" },
    { "lastDeployTime", "Time of the last deploy, in milliseconds since the epoch" },
    { "deploy", "Deploys the staged configuration" },
    { "revert", "Discards the staged configuration" },
    { "validateConfig", "Checks a configuration without deploying it" },
  };

  @Override
  protected Object[][] getContents() {
    // Returns the shared array itself; ListResourceBundle reads it once to build its own table.
    return CONTENTS;
  }

  /** This bundle for the locale. */
  public static ResourceBundle getBundle(Locale locale) {
    // A null locale falls back to the JVM default locale, so callers never pass null on to
    // ResourceBundle.getBundle, which would throw.
    return ResourceBundle.getBundle(WSMWebServiceRes.class.getName(),
                                    locale != null ? locale : Locale.getDefault());
  }
}
