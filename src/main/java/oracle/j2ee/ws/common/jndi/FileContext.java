/*
 * Maps JNDI names onto paths below a root directory. lookup resolves a '/'-separated name to a
 * File and turns it into a sub-context or a file object through the objectFor and newContext
 * hooks, so subclasses such as ContentFileContext change what is returned while sub-contexts keep
 * their type. bind and rebind write byte arrays, streams or files to disk, and the other
 * operations act directly on the file system.
 */
package oracle.j2ee.ws.common.jndi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * A naming context over a directory of the file system (a deployment archive laid out on disk):
 * names are relative paths; a directory is looked up as a sub-context and a file as its
 * {@link File}. Binding a byte array or stream writes a file.
 */
public class FileContext implements Context {
  private final File root;
  /**
   * Only stored and handed back; no operation here reads it.
   */
  private final Hashtable<Object, Object> environment = new Hashtable<>();

  public FileContext(File root) {
    this.root = root;
  }

  /** The directory of this context. */
  public File getFile() {
    return root;
  }

  /** The file or directory the name stands for (which need not exist). */
  protected File resolve(String name) {
    // A null or empty name is the root itself. Because '/' becomes the platform separator,
    // "wsdl/a.wsdl" under root r resolves to r/wsdl/a.wsdl on any platform.
    return name == null || name.isEmpty() ? root : new File(root, name.replace('/', File.separatorChar));
  }

  /** The object a name is looked up as: a sub-context for a directory, else the file. */
  protected Object objectFor(File file) throws NamingException {
    return file.isDirectory() ? newContext(file) : file;
  }

  /** A context of this kind for a sub-directory. */
  protected FileContext newContext(File dir) {
    return new FileContext(dir);
  }

  @Override
  public Object lookup(String name) throws NamingException {
    // A missing path gives NameNotFoundException, which ContextUtils.readFromContext turns into
    // null when asked to ignore missing entries.
    File f = resolve(name);
    if (!f.exists()) {
      throw new NameNotFoundException(name);
    }
    return objectFor(f);
  }

  @Override
  public Object lookup(Name name) throws NamingException {
    return lookup(name.toString());
  }

  /** Writes the object (byte[], InputStream or File) as the named file; it must not exist yet. */
  @Override
  public void bind(String name, Object obj) throws NamingException {
    if (resolve(name).exists()) {
      throw new NameAlreadyBoundException(name);
    }
    rebind(name, obj);
  }

  @Override
  public void bind(Name name, Object obj) throws NamingException {
    bind(name.toString(), obj);
  }

  /** Writes the object (byte[], InputStream or File) as the named file. */
  @Override
  public void rebind(String name, Object obj) throws NamingException {
    File f = resolve(name);
    // The type is checked before any directory is created, so an unsupported object leaves the
    // disk unchanged; it fails with IllegalArgumentException, not a NamingException.
    if (!(obj instanceof byte[] || obj instanceof InputStream || obj instanceof File)) {
      throw new IllegalArgumentException("Cannot write " + obj + " as a file");
    }
    // Missing parent directories are created, so binding "a/b/c.xml" in an empty context creates a
    // and a/b first.
    if (f.getParentFile() != null) {
      f.getParentFile().mkdirs();
    }
    // FileOutputStream replaces any existing content. A stream argument is read to its end but not
    // closed here, so the caller still owns it.
    try (OutputStream out = new FileOutputStream(f)) {
      if (obj instanceof byte[]) {
        out.write((byte[]) obj);
      } else if (obj instanceof InputStream) {
        ((InputStream) obj).transferTo(out);
      } else {
        Files.copy(((File) obj).toPath(), out);
      }
    } catch (IOException e) {
      NamingException ne = new NamingException("Cannot write " + f);
      ne.setRootCause(e);
      throw ne;
    }
  }

  @Override
  public void rebind(Name name, Object obj) throws NamingException {
    rebind(name.toString(), obj);
  }

  @Override
  public void unbind(String name) throws NamingException {
    File f = resolve(name);
    // A missing name is not an error, but File.delete cannot remove a non-empty directory, so
    // unbinding one throws.
    if (f.exists() && !f.delete()) {
      throw new NamingException("Cannot delete " + f);
    }
  }

  @Override
  public void unbind(Name name) throws NamingException {
    unbind(name.toString());
  }

  @Override
  public void rename(String oldName, String newName) throws NamingException {
    // An existing target is refused up front; any other renameTo failure surfaces only as a
    // generic NamingException.
    File target = resolve(newName);
    if (target.exists()) {
      throw new NameAlreadyBoundException(newName);
    }
    if (!resolve(oldName).renameTo(target)) {
      throw new NamingException("Cannot rename " + oldName + " to " + newName);
    }
  }

