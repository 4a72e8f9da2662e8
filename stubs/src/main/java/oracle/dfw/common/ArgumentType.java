/* Stand-in for the diagnostics framework: dumps and incidents written as files. */
package oracle.dfw.common;

/**
 * Types of the arguments a diagnostic dump takes.
 */
public enum ArgumentType {
  STRING,
  BOOLEAN
}
