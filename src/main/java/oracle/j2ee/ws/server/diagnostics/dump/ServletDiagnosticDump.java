/*
 * Writes a servlet's configuration to a dump file: servlet name, init parameters, context path and
 * context attributes, then the processor and its standard and proprietary descriptor contents. The
 * servlet comes from the target context set by registerServletDump, and the processor from
 * addToServletDump. Either may be missing, and that part is then skipped or replaced by a notice.
 */
package oracle.j2ee.ws.server.diagnostics.dump;

import java.util.EnumSet;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import oracle.dfw.common.DiagnosticsCategory;
import oracle.dfw.dump.DumpContext;
import oracle.dfw.dump.DumpExecutionException;
import oracle.dfw.dump.DumpResult;
import oracle.dfw.dump.DumpWriter;
import oracle.dfw.dump.DumpWriterException;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.WebServiceServlet;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.provider.ProviderServlet;

public class ServletDiagnosticDump extends BaseDiagnosticDump {

	public static final String DUMP_NAME = "servlet";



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
        return EnumSet.of(DiagnosticsCategory.CONFIGURATION);
    }

    @Override
    public String getDumpDescription()
    {
        return getDesc("OWS-04135");
    }


    @Override
    public DumpResult executeDump(DumpContext context)
            throws DumpExecutionException, DumpWriterException
    {
    	// Evaluates to "webservices.servlet", the same string the agent uses to look this dump up
    	// in the register.
    	String dumpContextName = DUMP_OWNER+"."+DUMP_NAME;

    	if (context == null ) {
    		context = DumpContext.createDumpContext(dumpContextName);
    	}
    	//the malformed or dysfunctional dump context
    	else if (!context.getDumpName().equals(dumpContextName)) {
    		// For example, dumpAll passes the webservices.request context from createADRInc; it is
    		// rebuilt here as webservices.servlet with the same incident id and path.
    		context = DumpContext.createDumpContext(dumpContextName, context.getADRHome(),
    				context.getIncidentID(), context.getDumpPath(), context.getIncidentFacts());
    	}

        //create the dump writer
        DumpWriter dw = new DumpWriter(context);

        dw.dumpln("Begin dumping WebServiceServlet =============================================");

        // Set when registerServletDump created this dump; a null entry leads to the notice in the
        // else branch.
        WebServiceServlet wservlet = (WebServiceServlet)mCtx.get(DumpTargetContext.CTX_WS_SERVLET);

        if (wservlet != null) {

        	ServletContext servletContext = wservlet.getServletContext();

        	ServletConfig servletConfig = wservlet.getServletConfig();

        	//servlet's name
        	dw.dumpln("servlet name="+servletConfig.getServletName());

        	//servlet's initial parameters
        	Enumeration paramNames = servletConfig.getInitParameterNames();
        	// Every init parameter of the servlet configuration is written with its value.
        	while (paramNames.hasMoreElements()) {
        		String pn = (String)paramNames.nextElement();
        		dw.dumpln("inital parameter " + pn + "=" + servletConfig.getInitParameter(pn));
        	}

        	//context path
        	dw.dumpln("contextpath="+servletContext.getContextPath());


        	//attributes
        	String name;
        	Enumeration attributeNames = servletContext.getAttributeNames();
        	// Every servlet context attribute is written using its string form.
        	while (attributeNames.hasMoreElements()) {
        		name = (String)attributeNames.nextElement();
        		dw.dumpln("context attribute " + name + "=" + servletContext.getAttribute(name));
        	}

        	if (wservlet instanceof ProviderServlet){
        		ProviderServlet servlet = (ProviderServlet)wservlet;
        	}
        } else {
        	// The processor section below still runs when the servlet is absent.
        	dw.dumpln("No WebServiceServlet object to dump!");
        }

        //dump webservice processor
        WebServiceProcessor processor = (WebServiceProcessor)mCtx.get(DumpTargetContext.CTX_WS_PROCESSOR);
        if (processor != null) {
        	dw.dumpln("webservice processor="+processor);

        	WebServicesDescriptor descriptor = processor.getDescriptor();
        	if (descriptor!=null) {
        		// Both descriptor contents are written in full, with a newline before and after
        		// each.
        		dw.dumpln("standard descriptor=\n" + descriptor.getStandardDescriptorContents() + "\n");
        		dw.dumpln("oracle descriptor=\n" + descriptor.getProprietaryDescriptorContents(true) + "\n");
        	}
        }

        dw.dumpln("End dumping WebServiceServlet =============================================");

        // One DumpResult is returned for everything written in this run.
        return dw.getDumpResult();
    }
}