  @Override
  public void rename(Name oldName, Name newName) throws NamingException {
    rename(oldName.toString(), newName.toString());
  }

  @Override
  public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
    List<NameClassPair> pairs = new ArrayList<>();
    for (File f : children(name)) {
      // Directories report this context's runtime class, so a ContentFileContext lists its
      // sub-directories under its own class name.
      pairs.add(new NameClassPair(f.getName(), f.isDirectory() ? getClass().getName() : File.class.getName()));
    }
    return new Enumeration<>(pairs);
  }

  @Override
  public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
    return list(name.toString());
  }

  @Override
  public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
    List<Binding> bindings = new ArrayList<>();
    for (File f : children(name)) {
      // objectFor runs for each child, so in a ContentFileContext listing bindings reads the
      // content of every file in the directory.
      bindings.add(new Binding(f.getName(), objectFor(f)));
    }
    return new Enumeration<>(bindings);
  }

  @Override
  public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
    return listBindings(name.toString());
  }

  private List<File> children(String name) throws NamingException {
    File dir = resolve(name);
    if (!dir.isDirectory()) {
      // An existing non-directory gives NotContextException; a missing path gives
      // NameNotFoundException.
      throw dir.exists() ? new NotContextException(name) : new NameNotFoundException(name);
    }
    // listFiles returns null when the directory cannot be read, which is treated as empty; the
    // children come in whatever order the file system returns.
    File[] files = dir.listFiles();
    List<File> list = new ArrayList<>();
    if (files != null) {
      Collections.addAll(list, files);
    }
    return list;
  }

  @Override
  public void destroySubcontext(String name) throws NamingException {
    // Behaves like unbind, so only an empty directory can be destroyed, and a missing one is
    // accepted silently.
    unbind(name);
  }

  @Override
  public void destroySubcontext(Name name) throws NamingException {
    destroySubcontext(name.toString());
  }

  @Override
  public Context createSubcontext(String name) throws NamingException {
    File dir = resolve(name);
    if (dir.exists()) {
      throw new NameAlreadyBoundException(name);
    }
    // mkdirs also creates missing intermediate directories; when it returns false, the call fails.
    if (!dir.mkdirs()) {
      throw new NamingException("Cannot create directory " + dir);
    }
    return newContext(dir);
  }

  @Override
  public Context createSubcontext(Name name) throws NamingException {
    return createSubcontext(name.toString());
  }

  @Override
  public Object lookupLink(String name) throws NamingException {
    return lookup(name);
  }

  @Override
  public Object lookupLink(Name name) throws NamingException {
    return lookup(name);
  }

  @Override
  public NameParser getNameParser(String name) {
    // Names are parsed as CompositeNames, whose components are separated by '/', matching resolve.
    return CompositeName::new;
  }

  @Override
  public NameParser getNameParser(Name name) {
    return getNameParser(name.toString());
  }

  @Override
  public Name composeName(Name name, Name prefix) throws NamingException {
    // The prefix is cloned so that the caller's Name is not changed; prefix a/b with name c gives
    // a/b/c.
    return ((Name) prefix.clone()).addAll(name);
  }

  @Override
  public String composeName(String name, String prefix) {
    // Example: prefix "" with name "x" gives "x"; prefix "a" with name "b" gives "a/b".
    return prefix == null || prefix.isEmpty() ? name : prefix + "/" + name;
  }

  @Override
  public Object addToEnvironment(String propName, Object propVal) {
    return environment.put(propName, propVal);
  }

  @Override
  public Object removeFromEnvironment(String propName) {
    return environment.remove(propName);
  }

  @Override
  public Hashtable<?, ?> getEnvironment() {
    // Returns a copy, so changes to the returned table do not reach this context.
    return new Hashtable<>(environment);
  }

  @Override
  public void close() {
  }

  @Override
  public String getNameInNamespace() {
    return root.getAbsolutePath();
  }

  /** A naming enumeration over a list. */
  private static final class Enumeration<T> implements NamingEnumeration<T> {
    /**
     * Walks a list filled before the enumeration was made, so later file system changes do not
     * show.
     */
    private final Iterator<T> it;

    Enumeration(List<T> items) {
      this.it = items.iterator();
    }

    @Override
    public T next() {
      if (!it.hasNext()) {
        throw new NoSuchElementException();
      }
      return it.next();
    }

    @Override
    public boolean hasMore() {
      return it.hasNext();
    }

    @Override
    public void close() {
    }

    @Override
    public boolean hasMoreElements() {
      return it.hasNext();
    }

    @Override
    public T nextElement() {
      return next();
    }
  }
}
