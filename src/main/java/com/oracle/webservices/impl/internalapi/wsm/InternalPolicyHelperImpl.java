package com.oracle.webservices.impl.internalapi.wsm;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;

import oracle.fabric.common.PolicySubject;
import oracle.j2ee.ws.common.wsm.WSMPolicyHelper;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * InternalPolicyHelper over the web module's WEB-INF/wsm-assembly.xml and WSMPolicyHelper.
 */
public class InternalPolicyHelperImpl implements InternalPolicyHelper {

  /** Location of the policy assembly descriptor in a web module. */
  public static final String ASSEMBLY_DESCRIPTOR = "/WEB-INF/wsm-assembly.xml";

  private static final Set<String> REGISTERED =
      Collections.synchronizedSet(new HashSet<String>());

  /**
   * Registers the module, by its context path, when it holds WEB-INF/wsm-assembly.xml.
   */
  @Override
  public boolean registerWsmAssemblyDescriptor(ServletContext servletContext) {
    try {
      if (servletContext == null || servletContext.getResource(ASSEMBLY_DESCRIPTOR) == null) {
        return false;
      }
    } catch (MalformedURLException e) {
      return false;
    }
    REGISTERED.add(servletContext.getContextPath());
    return true;
  }

  @Override
  public ResourcePattern createResourcePattern(PolicySubject subject) {
    return WSMPolicyHelper.createResourcePattern(subject);
  }
}
