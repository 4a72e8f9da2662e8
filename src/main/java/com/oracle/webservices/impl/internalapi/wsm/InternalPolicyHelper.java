package com.oracle.webservices.impl.internalapi.wsm;

import javax.servlet.ServletContext;

import oracle.fabric.common.PolicySubject;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * Policy-framework services used by the servlets: registration of a web module's policy assembly
 * descriptor, and the resource pattern of a policy subject.
 */
public interface InternalPolicyHelper {

  /**
   * Registers the policy assembly descriptor of the web module, when it has one.
   *
   * @return whether a descriptor was registered
   */
  boolean registerWsmAssemblyDescriptor(ServletContext servletContext);

  /** Returns the resource pattern that identifies the policy subject. */
  ResourcePattern createResourcePattern(PolicySubject subject);
}
