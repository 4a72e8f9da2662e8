/*
 * Adds nothing; all statistics behavior comes from GenericProviderPlatformStatisticsAdapter.
 */
package oracle.j2ee.ws.server.provider.weblogic;

import oracle.j2ee.ws.server.provider.GenericProviderPlatformStatisticsAdapter;

public class WebLogicProviderPlatformStatisticsAdapter extends GenericProviderPlatformStatisticsAdapter


{
}
