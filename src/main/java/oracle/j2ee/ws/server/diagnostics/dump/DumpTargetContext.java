package oracle.j2ee.ws.server.diagnostics.dump;

import java.util.HashMap;
import java.util.Map;

/*
 * this class works as a container of runtime objects that are
 * needed for constructing dumps.
 */
public class DumpTargetContext {

	/**
	 * Keys under which runtime objects are stored. Each dump reads only the keys it uses, and an
	 * absent key yields null.
	 */
	public static final String CTX_WS_REQUEST = "ws.request";
	public static final String CTX_WS_SERVLET = "ws.servlet";
	public static final String CTX_WS_PROCESSOR = "ws.processor";
	public static final String CTX_WS_PROCESSOR_CONTEXT = "ws.processor.context";
	public static final String CTX_WS_FEATURES = "ws.features";
	
	private Map<String,Object> rtObjs = new HashMap<String,Object>();
	
	/**
	 * A later put with the same key replaces the earlier object.
	 */
	public void put(String key, Object value) {
		rtObjs.put(key, value);
	}
	
	public Object get(String key) {
		return rtObjs.get(key);
	}
	
	public void clear() {
		rtObjs.clear();
	}
}
