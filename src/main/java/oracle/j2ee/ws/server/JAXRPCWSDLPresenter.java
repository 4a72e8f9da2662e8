/*
 * Reads an endpoint's WSDL, makes sure its policy binding is in the policy cache, and may add
 * policy markup before sending the WSDL back as XML. The WSDL4J reader gets an extension registry
 * that holds the WSM policy and policy-reference serializers, so policy elements can be read and
 * written again. After the optional advertisement step, the definition is written to a string.
 * Both endpoint URL placeholders in that string are replaced with the request's scheme, host, port
 * and context path, and the text is sent as UTF-8 with content type text/xml. Advertisement and
 * WSDL errors are wrapped in a ServletException.
 */
package oracle.j2ee.ws.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import oracle.fabric.common.AdvertisementException;
import oracle.fabric.common.PolicySubject;
import oracle.fabric.common.mgmt.PolicyBinding;
import oracle.integration.platform.common.mgmt.DefaultPolicyBinding;
import oracle.integration.platform.common.mgmt.PolicyCacheImpl;
import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.webservices.WebServiceEndpointInfo;
import oracle.wsm.policy.constants.PolicyConstants;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.wsdl.extensions.PolicyExtensionSerializer;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtensionSerializer;

import org.xml.sax.InputSource;

/**
 * Class to present a JAXRPC WSDL to the client.
 */
public class JAXRPCWSDLPresenter extends WebServiceEndpointWSDLPresenter {

