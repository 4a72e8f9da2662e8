/*
 * Names the WS-MetadataExchange elements, attributes and GetMetadata QNames that the MEX model
 * classes use to read and write messages; the private constructor keeps the class from being
 * instantiated.
 */
package oracle.j2ee.ws.server.mex;

import javax.xml.namespace.QName;

/**
 * Names of the WS-MetadataExchange (2004/09) elements and attributes.
 */
public final class MetadataConstants {

  /** The WS-MetadataExchange namespace. */
  public static final String NS_MEX = "http://schemas.xmlsoap.org/ws/2004/09/mex";

  /** The namespace of the W3C recommendation of WS-MetadataExchange, accepted for GetMetadata. */
  public static final String NS_MEX_ALT = "http://www.w3.org/2011/03/ws-mex";

  public static final String PREFIX_MEX = "mex";

  public static final String ELEM_GET_METADATA = "GetMetadata";
  public static final String ELEM_DIALECT = "Dialect";
  public static final String ELEM_IDENTIFIER = "Identifier";
  public static final String ELEM_METADATA = "Metadata";
  public static final String ELEM_METADATA_SECTION = "MetadataSection";
  public static final String ELEM_METADATA_REFERENCE = "MetadataReference";
  public static final String ELEM_LOCATION = "Location";
  /**
   * Attribute names repeat the element names but are set without a namespace on MetadataSection.
   */
  public static final String ATTR_DIALECT = "Dialect";
  public static final String ATTR_IDENTIFIER = "Identifier";

  public static final QName Q_ELEM_GET_METADATA = new QName(NS_MEX, ELEM_GET_METADATA, PREFIX_MEX);
  /**
   * QName equality ignores the prefix, so this matches GetMetadata by the W3C namespace and local
   * name alone.
   */
  public static final QName Q_ELEM_GET_METADATA_ALT = new QName(NS_MEX_ALT, ELEM_GET_METADATA, PREFIX_MEX);

  private MetadataConstants() {
  }
}
