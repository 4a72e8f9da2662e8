/*
 * Connects the web services runtime to a diagnostics framework: the constructor builds the
 * framework and a dump register named after the application, and if that fails both stay null and
 * every public method returns early or returns null. registerServletDump registers a servlet
 * configuration dump and loads incident rules from the web application, and addToServletDump
 * attaches the processor to that same dump's context. createADRInc builds an incident from the
 * request URL and exception, then dumpAll writes every registered dump plus a per-request dump
 * into the incident. close undoes the dump and rule registrations.
 */
package oracle.j2ee.ws.server.diagnostics;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import oracle.dfw.dump.DumpContext;
import oracle.dfw.framework.DiagnosticsFramework;
import oracle.dfw.incident.DiagnosticsDataExtractor;
import oracle.dfw.incident.ErrorMessage;
import oracle.dfw.incident.Incident;
import oracle.dfw.incident.IncidentFacts;
import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.WebServiceServlet;
import oracle.j2ee.ws.server.diagnostics.dump.BaseDiagnosticDump;
import oracle.j2ee.ws.server.diagnostics.dump.DiagnosticDumpRegister;
import oracle.j2ee.ws.server.diagnostics.dump.DumpTargetContext;
import oracle.j2ee.ws.server.diagnostics.dump.RequestMessageDiagnosticDump;
import oracle.j2ee.ws.server.diagnostics.dump.ServletDiagnosticDump;

public class DiagnosticsAgent {

	/**
	 * dfw and register are nulled together when init fails, and their nullness is the switch every
	 * public method checks before doing any work.
	 */
	private DiagnosticsFramework dfw = null;
	private DiagnosticDumpRegister register = null;
	/**
	 * Starts as an empty string so the init failure log still has a value if the framework fails
	 * before the name is read.
	 */
	private String appName = "";
	/**
	 * Set only after registerRules returns without throwing, so close unregisters rules only when
	 * they were actually registered.
	 */
	private boolean hasRigisteredRules = false;

	final private Logger LOGGER = Logger.getLogger(DiagnosticsAgent.class.getName());
	final private String WS_INC_RULES_XML = "/oracle-webservices-incident-rules.xml";
	final private String WS_RULE_NAME = "webservices-rules";


	public DiagnosticsAgent() {
		init();
	}

	/**
	 * Catches any Exception and nulls both fields, so a half-built state with dfw set but no
	 * register never survives.
	 */
	private void init() {
		try {
			dfw = new DiagnosticsFramework();
			appName = dfw.getApplicationContext().getApplicationName();
			register = new DiagnosticDumpRegister(dfw, appName);
		} catch (Exception e) {
			LOGGER.fine("Could not init DiagnosticsFramework for " + appName +
					" , exception: " + e);
			dfw = null;
			register = null;
		}
	}

	/**
	 * Returns null when the framework is unavailable; otherwise it registers the dump under its
	 * full name, and each call also tries to load the incident rules.
	 */
	public BaseDiagnosticDump registerServletDump(WebServiceServlet wservlet) {
		if (dfw == null || register == null) return null;

		BaseDiagnosticDump dump = new ServletDiagnosticDump();
		DumpTargetContext ctx = new DumpTargetContext();
		ctx.put(DumpTargetContext.CTX_WS_SERVLET, wservlet);
		dump.setTargetContext(ctx);

		register.registerDump(dump);

		registerIncidentRules(wservlet);

		return dump;
	}

	public void addToServletDump(WebServiceServlet wservlet, WebServiceProcessor processor) {
		if (register == null) return;

		// The key is the owner and name joined with a dot, the same form ServletDiagnosticDump
		// uses for its context name; the register stores dumps under getFullDumpName, so the two
		// must agree for an existing dump to be found.
		BaseDiagnosticDump dump = register.getDump("webservices.servlet");
		if (dump == null) {
			dump = registerServletDump(wservlet);
		}
		// The processor goes into the dump's shared target context, so every later executeDump of
		// that dump also writes the processor and its descriptors.
		dump.getTargetContext().put(DumpTargetContext.CTX_WS_PROCESSOR, processor);
	}

	/**
	 * The request dump is never put in the register; a new one is built for each incident, and it
	 * holds only the request and processor context that are non-null.
	 */
	private BaseDiagnosticDump createRequestMessageDump(HttpServletRequest request, ProcessorContext processorContext) {
		if (dfw == null || register == null) return null;

		BaseDiagnosticDump dump = new RequestMessageDiagnosticDump();
		DumpTargetContext ctx = new DumpTargetContext();

		if (request != null) {
			ctx.put(DumpTargetContext.CTX_WS_REQUEST, request);
		}

		if (processorContext != null) {
			ctx.put(DumpTargetContext.CTX_WS_PROCESSOR_CONTEXT, processorContext);
		}
		dump.setTargetContext(ctx);

		return dump;

	}

