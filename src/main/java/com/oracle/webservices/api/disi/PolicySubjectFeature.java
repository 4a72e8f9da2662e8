package com.oracle.webservices.api.disi;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceFeature;

import oracle.wsm.policy.util.ResourcePattern;

/**
 * Names the policy subject of an endpoint for the policy framework: its resource pattern, its
 * node in the management topology and the service and port its policies are advertised for.
 */
public final class PolicySubjectFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.disi.PolicySubjectFeature";

  private final ResourcePattern resourcePattern;
  private final String topologyNodePath;
  private final QName advertisedService;
  private final String advertisedPort;

  private PolicySubjectFeature(Builder b) {
    this.enabled = true;
    this.resourcePattern = b.resourcePattern;
    this.topologyNodePath = b.topologyNodePath;
    this.advertisedService = b.advertisedService;
    this.advertisedPort = b.advertisedPort;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns the resource pattern of the policy subject. */
  public ResourcePattern getResourcePattern() {
    return resourcePattern;
  }

  /** Returns the path of the endpoint in the management topology. */
  public String getTopologyNodePath() {
    return topologyNodePath;
  }

  /** Returns the service whose WSDL advertises the policies. */
  public QName getAdvertisedService() {
    return advertisedService;
  }

  /** Returns the local port name whose WSDL advertises the policies. */
  public String getAdvertisedPort() {
    return advertisedPort;
  }

  /** Returns a new builder. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a PolicySubjectFeature. */
  public static final class Builder {
    private ResourcePattern resourcePattern;
    private String topologyNodePath;
    private QName advertisedService;
    private String advertisedPort;

    public Builder resourcePattern(ResourcePattern resourcePattern) {
      this.resourcePattern = resourcePattern;
      return this;
    }

    public Builder topologyNodePath(String topologyNodePath) {
      this.topologyNodePath = topologyNodePath;
      return this;
    }

    /** Sets the service and the local port name whose WSDL advertises the policies. */
    public Builder advertisementExpression(QName service, String port) {
      this.advertisedService = service;
      this.advertisedPort = port;
      return this;
    }

    public PolicySubjectFeature build() {
      return new PolicySubjectFeature(this);
    }
  }
}
