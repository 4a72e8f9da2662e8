/* Stand-in for the JRF platform query factory: always answers for the generic (plain Java EE container) platform. */
package oracle.jrf;

/**
 * Hands out the {@link ServerPlatformSupport} of the running server. Outside the vendor's
 * servers this is always the generic platform, whose name "generic" makes the platform-adapter
 * manager choose the generic adapters.
 */
public final class ServerPlatformSupportFactory {

  /** Name of the generic platform. */
  public static final String GENERIC_PLATFORM = "generic";

  /**
   * System property naming the application on the generic platform; "default" when unset.
   */
  public static final String APPLICATION_NAME_PROPERTY = "oracle.jrf.application.name";

  private static final ServerPlatformSupport GENERIC = new GenericPlatform();

  private ServerPlatformSupportFactory() {
  }

  public static ServerPlatformSupport getInstance() throws PortabilityLayerException {
    return GENERIC;
  }

  /**
   * A plain servlet container: not WebLogic, not restricted, no domain, no partitions and no
   * configured ports (callers then take addresses from the request). It hosts one application.
   */
  private static final class GenericPlatform implements ServerPlatformSupport {

    @Override
    public String getPlatformName() {
      return GENERIC_PLATFORM;
    }

    @Override
    public boolean isWebLogic() {
      return false;
    }

    @Override
    public boolean isRestricted() {
      return false;
    }

    @Override
    public String getDomainName() {
      return null;
    }

    @Override
    public String getPartitionName() {
      return null;
    }

    @Override
    public Application getApplication() {
      return new GenericApplication(System.getProperty(APPLICATION_NAME_PROPERTY, "default"));
    }

    @Override
    public PortConfig getPortConfig() {
      return NO_PORTS;
    }
  }

  /** The application of the generic platform: unversioned and outside partitions. */
  private static final class GenericApplication implements Application {
    private final String name;

    GenericApplication(String name) {
      this.name = name;
    }

    @Override
    public String getApplicationName() {
      return name;
    }

    @Override
    public String getVersion() {
      return null;
    }

    @Override
    public String getPartitionName() {
      return null;
    }

    @Override
    public String getDeploymentName() {
      return name;
    }

    @Override
    public String getApplicationId() {
      return name;
    }
  }

  /** The generic platform knows none of the container's listen ports. */
  private static final PortConfig NO_PORTS = new PortConfig() {
    public Port getHttpPort() {
      return null;
    }

    public Port getHttpSslPort() {
      return null;
    }

    public Port getHttpPort(String partitionName) {
      return null;
    }

    public Port getHttpSslPort(String partitionName) {
      return null;
    }

    public Port getFrontEndHttpPort() {
      return null;
    }

    public Port getFrontEndHttpSslPort() {
      return null;
    }

    public Port getClusterFrontEndHttpPort() {
      return null;
    }

    public Port getClusterFrontEndHttpSslPort() {
      return null;
    }
  };
}
