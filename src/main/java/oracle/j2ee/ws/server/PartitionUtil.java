/*
 * Builds the base URI, made of scheme, host, port and any partition path, under which a request
 * reached this server.
 */
package oracle.j2ee.ws.server;

import javax.servlet.http.HttpServletRequest;

import oracle.jrf.PortConfig;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;

public class PartitionUtil {
	public static String getBaseUriForRequest(HttpServletRequest request) {
		String partitionUriPath = "";
		try {
			ServerPlatformSupport sps = ServerPlatformSupportFactory.getInstance();
			String partitionName = sps.getPartitionName();
			// With no partition name, the result has no path part.
			if (partitionName != null) {
	            PortConfig portConf = sps.getPortConfig();
				if (portConf != null) {
					if (request.getScheme().equalsIgnoreCase("http")) {
						String uriPath = portConf.getHttpPort(partitionName).getPath();
						if ( (uriPath != null) && (uriPath.trim().length() > 0) ) {
							partitionUriPath = "/"+uriPath;
						}
					} else if (request.getScheme().equalsIgnoreCase("https")) {
						String uriPath = portConf.getHttpSslPort(partitionName).getPath();
						if ( (uriPath != null) && (uriPath.trim().length() > 0) ) {
							partitionUriPath = "/"+uriPath;
						}
					}
				}
			}
		} catch (Throwable t) {}
		
		return request.getScheme() + "://" +
		                    request.getServerName() + ":" +
		                    request.getServerPort() + partitionUriPath;		
	}
}
