/*
 * Parses XML bytes, fetched from a URL or passed in directly, into a DOM document, acting as its
 * own SAX entity resolver and error handler. init(URL) reads the content and hands it to the
 * byte-array init, which clears any buffered problem text and calls XMLUtil.getDocument with this
 * object in both roles. Warnings and errors are written to a shared problem buffer only while
 * validate is true, but fatal errors are always written and then rethrown. The buffer and its
 * PrintWriter are kept in the lazily created attributes map, so every handler and getProblems
 * reach them through the same map.
 */
package oracle.j2ee.ws.server.provider;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oracle.fabric.util.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLParser implements EntityResolver, ErrorHandler {
    protected File file;
    private Document document;
    private DocumentType documentType = null;
    private Map attributes;
    private String documentEncoding = "utf-8";
    private URL url;
    /**
     * Set by fatalError and never reset by init, so once any parse has failed fatally it stays
     * true for this instance.
     */
    private boolean fatal_parsing_error = false;
    /**
     * Decides whether warning and error record anything, and is passed to XMLUtil.getDocument as
     * the validation flag; handleParserError switches it off only while it re-parses.
     */
    private boolean validate = false;

    
    
    public XMLParser() {
    }
    
    public XMLParser(URL url) throws IOException, SAXException {
        init(url);
    }

    
    
    public void setURL(URL theUrl) {
    	url = theUrl;
    }
    
    /**
     * The URL is recorded before reading, so fatalError and getDirectoryURLString still see it
     * even when the read fails; null content ends in an IOException naming the URL.
     */
    public synchronized void init(URL theURL) throws IOException, SAXException {
        setURL(theURL);
        byte[] data = IOUtils.getContent(theURL);
        if (data == null) {
            throw new IOException("Unable to read file at " + theURL.toExternalForm());
        }

        init(data, 0, data.length, true);
    }

    public synchronized void init(byte[] data, 
                                  int start, 
                                  int length, 
                                  boolean deployment) throws IOException, SAXException {
        // Dropping both entries keeps problems from an earlier parse out of this one;
        // initProblemWriter creates a fresh pair the next time a problem is reported.
        if (attributes != null) {
            attributes.remove("problemBuffer");
            attributes.remove("problemWriter");
        }
        InputSource source = new InputSource(new ByteArrayInputStream(data, start, length));
        // A system id gives the parser a base for relative references; any Throwable raised while
        // setting it is ignored and parsing goes on.
        try {
            source.setSystemId(".");
        }
        catch (Throwable e) {
        }
        
        // The same object serves as entity resolver and error handler; if getDocument throws,
        // document and documentType keep the values from the previous successful parse.
        document = XMLUtil.getDocument(source, this, this, validate);
        documentType = document.getDoctype();
    }

    public Document getDocument() {
        return document;
    }

    
    protected void validateDocument(Document document) throws InstantiationException {
    }

    
    /**
     * When validating, the URL is parsed again without validation and the collected problems go to
     * standard error; the finally block sets validate back to true even if that re-parse throws.
     * When not validating, the problems become the message of a SAXException.
     */
    private void handleParserError(String problems) throws SAXException, IOException {
        if (validate) {
            validate = false;
            try {
                init(getURL());
                System.err.println("The following errors occurred processing " + this + ":");
                System.err.println(problems);
            }
            finally {
                validate = true;
            }
        } 
        else {
            throw new SAXException(problems);
        }
    }

    
    /**
     * Every external entity, DTDs included, resolves to an empty stream, so nothing is fetched and
     * its content counts as empty.
     */
    public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
        InputSource retVal = null;
        retVal = new InputSource(new ByteArrayInputStream(new byte[0]));
        return retVal;
    }
    
    protected String getDirectoryURLString() { 
        String path = url.toExternalForm();
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public URL getURL() {
        return url;
    }

    /**
     * Returns "" before any problem has been recorded; the writer is flushed first so that all
     * buffered text has reached the CharArrayWriter before it is copied.
     */
    private String getProblems() { 
        if (getProblemWriter() == null) {
            return "";
        }
        getProblemWriter().flush();
        return new String(getProblemBuffer().toCharArray());
    }

    /**
     * The pair is created once per parse; the PrintWriter wraps the CharArrayWriter, so text
     * written through getProblemWriter is what getProblems later reads.
     */
    private void initProblemWriter() {
        if (getProblemWriter() == null) {
            CharArrayWriter problemBuffer = new CharArrayWriter();
            getAttributes().put("problemBuffer", problemBuffer);
            getAttributes().put("problemWriter", new PrintWriter(problemBuffer));
        }
    }

    
    public void warning(SAXParseException e) { 
        if (!validate) { 
            return;
        }
        initProblemWriter();
        String location = "";
        if (e.getLineNumber() >= 0) { 
            location = " at line " + e.getLineNumber();
            if (e.getColumnNumber() >= 0) {
                location += " offset " + e.getColumnNumber();
            }
        }
        getProblemWriter().write("Warning" + location + ": ");
        getProblemWriter().write(e.getMessage() +"\n");
    }

    
    /**
     * Records the problem like warning but does not throw, so the parse carries on and later
     * problems are added to the same buffer.
     */
    public void error(SAXParseException e) throws SAXException {
        if (!validate) {
            return;
        }
        initProblemWriter();
        String location = "";
        if (e.getLineNumber() >= 0) { 
            location = " at line " + e.getLineNumber();
            if (e.getColumnNumber() >= 0) {
                location += " offset " + e.getColumnNumber();
            }
        }
        getProblemWriter().write("Error" + location + ": ");
        getProblemWriter().write(e.getMessage() +"\n");
    }

    
    /**
     * Records the problem whether or not validating, appends " in " and the URL when one is set,
     * then throws a SAXException carrying every problem buffered so far, including earlier
     * warnings and errors.
     */
    public void fatalError(SAXParseException e) throws SAXException { 
        fatal_parsing_error = true;
        initProblemWriter();
        String location = "";
        if (e.getLineNumber() >= 0) { 
            location = " at line " + e.getLineNumber();
            if (e.getColumnNumber() >= 0) { 
                location += " offset " + e.getColumnNumber();
            }
        }
        if (getURL() != null) { 
            location += " in " + getURL();
        }

        getProblemWriter().write("Fatal error" + location + ": ");
        getProblemWriter().write(e.getMessage() +"\n");
        throw new SAXException(getProblems());
    }

    public boolean isValidating() { 
        return validate;
    }

    protected String getDocumentEncoding() {
        return this.documentEncoding;
    }

    
    public DocumentType getDoctype() {
        return documentType;
    }

    private CharArrayWriter getProblemBuffer() {
        return (attributes == null ? null : (CharArrayWriter)attributes.get("problemBuffer"));
    }

    private PrintWriter getProblemWriter() { 
        return (attributes == null ? null : (PrintWriter)attributes.get("problemWriter"));
    }

    /**
     * Created on first use and then shared; the problem buffer and writer live in this same map
     * under "problemBuffer" and "problemWriter".
     */
    public Map getAttributes() {
        if (attributes == null) {
            attributes = new HashMap();
        }
        return attributes;
    }
}
