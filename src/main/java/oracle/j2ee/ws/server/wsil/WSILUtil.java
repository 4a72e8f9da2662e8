/*
 * Builds WSIL (web services inspection) data for the services deployed on this server by querying
 * JMX MBeans, and renders it as an Inspection document or as HTML. getWebserviceData creates a
 * WSILDataContext in the dataCtx field and runs a series of query passes (SCA composite bindings,
 * native, portable port, provider and WebServicePort MBeans). Each pass appends WebServiceEntry
 * objects to one shared list and records what it emitted in that context, so later passes can skip
 * duplicates. With no application name the result is one link per application. With an application
 * name, the SCA passes drill down from partitions to composites to endpoint URLs, while the other
 * passes list that application's endpoints directly. Every helper reads dataCtx, so it must be set
 * before any pass runs, and only one request at a time can use an instance.
 */
package oracle.j2ee.ws.server.wsil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.servlet.http.HttpServletRequest;

import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.wsil.Inspection;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.portability.WSILPlatformAdapter;

public class WSILUtil {

  private static final boolean FLAT_LIST = false;
  /**
   * Resolved once in the constructor; used by the native pass to list services and by the dynamic
   * pass to look up web-module context roots.
   */
  private WSILPlatformAdapter platform = null;

  /**
   * Node Name for Adapters WSIL page.
   */
  private static final String BPEL_ADAPTERS_NODE_NAME = "Adapters";

  /**
   * URI for site-specific WSIL containing BPEL adapters.
   */
  private String adaptersWsilContext = null;

  /**
   * The MBean Name attribute name for Application.
   */
  private static final String JRF_APPLICATION_ATTRIBUTE_NAME = "J2EEApplication";
  /**
   * Key carrying the application in oracle.soa.config MBean names, whereas the J2EE key above is
   * used for oracle.j2ee.config and WebServicePort names.
   */
  private static final String APPLICATION_ATTRIBUTE_NAME = "Application";

  /**
   * Name for Fabric JAX-WS module
   */
  static final String FABRIC_MODULE_NAME = "fabric";

  /**
   * Tag for default composites.
   */
  private static final String DEFAULT_COMPOSITE_TAG = "[Default]";

  /** wsil context data */
  private WSILDataContext dataCtx = null;

  /**
   * Passing null leaves adaptersWsilContext null, so processBpelAdapterLink never adds the
   * adapters link.
   */
  public WSILUtil() throws Exception {
    this(null);
  }

  /**
   * The context is trimmed, so an all-blank value becomes empty and also suppresses the adapters
   * link. The MBeanServer fetched here only serves to obtain the platform adapter; each pass
   * fetches the server again.
   */
  public WSILUtil(String bpelAdaptersCtx) throws Exception {
    if (bpelAdaptersCtx != null) {
      this.adaptersWsilContext = bpelAdaptersCtx.trim();
    }

    ManagementAdapter mgmt =
      PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    platform =
      PlatformAdapterManager.getInstance().getWSILAdapter(mbs);
  }

  /**
   * In test-page mode, link entries are expanded recursively by doTestpageLink into anchors for
   * leaf endpoints; otherwise each entry renders itself. A null list yields an empty string.
   */
  public String formatAsHtml(List<WebServiceEntry> wsdata, boolean listTestpages, HttpServletRequest request) throws Exception {
    StringBuffer buf = new StringBuffer();

    if (wsdata != null) { // wsdata should not be null
      for (WebServiceEntry entry: wsdata) {
        if (listTestpages) {
          buf.append(doTestpageLink(entry, request));
        }
        else {
          buf.append(entry.toHtml());
        }
      }
    }

    return buf.toString();
  }

  public List<WebServiceEntry> getWebserviceData(String appNodeName,
                                                 String partitionNodeName,
                                                 String compositeNodeName,
                                                 boolean genDefaultComposites,
                                                 HttpServletRequest request) throws Exception {
    // Must be set first: isTopLevel, skipObject and every process method dereference dataCtx.
    dataCtx
      = new WSILDataContext(appNodeName, partitionNodeName, compositeNodeName, genDefaultComposites);

    List<WebServiceEntry> wsdata
      = new ArrayList<WebServiceEntry>();

    String serverUrl = getServerUrl(request);
    String partitionUrlPath = getPartitionUrlPath(request);
    // Composites run for every request; their MBean query is what narrows the result to a
    // partition or composite when those names are given.
    processSCACompositeServices(wsdata, serverUrl, partitionUrlPath);

    // If a valid partition or composite was provided, link-level
    // nodes are not processed.
    if ((partitionNodeName == null) && (compositeNodeName == null)) {
      processNativeWebServices(wsdata, serverUrl, partitionUrlPath); // JRF (aka native) webservices
      processPortableWebServices(wsdata, serverUrl, partitionUrlPath);
      processPortableProviderServices(wsdata, serverUrl, partitionUrlPath);
      // Runs after the portable passes on purpose: it skips any service for which they already
      // noted an endpoint, so a service appears once rather than once per pass.
      processDynamicServices(wsdata, serverUrl, partitionUrlPath); // JAX-WS services
    }

    // Only acts at top level, where the adapters page appears as one more link beside the
    // applications.
    processBpelAdapterLink(wsdata, serverUrl, partitionUrlPath);

    // Cleared before the address fix-up, which does not use the context.
    dataCtx = null;

    fixServerAddresses(wsdata, request);
    

    return wsdata;
  }

  /**
   * Replaces the unknown server address placeholder in the entry contexts
   * with the server url of the request.
   * @param wsdata
   * @param request
   */
  private void fixServerAddresses(List<WebServiceEntry> wsdata, HttpServletRequest request) {

    for (WebServiceEntry wse : wsdata) {
      String context = wse.getContext();
      if (context != null) {
        context = context.replace("${oracle.unknown.server.address}", getServerUrl(request));
        wse.setContext(context);
      }
    }
  }
  
