package oracle.j2ee.ws.server;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for encoding the request URL. Also used for 
 * checking for invalid characters in the request URL or query string
 */
public class ServletUtils {

    private static final String HEADER_WL_PATH_TRIM = "WL-PATH-TRIM";
    private static final String HEADER_WL_PATH_PREPEND = "WL-PATH-PREPEND";

    /**
     * Every key is a single character, since encode compares only the first character of each key.
     */
    private static HashMap<String, String> specialHTML = 
        new HashMap<String, String>(12);
    private static HashMap<String, String> specialURL;

    static {
        specialHTML.put("<", "&#60;");
        specialHTML.put(">", "&#62;");
        specialHTML.put("&", "&#38;");
        specialHTML.put("\"", "&#34;");
        specialHTML.put("'", "&#39;");
        specialHTML.put("#", "&#35;");
        specialHTML.put("%", "&#37;");
        specialHTML.put(";", "&#59;");
        specialHTML.put(")", "&#41;");
        specialHTML.put("(", "&#40;");
        specialHTML.put("-", "&#45;");
        specialHTML.put("+", "&#43;");

        // "%" is encoded too, so already encoded input is encoded again: "%20" becomes "%2520".
        specialURL = new HashMap<String, String>(10);
        specialURL.put(" ", "%20");
        specialURL.put("<", "%3c");
        specialURL.put(">", "%3e");
        specialURL.put("&", "%26");
        specialURL.put("\"", "%22");
        specialURL.put("'", "%27");
        specialURL.put("#", "%23");
        specialURL.put("%", "%25");
        specialURL.put(";", "%3b");
        specialURL.put(")", "%29");
        specialURL.put("(", "%28");
    }

    // Starting list of output scanning vector.
    private static final String[] scriptingRejects =
    { "<script", // Script ref
      "<object", // Object ref
      "<applet", // Applet ref
      "<iframe", // IFrame ref
      "<embed", // Embed ref
      "<meta", // Meta ref
      "<style", // Style ref
      "javascript:", // javascript
      "<img", // Image ref
      "onabort=", // onAbort
      "onblur=", // onBlur
      "onchange=", // onChange
      "onclick=", // onClick
      "ondblclick=", // onDblClick
      "onerror=", // onError
      "onfocus=", // onFocus
      "onkeydown=", // onKeyDown
      "onkeypress=", // onKeyPress
      "onkeyup=", // onKeyUp
      "onload=", // onLoad
      "onmousedown=", // onMouseDown
      "onmousemove=", // onMouseMove
      "onmouseout=", // onMouseOut
      "onmouseover=", // onMouseOver
      "onmouseup=", // onMouseUp
      "onreset=", // onReset
      "onresize=", // onResize
      "onselect=", // onSelect
      "onsubmit=", // onSubmit
      "onunload=", // onUnload
    };


    /**
     * Constructs the request URI from an HTTP request,
     * drops a path info that might be a scripting attack and returns the encoded URI
     *
    * @param request
    * @return the request URI encoded as a URL string
    */
    public static String getRequestURI(HttpServletRequest request) {
        // Context and servlet paths are always kept. Path info is dropped entirely when it matches
        // a scripting pattern.
        String requestURI =
            request.getContextPath() + request.getServletPath();
        String pathInfo = request.getPathInfo();
        if (pathInfo != null && !rejectScripting(pathInfo)) {
            requestURI += pathInfo;
        }
        // Trimming happens only when the URI starts with the trim value and before the prepend.
        // Encoding comes last, so header text is encoded too: a space becomes %20.
        String strPrepend = request.getHeader(HEADER_WL_PATH_PREPEND);
        String strTrim = request.getHeader(HEADER_WL_PATH_TRIM);
        if ((strTrim != null) && (requestURI.startsWith(strTrim))) {
            requestURI = requestURI.substring(strTrim.length());
        }
        if (strPrepend != null) {
            requestURI = strPrepend + requestURI;
        }
        // encode special characters, e.g. in the context root
        requestURI = urlEncode(requestURI);
        return requestURI;
    }


    /**
       * Checks a string for potentially harmful characters
       * @param queryString
       * @return True if queryString contains invalid characters (might be a scripting attack attempt)
       */
    public static boolean rejectScripting(String queryString) {
        // Null and empty input are never rejected.
        if (queryString==null || queryString.length()==0) {
            return false;
        }

        // Matching is case-insensitive substring matching, so "/a/OnLoad=1" is rejected.
        String q = queryString.toLowerCase();
        for (String s: scriptingRejects) {
            if (q.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Test scripting firewall
     *
    * @param request
    * @return True if this is a POST from the test pages
    */
    public static boolean isTestPagePost(HttpServletRequest request) {
        // True for a POST that carries the test page identification parameters, or any POST whose
        // query string yields a command.
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            // check for test page params
            if (request.getParameter("mode") != null &&
                request.getParameter("contentType") != null) {
                if ("_oracle_jrf".equals(request.getParameter("_oracle_jrf_testpage_identification_var")))
                    return true;
            }
             
            // check query
            String command = getCommandFromRequest(request);
            return (command != null);
        }
        return false;
    }

    /**
     * Returns the name of the first query parameter, or null
     *
    * @param request
    * @return the command of the query string, or null
    */
    private static String getCommandFromRequest(HttpServletRequest request) {
        // A rejected query string is treated as empty, so it yields no command.
        String queryString = request.getQueryString();
        if (rejectScripting(queryString)) {
            queryString = "";
        }
        if (queryString != null && queryString.length() > 0) {
            final int i = queryString.indexOf('=');
            // "wsdl=1" gives "wsdl". No '=' or a leading '=' ("=x") gives null.
            if (i > 0) {
                return queryString.substring(0, i);
            }
        }
        return null;
    }

    /**
     * Encodes a string so it can be used as HTML content.
     * If the original string has any special characters in html
     * such as '<' or '#' they get escaped.
     *
    * @param inputStr
    * @return the string encoded as HTML
    */
    public static String htmlEncode(String inputStr) {
        return encode(inputStr, specialHTML);
    }

    /**
     * Encodes a string so it can be used as part of a URL
     *
    * @param inputStr
    * @return the string encoded as a URL
    */
    public static String urlEncode(String inputStr) {
        return encode(inputStr, specialURL);
    }

    /**
     * generic encode method used by other methods in Util
     * @param inputStr
     * @param code
     * @return the string encoded to be used in different contexts
     */
    private static String encode(String inputStr, Map<String, String> code) {
        // Null stays null; other characters not in the map are copied unchanged.
        if (inputStr == null) {
            return null;
        }
        // Replace each special character with its encoding
        StringBuffer buff = new StringBuffer();
        // Example: urlEncode("a b<c") gives "a%20b%3cc"; htmlEncode("<") gives "&#60;".
        for (int i = 0; i < inputStr.length(); i++) {
            char c = inputStr.charAt(i);
            boolean replaced = false;
            for (String spS: code.keySet()) {
                if (c == spS.charAt(0)) {
                    buff.append(code.get(spS));
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                buff.append(c);
            }
        }
        return buff.toString();
    }

}
