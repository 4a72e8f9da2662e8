/*
 * Writes one HTTP request to a dump file: its URL, headers, attributes, parameters and principal,
 * followed by every property of the SOAP message context. The agent builds a new instance per
 * incident with the request and processor context in its target context, and executeDump makes
 * sure the dump context carries this dump's own name before writing.
 */
package oracle.j2ee.ws.server.diagnostics.dump;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dfw.common.DiagnosticsCategory;
import oracle.dfw.dump.DumpContext;
import oracle.dfw.dump.DumpExecutionException;
import oracle.dfw.dump.DumpResult;
import oracle.dfw.dump.DumpWriter;
import oracle.dfw.dump.DumpWriterException;
import oracle.j2ee.ws.common.ProcessorContext;

public class RequestMessageDiagnosticDump extends BaseDiagnosticDump {

	public static final String DUMP_NAME = "request";



	    @Override
	    public String getOwner()
	    {
	        return DUMP_OWNER;
	    }

	    @Override
	    public String getName()
	    {
	        return DUMP_NAME;
	    }

	    @Override
	    public EnumSet<DiagnosticsCategory> getDumpCategories()
	    {
            return EnumSet.of(DiagnosticsCategory.HTTP_REQUESTS);
	    }

	    @Override
	    public String getDumpDescription()
	    {
	        return getDesc("OWS-04134");
	    }


	    @Override
	    public DumpResult executeDump(DumpContext context)
	            throws DumpExecutionException, DumpWriterException
	    {
        	// Evaluates to "webservices.request", the name createADRInc gives its context, so that
        	// context is used unchanged here.
        	String dumpContextName = DUMP_OWNER+"."+DUMP_NAME;

	    	if (context == null ) {
	    		context = DumpContext.createDumpContext(dumpContextName);
	    	}
	    	//process the malformed or dysfunctional dump context
	    	else if (!context.getDumpName().equals(dumpContextName)) {
	    		// A context built for another dump is rebuilt under this name while keeping its
	    		// ADR home, incident id, path and facts, so the output still lands in the same
	    		// incident directory.
	    		context = DumpContext.createDumpContext(dumpContextName, context.getADRHome(),
	    				context.getIncidentID(), context.getDumpPath(), context.getIncidentFacts());
	    	}

	        //create the dump writer
	        DumpWriter dw = new DumpWriter(context);

	        dw.dumpln("Begin dumping WebService Request =============================================");

	        // mCtx must already be set; either entry may be absent, and that section is then
	        // skipped.
	        HttpServletRequest request = (HttpServletRequest)mCtx.get(DumpTargetContext.CTX_WS_REQUEST);
	        if (request != null) {
	        	dw.dumpln("request url="+request.getRequestURL().toString());

	        	//headers
	        	String name;
	        	Enumeration headerNames = request.getHeaderNames();
	        	while (headerNames.hasMoreElements()) {
	        		name = (String)headerNames.nextElement();
	        		// getHeader returns only the first value of a header that has several.
	        		dw.dumpln("request header " + name + "=" + request.getHeader(name));
	        	}

	        	//attributes
	        	Enumeration attributeNames = request.getAttributeNames();
	        	while (attributeNames.hasMoreElements()) {
	        		name = (String)attributeNames.nextElement();
	        		// Attribute values are written using their string form, and a null value
	        		// appears as "null".
	        		dw.dumpln("request attribute " + name + "=" + request.getAttribute(name));
	        	}

	        	//parameters
	        	Map<String, String[]> map = request.getParameterMap();

	        	for (String key : map.keySet())
	            {
	        		String[] vals = map.get(key);
	        		// Values are joined with a trailing bar, e.g. ["a","b"] becomes "a|b|"; a null
	        		// array gives an empty value.
	        		String val ="";
	        		if (vals !=  null) {
	                for (int i = 0; i < vals.length; i++)
		            {
	                	val += vals[i] + "|";
		            }
	        		}
	        		dw.dumpln("request parameter "  + key + "=" + val);
	            }

	        	//try getting principal if there is one
	        	dw.dumpln("request principal=" + request.getUserPrincipal());
	        }

	        //soapMessage
	        InterceptorInternalMessageContext soapMsgCntx;
	        ProcessorContext processorContext = (ProcessorContext)mCtx.get(DumpTargetContext.CTX_WS_PROCESSOR_CONTEXT);
	        if (processorContext != null) {
	        	soapMsgCntx = processorContext.getMessageContext();
	        	// Every property name in the message context is written with its value, in
	        	// iterator order.
	        	Iterator itr = soapMsgCntx.getPropertyNames();
	        	while (itr.hasNext()) {
	        		String name = (String) itr.next();
	        		dw.dumpln("soap message context property " + name + "=" + soapMsgCntx.getProperty(name));
	        	}

	        }

	        dw.dumpln("End dumping WebService Request =============================================");

	        // The result is produced by the writer that received all the lines above.
	        return dw.getDumpResult();
	    }



}
