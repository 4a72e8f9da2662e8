/*
 * Writes a web-services deployment's descriptors and WSDL files into a deployment directory. The
 * serializeDescriptors overloads fill in default flags and all lead to the last overload. That
 * overload creates the directories, runs one WsdlSerializer task per WebService on a thread pool,
 * waits for every task, and then writes webservices.xml and oracle-webservices.xml. Each task
 * writes or localizes its service's WSDL, copies its mapping file, and records the resulting file,
 * directory and URI on the WebService. The WSDL factory is a static field shared by all tasks and
 * created lazily under the class lock; other static helpers write MDB descriptors under META-INF
 * and derive file names and paths from URIs and class names.
 */
package oracle.j2ee.ws.server.deployment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.naming.Context;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLWriter;

import oracle.j2ee.ws.common.jndi.ContentFileContext;
import oracle.j2ee.ws.common.jndi.ContextUtils;
import oracle.j2ee.ws.common.jndi.FileContext;
import oracle.j2ee.ws.common.util.OracleOutputStreamWriter;
import oracle.j2ee.ws.common.wsdl.WSDLImportLocalizer;
import oracle.j2ee.ws.common.wsm.tools.WSAPolicyHelper;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.wsdl.ContextWSDLLocator;
import oracle.webservices.portability.ContainerWebServicesDescriptor;
import oracle.webservices.portability.DeploymentAdapter;

import org.xml.sax.EntityResolver;

public class WebServicesDeploymentUtil
{

  /**
   * Created on first use inside a block synchronized on WebServicesDeploymentUtil.class, so
   * concurrent tasks share one factory instance.
   */
  private static WSDLFactory wsdlFactory;

  /**
   * Serializes descriptors from the model into the local directory, as well as localizing the wsdl.
   * 
   * @param desc the model
   * @param deploymentContext the local deployment ("publish") directory
   * @param srcContext jar/archive root when the application was delivered in exploded format
   *
   * @throws InstantiationException propagates any processing exceptions
   */
  public static void serializeDescriptors(ContainerWebServicesDescriptor desc,
    Context deploymentContext, Context srcContext, String deploymentSubDir) throws InstantiationException 
  {
    // Defaults includeDeploymentInfo to true.
    serializeDescriptors(desc, deploymentContext, srcContext,deploymentSubDir, true);
  }
  
  /**
   * Serializes descriptors from the model into the local directory, as well as localizing the wsdl.
   * 
   * @param desc the model
   * @param deploymentContext the local deployment ("publish") directory
   * @param srcContext jar/archive root when the application was delivered in exploded format
   *
   * @throws InstantiationException propagates any processing exceptions
   */
  public static void serializeDescriptors(ContainerWebServicesDescriptor desc,
    Context deploymentContext, Context srcContext, String deploymentSubDir, boolean includeDeploymentInfo) throws InstantiationException 
  {
    // Unwraps the container model to its internal descriptor and defaults doWSDL to true.
    serializeDescriptors(desc.getInternal(), deploymentContext, srcContext,deploymentSubDir, includeDeploymentInfo, true);
  } 

  /**
   * Serializes descriptors from the model into the local directory, as well as localizing the wsdl.
   * 
   * @param desc the model
   * @param deploymentContext the local deployment ("publish") directory
   * @param srcContext jar/archive root when the application was delivered in exploded format
   * @param doWSDL completely skip wsdl get
   *
   * @throws InstantiationException propagates any processing exceptions
   */
  public static void serializeDescriptors(WebServicesDescriptor desc,
      Context deploymentContext, Context srcContext, String deploymentSubDir, boolean includeDeploymentInfo, 
      boolean doWSDL)
      throws InstantiationException
  {
    // Passes a null class loader, which ends up in every ContextWSDLLocator built for this
    // deployment.
    serializeDescriptors(desc, deploymentContext, srcContext, deploymentSubDir, includeDeploymentInfo, null, doWSDL);
  }

  public static void serializeDescriptors(WebServicesDescriptor desc,
      Context deploymentContext, Context srcContext, String deploymentSubDir, boolean includeDeploymentInfo, ClassLoader classLoader, 
      boolean doWSDL)
      throws InstantiationException 
  {
    // Defaults generateSchemaMappings to false, so WSDL files are named by the last segment of
    // their URI only.
    serializeDescriptors(desc, deploymentContext, srcContext, deploymentSubDir, includeDeploymentInfo, classLoader, doWSDL, false);
  }     
  
