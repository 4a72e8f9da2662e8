/*
 * Calls afterState on the SOAP life cycle listener for each SOAPServiceInitialize in the list once
 * the WebLogic server is in the "running" state, by two routes. postStart reads the ServerRuntime
 * MBean's State attribute directly, and a JMX notification listener reacts when that attribute
 * changes to running. The stateListener and listenedNames fields hold the current registration:
 * setupMBeanStateListener fills them (from the constructor, or from preStart when they are empty),
 * and postStop unregisters and clears them, so a stop followed by a start registers again instead
 * of twice.
 */
package oracle.j2ee.ws.server.provider.weblogic;

import com.oracle.webservices.api.lifecycle.SOAPLifeCycleListener;
import com.oracle.webservices.api.lifecycle.SOAPServiceInitialize;

import java.util.List;
import java.util.Set;

import javax.management.AttributeChangeNotification;
import javax.management.AttributeChangeNotificationFilter;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.ManagementAdapter;

import weblogic.application.ApplicationLifecycleEvent;
import weblogic.application.ApplicationLifecycleListener;

/**
 * This class is used in WLS installations.
 * It notifies the SOAP life cycle listener once the server reaches the running state.
 */
public class WLSApplicationLifecycleListener extends ApplicationLifecycleListener
{

  /**
   * Used both to read the state directly and to restrict the notification filter, so the two
   * routes watch the same attribute.
   */
  private static final String SERVER_STATE_ATTRIBUTE_NAME = "State";
  private static final String RUNNING_STATE = "running";
  /**
   * The trailing ",*" makes this a pattern, so the query matches any ServerRuntime MBean in the
   * com.bea domain whatever its other key properties.
   */
  private static final String SERVER_RUNTIME_BEAN_QUERY = "com.bea:Type=ServerRuntime,*";

  /**
   * Replayed in list order every time the running state is seen, from either route.
   */
  private List<SOAPServiceInitialize> lifeCycleState;
  private SOAPLifeCycleListener lifeCycleImpl = null;
  /**
   * Non-null only while a registration is in place; preStart and postStop both test it.
   */
  private ServerStateAttributeChangeListenerImpl stateListener = null;
  private Set<ObjectName> listenedNames = null;

  /**
   * Registers the listener straight away, so a failing MBean server lookup or registration makes
   * construction throw MBeanException.
   */
  public WLSApplicationLifecycleListener(List<SOAPServiceInitialize> lifeCycleState, SOAPLifeCycleListener lifeCycleImpl) throws MBeanException
  {
    this.lifeCycleState = lifeCycleState;
    this.lifeCycleImpl = lifeCycleImpl;
    setupMBeanStateListener();
  }

  public void postStart(ApplicationLifecycleEvent evt)
  {
    // Covers a server that is already running when the application starts, where no later change
    // of State to running is seen.
    String state = getServerState();
    if (state.equalsIgnoreCase(RUNNING_STATE))
    {
      for (SOAPServiceInitialize param : lifeCycleState)
      {
        this.lifeCycleImpl.afterState(param);
      }
    }
  }

  /**
   * Reads State from the first ServerRuntime MBean found; the size check runs only with assertions
   * enabled. An empty query makes next() throw, and that and any other failure come back as a
   * RuntimeException.
   */
  private String getServerState()
  {
    try
    {
      MBeanServer mbeanServer = getMBeanServer();
      ObjectName service = new ObjectName(SERVER_RUNTIME_BEAN_QUERY);
      Set<ObjectName> queryNames = mbeanServer.queryNames(service, null);
      assert (queryNames.size() == 1);
      return (String) mbeanServer.getAttribute(queryNames.iterator().next(), SERVER_STATE_ATTRIBUTE_NAME);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }

  }

  /**
   * One listener and one filter are shared by all matched MBeans. The fields are set before the
   * loop, so if registration fails partway postStop still tries every name and ignores those never
   * registered.
   */
  public void setupMBeanStateListener() throws MBeanException
  {
    MBeanServer mbs = getMBeanServer();
    try
    {
      ServerStateAttributeChangeListenerImpl listener = new ServerStateAttributeChangeListenerImpl();
      AttributeChangeNotificationFilter filter = new AttributeChangeNotificationFilter();
      filter.enableAttribute(SERVER_STATE_ATTRIBUTE_NAME);
      ObjectName service = new ObjectName(SERVER_RUNTIME_BEAN_QUERY);
      Set<ObjectName> queryNames = mbs.queryNames(service, null);
      stateListener = listener;
      listenedNames = queryNames;
      for (ObjectName oName : queryNames)
      {
        mbs.addNotificationListener(oName, listener, filter, null);
      }
    }
    catch (Exception e)
    {
      throw new MBeanException(e);
    }
  }

  /**
   * Registers only when no registration is recorded, which after construction means only after
   * postStop has run.
   */
  public void preStart(ApplicationLifecycleEvent evt)
  {
    if (stateListener == null)
    {
      try
      {
        setupMBeanStateListener();
      }
      catch (MBeanException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Removes the listener from every recorded name, ignoring per-name failures, then clears both
   * fields so the next preStart registers afresh.
   */
  public void postStop(ApplicationLifecycleEvent evt)
  {
    if (stateListener == null)
    {
      return;
    }
    try
    {
      MBeanServer mbs = getMBeanServer();
      for (ObjectName oName : listenedNames)
      {
        try
        {
          mbs.removeNotificationListener(oName, stateListener);
        }
        catch (Exception e)
        {
          // the listener is not registered on this MBean
        }
      }
    }
    catch (MBeanException e)
    {
      // the MBean server is unavailable; nothing remains registered to remove
    }
    stateListener = null;
    listenedNames = null;
  }

  /**
   * Uses the privileged MBean server from the platform management adapter; any failure getting it
   * becomes an MBeanException.
   */
  private MBeanServer getMBeanServer() throws MBeanException
  {
    ManagementAdapter mgmt = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = null;
    try
    {
      mbs = mgmt.getMBeanFactory().getPrivilegedMBeanServer();
    }
    catch (Exception e)
    {
      throw new MBeanException(e);
    }
    return mbs;
  }

  /**
   * An inner class so it can reach the outer lifeCycleState and lifeCycleImpl; the attribute name
   * is checked again after the filter and the new value is compared ignoring case.
   */
  public class ServerStateAttributeChangeListenerImpl implements NotificationListener
  {

    public void handleNotification(Notification notification, Object handback)
    {

      if (notification instanceof AttributeChangeNotification)
      {

        AttributeChangeNotification acn = (AttributeChangeNotification) notification;
        if (acn.getAttributeName().equals(SERVER_STATE_ATTRIBUTE_NAME) && (((String) acn.getNewValue()).equalsIgnoreCase(RUNNING_STATE)))
        {
          for (SOAPServiceInitialize param : lifeCycleState)
          {
            lifeCycleImpl.afterState(param);
          }
        }
      }
    }
  }

}
