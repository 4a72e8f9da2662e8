/*
 * Runs a servlet request under the WebLogic subject derived from a JPS subject stored in the
 * message context, and later undoes the session side effect. Both public establish overloads fetch
 * the subject and share one private helper, which marks a request that had no HTTP session before
 * runAs. removeSubjectFromServlet reads that mark to decide whether to invalidate the sessions
 * afterwards.
 */
package oracle.j2ee.ws.server.provider.weblogic;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Map;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import oracle.j2ee.ws.common.InternalMessageProperties;
import oracle.j2ee.ws.server.provider.GenericProviderPlatform;
import oracle.security.jps.internal.api.util.SubjectSecurityUtil;
import oracle.webservices.portability.ProviderPlatformStatisticsAdapter;
import oracle.wsm.common.sdk.IMessageContext;

import weblogic.servlet.security.ServletAuthentication;

public class WebLogicProviderPlatform extends GenericProviderPlatform
{
  /**
   * Created once per platform instance and returned by every getStatisticsAdapter call.
   */
  private ProviderPlatformStatisticsAdapter m_statsAdapter =
    new WebLogicProviderPlatformStatisticsAdapter();

  public WebLogicProviderPlatform()
  {
    super();
  }

  @Override
  public ProviderPlatformStatisticsAdapter getStatisticsAdapter()
  {
    return m_statsAdapter;
  }

  /**
   * Unlike the interceptor-context overload, no message type check is made here; a missing subject
   * does nothing.
   */
  @Override
  public void establishSubjectInServlet(Map<String, Object> messageContext,
                                        HttpServletRequest httpReq)
  {
    Subject jpsSubject =
      (Subject) messageContext.get("oracle.integration.platform.common.subject");
    establishSubjectInServlet(jpsSubject, httpReq);
  }

  @Override
  public void establishSubjectInServlet(InterceptorInternalMessageContext messageContext,
                                        HttpServletRequest httpReq)
  {
    // Only http_soap messages get a subject; for any other message type the request is left
    // untouched.
    if (InternalMessageProperties.getMessageContextType(messageContext).equals(IMessageContext.TYPE.http_soap))
    {
      Subject jpsSubject =
        (Subject) messageContext.getProperty("oracle.integration.platform.common.subject");
      establishSubjectInServlet(jpsSubject, httpReq);
    }

  }

  /**
   * getSession(false) creates no session, so the NoSession mark reflects the state before runAs. A
   * null request skips the mark but is still passed to runAs.
   */
  private void establishSubjectInServlet(Subject jpsSubject, HttpServletRequest httpReq)
  {
    if (jpsSubject != null)
    {
      Subject wlsSubject = SubjectSecurityUtil.getPlatformSubject(jpsSubject);
      if ((httpReq != null) && (httpReq.getSession(false) == null))
      {
        httpReq.setAttribute("oracle.j2ee.ws.server.HttpServletRequest.NoSession", true);
      }
      ServletAuthentication.runAs(wlsSubject, httpReq); // this call invokes on WLS
    }
  }

  /**
   * Both marks are read and then removed before deciding, so a second call does nothing. Example:
   * NoSession true and UserSession absent invalidates the sessions; NoSession true and UserSession
   * true keeps them.
   */
  public void removeSubjectFromServlet(HttpServletRequest httpReq)
  {
    if (httpReq != null)
    {
      Boolean noSession =
        (Boolean) httpReq.getAttribute("oracle.j2ee.ws.server.HttpServletRequest.NoSession");
      Boolean userSession =
        (Boolean) httpReq.getAttribute("oracle.j2ee.ws.server.HttpServletRequest.UserSession");

      httpReq.removeAttribute("oracle.j2ee.ws.server.HttpServletRequest.NoSession");
      httpReq.removeAttribute("oracle.j2ee.ws.server.HttpServletRequest.UserSession");

      if (noSession != null && noSession.booleanValue())
      {
        if (userSession == null || !userSession.booleanValue())
        {
          ServletAuthentication.invalidateAll(httpReq);
        }
      }
    }

  }

}