  public static void serializeDescriptors(WebServicesDescriptor desc,
      Context deploymentContext, Context srcContext, String deploymentSubDir, boolean includeDeploymentInfo, ClassLoader classLoader, 
      boolean doWSDL, boolean generateSchemaMappings )
  throws InstantiationException {
    // The deployment directory and its wsdl subdirectory are created before any task is submitted,
    // because every task writes into wsdlDir.
    File deploymentDir = createDeploymentDirectories(deploymentContext,
        deploymentSubDir);
    File wsdlDir = new File(deploymentDir, "wsdl");
    wsdlDir.mkdirs();

    // parallelize wsdl localization
    int processorNumber = Runtime.getRuntime().availableProcessors();
    // One thread more than the processor count, e.g. 4 processors give a pool of 5 threads.
    int threadNumber = processorNumber+1;     
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(threadNumber);
    
    Collection<WebService> wsCollection = desc.getWebServices();
    List<Future<Object>> results = new ArrayList<Future<Object>>();
    // Each service gets its own task, which sets the WSDL file, directory and sometimes URI on
    // that WebService.
    for (WebService ws : wsCollection) {
        results.add(fixedThreadPool.submit(new WsdlSerializer(wsdlDir, srcContext, deploymentContext, ws, 
            deploymentDir, deploymentSubDir, classLoader, doWSDL, generateSchemaMappings)));
    }
    
    // Shutdown must come before awaitTermination; without it the pool never terminates and the
    // wait would always run to its timeout.
    fixedThreadPool.shutdown();    
    
    try {    
      //Write Assembly info
      WSAPolicyHelper.getInstance().writeAssemblyDescriptor(deploymentDir);
    
      // waits for WSDLs to be localized, one minute per WS
      if (!fixedThreadPool.awaitTermination(wsCollection.size(), TimeUnit.MINUTES)) {
        // Interrupts tasks that are still running so that no worker thread outlives the failed
        // call.
        fixedThreadPool.shutdownNow();
        throw new InstantiationException("Timed out localizing WSDLs during assemble.");
      }
      // get() rethrows any task failure as an ExecutionException, so the descriptors below are
      // written only if every task succeeded.
      for (Future<Object> result : results) {
        result.get();
      }
      
    	// Both descriptors are written after the WSDL tasks have finished, so they are built from
    	// the WebService objects the tasks updated.
    	serializeDescriptor(deploymentDir,
        desc.getStandardDescriptorContents().getBytes("UTF-8"),
        "webservices.xml");
    	serializeDescriptor(deploymentDir,
        desc.getProprietaryDescriptorContents(includeDeploymentInfo,true).getBytes("UTF-8"),
        "oracle-webservices.xml"); 
    } catch (IOException ioe) {
      // The exception message is appended directly after the fixed text with no separator, e.g.
      // "...during assemble.disk full".
      throw new InstantiationException("Failed to write deployment descriptors during assemble."
          + (ioe.getMessage() != null && !"".equals(ioe.getMessage()) ? ioe.getMessage():""));   
    } catch (InterruptedException e) {
      throw new InstantiationException("Failed to write deployment descriptors during assemble."
          + (e.getMessage() != null && !"".equals(e.getMessage()) ? e.getMessage():""));              
    } catch (ExecutionException ee) {
      // Uses the task's own exception where there is one, e.g. the RuntimeException thrown by a
      // failed write, and keeps it as the cause.
      Throwable cause = ee.getCause() != null ? ee.getCause() : ee;
      InstantiationException ie = new InstantiationException("Failed to write deployment descriptors during assemble."
          + (cause.getMessage() != null && !"".equals(cause.getMessage()) ? cause.getMessage():""));
      ie.initCause(cause);
      throw ie;
    }
  }

  /**
   * Writes the async MDB descriptors, taken from the result model, into META-INF of the given
   * directory.
   */
  public static void serializeAsyncMDBDescriptors(WebServicesDescriptor aResult, ContentFileContext asyncMdbDirectoryContext, ClassLoader classLoader) throws InstantiationException {
    serializeMDBDescriptors(asyncMdbDirectoryContext, aResult.getStdAsyncMDBDescriptor(), aResult.getProprietaryAsyncMDBDescriptor(), aResult.getProprietaryAsyncMDBDescriptorFileName(), classLoader);
  }
  
