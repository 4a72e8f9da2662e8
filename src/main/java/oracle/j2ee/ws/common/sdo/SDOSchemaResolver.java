package oracle.j2ee.ws.common.sdo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the schemas an SDO data-bound service imports to the schema files of the deployed
 * module: a reference naming an advertised schema ({@code ...?xsd=name}, or the name itself) is
 * looked up in the schema file mappings and loaded through the class loader, or relative to the
 * schema base or WSDL location.
 */
public class SDOSchemaResolver implements EntityResolver {

  private final String wsdlLocation;
  private final String schemaBaseLocation;
  private final List<SchemaFileMapping> schemaFileMappings;
  private final ClassLoader classLoader;

  /**
   * @param wsdlLocation URL of the service's WSDL, or "" when unknown
   * @param schemaBaseLocation URL the schema paths are relative to, or null to use the WSDL location
   * @param schemaFileMappings the advertised schemas of the service
   * @param classLoader loader of the module's resources
   */
  public SDOSchemaResolver(String wsdlLocation, String schemaBaseLocation, List<SchemaFileMapping> schemaFileMappings,
                           ClassLoader classLoader) {
    this.wsdlLocation = wsdlLocation;
    this.schemaBaseLocation = schemaBaseLocation;
    this.schemaFileMappings = schemaFileMappings;
    this.classLoader = classLoader;
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) throws IOException {
    if (systemId == null || schemaFileMappings == null) {
      return null;
    }
    String name = systemId;
    int xsd = name.indexOf("xsd=");
    if (xsd >= 0) {
      name = name.substring(xsd + 4);
    }
    for (SchemaFileMapping mapping : schemaFileMappings) {
      if (name.equals(mapping.getAdvertisedName()) || systemId.endsWith("/" + mapping.getPath())
          || systemId.equals(mapping.getPath())) {
        URL url = locate(mapping.getPath());
        if (url != null) {
          InputStream in = url.openStream();
          InputSource source = new InputSource(in);
          source.setSystemId(url.toExternalForm());
          return source;
        }
      }
    }
    return null;
  }

  private URL locate(String path) {
    String relative = path.startsWith("/") ? path.substring(1) : path;
    if (classLoader != null) {
      URL url = classLoader.getResource(relative);
      if (url != null) {
        return url;
      }
    }
    for (String base : new String[] {schemaBaseLocation, wsdlLocation}) {
      if (base != null && base.length() > 0) {
        try {
          return new URL(new URL(base), relative);
        } catch (MalformedURLException e) {
          // try the next base
        }
      }
    }
    return null;
  }
}