  public String getServerUrl(HttpServletRequest request) {
    String scheme = request.getScheme();
    String host = request.getServerName();
    int port = request.getServerPort();
    String portString = ":" + port;
    return scheme + "://" + host + portString;
  }
  
  /**
   * Only when the platform reports a partition does it return the context-path prefix before
   * "/inspection.wsil", e.g. "/p1/inspection.wsil" gives "/p1". Otherwise it returns null, and
   * adjustServerUrlForMTIfNeeded then leaves server URLs unchanged.
   */
  private String getPartitionUrlPath(HttpServletRequest request) {
    String partitionName = getPartitionName();
    if (partitionName != null) {
      String path = request.getContextPath();
      int ndx = path.indexOf("/inspection.wsil");
      if (ndx != -1) {
        return path.substring(0, ndx);
      }
    }
    return null;
  }

  /** called when processing wsil links */
  public List<WebServiceEntry> getWebserviceDataForDirectBinding(String appNodeName,
                                                                 String partitionNodeName,
                                                                 String compositeNodeName,
                                                                 String serverUrl) throws Exception {
    // Default composites are never generated here, and the null partition path means URLs are
    // built from serverUrl exactly as passed. There is no placeholder fix-up on this path.
    dataCtx = new WSILDataContext(appNodeName, partitionNodeName, compositeNodeName, false);
    List<WebServiceEntry> wsdata = new ArrayList<WebServiceEntry>();

    processSCADirectServices(wsdata, serverUrl, null);
    
    dataCtx = null;

    return wsdata;
  }

  /**
   * A fresh context serves only to drop repeated links: two link entries with the same link key
   * produce one Inspection link, while every service entry is added.
   */
  public Inspection generateDocument(List<WebServiceEntry> wsdata) {

    Inspection inspection = new Inspection();

    dataCtx = new WSILDataContext(null, null, null, false);

    for (WebServiceEntry entry: wsdata) {
      if (entry.isLink()) {
        // avoid returning duplicate link entries
        if (dataCtx.visitedLink(entry.getLinkKey()) == true) {
          continue;
        }

        inspection.addLink(entry.createLink());
      }
      else {
        inspection.addService(entry.createService());
      }
    }

    dataCtx = null;

    return inspection;
  }