  /**
   * Writes the SOAP/JMS MDB descriptors the same way, using the SOAP/JMS getters.
   */
  public static void serializeSoapJmsMDBDescriptors(WebServicesDescriptor aResult, ContentFileContext soapJmsMdbDirectoryContext, ClassLoader classLoader) throws InstantiationException {
    serializeMDBDescriptors(soapJmsMdbDirectoryContext, aResult.getStdSoapJmsMDBDescriptor(), aResult.getProprietarySoapJmsMDBDescriptor(), aResult.getProprietarySoapJmsMDBDescriptorFileName(), classLoader);
  }
  
  private static void serializeMDBDescriptors(ContentFileContext mdbDirectoryContext, 
          String sdd, String pdd, String pddFileName, ClassLoader classLoader) throws InstantiationException {
    // META-INF is created even when no descriptor ends up being written.
    File deploymentDir = createDeploymentDirectories(mdbDirectoryContext, "META-INF");
    // A null standard descriptor skips both files; the proprietary file is written only when it is
    // non-null and non-empty.
    if (sdd != null) {
      try {
        serializeDescriptor(deploymentDir, sdd.getBytes("UTF-8"), "ejb-jar.xml");
        if (pdd != null && pdd.length() > 0) {
          serializeDescriptor(deploymentDir, pdd.getBytes("UTF-8"), pddFileName);
        }
      } catch (UnsupportedEncodingException uee) {
        throw new InstantiationException(uee.getMessage());
      }
    }
  }

  /**
   * Returns the text after the last dot, e.g. "com.acme.Foo" gives "Foo"; a name with no dot is
   * returned unchanged.
   */
  protected static String getSimpleClassName(String sei) {
    int i = sei.lastIndexOf('.');
    if (i == -1)
      return sei;
    return sei.substring(i + 1);
  }

  /**
   * Maps a dotted class name to its package directory under classOutputDir and creates it, e.g.
   * "com.acme.Foo" gives classOutputDir/com/acme; a name with no dot returns classOutputDir itself
   * without creating anything.
   */
  protected static File createClassOutDir(File classOutputDir, String sei) {
    int i = sei.lastIndexOf('.');
    if (i == -1)
      return classOutputDir;

    String seiPath = sei.replace('.', '/');
    i = seiPath.lastIndexOf('/');
    seiPath = seiPath.substring(0, i);
    File outPath = new File(classOutputDir, seiPath);

    // make the dirs
    outPath.mkdirs();
    return outPath;

  }

  /**
   * Only the last path segment of filePath is kept, so "META-INF/foo-mapping.xml" is written as
   * deploymentDir/foo-mapping.xml, replacing any existing file.
   */
  private static void serializeDescriptor(File deploymentDir, byte[] data, String filePath) {
      String fileName = getFileNameFromUri(filePath);
      File descriptorFile = new File(deploymentDir, fileName);
      writeToFile(data, descriptorFile);
  }
 
  /*
   *  Utility Class to serialize webservices in parallel threads
   */
  static class WsdlSerializer implements Callable<Object> {
    /**
     * Fields are set once in the constructor; the only shared mutable state a task touches is its
     * own WebService and files under wsdlDir and deploymentDir.
     */
    private File wsdlDir;
    private Context srcContext;
    private Context deploymentContext;
    private WebService ws;
    private File deploymentDir;
    private String deploymentSubDir;
    private ClassLoader classLoader;
    private boolean doWSDL;
    private boolean generateSchemaMappings;
    
    public WsdlSerializer(final File wsdlDir, final Context srcContext, final Context deploymentContext, final WebService ws, 
        final File deploymentDir, final String deploymentSubDir, final ClassLoader classLoader, final boolean doWSDL, final boolean generateSchemaMappings) {
      this.wsdlDir = wsdlDir;
      this.srcContext = srcContext;
      this.deploymentContext = deploymentContext;
      this.ws = ws;
      this.deploymentDir = deploymentDir;
      this.deploymentSubDir = deploymentSubDir;
      this.classLoader = classLoader;
      this.doWSDL = doWSDL;
      this.generateSchemaMappings = generateSchemaMappings;
    }