	/**
	 * Turns the literal placeholder into a regex by putting a backslash before each $, {, } and .
	 * (the class also lists |), giving \$\{oracle\.scheme\.host\.port\.and\.context\}, so
	 * replacePattern matches it as plain text.
	 */
	private static final String ENDPOINT_REPLACEMENT_PATTERN1 = "${oracle.scheme.host.port.and.context}".replaceAll("([$|{|}|.])", "\\\\$1");
	/**
	 * Has no regex metacharacters, so it can be passed to Pattern.compile unchanged.
	 */
	private static final String ENDPOINT_REPLACEMENT_PATTERN2 = "REPLACE_WITH_ACTUAL_URL";
    /**
     * Parses the WSDL, handles policy binding and advertisement, rewrites the placeholders and
     * writes the response, in that order; advertisement must come before serialization, or its
     * changes would not reach the output.
     */
    @Override
    public void presentWSDL(JAXRPCProcessor processor, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            WSDLFactory wsdlFactory = WSDLFactory.newInstance();
            ExtensionRegistry extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
            // Both serializers are registered before the reader is made, so policy elements in the
            // WSDL go through them when read and again when written.
            new PolicyExtensionSerializer().registerSerializer(extensionRegistry);
            new PolicyReferenceExtensionSerializer().registerSerializer(extensionRegistry);
            WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
            wsdlReader.setExtensionRegistry(extensionRegistry);
            
            WebServiceEndpointInfo endpoint = processor.getEndpoint();

            Definition definition;
            // The stream is closed once parsing ends; the WSDL URL's external form is passed as
            // the document base URI, which WSDL4J uses to resolve relative imports.
            try (InputStream wsdlStream = endpoint.getWsdlAsStream()) {
                InputSource wsdlSource = new InputSource(wsdlStream);
                
                definition = wsdlReader.readWSDL(endpoint.getWSDL().toExternalForm(), wsdlSource);
            }
            
            
            // Stays 1 when the endpoint has no binding model; it is recomputed only when a policy
            // subject exists.
            int addAddressing = 1;
            
            // The cast requires the endpoint to be a WebServiceEndpointModel.
            PolicySubject ps = ((WebServiceEndpointModel) endpoint).getWsBindingModel();
            if (ps != null) {
	            PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
	            PolicyBinding policyBinding = pcache.lookupPolicyBinding(ps);
	            // Registers a default binding for the subject when none exists yet, so the cache
	            // holds a binding for it before the policy set is read.
	            if (policyBinding == null) {
	                pcache.registerPolicyBinding(new DefaultPolicyBinding(ps, null), null, true);
	            }
	
	            IPolicySet policySet = pcache.getPolicySet(ps);
	            // 1 only when the policy set references a policy in the ADDRESSING category;
	            // otherwise 0, including when there is no policy set.
	            addAddressing =
	                policySet != null && policySet.hasReference(null, PolicyConstants.CATEGORIES_ENUM.ADDRESSING) ? 1 : 0;
	            // Advertisement runs only when the definition parsed and the subject has at least
	            // one policy reference of any category.
	            if (definition != null && needPolicyMarkup((WebServiceEndpointModel) endpoint)) {
	                processor.advertiseWSDL(definition, ps, addAddressing, request);
	            }
	            
            }
            
            StringWriter sw = new StringWriter();
            wsdlFactory.newWSDLWriter().writeWSDL(definition, sw);
            StringHolder sh = new StringHolder();
            sh.setString(sw.toString());
            replacePattern(sh, ENDPOINT_REPLACEMENT_PATTERN1, getEndpointURLPrefix(request));
            replacePattern(sh, ENDPOINT_REPLACEMENT_PATTERN2, getEndpointURLPrefix(request));

            //Set the Content-Type as text/xml
            response.setContentType("text/xml");
            // The text is encoded as UTF-8 before being written to the servlet output stream.
            response.getOutputStream().write(sh.getString().getBytes("UTF-8"));
        } catch (AdvertisementException e) {
            // Logs the failure, then wraps it in a WSDLException that names the request URL, so
            // the caller sees a ServletException.
            CommonMessages.severeCannotReadWSDL(e);
            throw new ServletException(
                new WSDLException(
                    WSDLException.OTHER_ERROR,
                    "A policy advertisement error occurred while retrieving the WSDL : " + request.getRequestURL(),
                    e));
        } catch (WSDLException e) {
            // The stack trace goes to standard error before the exception is rethrown as a
            // ServletException.
            e.printStackTrace();
            throw new ServletException(e);
        }
    }
    /**
     * Inner class that is a placeholder for a String.  
     * It is used by the replacePattern method.
     * 
     */
	private class StringHolder {
		/**
		 * Holds the WSDL text while replacePattern rewrites it; it is null until setString is
		 * called.
		 */
		private String m_theString;
		
		public String getString() {
			return m_theString;
		}
		
		public void setString(String ts) {
			m_theString = ts;
		}
	}
	/**
	 * This method uses Java Pattern syntax to find 
	 * a regular expression pattern and replaces it with the 
	 * replacement String.
	 * 
	 * @param targetString
	 * @param template
	 * @param replacement
	 */
	void replacePattern(StringHolder targetString, String template, String replacement)  {
		// The template is compiled as a regex on each call, so literal text must already be
		// escaped, as pattern 1 is.
		Pattern p = Pattern.compile(template);
		Matcher m = p.matcher(targetString.getString());
		// Replaces every match. The replacement follows Matcher rules, where $ and backslash have
		// special meaning.
		targetString.setString(m.replaceAll(replacement));
	}
    /**
     * Checks whether this WSDL needs advertisement, i.e. whether
     * WSM policies are associated with the endpoint so that
     * policy references need to be added.
     */
    private boolean needPolicyMarkup(WebServiceEndpointModel endpoint) {
        // The lookup uses the endpoint's binding model as the policy subject, the same subject
        // presentWSDL registers.
        PolicyCacheImpl pcache = PolicyCacheImpl.getPolicyCache();
        IPolicySet policySet = pcache.getPolicySet(endpoint.getWsBindingModel());
        // A null category asks whether the set references any policy at all.
        return policySet != null && policySet.hasReference(null, null);
    }

    /**
     * Return the portion of the endpoint address that remains unchanged beginning 
     * with the scheme, host name, port number, and extending up to the context path. 
     * 
     * @param request http servlet request.
     * @return the base URL for the endpoint.
     */
    private String getEndpointURLPrefix(HttpServletRequest request) {
    	String scheme = request.getScheme();
    	String host = request.getServerName();
    	int port = request.getServerPort();
    	
    	String contextPath = request.getContextPath();
    	// An empty context path becomes "/", so the root context gives a prefix that ends in a
    	// slash.
    	if (!contextPath.startsWith("/")) {
    		contextPath = "/" + contextPath;
    	}
    	
    	String portString = ":" + port;
    	
    	// The port is left out only for the default pairs, http with 80 and https with 443; http
    	// on 443 keeps ":443".
    	if (scheme.equalsIgnoreCase("http") && port == 80) {
    		portString = "";
    	} else if (scheme.equalsIgnoreCase("https") && port == 443) {
    		portString = "";
    	}
    	
    	return scheme + "://" + host + portString + contextPath;
    
    }

}
