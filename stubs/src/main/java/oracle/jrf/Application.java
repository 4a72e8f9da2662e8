/* Stand-in for the JRF platform's view of the running application: its names, version and partition. */
package oracle.jrf;

/**
 * The application that the calling code belongs to.
 */
public interface Application {

  /** The application's simple name. */
  String getApplicationName();

  /** The application's version, or null when it is not versioned. */
  String getVersion();

  /** The partition the application runs in, or null outside partitions. */
  String getPartitionName();

  /** The name the application was deployed under. */
  String getDeploymentName();

  /** An identifier unique to this application on the server. */
  String getApplicationId();
}