    /**
     * Mapping files are copied even when doWSDL is false; the return value is always null and is
     * used only to surface exceptions through the Future.
     */
    public Object call() throws Exception {
      if (doWSDL) {
        serializeWsdl();
      }

      serializeMappingFiles();
      return null;
    }
    
    /**
     * Picks the first available WSDL source: an in-memory Definition, then raw bytes, and
     * otherwise it loads and localizes the WSDL from its URI.
     */
    private void serializeWsdl() throws InstantiationException {
      File wsdlFile;
      byte[] wsdlBytes = ws.getWsdlBytes();
      String wsdlUri = ws.getWSDLFileURI();
      
      String wsdlFileName;
      // With schema mappings the whole URI becomes the relative file name under wsdlDir; otherwise
      // "META-INF/wsdl/Foo.wsdl" becomes just "Foo.wsdl".
      if (generateSchemaMappings) {
        wsdlFileName = wsdlUri;
      } else {
        wsdlFileName = getFileNameFromUri(wsdlUri);
      }

      Definition wsdlDef = ws.getWsdlObject();
      if (wsdlDef != null) {
        wsdlFile = new File(wsdlDir, wsdlFileName);
        // Writes the Definition and, recursively, any imported definitions that have a location.
        writeToFile(wsdlDef, wsdlDir, wsdlFile);
        ws.setWSDLFile(wsdlFile);
        ws.setWSDLDirectory(wsdlDir);
      } else if (wsdlBytes != null) { // the case of wsdl-less services
        wsdlFile = new File(wsdlDir, wsdlFileName);
        // Raw bytes are written as they are, so imports are neither followed nor rewritten.
        WebServicesDeploymentUtil.writeToFile(wsdlBytes, wsdlFile);
        ws.setWSDLFile(wsdlFile);
        ws.setWSDLDirectory(wsdlDir);
      } else {
        // Only this branch rewrites the service's WSDL file URI; the other two branches leave it
        // as it was.
        localizeWsdl(wsdlUri, wsdlFileName);
      }
    }
    
    /**
     * In-memory mapping bytes take precedence; otherwise only a user-supplied mapping file is
     * copied, and a service with neither gets no mapping file.
     */
    private void serializeMappingFiles() throws InstantiationException {
      if (ws.getMappingFileBytes() != null) {
        WebServicesDeploymentUtil.serializeDescriptor(deploymentDir, ws.getMappingFileBytes(),
            ws.getMappingFileURI());
      } else if ((ws.isUserSuppliedMappingFile())) {
        if (isAbsoluteUrl(ws.getMappingFileURI())) {
          throw new InstantiationException("Mapping file must be packaged in archive.  Cannot resolve the mapping file URI: "
              + ws.getMappingFileURI());
        } else {
          byte[] descriptorBytes;
          try {
            // Any failure reading from the source context falls back to the deployment context,
            // and a failure there propagates out of the task.
            descriptorBytes = ContextUtils.readFromContext(srcContext, ws.getMappingFileURI(), false);
          } catch (Exception e) {
            descriptorBytes = ContextUtils.readFromContext(deploymentContext, ws.getMappingFileURI(), false);
          }
          // A null read result is skipped silently instead of being reported as an error.
          if (descriptorBytes != null) {
            WebServicesDeploymentUtil.serializeDescriptor(deploymentDir, descriptorBytes,
                ws.getMappingFileURI());
          }
        }
      }
    }