	/*
	 * unregister all dumps
	 */
	private void unregisterDumps() {
		if (dfw == null || register == null) return;
		register.unregisterAll();
	}

	/*
	 * if the rules could be located from this server, they will be automatically
	 * registered with the DDE
	 */
	private void registerIncidentRules(WebServiceServlet wservlet) {
		// The servlet is needed because the rules file is read through its ServletContext.
		if (dfw == null || wservlet == null) return;

		DiagnosticsDataExtractor dde = dfw.getDDE();
		if (dde!=null) {
			try {
				// A missing resource gives null, and rule registration is then skipped without
				// logging anything.
				InputStream rulesStream = wservlet.getServletContext().getResourceAsStream(WS_INC_RULES_XML);
				if (rulesStream != null) {
					InputStreamReader rulesReader = new InputStreamReader(rulesStream);
					try {
						dde.registerRules(rulesReader, WS_RULE_NAME, false, null);
						hasRigisteredRules = true;
					} finally {
						// Closed in finally so the stream is released whether or not registerRules
						// throws.
						rulesReader.close();
					}
				}
			} catch (Exception e) {
				// Rule failures are logged at fine level only, so registering the servlet dump
				// never fails because of the rules.
				LOGGER.fine("Could not register webservices ADR rules for " + appName +
						" due to " + e);
			}
		}
	}

	private void unregisterIncidentRules() {
		// Skips the lookup entirely when no rules were registered or the framework is missing.
		if (!hasRigisteredRules || dfw == null) return;

		DiagnosticsDataExtractor dde = dfw.getDDE();
		if (dde!=null) {
			try {
				dde.unregisterRules(WS_RULE_NAME, false, null);
			} catch (Exception e) {
				LOGGER.fine("Could not unregistration rules for " + appName +
						" due to " + e);
			}
		}
	}

	/**
	 * Returns null when the framework or DDE is missing or createIncident throws; once an incident
	 * exists it is returned even if the dump step after it fails.
	 */
	public Incident createADRInc(String msgId, HttpServletRequest request, ProcessorContext processorContext, Throwable t) {
		if (dfw == null) return null;

		List arguments = null;
		// With a request and an exception the text becomes "url=<request URL>
		// exception=<t.toString()>", and it stays empty when both are null.
		String msgText = "";

		if (request != null) {
			msgText += "url=" + request.getRequestURL().toString()+" ";
		}
		if (t!=null) {
			msgText += "exception=" + t.toString();
		}

        Incident inc = null;
        try {
            DiagnosticsDataExtractor dde = dfw.getDDE();

            if (dde!=null) {
            	ErrorMessage err = new ErrorMessage(msgId, msgText, arguments);
            	// The facts are stamped with the current time and tagged "webservices" and
            	// "request".
            	IncidentFacts facts = IncidentFacts.createSystemIncidentFacts(
                        System.currentTimeMillis(), err, "webservices", "request");

            	inc = dde.createIncident(facts, false);

            	//dump configurations into incident dir
            	DumpContext dumpContext = DumpContext.createDumpContext(
            			"webservices.request", dfw.getIncidentManager().getADRHome(),
            			inc.getIncidentId(),
            			inc.getIncidentDirectory(), facts);

            	dumpAll(request, processorContext, dumpContext);
            }
        } catch (Exception e) {
            LOGGER.fine("Could not create webservices ADR incident " + msgId +
					" , " + e);
        }

        return inc;
	}

	/**
	 * One catch wraps both steps, so an exception from any registered dump stops the loop and also
	 * skips the request dump.
	 */
	public void dumpAll(HttpServletRequest request, ProcessorContext processorContext, DumpContext dumpContext) {
		if (dfw == null || register == null) return;
		try {

			Map<String, BaseDiagnosticDump> allDumps = register.getAllDumps();
			for (BaseDiagnosticDump dump: allDumps.values()) {
				dump.executeDump(dumpContext);
			}
			//dump request explicitly
			if (request != null) {
				dumpRequest(request, processorContext, dumpContext);
			}
		}catch (Exception e) {
            LOGGER.fine("Could not dump all , " + e);
		}
	}

	/**
	 * requestDump is non-null here, because createRequestMessageDump checks the same two fields as
	 * the guard above.
	 */
	private void dumpRequest(HttpServletRequest request, ProcessorContext processorContext, DumpContext dumpContext) {
		if (dfw == null || register == null) return;
		try {
			BaseDiagnosticDump requestDump = createRequestMessageDump(request, processorContext);
			requestDump.executeDump(dumpContext);
		}catch (Exception e) {
            LOGGER.fine("Could not dump request , " + e);
		}
	}

	/**
	 * Dumps are unregistered before rules, and each step guards and logs its own failure
	 * independently.
	 */
	public void close() {
		unregisterDumps();
		unregisterIncidentRules();
	}
}
