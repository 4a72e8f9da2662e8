/*
 * A WSIL entry for an SCA composite that adds a partition and composite to the application's
 * entry. It is built as an internal entry with no module, so the external-link branches of the
 * superclass never apply. It overrides the link key, link location and display name to work one
 * level deeper.
 */
package oracle.j2ee.ws.server.wsil;

/**
 * A WSIL entry for an SCA composite service: beside the application it names the partition and
 * the composite, and its links lead to the composite level below the partition.
 */
public class CompositeEntry extends WebServiceEntry {
  private final String partitionName;
  private final String compositeName;

  public CompositeEntry(String applicationName, String serviceName, String partitionName, String compositeName,
                        String bindingName, String context, boolean link) {
    this(applicationName, serviceName, partitionName, compositeName, bindingName, context, link, false);
  }

  public CompositeEntry(String applicationName, String serviceName, String partitionName, String compositeName,
                        String bindingName, String context, boolean link, boolean genDefaultComposites) {
    // Directly constructed public entries never use the direct binding; DirectCompositeEntry
    // reaches the protected constructor with true.
    this(applicationName, serviceName, partitionName, compositeName, bindingName, context, link, false,
         genDefaultComposites);
  }

  protected CompositeEntry(String applicationName, String serviceName, String partitionName, String compositeName,
                           String bindingName, String context, boolean link, boolean directBinding,
                           boolean genDefaultComposites) {
    // bindingName becomes the superclass port name, so service entries are listed as
    // "service/binding".
    super(applicationName, null, serviceName, bindingName, context, link, false, directBinding, genDefaultComposites);
    this.partitionName = partitionName;
    this.compositeName = compositeName;
  }

  public String getPartitionName() {
    return partitionName;
  }

  public String getCompositeName() {
    return compositeName;
  }

  @Override
  public String getLinkKey() {
    // For example, application "A" and partition "default" give "A/default", and adding composite
    // "C" gives "A/default/C".
    return getApplicationName() + "/" + partitionName + (compositeName != null ? "/" + compositeName : "");
  }

  /**
   * {context}/inspection.wsil/{application}/{partition}[/{composite}], with /directBinding
   * appended for direct binding entries.
   */
  @Override
  public String getLinkLocation() {
    StringBuilder sb = new StringBuilder(getContext() == null ? "" : getContext()).append("/inspection.wsil/")
        .append(encodeSegment(getApplicationName()));
    if (partitionName != null) {
      sb.append('/').append(encodeSegment(partitionName));
    }
    if (compositeName != null) {
      sb.append('/').append(encodeSegment(compositeName));
    }
    if (isDirectBinding()) {
      sb.append("/directBinding");
    }
    return sb.toString();
  }

  @Override
  public String getDisplayName() {
    if (isLink()) {
      // A link with a composite is labelled by the composite, otherwise by the partition.
      return compositeName != null ? compositeName : partitionName;
    }
    return super.getDisplayName();
  }
}