    /**
     * A relative URI is resolved first against srcContext and then against deploymentContext; an
     * absolute URI is fetched once through java.net.URL with no second try.
     */
    private void localizeWsdl(String wsdlUri, String wsdlFileName) throws InstantiationException {
      WSDLLocator wsdlLocator = null;
      File wsdlFile = null;
      if (!isAbsoluteUrl(wsdlUri))
        wsdlLocator = getWsdlLocator(srcContext, wsdlUri);
      try {
        wsdlFile = localizeWSDL(wsdlLocator, wsdlFileName, wsdlUri);
      } catch (Exception e) {
        String message = e.getLocalizedMessage();
        // Keeps the first attempt's stack trace and message so that a later failure can report
        // both attempts together.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        sw.append("Failed to load from context at "
            + (wsdlLocator != null ? wsdlLocator.getBaseURI() : wsdlUri) + ". Error: " + message);

        // The wsdl may actually have been part of the deployment archive
        if (!isAbsoluteUrl(wsdlUri)) {
          wsdlLocator = getWsdlLocator(deploymentContext, wsdlUri);
          try {
            wsdlFile = localizeWSDL(wsdlLocator, wsdlFileName,wsdlUri);
          } catch (InstantiationException ie) {
          // retrieving the wsdl from the deployment context failed too
            StringWriter sw2 = new StringWriter();
            sw2.append("Failed to load from context at "
                + wsdlLocator.getBaseURI() + ". Error: "
                + ie.getLocalizedMessage());

          InstantiationException newIe = new InstantiationException(
          // rewrap -- need to give error info of both context lookups
                "Failed to process file " + wsdlUri + "\n ==>First Attempt:"
                    + sw.toString() + "\n===>Second Attempt:" +

                    sw2.toString());
          // add the initial cause if it exists, otherwise report the
          // cause of this exception
          Throwable cause = ie.getCause();
          // Prefers the underlying cause of the second failure, so the rethrown exception points
          // at the original error rather than the wrapper.
          cause = cause == null ? ie : cause;
          newIe.initCause(cause);
          throw newIe;
          }
        } else {
          InstantiationException newIe = new InstantiationException(
                "Failed to process file " + wsdlUri + "\n ==>First Attempt:" + sw.toString());
          newIe.initCause(e);
          throw newIe;
        }
      }
      ws.setWSDLFile(wsdlFile);
      ws.setWSDLDirectory(wsdlDir);
      // The recorded URI is relative to the deployment, e.g. subdirectory "svc" and file
      // "Foo.wsdl" give "svc/wsdl/Foo.wsdl".
      ws.setWSDLFileURI(deploymentSubDir + "/wsdl/" + wsdlFileName);
    }

    private File localizeWSDL(WSDLLocator wsdlLocator, String wsdlFileName, String wsdlUri) throws InstantiationException {
      try {
        // A new localizer is created for each call, so no localizer state is shared between tasks.
        WSDLImportLocalizer localizer = new WSDLImportLocalizer(null, true, true, generateSchemaMappings);
        File localized;
        // A null locator means the URI is absolute, so the localizer is given a URL instead.
        if (wsdlLocator != null) {
          localized = localizer.localize(wsdlLocator, wsdlDir, wsdlFileName);
        } else {
          localized = localizer.localize(new URL(wsdlUri), wsdlDir,
              wsdlFileName);
        }
        if (generateSchemaMappings) {
          // The schema file mappings are read from the same localizer right after localization and
          // stored on the service.
          ws.setSchemaFileMappings(localizer.getSchemaFileMapping(wsdlLocator));
        }

        return localized;
      } catch (Exception e) {
        // Any failure, including a malformed URL, is turned into an InstantiationException with
        // the original kept as its cause.
        InstantiationException ie = new InstantiationException(e
            .getLocalizedMessage());
        ie.initCause(e);
        throw ie;
      }
    }
    
