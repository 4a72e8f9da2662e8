/*
 * Keeps a local map of dumps in step with the framework's dump manager, registering and
 * unregistering each one under the application name. Lookups by full dump name and the iteration
 * in dumpAll read only the local map.
 */
package oracle.j2ee.ws.server.diagnostics.dump;

import java.util.HashMap;
import java.util.Map;

import oracle.dfw.framework.DiagnosticsFramework;

public class DiagnosticDumpRegister {
	/**
	 * Keyed by getFullDumpName, so registering a second dump with the same full name replaces the
	 * earlier map entry.
	 */
	private Map<String,BaseDiagnosticDump> dumps = null;
	private DiagnosticsFramework dfw = null;
	private String appName = null;

	public DiagnosticDumpRegister(DiagnosticsFramework dfw, String appName) {
		this.dfw = dfw;
		this.appName = appName;
		dumps = new HashMap<String,BaseDiagnosticDump>();
	}

	public void registerDump(BaseDiagnosticDump dump) {
		// The framework is called first; if it throws, the map is left unchanged.
		dfw.getDumpManager().registerDump(dump, false, appName);
		dumps.put(dump.getFullDumpName(), dump);
	}



	public void unregisterDump(BaseDiagnosticDump dump) {
		dfw.getDumpManager().unregisterDump(dump.getFullDumpName(), false, appName);
		dumps.remove(dump.getFullDumpName());
	}

	public void unregisterAll() {
		for (Map.Entry<String, BaseDiagnosticDump> entry : dumps.entrySet()) {
			if (entry.getValue() != null) {
				dfw.getDumpManager().unregisterDump(entry.getValue().getFullDumpName(), false, appName);
			}
		}
		// Clearing the entry set view empties the map itself.
		dumps.entrySet().clear();
	}

	public Map<String,BaseDiagnosticDump> getAllDumps() {
		// Returns the live map, so callers see later registrations and removals.
		return dumps;
	}

	public BaseDiagnosticDump getDump(String name) {
		return dumps.get(name);
	}

	/**
	 * Affects only later calls; dumps registered under the previous name are unregistered using
	 * the new one.
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
}
