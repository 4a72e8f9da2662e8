package oracle.webservices.portability;

import java.io.File;

import javax.ejb.EJBContext;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.transaction.TransactionManager;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.dms.console.EventFactoryIntf;
import oracle.dms.console.NounFactoryIntf;
import oracle.dms.console.PhaseEventFactoryIntf;
import oracle.dms.console.StateFactoryIntf;
import oracle.webservices.management.ConfigurationStore;
import oracle.webservices.management.InterceptorConfig;
import oracle.webservices.provider.DynamicEndpointNameHelper;

/**
 * What the web-service runtime needs from the host platform for management: the MBean server and
 * factory, configuration directories, monitoring nouns and events, key store and transaction
 * manager.
 */
public interface ManagementAdapter {

  /** Returns the factory of the runtime's portable MBeans. */
  PortableMBeanFactory getMBeanFactory();

  /** Returns the MBean server the runtime registers its MBeans with. */
  MBeanServer getMBeanServer();

  /** Returns whether an MBean of the name is registered. */
  boolean doesMBeanExist(ObjectName oname);

  /** Returns the names the platform's monitoring uses. */
  DMSNameAdapter getDMSNameAdapter();

  /** Returns the home directory of the server. */
  File getServerHomeDirectory();

  /** Returns the directory of the management configuration. */
  File getManagementConfigurationDirectory();

  /** Returns the directory of the policy-manager configuration. */
  File getOWSMConfigurationDirectory();

  /** Returns the interceptor configuration kept in the store. */
  InterceptorConfig getInterceptorConfig(ConfigurationStore configStore);

  /** Returns the monitoring noun name of the endpoint the helper names. */
  String createNounName(DynamicEndpointNameHelper helper);

  /** Returns the code of the running state of an endpoint. */
  int getRunningState();

  /** Returns the code of the stopped state of an endpoint. */
  int getStoppedState();

  /** Creates a monitoring noun of the name and type. */
  void createNoun(String nounName, String nounType);

  /** Returns the factory of monitoring nouns. */
  NounFactoryIntf getNounFactory();

  /** Returns the factory of monitoring phase events. */
  PhaseEventFactoryIntf getPhaseEventFactory();

  /** Returns the factory of monitoring states. */
  StateFactoryIntf getStateFactory();

  /** Returns the factory of monitoring events. */
  EventFactoryIntf getEventFactory();

  /** Returns whether the server runs in production mode. */
  boolean isProductionModeEnabled();

  /** Registers the listener of application life-cycle events. */
  void registerApplicationListener();

  /** Returns where the server's key store and trust store are. */
  Keystore getKeystoreInfo();

  /** Returns the transaction manager, reached through the EJB context when given. */
  TransactionManager getTransactionManager(EJBContext context);
}