    private WSDLLocator getWsdlLocator(Context context,
                                              String wsdlUri) throws InstantiationException 
    {
      try {
        // The task's class loader is passed to the locator together with the context the URI is
        // resolved against.
        return new ContextWSDLLocator(wsdlUri, context, this.classLoader);
      } catch (Exception e) {
        InstantiationException ie = new InstantiationException(e
                                                               .getLocalizedMessage());
        ie.initCause(e);
        throw ie;
      }
    }

    
    private boolean isAbsoluteUrl(String importLocation)
    {
      try
      {
        URI uri = new URI(importLocation);
        return uri.isAbsolute();
      } catch (URISyntaxException e)
      {}
      return false;
    }

    
    /**
     * Writes a Definition as UTF-8 with an explicit XML declaration, then writes each imported
     * Definition to its location URI resolved against wsdlDir.
     */
    private void writeToFile(Definition wsdlDef, File wsdlDir, File wsdlFile) {
      WSDLWriter wsdlWriter;
      Writer writer = null;
      try {
        synchronized (WebServicesDeploymentUtil.class) {
          if (wsdlFactory == null) {
            wsdlFactory = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
          }
          // Creating the writer also happens under the class lock, so the shared factory is only
          // ever used while the lock is held.
          wsdlWriter = wsdlFactory.newWSDLWriter();
        }
        writer = new OracleOutputStreamWriter(new FileOutputStream(wsdlFile), "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        wsdlWriter.writeWSDL(wsdlDef, writer);

        // process imports

        for (Object imports : wsdlDef.getImports().values()) {
          // The values of the imports map are lists of Import, one list per namespace.
          List<Import> imprts = (List<Import>) imports;
          for (Import imprt : imprts) {
            // Imports without a loaded definition or without a location are skipped, because there
            // is nothing to write or no place to write it.
            if (imprt.getDefinition() != null && imprt.getLocationURI() != null) {
              File importedFile = new File(wsdlDir, imprt.getLocationURI());
              // Recursion handles nested imports, each written relative to the same wsdlDir.
              writeToFile(imprt.getDefinition(), wsdlDir, importedFile);
            }
          }
        }

      } catch (Exception e) {
        // Write failures are rethrown unchecked, so the caller does not record wsdlFile on the
        // service.
        throw new RuntimeException("Failed to write WSDL file " + wsdlFile, e);
      } finally {
        // A failure while closing is ignored so that it cannot hide an earlier exception or turn a
        // completed write into an error.
        try {
          if (writer != null)
            writer.close();
        } catch (IOException e) {

        }
      }
    }
  }
  
  

  
  /**
   * Any existing file is overwritten. I/O errors are rethrown unchecked.
   */
  protected static void writeToFile(byte[] contents, File destFile) {
    try {
      // The stream is closed in the finally block whether or not the write succeeds; a missing
      // parent directory shows up as FileNotFoundException.
      FileOutputStream fos = new FileOutputStream(destFile);
      try {
        fos.write(contents);
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      throw new RuntimeException("Failed to write file " + destFile, e);
    } catch (IOException e) {
      throw new RuntimeException("Failed to write file " + destFile, e);
    }
  }

  /**
   * Returns the text after the last forward slash, e.g. "a/b/c.wsdl" gives "c.wsdl" and "a/" gives
   * an empty string; backslashes are not treated as separators.
   */
  public static String getFileNameFromUri(String uri) {
    int slashIndex = uri.lastIndexOf("/");
    String fileName;
    if (slashIndex != -1) {
      fileName = uri.substring(slashIndex + 1);
    } else {
      fileName = uri;
    }
    return fileName;
  }

 
  
  protected static File createDeploymentDirectories(
      Context deploymentContext, String deploymentSubDir) {
      DeploymentAdapter deploymentAdapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
        // The platform deployment adapter turns the context and subdirectory into a File; mkdirs
        // is harmless when the directory already exists.
        File f = deploymentAdapter.getFile(deploymentContext, deploymentSubDir,true);
        f.mkdirs();
      return f;
    }

  public static EntityResolver getEntityResolver() {
    // Delegates to the platform's deployment adapter on every call.
    return PlatformAdapterManager.getInstance().getDeploymentAdapter().getConfiguredEntityResolver();
  }
  private static String getUniqueFileNameFromUri(File dir, String s) {
    String filename = getFileNameFromUri(s);
    File file = new File(dir, filename);
    if (!file.exists()) {
      return filename;
    }
    String part1 = filename;
    String part2 = "";
    int index = filename.lastIndexOf(".");
    if (index > 0) {
      part1 = filename.substring(0, index);
      part2 = filename.substring(index);
    }
    int count = 1;
    while (file.exists()) {
      file = new File(dir, part1 + "_" + (count++) + part2);
    }
    return file.getName();
  }

  private static void setDescriptorFileURI(WebService ws, File wsdlFile,
      Context deploymentContext) {
    if (deploymentContext instanceof FileContext) {
      FileContext context = (ContentFileContext) deploymentContext;
      String root = context.getFile().getAbsolutePath();
      String wsdl = wsdlFile.getAbsolutePath();
      if (wsdl.startsWith(root)) {
        // we add one more for the path separator character that
        // was represented by File.separatorChar in the wsdl url
        int index = root.endsWith(String.valueOf(File.separatorChar)) ? root
            .length()
            : root.length() + 1;
        String relativeFileURI = wsdl.substring(index);
        ws.setWSDLFileURI(relativeFileURI);
      }
    }
  }

 
}
