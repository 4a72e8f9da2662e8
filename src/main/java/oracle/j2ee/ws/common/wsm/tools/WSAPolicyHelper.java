package oracle.j2ee.ws.common.wsm.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.wsm.metadata.feature.AbstractPolicyFeature;
import oracle.wsm.metadata.feature.PolicyReferenceFeature;
import oracle.wsm.metadata.feature.PropertyFeature;

/**
 * Collects, while a module's web services are being assembled, the policies attached to their
 * ports and callback port types, and writes them out as the module's policy assembly descriptor
 * ({@value #DESCRIPTOR_NAME}). Writing the descriptor starts a new collection.
 */
public final class WSAPolicyHelper {

  /** File name of the assembly descriptor, written into the deployment directory. */
  public static final String DESCRIPTOR_NAME = "wsm-assembly.xml";

  private static final WSAPolicyHelper INSTANCE = new WSAPolicyHelper();

  private final List<Subject> subjects = new ArrayList<Subject>();

  private WSAPolicyHelper() {
  }

  public static WSAPolicyHelper getInstance() {
    return INSTANCE;
  }

  /** Attaches policies to a port of a service. */
  public synchronized void addPolicySubject(QName serviceName, String portName, AbstractPolicyFeature[] policies) {
    subjects.add(new Subject("port", serviceName, portName, policies));
  }

  /** Attaches policies to the callback port type of an asynchronous service. */
  public synchronized void addCallbackPolicySubject(QName portTypeName, AbstractPolicyFeature[] policies) {
    subjects.add(new Subject("callback", portTypeName, null, policies));
  }

  /**
   * Writes the collected subjects to {@value #DESCRIPTOR_NAME} in the directory and clears them.
   * Nothing is written when nothing was collected.
   */
  public synchronized void writeAssemblyDescriptor(File deploymentDir) throws IOException {
    if (subjects.isEmpty()) {
      return;
    }
    if (!deploymentDir.exists() && !deploymentDir.mkdirs()) {
      throw new IOException("Cannot create directory " + deploymentDir);
    }
    File file = new File(deploymentDir, DESCRIPTOR_NAME);
    try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wsm-assembly>\n");
      for (Subject s : subjects) {
        w.write("  <policy-subject type=\"" + s.type + "\"");
        if (s.name != null) {
          w.write(("port".equals(s.type) ? " service=\"" : " port-type=\"") + escape(s.name.toString()) + "\"");
        }
        if (s.port != null) {
          w.write(" port=\"" + escape(s.port) + "\"");
        }
        w.write(">\n");
        for (AbstractPolicyFeature f : s.policies) {
          if (f == null) {
            continue;
          }
          if (f instanceof PolicyReferenceFeature) {
            PolicyReferenceFeature ref = (PolicyReferenceFeature) f;
            w.write("    <policy-reference uri=\"" + escape(ref.getURI()) + "\" enabled=\"" + ref.isEnabled() + "\"");
            PropertyFeature[] props = ref.getProperties();
            if (props == null || props.length == 0) {
              w.write("/>\n");
            } else {
              w.write(">\n");
              for (PropertyFeature p : props) {
                w.write("      <property name=\"" + escape(p.getName()) + "\" value=\"" + escape(p.getValue()) + "\"/>\n");
              }
              w.write("    </policy-reference>\n");
            }
          } else {
            w.write("    <feature id=\"" + escape(f.getID()) + "\" enabled=\"" + f.isEnabled() + "\"/>\n");
          }
        }
        w.write("  </policy-subject>\n");
      }
      w.write("</wsm-assembly>\n");
    }
    subjects.clear();
  }

  private static String escape(String s) {
    if (s == null) {
      return "";
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** One policy attachment point and its policies. */
  private static final class Subject {
    final String type;
    final QName name;
    final String port;
    final AbstractPolicyFeature[] policies;

    Subject(String type, QName name, String port, AbstractPolicyFeature[] policies) {
      this.type = type;
      this.name = name;
      this.port = port;
      this.policies = policies != null ? policies.clone() : new AbstractPolicyFeature[0];
    }
  }
}
