/*
 * Declares hooks that rewrite import locations before and after resolution.
 */
package oracle.j2ee.ws.server.provider;

public interface ImportLocationProcessor {
    public String preProcess(String location);
    public String postProcess(String location, String base, String contextUri, String systemId);
}
