package com.oracle.webservices.oracle_internal_api.wsm;

import com.oracle.webservices.impl.internalapi.wsm.InternalPolicyHelper;
import com.oracle.webservices.impl.internalapi.wsm.InternalPolicyHelperImpl;

/**
 * Hands out the policy helper implementation of a helper interface.
 */
public final class WSMPolicyHelperFactory {

  private static final InternalPolicyHelper INTERNAL = new InternalPolicyHelperImpl();

  private WSMPolicyHelperFactory() {
  }

  /**
   * Returns the implementation of the helper interface.
   *
   * @throws IllegalArgumentException for an interface that has no implementation
   */
  public static <T> T get(Class<T> helperType) {
    if (helperType == InternalPolicyHelper.class) {
      return helperType.cast(INTERNAL);
    }
    throw new IllegalArgumentException("No policy helper for " + helperType.getName());
  }
}
