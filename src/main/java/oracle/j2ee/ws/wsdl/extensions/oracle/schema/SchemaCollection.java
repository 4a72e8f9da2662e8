/*
 * Builds a lookup table of schema models for a WSDL definition and answers type and global-element
 * queries by qualified name. collectSchemas starts collect, which walks the definition and its
 * imported definitions. toSchema turns each types entry into a schema model, and collectReferenced
 * follows schemaLocations from import and include, reading each document once. Visited definitions
 * and resolved locations are tracked in two sets for a single call. A DefinitionImpl, when given,
 * caches parsed documents across calls.
 */
package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.wsdl.DefinitionImpl;

import org.w3c.dom.Element;

/**
 * The set of schemas a WSDL uses, in which types and global elements are looked up by qualified
 * name: the schemas in the types of the WSDL and of the WSDLs it imports, and the schema
 * documents those import or include by location.
 */
public class SchemaCollection {

  /**
   * Kept in discovery order: embedded schemas, each followed depth-first by the documents it
   * references. Neither SchemaNode nor SchemaSchemaElement overrides equals, so contains tests
   * identity.
   */
  private final List<SchemaSchemaElement> schemas = new ArrayList<SchemaSchemaElement>();

  /**
   * Gathers the schemas of the definition. Schema documents that cannot be read are left out.
   */
  public static SchemaCollection collectSchemas(Definition definition) {
    SchemaCollection collection = new SchemaCollection();
    // A definition that is not a DefinitionImpl gets no cache, so every referenced document is
    // fetched again on each call.
    collection.collect(definition, new HashSet<Definition>(), new HashSet<String>(),
        definition instanceof DefinitionImpl ? (DefinitionImpl) definition : null);
    return collection;
  }

  public void addSchemaElement(SchemaSchemaElement schema) {
    if (schema != null && !schemas.contains(schema)) {
      schemas.add(schema);
    }
  }

  /** The top-level type of that name in a schema of its namespace, or null. */
  public TypeSchemaElement findType(QName name) {
    if (name == null) {
      return null;
    }
    for (SchemaSchemaElement schema : schemas) {
      // Several schemas may share a namespace, for example through xsd:include, so the loop goes
      // on past a schema without the name. The first match in collection order wins. A name with
      // no namespace matches schemas whose targetNamespace is absent (getTargetNamespaceURI gives
      // "").
      if (namespaceOf(name).equals(schema.getTargetNamespaceURI())) {
        TypeSchemaElement type = schema.findType(name.getLocalPart());
        if (type != null) {
          return type;
        }
      }
    }
    return null;
  }

  /** The global element of that name in a schema of its namespace, or null. */
  public ElementSchemaElement findElement(QName name) {
    if (name == null) {
      return null;
    }
    for (SchemaSchemaElement schema : schemas) {
      if (namespaceOf(name).equals(schema.getTargetNamespaceURI())) {
        ElementSchemaElement element = schema.findElement(name.getLocalPart());
        if (element != null) {
          return element;
        }
      }
    }
    return null;
  }

  private static String namespaceOf(QName name) {
    return name.getNamespaceURI() == null ? "" : name.getNamespaceURI();
  }

  private void collect(Definition def, Set<Definition> seenDefs, Set<String> seenLocations, DefinitionImpl cacheOwner) {
    // Set.add returns false for a definition already visited, which ends cycles such as A
    // importing B importing A.
    if (def == null || !seenDefs.add(def)) {
      return;
    }
    Types types = def.getTypes();
    if (types != null) {
      for (Object o : types.getExtensibilityElements()) {
        // An embedded schema takes the WSDL's base URI, so its relative schemaLocations resolve
        // against the WSDL.
        SchemaSchemaElement schema = toSchema((ExtensibilityElement) o, def.getDocumentBaseURI());
        if (schema != null) {
          addSchemaElement(schema);
          collectReferenced(schema, seenLocations, cacheOwner);
        }
      }
    }
    Map<?, ?> imports = def.getImports();
    if (imports != null) {
      for (Object list : imports.values()) {
        for (Object imp : (List<?>) list) {
          // An import whose definition was not read gives null, which collect ignores.
          collect(((Import) imp).getDefinition(), seenDefs, seenLocations, cacheOwner);
        }
      }
    }
  }

  private static SchemaSchemaElement toSchema(ExtensibilityElement ext, String baseURI) {
    SchemaSchemaElement schema = null;
    if (ext instanceof SchemaSchemaElement) {
      schema = (SchemaSchemaElement) ext;
    } else {
      Element el = null;
      if (ext instanceof Schema) {
        el = ((Schema) ext).getElement();
      } else if (ext instanceof UnknownExtensibilityElement) {
        el = ((UnknownExtensibilityElement) ext).getElement();
      }
      // Only an xsd:schema element is modelled; other types content, such as documentation, yields
      // null.
      if (el != null && SchemaNode.XSD_NS.equals(el.getNamespaceURI()) && "schema".equals(el.getLocalName())) {
        schema = SchemaWalker.walkSchema(el);
      }
    }
    // A base URI already set, for example by the deserializer, is kept.
    if (schema != null && schema.getDocumentBaseURI() == null) {
      schema.setDocumentBaseURI(baseURI);
    }
    return schema;
  }

  /** Reads the schema documents the schema imports or includes by location. */
  private void collectReferenced(SchemaSchemaElement schema, Set<String> seenLocations, DefinitionImpl cacheOwner) {
    List<String> locations = new ArrayList<String>();
    for (Iterator<ImportSchemaElement> it = schema.getImports(); it.hasNext();) {
      locations.add(it.next().getSchemaLocation());
    }
    for (Iterator<IncludeSchemaElement> it = schema.getIncludes(); it.hasNext();) {
      locations.add(it.next().getSchemaLocation());
    }
    for (String location : locations) {
      // An import that names only a namespace has no location to follow.
      if (location == null) {
        continue;
      }
      String resolved;
      try {
        // With base "file:/w/a.wsdl", location "t/x.xsd" resolves to "file:/w/t/x.xsd". Without a
        // base the location must be absolute, or it is skipped.
        resolved = schema.getDocumentBaseURI() == null ? new URL(location).toString()
            : new URL(new URL(schema.getDocumentBaseURI()), location).toString();
      } catch (Exception e) {
        continue;
      }
      // Keying on the resolved URL stops include cycles and repeated reads of one document within
      // a call.
      if (!seenLocations.add(resolved)) {
        continue;
      }
      SchemaSchemaElement referenced = cacheOwner == null ? null : cacheOwner.getCachedSchema(resolved);
      if (referenced == null) {
        try (InputStream in = new URL(resolved).openStream()) {
          referenced = SchemaWalker.readSchema(in, resolved);
        } catch (Exception e) {
          // A failed read is not cached, so a later collectSchemas tries the document again.
          continue;
        }
        if (cacheOwner != null) {
          cacheOwner.cacheSchema(resolved, referenced);
        }
      }
      addSchemaElement(referenced);
      // readSchema sets the document's own location as its base URI, so its relative references
      // resolve against it.
      collectReferenced(referenced, seenLocations, cacheOwner);
    }
  }
}
