package oracle.webservices.portability;

/**
 * Names that the host platform's monitoring uses for web-service nouns and resource patterns.
 */
public interface DMSNameAdapter {

  String getResourcePatternDomain();

  String getServiceNounType();

  String getApplicationNounType();

  String getPortNounType();

  String getWebservicesNounType();

  String getPlatformPrefix();

  String getPortsNounType();

  String getWebserviceOperationNounType();

  String getJaxrsAppsNounType();

  String getJaxrsAppNounType();

  String getJaxrsAppResourcesNounType();

  String getJaxrsAppResourceNounType();
}
