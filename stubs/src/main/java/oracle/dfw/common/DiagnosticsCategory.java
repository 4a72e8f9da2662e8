/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.common;

/**
 * Categories of diagnostic data a dump collects.
 */
public enum DiagnosticsCategory {
  CONFIGURATION,
  HTTP_REQUESTS
}