  private void processSCADirectServices(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {
    final boolean toplevel = isTopLevel();

    StringBuffer sb = new StringBuffer();

    // Pattern for DirectBinding bindings of SCA services; the filters below narrow it to the
    // requested application, partition and composite.
    sb.append("oracle.soa.config:j2eeType=SCAComposite.SCAService.SCABinding,name=DirectBinding");

    if (!toplevel) {
      sb.append(formatApplicationFilter(APPLICATION_ATTRIBUTE_NAME, dataCtx.getAppNodeName()));
      if (dataCtx.getPartitionNodeName() != null) {
        sb.append(",partition=").append(dataCtx.getPartitionNodeName().trim());
      }
      if (dataCtx.getCompositeNodeName() != null) {
        // Composite node names have the form "Name [rev]": "Order [1.0]" gives
        // SCAComposite="Order" and revision=1.0. A name without " [" is used whole, trimmed and
        // quoted.
        int ndx = dataCtx.getCompositeNodeName().indexOf(" [");
        if (ndx != -1) {
          String cname = dataCtx.getCompositeNodeName().substring(0,ndx).trim();
          sb.append(",SCAComposite=\"").append(cname).append("\"");
          int edx = dataCtx.getCompositeNodeName().indexOf("]");
          if (edx != -1) {
            String rev = dataCtx.getCompositeNodeName().substring(ndx+2, edx).trim();
            sb.append(",revision=").append(rev);
          }
        }
        else {
          sb.append(",SCAComposite=\"").append(dataCtx.getCompositeNodeName().trim()).append("\"");
        }
      }
    }

    // The trailing ",*" makes this a property-list pattern, so names carrying further keys still
    // match.
    sb.append(",*");


    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    Set<ObjectName> queryResult = mbs.queryNames(new ObjectName(sb.toString()), null);

    for (ObjectName bindingON : queryResult) {
      String application = bindingON.getKeyProperty(APPLICATION_ATTRIBUTE_NAME);
      // At top level this also records the application, so only its first binding yields a link.
      // Below top level it drops bindings of other applications.
      if (dataCtx.skipObject(application, toplevel)) {
        continue;
      }

      String partition = bindingON.getKeyProperty("partition");

      String composite = bindingON.getKeyProperty("SCAComposite");
      String revision = bindingON.getKeyProperty("revision");
      // Looks up the composite MBean to read its display Name, which differs from the SCAComposite
      // key value.
      ObjectName compositeON  = getComposite(application, partition, composite, revision);
      String compositeName = (String)mbs.getAttribute(compositeON, "Name");
      String service = bindingON.getKeyProperty("SCAComposite.SCAService");
      String bindingName = "directBinding";

      if (toplevel) {
        wsdata.add(new WebServiceEntry(application, FABRIC_MODULE_NAME, compositeName,
                                       bindingName,
                                       adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath),
                                       true, false, true));
        dataCtx.visitLink(application);
        continue;
      }

      // second level processing
      if ((dataCtx.getPartitionNodeName() == null) && (dataCtx.getCompositeNodeName() == null)) {
        // show only partition links for all the partitions of the series
        if (dataCtx.visitedPartition(partition)) {
          continue;
        }
        // Partition level: the first binding seen in each partition yields that partition's link;
        // visitedPartition records it, so later bindings there are skipped.
        wsdata.add(new DirectCompositeEntry(application, service, partition, null, bindingName,
                                      adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true));
      }
      else if (dataCtx.getCompositeNodeName() == null) {
        // show only composite links for all composites of the partition
        if (dataCtx.visitedComposite(compositeName)) {
          continue;
        }
        // Composite level: one link per distinct composite display name within the partition.
        wsdata.add(new DirectCompositeEntry(application, service, partition, compositeName, bindingName,
                                         adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true));
      }
      else {
        // final level processing - provide the actual webservice url
        int x = compositeName.lastIndexOf("[");
        // Strips the bracketed part for the URL: "Order [1.0]" becomes "Order". The x > 0 test
        // keeps the name whole when '[' is absent or is the first character.
        String cn = (x > 0) ? compositeName.substring(0, x).trim() : compositeName;
        String ctx = String.format("%s/%s/directWsdl/default/%s!%s/%s",
                                   adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath),
                                   application, cn, revision, service);
        wsdata.add(new DirectCompositeEntry(application, service, partition, 
                                       compositeName, bindingName, ctx, false));
      }

      // Recorded under module "fabric", so later lookups in endpointTester see it only under that
      // module name.
      dataCtx.noteEndpointProcessed(application, FABRIC_MODULE_NAME, service, bindingName);
    }
  }

  private void processSCACompositeServices(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {
    final boolean toplevel = isTopLevel();
    // Set when the composite node ends in "[Default]": the query then omits the revision, and the
    // final level keeps only the default revision's binding.
    boolean isDefaultNode = false; // is this node the default composite?
    // Set for a plain composite name while defaults are generated, so that a "[Default]" entry is
    // added next to the revision entries.
    boolean includeDefaultNode = false; // should default nodes be included in display?

    StringBuffer sb = new StringBuffer();

    sb.append("oracle.soa.config:j2eeType=SCAComposite.SCAService.SCABinding,name=WSBinding");

    if (!toplevel) {
      sb.append(formatApplicationFilter(APPLICATION_ATTRIBUTE_NAME, dataCtx.getAppNodeName()));
      if (dataCtx.getPartitionNodeName() != null) {
        sb.append(",partition=").append(dataCtx.getPartitionNodeName().trim());
      }
      if (dataCtx.getCompositeNodeName() != null) {
        int ndx = dataCtx.getCompositeNodeName().indexOf(" [");
        if (ndx != -1) {
          String cname = dataCtx.getCompositeNodeName().substring(0,ndx).trim();
          sb.append(",SCAComposite=\"").append(cname).append("\"");
          // A "Name [Default]" node adds no revision filter, so bindings of every revision match
          // here.
          if (dataCtx.getCompositeNodeName().endsWith(DEFAULT_COMPOSITE_TAG)) {
            isDefaultNode = true;
          }
          else {
            int edx = dataCtx.getCompositeNodeName().indexOf("]");
            if (edx != -1) {
              String rev = dataCtx.getCompositeNodeName().substring(ndx+2, edx).trim();
              sb.append(",revision=").append(rev);
            }
          }
        }
        else {
          if (dataCtx.isGenDefaultComposites() == true) {
            includeDefaultNode = true;
          }
          sb.append(",SCAComposite=\"").append(dataCtx.getCompositeNodeName().trim()).append("\"");
        }
      }
    }

    sb.append(",*");


    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    Set<ObjectName> queryResult = mbs.queryNames(new ObjectName(sb.toString()), null);


    // Callback bindings and bindings whose Available attribute is false are dropped before any
    // other lookup.
    for (ObjectName bindingON : queryResult) {

      // skip callback bindings
      if ("true".equals(bindingON.getKeyProperty("callback"))) {
        continue;
      }

      // we also need to get rid of the Available=false bindings
      if (false == (Boolean)mbs.getAttribute(bindingON, "Available")) {
        continue;
      }

      // break nextEndpoint ends the iteration just as continue does, because nothing follows this
      // block in the loop body.
      nextEndpoint:
      {

        String application = bindingON.getKeyProperty(APPLICATION_ATTRIBUTE_NAME);
        String partition = bindingON.getKeyProperty("partition");

        String composite = bindingON.getKeyProperty("SCAComposite");
        String revision = bindingON.getKeyProperty("revision");
        ObjectName compositeON  = getComposite(application, partition, composite, revision);
        String compositeName = (String)mbs.getAttribute(compositeON, "Name");
        String service = bindingON.getKeyProperty("SCAComposite.SCAService");
        ObjectName serviceON = getCompositeService(application,partition,composite, service);


        // Checked before skipObject, so at top level a service that hides its WSDL does not claim
        // its application's link slot; a later exposed binding from the same application can still
        // produce it.
        if (false == (Boolean)mbs.getAttribute(serviceON, "ExposeWSDL")) {
          break nextEndpoint;
        }

        if (dataCtx.skipObject(application, toplevel)) {
          continue;
        }

        // Unlike the direct pass, the binding name comes from the MBean's Name attribute.
        String bindingName = (String)mbs.getAttribute(bindingON, "Name");

        if (toplevel) {
          WebServiceEntry wse
            = new WebServiceEntry(application, FABRIC_MODULE_NAME, compositeName,
                                  bindingName,
                                  adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath),
                                  true, false, false, dataCtx.isGenDefaultComposites());
          wsdata.add(wse);
          dataCtx.visitLink(application);
          continue;
        }

        // second level processing
        if ((dataCtx.getPartitionNodeName() == null) && (dataCtx.getCompositeNodeName() == null)) {
          // show only partition links for all the partitions of the series
          if (dataCtx.visitedPartition(partition)) {
            continue;
          }
          wsdata.add(new CompositeEntry(application, service, partition, null, bindingName,
                                        adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true));
        }
        else if (dataCtx.getCompositeNodeName() == null) {
          // show only composite links for all composites of the partition
          if (dataCtx.visitedComposite(compositeName)) {
            continue;
          }
          
          CompositeEntry ce = new CompositeEntry(application, service, partition, compositeName, bindingName,
                                                 adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true);

          // The default entry is added ahead of the revision entry, at most once per composite
          // series, and only when defaults are wanted and a partition is set.
          addDefaultCompositeNodeIfNeeded(ce, composite, true, wsdata);
          wsdata.add(ce);
        }
        else {
          // final level processing - provide the actual webservice url
          String ctx = (String)mbs.getAttribute(bindingON, "EndpointAddressURI");
          // For a default node, only the revision that getDefaultComposite reports is kept. Its
          // URI loses the "!rev" segment, and it is labelled "Name [Default]".
          if (isDefaultNode) {
            // get default composite DN
            String dn = (String)mbs.getAttribute(compositeON, "DN");
            if (!isDefaultRevision(dn, revision)) {
              break nextEndpoint;
            }
            ctx = calculateDefaultCompositeEndpointUri(ctx);
            compositeName = formatDefaultCompositeName(composite);
          }
          CompositeEntry ce = new CompositeEntry(application, service, partition, 
                                                       compositeName, bindingName, ctx, false);
          // When defaults are generated for a plain composite name, the first leaf of each series
          // also yields a default entry with the revision-free URI.
          if (includeDefaultNode) {
            addDefaultCompositeNodeIfNeeded(ce, composite, false, wsdata);
          }
          wsdata.add(ce);
        }

        dataCtx.noteEndpointProcessed(application, FABRIC_MODULE_NAME, service, bindingName);
      }
    }

  }

  private void processPortableWebServices(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {
    final boolean toplevel = isTopLevel();
    // Read once per pass and used by isCorrectMTScope to filter MBeans by partition scope.
    final String partitionName = getPartitionName();

    StringBuffer sb = new StringBuffer();

    sb.append("oracle.j2ee.config:type=WebServicesConfig.WebServiceConfig.WebServicePortConfig");

    if (!toplevel) {
      sb.append(formatApplicationFilter(JRF_APPLICATION_ATTRIBUTE_NAME, dataCtx.getAppNodeName()));
    }

    sb.append(",*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    Set<ObjectName> queryResult = mbs.queryNames(new ObjectName(sb.toString()), null);

    for (ObjectName wsportON : queryResult) {
      if (!isCorrectMTScope(partitionName, wsportON)) {
        continue;
      }

      String application = wsportON.getKeyProperty(JRF_APPLICATION_ATTRIBUTE_NAME);

      // The parent WebServiceConfig key supplies the service name.
      String service = wsportON.getKeyProperty("WebServicesConfig.WebServiceConfig");

      if (dataCtx.skipObject(application, toplevel)) {
        continue;
      }

      String portName = (String)mbs.getAttribute(wsportON, "Name");
      
      // WebModule is preferred and EJBModule is the fallback. Quoted values are unquoted so the
      // keys in endpointTester match the other passes.
      String module = wsportON.getKeyProperty("WebModule");
      if (module == null) {
        module = wsportON.getKeyProperty("EJBModule");
      }
      if (module != null && module.startsWith("\"")) {
        // web module names containing colon needs to be quoted
        module = ObjectName.unquote(module);
      }

      // avoid returning same application-service-endpoint combination links
      if (dataCtx.endpointProcessed(application, module, service, portName)) {
        continue;
      }

      // Before this, endpointProcessed drops any application-module-service-port combination that
      // an earlier pass already emitted.
      if (toplevel) {
        wsdata.add(new WebServiceEntry(application, module, service, portName, 
                                       adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true, false));
        dataCtx.visitLink(application);
        continue;
      }

      // avoid returning the same links for the portable webservice
      // but provide the alternate endpoint uri if available
      String ctx = (String)mbs.getAttribute(wsportON, "EndpointAddressURI");
      // The primary endpoint gets one entry and an alternate address gets a second entry tagged
      // "Alternate: true"; the port is noted once for both.
      wsdata.add(new WebServiceEntry(application, module, service, portName, ctx, false, false));

      // add alternate endpoints as well
      String alt = (String)mbs.getAttribute(wsportON, "AlternateEndpointAddressURI");
      if (alt != null) {
        wsdata.add(new WebServiceEntry(application, module, service, portName, alt, false, false, "Alternate: true"));
      }

      dataCtx.noteEndpointProcessed(application, module, service, portName);
    }
  }

  private void processPortableProviderServices(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {
    final boolean toplevel = isTopLevel();
    final String partitionName = getPartitionName();

    StringBuffer sb = new StringBuffer();

    sb.append("oracle.j2ee.config:type=WebServicesConfig.ProviderConfig.ProviderPortConfig");

    if (!toplevel) {
      sb.append(formatApplicationFilter(JRF_APPLICATION_ATTRIBUTE_NAME, dataCtx.getAppNodeName()));
    }

    sb.append(",*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    Set<ObjectName> results = mbs.queryNames(new ObjectName(sb.toString()), null);

    for (ObjectName providerportON : results) {
      if (!isCorrectMTScope(partitionName, providerportON)) {
        continue;
      }

      String name = providerportON.getKeyProperty("name");
      // The name key is required here; ports named FabricProvider are excluded.
      if (name.equals("FabricProvider")) {
        // skip the external reference provided by SOA
        continue;
      }

      String application = providerportON.getKeyProperty(JRF_APPLICATION_ATTRIBUTE_NAME);

      if (dataCtx.skipObject(application, toplevel)) {
        continue;
      }

      // The provider config name plays the service role in the duplicate checks and the entry.
      String providerName = providerportON.getKeyProperty("WebServicesConfig.ProviderConfig");

      String module = providerportON.getKeyProperty("WebModule");
      if (module == null) {
        module = providerportON.getKeyProperty("EJBModule");
      }

      if (module != null && module.startsWith("\"")) {
        // web module names containing colon needs to be quoted
        module = ObjectName.unquote(module);
      }


      // avoid returning same application-service-endpoint combination links
      if (dataCtx.endpointProcessed(application, module, providerName, name)) {
        continue;
      }

      if (toplevel) {
        wsdata.add(new WebServiceEntry(application, module, providerName,
                                       name, adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true, false));
        dataCtx.visitLink(application);
        continue;
      }

      // Leaf entry with the provider port's endpoint address; noted afterwards so it is not listed
      // again.
      String ctx = (String)mbs.getAttribute(providerportON,"EndpointAddressURI");
      wsdata.add(new WebServiceEntry(application, module, providerName, name, ctx, false, false));
      dataCtx.noteEndpointProcessed(application, module, providerName, name);
    }
  }

  //
  // Retrieve dynamically deployed webservices through the WebServicePort mbean.
  //
  private void processDynamicServices(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {
    final boolean toplevel = isTopLevel();
    final String partitionName = getPartitionName();

    StringBuffer sb = new StringBuffer();

    // Matches WebServicePort MBeans in any domain.
    sb.append("*:j2eeType=WebServicePort");

    if (!toplevel) {
      sb.append(formatApplicationFilter(JRF_APPLICATION_ATTRIBUTE_NAME, dataCtx.getAppNodeName()));
    }

    sb.append(",*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    Set<ObjectName> queryResult = mbs.queryNames(new ObjectName(sb.toString()), null);


    for (ObjectName endpointON : queryResult) {

      if (!isCorrectMTScope(partitionName, endpointON)) {
        continue;
      }

      // see if endpoint has WSDL publishing enabled
      if (false == (Boolean)mbs.getAttribute(endpointON, "exposeWsdl")) {
        continue;
      }

      Boolean enabled = checkRelatedConfigMBeanIsEnabled(endpointON);
      if (Boolean.FALSE.equals(enabled)) {
        continue;
      }

      String application
        = endpointON.getKeyProperty(JRF_APPLICATION_ATTRIBUTE_NAME);
      if (dataCtx.skipObject(application, toplevel)) {
        continue;
      }

      String service = endpointON.getKeyProperty("WebService");
      String epName = endpointON.getKeyProperty("name");
      String module = endpointON.getKeyProperty("WebModule");
      if (module == null) {
        module = endpointON.getKeyProperty("EJBModule");
      }
      if (module != null && module.startsWith("\"")) {
        // web module names containing colon needs to be quoted
        module = ObjectName.unquote(module);
      }

      // Skips the endpoint when any endpoint of the same application, module and service is
      // already noted, whether by a portable pass or by an earlier endpoint in this loop, so each
      // service yields at most one dynamic endpoint.
      if (dataCtx.serviceProcessed(application, module, service)) {
        // there should be only one jaxws endpoint per service
        continue;
      }

      if (toplevel) {
        WebServiceEntry wse = new WebServiceEntry(application, module, 
                                                  service, epName, adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), 
                                                  true, false);
        wsdata.add(wse);
        dataCtx.visitLink(application);
        continue;
      }

      String epCtx = (String)mbs.getAttribute(endpointON, "path");
      if (epCtx != null) {
        if (epCtx.endsWith("/*")) {
          epCtx = epCtx.substring(0, epCtx.length()-2);
        }
        if (epCtx.endsWith("/")) {
          epCtx = epCtx.substring(0, epCtx.length()-1);
        }
      }

      // retrieve context root of webmodule
      String rootCtx = application; // default
      // EJB endpoints keep the application name as root. For web modules the platform adapter is
      // asked first, and the contextRoot key is the fallback.
      if (endpointON.getKeyProperty("WebModule") != null) { // if EJB, no context root
        String webModuleName = (String)mbs.getAttribute(endpointON, "webModuleName");
        rootCtx = platform.getWebAppContextRoot(mbs, application, webModuleName);
        if (rootCtx == null) {
          // try to get context root from container
          rootCtx = endpointON.getKeyProperty("contextRoot");
        }
      }

      if (rootCtx != null) {
        StringBuffer epUrl = new StringBuffer();
        epUrl.append(adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath));
        if (!rootCtx.startsWith("/")) {
          epUrl.append('/');
        }
        epUrl.append(rootCtx).append(epCtx);

        WebServiceEntry wse = new WebServiceEntry(application, module, 
                                                  service, epName, epUrl.toString(), false, false);
        wsdata.add(wse);
        // Endpoints without a resolvable root are neither emitted nor noted.
        dataCtx.noteEndpointProcessed(application, module, service, epName); 
      }
    }
  }

  private void processNativeWebServices(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {
    final boolean toplevel = isTopLevel();

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();

    // The adapter returns rows of string maps keyed appname, servicename, endpointname, modulename
    // and ctx. This pass notes no endpoints, so later passes do not skip anything on its account.
    List<Map<String, String>> d = platform.getWebservices(mbs, dataCtx.getAppNodeName(), toplevel, serverUrl);

    for (Map<String, String> elem : d) {
      String application = elem.get("appname");

      if (dataCtx.skipObject(application, toplevel)) {
        continue;
      }

      String service = elem.get("servicename");
      String name = elem.get("endpointname");
      String module = elem.get("modulename");
      if (toplevel) {
        wsdata.add(new WebServiceEntry(application, module, service, name, 
                                       adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath), true, false));
        dataCtx.visitLink(application);
        continue;
      }

      // The ctx value from the adapter is used as the leaf address without the partition
      // adjustment.
      String ctx = elem.get("ctx");
      wsdata.add(new WebServiceEntry(application, module, service, name, ctx, false, false));
    }
  }

  private void processBpelAdapterLink(List<WebServiceEntry> wsdata, String serverUrl, String partitionUrlPath) throws Exception {

    // ignore on second level processing
    if (!isTopLevel()) {
      return ;
    }

    // A null or empty context means no adapters page is configured.
    if (adaptersWsilContext == null || "".equals(adaptersWsilContext)) { 
      return;
    }

    String contextRoot = "";
    StringBuffer sb = 
      new StringBuffer(adjustServerUrlForMTIfNeeded(serverUrl, partitionUrlPath)).append(contextRoot);
    if (adaptersWsilContext.charAt(0) != '/') {
      sb.append("/");
    }
    sb.append(adaptersWsilContext);
    wsdata.add(new WebServiceEntry(BPEL_ADAPTERS_NODE_NAME, null, null, null, 
                                   sb.toString(), true, true));
    // Records the node name, so generateDocument's link deduplication treats the adapters link
    // like any other.
    dataCtx.visitLink(BPEL_ADAPTERS_NODE_NAME);
  }

  /**
   * Implements the link for the testpage option where the relative location entry should
   * link to the corresponding testpage.
   *
   * @param entry  the webservice data entry
   * @return buf   the html buffer populated with the url location
   */
  private String doTestpageLink(WebServiceEntry entry, HttpServletRequest request) throws Exception {

    // Link entries are expanded by re-querying and recursing until leaf entries remain. Composite
    // links rerun the SCA pass scoped to that entry's application, partition and composite. Other
    // links rerun getWebserviceData for the application, which leaves dataCtx null afterwards.
    StringBuffer buf = new StringBuffer();

    if (entry.isLink()) {
      // get the direct links
      if (entry instanceof CompositeEntry) {
        CompositeEntry ce = (CompositeEntry)entry;
        dataCtx
          = new WSILDataContext(ce.getApplicationName(), ce.getPartitionName(), ce.getCompositeName(), false);

        List<WebServiceEntry> data = new ArrayList<WebServiceEntry>();
        String partitionUrlPath = getPartitionUrlPath(request);
        processSCACompositeServices(data, getServerUrl(request), partitionUrlPath);

        for (WebServiceEntry wse : data) {
          buf.append(doTestpageLink(wse, request));
        }

      }
      else {
        List<WebServiceEntry> data
          = getWebserviceData(entry.getApplicationName(), null, null, false, request);

        for (WebServiceEntry wse : data) {
          buf.append(doTestpageLink(wse, request));
        }
      }
    }
    else {
      // Leaf entries render as an anchor whose href and text are both the escaped context.
      buf.append("<a href=\"");
      buf.append(escapeHtml(entry.getContext()));
      buf.append("\">");
      buf.append(escapeHtml(entry.getContext()));
      buf.append("</a><br>");
    }

    return buf.toString();
  }

  /**
   * Escapes the five HTML-significant characters, e.g. "a<b&c" becomes "a&lt;b&amp;c". Null passes
   * through as null.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * A null, empty or whitespace-only application name means top level.
   */
  private boolean isTopLevel() {
    boolean toplevel = true; // get application level beans
    if ((dataCtx.getAppNodeName() != null) &&
        (dataCtx.getAppNodeName().trim().length() > 0)) {
      toplevel = false;
    }
    return toplevel;
  }

  private ObjectName getWebService(String appName, String serviceName) throws Exception {

    StringBuffer sb = new StringBuffer();
    sb.append("oracle.j2ee.config:");
    sb.append("type=WebServicesConfig.WebServiceConfig");
    sb.append(",name=").append(serviceName);
    sb.append(formatApplicationFilter(JRF_APPLICATION_ATTRIBUTE_NAME, appName));
    sb.append(",*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();
    Set<ObjectName> queryResult
      = mbs.queryNames(new ObjectName(sb.toString()), null);

    return queryResult.iterator().next();
  }

  /**
   * Arguments are appended as given, so a composite value that is already quoted in the binding's
   * name stays quoted. Returns the first match, and Iterator.next throws NoSuchElementException
   * when nothing matches.
   */
  private ObjectName getCompositeService(String appName, String partition, String compositeName, String serviceName) throws Exception {

    StringBuffer sb = new StringBuffer();
    sb.append("oracle.soa.config:j2eeType=SCAComposite.SCAService");
    sb.append(",name=").append(serviceName);
    sb.append(",partition=").append(partition);
    sb.append(formatApplicationFilter(APPLICATION_ATTRIBUTE_NAME, appName));
    sb.append(",SCAComposite=").append(compositeName);
    sb.append(",*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();
    Set<ObjectName> queryResult
      = mbs.queryNames(new ObjectName(sb.toString()), null);

    return queryResult.iterator().next();
  }

  /**
   * Same single-result lookup as getCompositeService, keyed additionally by revision; it throws
   * NoSuchElementException when no composite matches.
   */
  private ObjectName getComposite(String appName, String partition, String compositeName, String revision) throws Exception {

    StringBuffer sb = new StringBuffer();
    sb.append("oracle.soa.config:j2eeType=SCAComposite");
    sb.append(formatApplicationFilter(APPLICATION_ATTRIBUTE_NAME, appName));
    sb.append(",partition=").append(partition);
    sb.append(",name=").append(compositeName);
    sb.append(",revision=").append(revision);
    sb.append(",*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();
    Set<ObjectName> queryResult
      = mbs.queryNames(new ObjectName(sb.toString()), null);

    return queryResult.iterator().next();
  }

  private ObjectName getWebServicePortConfig(String appName, 
                                             String serviceName, 
                                             String moduleName,
                                             boolean isEJBModule,
                                             String name) throws Exception {

    StringBuffer sb = new StringBuffer();
    sb.append("oracle.j2ee.config:");
    sb.append("type=WebServicesConfig.WebServiceConfig.WebServicePortConfig");
    sb.append(",WebServicesConfig.WebServiceConfig=").append(serviceName);
    sb.append(formatApplicationFilter(JRF_APPLICATION_ATTRIBUTE_NAME, appName));
    sb.append(",name=").append(name);
    if (moduleName != null) {
      if (isEJBModule) {
        sb.append(",EJBModule=").append(moduleName);
      }
      else {
        sb.append(",WebModule=").append(moduleName);
      }
    }
    sb.append(",*");
    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();
    Set<ObjectName> queryResult
      = mbs.queryNames(new ObjectName(sb.toString()), null);

    if (queryResult == null || queryResult.isEmpty()) {
      return null;
    }
    else {
      return queryResult.iterator().next();
    }
  }

  /**
   * E.g. ("Application", "app") gives ",Application=app", ready to append to an ObjectName
   * pattern.
   */
  private String formatApplicationFilter(String appKey, String appName) {
    StringBuffer sb = new StringBuffer();
    sb.append(",").append(appKey).append("=").append(appName);
    return sb.toString();
  }

  private void addDefaultCompositeNodeIfNeeded(CompositeEntry ce, String composite,
                                               boolean isLink, List<WebServiceEntry> wsdata) {
    // Defaults are produced only when requested, and only within a partition scope.
    if (dataCtx.isGenDefaultComposites() == false) {
      return;
    }

    // only do this at the scope of a partition
    if (dataCtx.getPartitionNodeName() == null) {
      return;
    }

    // visitedCompositeSeries marks the series on first sight, so each composite series gets one
    // default entry. Leaf entries additionally get the revision-free URI.
    if (dataCtx.visitedCompositeSeries(composite) == false) {
      String uri = ce.getContext();
      if (isLink == false) {
        uri = calculateDefaultCompositeEndpointUri(uri);
      }

      wsdata.add
        (new CompositeEntry(ce.getApplicationName(), ce.getServiceName(),
                            ce.getPartitionName(),
                            formatDefaultCompositeName(composite), ce.getPortName(),
                            uri, isLink, ce.getGenDefaultComposites()));
    }
  }

  /**
   * True only when a non-null revision equals the default revision parsed from the lifecycle
   * MBean's answer.
   */
  private boolean isDefaultRevision(String compositeDN, String revision) throws Exception {
    // get default revision
    String defaultRevision = getDefaultCompositeRevision(compositeDN);

    if (revision != null && revision.equals(defaultRevision)) {
      return true;
    }

    return false;
  }

  /**
   * Asks the soa-infra CompositeLifecycleConfig MBean for the default composite of the given DN
   * and reads the revision from the returned DN. The revision is the text after the first '!', up
   * to the next '*' if there is one: "default/Order!1.0*x" gives "1.0". A DN without '!' gives
   * null.
   */
  private String getDefaultCompositeRevision(String compositeDN) throws Exception {
    final ObjectName name
      = new ObjectName("oracle.soa.config:j2eeType=CompositeLifecycleConfig,name=soa-infra,*");

    ManagementAdapter mgmt
      = PlatformAdapterManager.getInstance().getManagementAdapter();
    MBeanServer mbs = mgmt.getMBeanServer();
    Set<ObjectName> queryResult = mbs.queryNames(name, null);
    ObjectName compositeLifecycle = queryResult.iterator().next();
    CompositeData cd = (CompositeData)
      mbs.invoke(compositeLifecycle,
                 "getDefaultComposite",
                 new Object[] {compositeDN},
                 new String[] {String.class.getName()});
    String dn = (String)cd.get("DN");

    String revision = null;

    if (dn != null) {
      int idx = dn.indexOf('!');

      if (idx >= 0) {
        int revisionIdx = idx;
        idx = dn.indexOf('*',revisionIdx);

        if (idx >= 0)
          revision = dn.substring(revisionIdx+1,idx);
        else
          revision = dn.substring(revisionIdx+1);
      }
    }

    return revision;
  }

  private String calculateDefaultCompositeEndpointUri(String endpointUri) {
    //http://<host>:<port>/soa-infra/services/default/Composite!revision/Service
    //==>
    //http://<host>:<port>/soa-infra/services/default/Composite/Service

    int ndx = endpointUri.lastIndexOf('!');
    // Cuts from the last '!' up to the last '/'. A URI without '!' is returned unchanged.
    if (ndx != -1) {
      int rdx = endpointUri.lastIndexOf('/');
      if (rdx != -1) {
        String lastpart = endpointUri.substring(rdx);
        return endpointUri.substring(0, ndx) + lastpart;
      }
    }
    return endpointUri;
  }

  /**
   * A quoted name like "\"Order\"" becomes "Order [Default]". An unquoted name makes unquote
   * throw, so it is returned unchanged, without the tag.
   */
  private String formatDefaultCompositeName(String compositeName) {
    String name = compositeName;
    try {
      name = new StringBuilder()
        .append(ObjectName.unquote(compositeName))
        .append(" ")
        .append(DEFAULT_COMPOSITE_TAG)
        .toString();
    }
    catch (IllegalArgumentException e) {
      // do nothing; it's not quoted
    }

    return name;
  }

  private Boolean checkRelatedConfigMBeanIsEnabled(ObjectName endpointON)  {
      return null;
  }

  /**
   * Returns true whenever a partition scope is set, or when the MBean name has no Partition key;
   * so outside a partition, partition-scoped MBeans are filtered out.
   */
  private static boolean isCorrectMTScope(String currentScope, ObjectName objName) {
    String pn = objName.getKeyProperty("Partition");
    if (currentScope != null || pn == null) {      
      return true;
    }
    else {  
      return false;
    }
  }
  
  private static String adjustServerUrlForMTIfNeeded(String serverUrl, String partitionUrlPath) {
    // If in partition scope
    if (partitionUrlPath != null) {
        return serverUrl + partitionUrlPath;
    }  
    
    return serverUrl;
  }
  
  /**
   * Webservice data context.  This data is organized by parent node in order
   * to manage the link (relative url location) and the object info within
   * a related node instance (e.g. partition).
   */
  class WSILDataContext {
    /**
     * Null or blank means top level. Otherwise it names the application whose partitions,
     * composites or endpoints are listed.
     */
    private String appNodeName = null;

    private String partitionNodeName = null;

    private String compositeNodeName = null;

    private boolean genDefaultComposites = true;

    /**
     * These maps serve as sets: only keys matter, and every value is null.
     */
    private Map<String, Object> compositeSeriesSeen
      = new HashMap<String, Object>();

    /**
     * Nested application, module, service and endpoint sets, filled by noteEndpointProcessed and
     * read by endpointProcessed and serviceProcessed.
     */
    private Map<String, Map<String, Map<String, Map<String, Object>>>> endpointTester
      = new HashMap<String, Map<String, Map<String, Map<String, Object>>>>();

    /**
     * Keys of links already emitted: application names at top level, plus the adapters node name.
     */
    private Map<String, Object> linkTester
      = new HashMap<String, Object>();

    private Map<String, Object> partitionTester
      = new HashMap<String, Object>();

    private Map<String, Object> compositeTester
      = new HashMap<String, Object>();

    public WSILDataContext(String appnode, String partitionnode, 
                           String compositenode, boolean defaultcomposites) {
      this.appNodeName = appnode;
      this.partitionNodeName = partitionnode;
      this.compositeNodeName = compositenode;
      this.genDefaultComposites = defaultcomposites;
    }

    public String getAppNodeName() {
      return appNodeName;
    }

    public String getPartitionNodeName() {
      return partitionNodeName;
    }

    public String getCompositeNodeName() {
      return compositeNodeName;
    }

    public boolean isGenDefaultComposites() {
      return genDefaultComposites;
    }

    /**
     * Test-and-set: the first call for a series returns false and records it, and every later call
     * returns true. Quoted and unquoted forms of one name count as the same series.
     */
    public boolean visitedCompositeSeries(String compositeName) {
      // need to handle the case where the name may either be
      // unquoted or quoted. Because the default composites
      // don't adhere to fabric-type name pattern, their name
      // is always quoted. Because of that we unquote first,
      // if possible, and then performe the check.
      try {
        compositeName = ObjectName.unquote(compositeName);
      }
      catch (IllegalArgumentException e) {
        // ignore exception no need to unquote here
      }

      if (compositeSeriesSeen.containsKey(compositeName) == false) {
        compositeSeriesSeen.put(compositeName, null);
        return false;
      }
      return true;
    }

    /**
     * Test-and-set on the composite display name; the first call returns false.
     */
    public boolean visitedComposite(String compositeName) {
      if (compositeTester.containsKey(compositeName) == false) {
        compositeTester.put(compositeName, null);
        return false;
      }
      return true;
    }

    /**
     * Test-and-set on the partition key value; the first call returns false.
     */
    public boolean visitedPartition(String partition) {
      if (partitionTester.containsKey(partition) == false) {
        partitionTester.put(partition, null);
        return false;
      }
      return true;
    }

    /**
     * Records without testing, unlike visitedLink, which returns whether the key was already
     * present and records it either way.
     */
    public void visitLink(String linkKey) {
      linkTester.put(linkKey, null);
    }

    public boolean visitedLink(String linkKey) {
      if (linkTester.containsKey(linkKey) == false) {
        linkTester.put(linkKey, null);
        return false;
      }
      return true;
    }

    /**
     * Below top level, appNodeName is non-null (isTopLevel guarantees it), and any other
     * application is skipped. At top level the first object of an application passes and marks it,
     * and later ones are skipped. The check goes through the outer dataCtx, which is this same
     * context while a pass runs.
     */
    boolean skipObject(String appName, boolean toplevel) {
      // avoid objects other than the requested app when provided
      if (!toplevel) {
        if (!(appNodeName.equals(appName))) {
          return true;
        }
      }
      else {
        if (WSILUtil.this.dataCtx.visitedLink(appName)) {
          return true;
        }
      }

      return false;
    }

    /** return 'true' IFF a combination application-module-service-endpoint */
    /** is already processed */
    boolean endpointProcessed(String application, String module, 
                              String service, String endpoint) {

      // Walks the nested maps; a missing level at any depth means the combination was not
      // processed.
      Map<String, Map<String, Map<String, Object>>> appEndpoints = endpointTester.get(application);
      if (appEndpoints != null) {
        Map<String, Map<String, Object>> modEndpoints = appEndpoints.get(module);
        if (modEndpoints != null) {
          Map<String, Object> serviceEndpoints = modEndpoints.get(service);
          if (serviceEndpoints != null) {
            if (serviceEndpoints.containsKey(endpoint)) {
              return true;
            }
          }
        }
      }

      return false;
    }

    /** return 'true' IFF at least one endpoint for service is processed. */
    /** Used to skip dynamic endpoints of an already processed service. */
    boolean serviceProcessed(String application, String module, String service) {
      // Stops one level short of endpointProcessed: any noted endpoint under the service counts.
      Map<String, Map<String, Map<String, Object>>> appEndpoints = endpointTester.get(application);
      if (appEndpoints != null) {
        Map<String, Map<String, Object>> modEndpoints = appEndpoints.get(module);
        if (modEndpoints != null) {
          if (modEndpoints.containsKey(service)) {
            return true;
          }
        }
      }
      return false;
    }

    /** notes that endpoint for a specific application-module-service is already processed */
    void noteEndpointProcessed(String application, String module, 
                               String service, String endpoint) {
      // Creates each missing level on demand before recording the endpoint; noting the same
      // endpoint again has no effect.
      Map<String, Map<String, Map<String, Object>>> appEndpoints = endpointTester.get(application);
      if (appEndpoints == null) {
        appEndpoints = new HashMap<String, Map<String, Map<String, Object>>>();
        endpointTester.put(application, appEndpoints);
      }

      Map<String, Map<String, Object>> modEndpoints = appEndpoints.get(module);
      if (modEndpoints == null) {
        modEndpoints = new HashMap<String, Map<String, Object>>();
        appEndpoints.put(module, modEndpoints);
      }

      Map<String, Object> serviceEndpoints = modEndpoints.get(service);
      if (serviceEndpoints == null) {
        serviceEndpoints = new HashMap<String, Object>();
        modEndpoints.put(service, serviceEndpoints);
      }

      serviceEndpoints.put(endpoint, null);
    }
  }

  /**
   * Any Throwable, including a missing platform class, is treated as "no partition", which
   * disables partition URL paths and lets isCorrectMTScope filter partition-scoped MBeans.
   */
  private String getPartitionName() {
    try {
      // If SOA composite or partitions are not available, 'partition' information
      // is not available as well.
      return ServerPlatformSupportFactory.getInstance().getPartitionName();
    }
    catch (Throwable t) {
      return null;
    }
  }
  
}
