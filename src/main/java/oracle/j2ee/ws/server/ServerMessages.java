/*
 * Logs the web service server's messages through one named java.util.logging logger tied to a
 * resource bundle, with one static method per message that logs that message's bundle key at a
 * fixed level and with its arguments. The logger and its bundle are the shared state: getLogger,
 * isLoggable and every log method use the same logger, while getString looks keys up in the bundle
 * directly and caches the bundle on first use. Keys are not turned into text here; the handler's
 * formatter looks each key up in the logger's bundle and fills {0}, {1} from the record's
 * parameters. Which Logger.log overload a method reaches depends on the static type of its
 * argument: a Throwable becomes the record's attached exception, and anything else becomes a
 * placeholder value. Some methods also print a stack trace to standard error when FINEST is
 * enabled, and errorInvalidUseOfWebsiteElement throws instead of returning.
 */
package oracle.j2ee.ws.server;

import static java.util.logging.Level.CONFIG;
import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.fabric.logging.LogFormatter;

import org.glassfish.logging.annotation.LogMessagesResourceBundle;

/**
 * Every member is static, so the logger, the cached bundle and the keys are held once per loaded
 * class.
 */
public class ServerMessages {

  /**
   * Names the resource bundle whose entries hold the text for every OWS key below; the annotation
   * marks this field as that bundle's name.
   */
  @LogMessagesResourceBundle
  public static final String LOG_RESOURCE_NAME = "com.oracle.webservices.impl.WSServerLogMessages";
  /**
   * The logger name that callers and logging configuration use to set levels and handlers for
   * every message logged here.
   */
  public static final String SERVICE_LOGGER_NAME = "oracle.webservices.service";

  /**
   * Logger.getLogger returns the shared logger for this name and binds the bundle to it. If that
   * logger already exists with a different bundle, java.util.logging throws
   * IllegalArgumentException, and initialization of this class fails.
   */
  private static Logger logger = 
    Logger.getLogger(SERVICE_LOGGER_NAME, LOG_RESOURCE_NAME);

  /** Lazily taken from the logger. */
  private static ResourceBundle resourceBdl = null;

  static {
    // Runs once, when the class is loaded, after the logger field above has been assigned, since
    // static initializers run in source order; moving this block above that field would hand
    // LogFormatter a null logger.
    LogFormatter.configFormatter(logger);
  }

  /**
   * Reports the bundle name from the logger itself, so it reflects what the logger actually holds
   * rather than the constant.
   */
  public static String getResourceBundleName() {
    return logger.getResourceBundleName();
  }

  /**
   * Caches the bundle in the same field the getString methods fill. Once set it is never
   * refreshed, so a bundle swapped on the logger later is not seen here.
   */
  public static ResourceBundle getResourceBundle() {
    if (resourceBdl == null) {
      resourceBdl = logger.getResourceBundle();
    }
    return resourceBdl;
  }

  /**
   * Returns the shared logger, so callers who log through it directly get the same bundle
   * localization as the methods here.
   */
  public static Logger getLogger() {
    return logger;
  }

  /**
   * Get the resource bundle message formatted with the given argument.
   * @param resId the resource key
   * @param params the arguments to substitute
   * @return the message
   */
  public static final String getString(String resId, Object... params) {
    // A null array reaches this overload only through an explicit null such as getString(key,
    // (Object[]) null), because a call with just a key binds to the one-argument overload at
    // compile time; that case is handed to it so MessageFormat never sees a null array.
    if (params == null) {
      return getString(resId);
    }
    try {
      // Loads the bundle the same way getResourceBundle does, so whichever method runs first fills
      // the shared cache.
      if (resourceBdl == null) {
        resourceBdl = logger.getResourceBundle();
      }
      // The bundle entry is a MessageFormat pattern: for a pattern "Cannot load {0}: {1}" and
      // params ("Foo", "boom") the result is "Cannot load Foo: boom"; extra params are ignored and
      // unfilled placeholders stay as written.
      return MessageFormat.format(resourceBdl.getString(resId), params);
    } catch (Exception ex) {
      // Any failure lands here, for example a missing key, a pattern MessageFormat rejects, or a
      // logger without a bundle, so callers always get a non-null string back.
      logFailure(resId, ex);
      // Fall back to the key itself so the message can still be traced.
      return resId;
    }
  }

  /**
   * Get the resource bundle message.
   * @param resId the resource key
   * @return the message
   */
  public static final String getString(String resId) {
    // Unlike the varargs overload, this returns the bundle text unformatted, so placeholders such
    // as {0} and quote characters in the pattern stay literal.
    try {
      if (resourceBdl == null) {
        resourceBdl = logger.getResourceBundle();
      }
        return resourceBdl.getString(resId);
    } catch (Exception ex) {
      // logFailure does not call back into getString, so a failing lookup cannot recurse.
      logFailure(resId, ex);
      // Fall back to the key itself so the message can still be traced.
      return resId;
    }
  }

  /**
   * Called to log warnings about failure to retrieve an i18n message from
   * the resource bundle.
   */
  private static final void logFailure(String resId, Exception e) {
    // The warning goes through the same logger, but its text is built here rather than taken from
    // the bundle, and the WARNING check skips building the string when that level is off.
    Logger lg = getLogger();
    if (lg.isLoggable(Level.WARNING)) {
      lg.log(Level.WARNING, resId + ": Failed to retrieve message text"
                        + " due to " + e.getClass().getName() + ": "
                        + e.getMessage());
    }
  }

  /**
   * Lets callers skip building expensive arguments when the level is disabled for the shared
   * logger.
   */
  public static boolean isLoggable(Level level) {
    return logger.isLoggable(level);
  }
  
  /**
   * The exception's localized message is used as the record text and the exception is attached for
   * the handler's stack trace; a message that is null gives a record with null text.
   */
  public static void fineLogException(Exception e) {
    logger.log(FINE, e.getLocalizedMessage(), e);
  }

  public static final String MSG_SERVLET_PRE_HANDLER = "OWS-04001";

  /**
   * A single Object argument becomes the record's only parameter and fills {0} in the bundle
   * pattern; because the overload is chosen by static type, even a Throwable passed here is
   * formatted through its toString rather than attached as the record's exception.
   */
  public static void fineMsgServletPreHandler(final java.lang.Object p0) {
    logger.log(FINE, MSG_SERVLET_PRE_HANDLER, p0);
  }

  public static final String MSG_PROCESSOR_INTERCEPTOR_FAULT_EXCEPTION = "OWS-04002";

  public static void fineMsgProcessorInterceptorFaultException(
      final java.lang.Object p0) {
    logger.log(FINE, MSG_PROCESSOR_INTERCEPTOR_FAULT_EXCEPTION, p0);
  }

  public static final String MSG_SERVLET_REQUEST = "OWS-04003";

  public static void fineMsgServletRequest(final java.lang.String p0,
      final java.lang.String p1) {
    // Two values are wrapped in an array so they fill {0} and {1} in order.
    logger.log(FINE, MSG_SERVLET_REQUEST, new Object[] { p0, p1 });
  }

  public static final String MSG_SERVLET_UNREGISTER_ERROR = "OWS-04004";

  public static void fineMsgServletUnregisterError(final java.lang.Object p0) {
    logger.log(FINE, MSG_SERVLET_UNREGISTER_ERROR, p0);
  }

  public static final String MSG_SERVLET_EXCEPTION_ERROR = "OWS-04115";

  public static void severeMsgServletException(final java.lang.Object p0,
      final java.lang.Throwable p1) {
    // The Throwable rides in the parameter array, so the log shows only its toString as {1}; the
    // full trace is printed separately below.
    logger.log(SEVERE, MSG_SERVLET_EXCEPTION_ERROR, new Object[] { p0, p1 });
    // printStackTrace writes to standard error, outside the logger's handlers, and only when the
    // logger is enabled for FINEST.
    if (logger.isLoggable(FINEST)) {
      p1.printStackTrace();
    }
  }

  public static final String MSG_SERVLET_EXCEPTION = "OWS-04005";

  public static void fineMsgServletException(final java.lang.Object p0,
      final java.lang.Throwable p1) {
    // Same as the SEVERE variant above but under a different key and at FINE, so it appears only
    // when fine tracing is on.
    logger.log(FINE, MSG_SERVLET_EXCEPTION, new Object[] { p0, p1 });
    if (logger.isLoggable(FINEST)) {
      p1.printStackTrace();
    }
  }

  public static final String MSG_SERVLET_TRACE_WARNING = "OWS-04116";

  public static void warningMsgServletTrace(final java.lang.Object p0) {
    logger.log(WARNING, MSG_SERVLET_TRACE_WARNING, p0);
  }

  public static final String MSG_EJB_PRE_HANDLER_ERROR = "OWS-04007";

  public static void warningMsgEjbPreHandlerError(final java.lang.Object p0) {
    logger.log(WARNING, MSG_EJB_PRE_HANDLER_ERROR, p0);
  }

  public static final String MSG_SERVLET_DESTROYED = "OWS-04008";

  public static void fineMsgServletDestroyed(final java.lang.Object p0) {
    logger.log(FINE, MSG_SERVLET_DESTROYED, p0);
  }

  public static final String MSG_PROCESSOR_INTERCEPTOR_HANDLED_RESPONSE = "OWS-04009";

  public static void finerMsgProcessorInterceptorHandledResponse() {
    // With no parameters the formatter uses the bundle text as it stands, without MessageFormat
    // substitution.
    logger.log(FINER, MSG_PROCESSOR_INTERCEPTOR_HANDLED_RESPONSE);
  }

  public static final String MSG_SERVLET_RESPONSE = "OWS-04010";

  public static void fineMsgServletResponse(final java.lang.String p0,
      final java.lang.String p1) {
    logger.log(FINE, MSG_SERVLET_RESPONSE, new Object[] { p0, p1 });
  }

  public static final String MSG_SERVLET_FAULT = "OWS-04109";

  public static void fineMsgServletFault(final java.lang.String p0,
      final java.lang.String p1) {
    logger.log(FINE, MSG_SERVLET_FAULT, new Object[] { p0, p1 });
  }

  public static final String MSG_ENDPOINT_FAILED_REGISTER = "OWS-04011";

  public static void severeMsgEndpointFailedRegister(final java.lang.Object p0) {
    // Logged at SEVERE, so it shows under default logging levels, unlike the FINE tracing around
    // it.
    logger.log(SEVERE, MSG_ENDPOINT_FAILED_REGISTER, p0);
  }

  public static final String MSG_JMS_LISTENER_ERROR_INIT = "OWS-04012";

  public static void fineMsgJmsListenerErrorInit(final java.lang.Object p0) {
    logger.log(FINE, MSG_JMS_LISTENER_ERROR_INIT, p0);
  }

  public static final String MSG_EJB_PRE_HANDLER = "OWS-04013";

  public static void fineMsgEjbPreHandler(final java.lang.Object p0) {
    logger.log(FINE, MSG_EJB_PRE_HANDLER, p0);
  }

  public static final String MSG_SERVLET_POST_HANDLER_ERROR = "OWS-04014";

  public static void warningMsgServletPostHandlerError(
      final java.lang.Object p0) {
    logger.log(WARNING, MSG_SERVLET_POST_HANDLER_ERROR, p0);
  }

  public static final String MSG_SERVLET_ONEWAY = "OWS-04015";

  public static void fineMsgServletOneway() {
    logger.log(FINE, MSG_SERVLET_ONEWAY);
  }

  public static final String MSG_JMS_LISTENER_RESOLVING_ENDPOINT = "OWS-04016";

  public static void fineMsgJmsListenerResolvingEndpoint(
      final java.lang.Object p0) {
    logger.log(FINE, MSG_JMS_LISTENER_RESOLVING_ENDPOINT, p0);
  }

  public static final String MSG_SERVLET_INITIALIZED = "OWS-04017";

  public static void fineMsgServletInitialized(final java.lang.Object p0) {
    logger.log(FINE, MSG_SERVLET_INITIALIZED, p0);
  }

  public static final String MSG_JMS_LISTENER_ERROR_PROCESSING = "OWS-04018";

  public static void warningMsgJmsListenerErrorProcessing(
      final java.lang.Object p0) {
    logger.log(WARNING, MSG_JMS_LISTENER_ERROR_PROCESSING, p0);
  }

  public static final String MSG_PROCESSOR_INTERCEPTOR_HANDLED_REQUEST = "OWS-04019";

  public static void finerMsgProcessorInterceptorHandledRequest() {
    logger.log(FINER, MSG_PROCESSOR_INTERCEPTOR_HANDLED_REQUEST);
  }

  public static final String MSG_PRE_INVOKE_EXCEPTION = "OWS-04020";

  public static void warningMsgPreInvokeException() {
    logger.log(WARNING, MSG_PRE_INVOKE_EXCEPTION);
  }

  public static final String MSG_PROCESSOR_INTERCEPTOR_HANDLED_FAULT = "OWS-04021";

  public static void finerMsgProcessorInterceptorHandledFault() {
    logger.log(FINER, MSG_PROCESSOR_INTERCEPTOR_HANDLED_FAULT);
  }

  public static final String MSG_PROCESSOR_FAULT = "OWS-04022";

  public static void fineMsgProcessorFault(final java.lang.Object p0) {
    logger.log(FINE, MSG_PROCESSOR_FAULT, p0);
  }

  public static final String MSG_SERVLET_POST_HANDLER = "OWS-04023";

  public static void fineMsgServletPostHandler(final java.lang.Object p0) {
    logger.log(FINE, MSG_SERVLET_POST_HANDLER, p0);
  }

  public static final String MSG_EJB_POST_HANDLER_ERROR = "OWS-04024";

  public static void warningMsgEjbPostHandlerError(final java.lang.Object p0) {
    logger.log(WARNING, MSG_EJB_POST_HANDLER_ERROR, p0);
  }

  public static final String MSG_SERVLET_REGISTER_ERROR = "OWS-04025";

  public static void fineMsgServletRegisterError(final java.lang.Object p0,
      final java.lang.Object p1) {
    // p0 and p1 fill {0} and {1} in the key's pattern.
    logger.log(FINE, MSG_SERVLET_REGISTER_ERROR, new Object[] { p0, p1 });
  }

  public static final String DEPLOYMENT_DESCRIPTOR_NOT_FOUND = "OWS-04122";

  public static void fineMsgDeploymentDescriptorNotFound(final java.lang.Object p0, final java.lang.Object p1) {
    logger.log(FINE, DEPLOYMENT_DESCRIPTOR_NOT_FOUND, new Object[] { p0, p1 });
  }

  public static final String MSG_SERVLET_IOEXCEPTION = "OWS-04026";

  public static void severeMsgServletIoexception(final java.lang.Object p0,
      final java.lang.Object p1) {
    logger.log(SEVERE, MSG_SERVLET_IOEXCEPTION, new Object[] { p0, p1 });
  }

  public static final String MSG_PROCESSOR_EJBSERVICE = "OWS-04027";

  public static void fineMsgProcessorEjbservice() {
    logger.log(FINE, MSG_PROCESSOR_EJBSERVICE);
  }

  public static final String MSG_SERVLET_TESTPAGE_ERROR = "OWS-04028";

  public static void fineMsgServletTestpageError(final java.lang.Object p0) {
    logger.log(FINE, MSG_SERVLET_TESTPAGE_ERROR, p0);
  }

  public static final String MSG_SERVLET_PRE_HANDLER_ERROR = "OWS-04029";

  public static void warningMsgServletPreHandlerError(final java.lang.Object p0) {
    logger.log(WARNING, MSG_SERVLET_PRE_HANDLER_ERROR, p0);
  }

  public static final String MSG_EJB_POST_HANDLER = "OWS-04030";

  public static void fineMsgEjbPostHandler(final java.lang.Object p0) {
    logger.log(FINE, MSG_EJB_POST_HANDLER, p0);
  }

  public static final String MSG_DSNAME = "OWS-04031";

  public static void fineMsgDsname(final java.lang.Object p0,
      final java.lang.Object p1, final java.lang.Object p2,
      final java.lang.Object p3) {
    // Four values are passed, so the pattern for this key can use {0} through {3}.
    logger.log(FINE, MSG_DSNAME, new Object[] { p0, p1, p2, p3 });
  }

  public static final String MSG_INSTANTIATING_TARGET_CLASS_ERROR = "OWS-04032";

  public static void fineMsgInstantiatingTargetClassError(
      final java.lang.Object p0, final java.lang.Object p1) {
    logger.log(FINE, MSG_INSTANTIATING_TARGET_CLASS_ERROR, new Object[] { p0,
        p1 });
  }

  public static final String MSG_METHOD_INVOKED = "OWS-04033";

  public static void fineMsgMethodInvoked(final java.lang.Object p0,
      final java.lang.Object p1) {
    logger.log(FINE, MSG_METHOD_INVOKED, new Object[] { p0, p1 });
  }

  public static final String MSG_JNDI_LOOKUP_ERROR = "OWS-04034";

  public static void fineMsgJndiLookupError(final java.lang.Object p0,
      final java.lang.Object p1) {
    logger.log(FINE, MSG_JNDI_LOOKUP_ERROR, new Object[] { p0, p1 });
  }

  public static final String MSG_SET_CONNECTION_ERROR1 = "OWS-04035";

  public static void fineMsgSetConnectionError1(final java.lang.Object p0) {
    logger.log(FINE, MSG_SET_CONNECTION_ERROR1, p0);
  }

  public static final String MSG_SET_CONNECTION_ERROR2 = "OWS-04036";

  public static void fineMsgSetConnectionError2(final java.lang.Object p0,
      final java.lang.Object p1) {
    logger.log(FINE, MSG_SET_CONNECTION_ERROR2, new Object[] { p0, p1 });
  }

  public static final String MSG_CREATE_TARGET_ERROR = "OWS-04037";

  public static void fineMsgCreateTargetError(final java.lang.Object p0,
      final java.lang.Object p1) {
    logger.log(FINE, MSG_CREATE_TARGET_ERROR, new Object[] { p0, p1 });
  }

  public static final String MSG_STACKTRACE = "OWS-04038";

  public static void fineMsgStacktrace(final java.lang.Object p0,
      final java.lang.Object p1) {
    // Despite the name, both values are placeholder parameters; no Throwable is attached, so no
    // stack trace is logged.
    logger.log(FINE, MSG_STACKTRACE, new Object[] { p0, p1 });
  }

  public static final String MSG_CLOSE_CONNECTION_ERROR = "OWS-04039";

  public static void severeMsgCloseConnectionError(final java.lang.Object p0) {
    logger.log(SEVERE, MSG_CLOSE_CONNECTION_ERROR, p0);
  }

  public static final String MSG_TARGET = "OWS-04040";

  public static void fineMsgTarget(final java.lang.Object p0,
      final java.lang.Object p1) {
    logger.log(FINE, MSG_TARGET, new Object[] { p0, p1 });
  }

  public static final String MSG_WS_DESCRIPTOR = "OWS-04041";

  public static void fineMsgWsDescriptor(final java.lang.Object p0) {
    logger.log(FINE, MSG_WS_DESCRIPTOR, p0);
  }

  public static final String MSG_LOAD_DDS_ERROR = "OWS-04042";

  public static void warningMsgLoadDdsError() {
    logger.log(WARNING, MSG_LOAD_DDS_ERROR);
  }

  public static final String MSG_EXCEPTION_ERROR = "OWS-04117";

  public static void severeException(final java.lang.Exception p0) {
    // The argument's static type is Exception, so this binds to log(Level, String, Throwable): the
    // exception is attached to the record rather than filling {0}, and the handler prints its
    // trace.
    logger.log(SEVERE, MSG_EXCEPTION_ERROR, p0);
  }

  public static final String MSG_EXCEPTION = "OWS-04043";

  public static void warningException(final java.lang.Throwable p0) {
    // Same Throwable overload as severeException, at WARNING and under its own key.
    logger.log(WARNING, MSG_EXCEPTION, p0);
  }

  public static final String MSG_WSDL_CHANGED = "OWS-04044";

  public static void warningMsgWsdlChanged(final java.lang.Object p0) {
    logger.log(WARNING, MSG_WSDL_CHANGED, p0);
  }

  public static final String MSG_MALFORMED = "OWS-04045";

  public static void severeMalformedRequest(final java.lang.Exception p0) {
    // Prefers the exception's message for {0}; when it is null the class name is used instead, so
    // a new IllegalStateException() logs "java.lang.IllegalStateException" rather than "null".
    String msg = p0.getMessage();
    if (msg != null) {
      logger.log(SEVERE, MSG_MALFORMED, new Object[] { msg });
    } else {
      logger.log(SEVERE, MSG_MALFORMED, new Object[] { p0.getClass().getName() });
    }
  }

  public static final String MSG_MESSAGE = "OWS-04046";

  public static void severeMessage(final java.lang.Object p0,
      final java.lang.Object p1) {
    // Overloaded with severeMessage(String) below, which uses a different key; a call with one
    // String argument goes there.
    logger.log(SEVERE, MSG_MESSAGE, new Object[] { p0, p1 });
  }

  public static final String MSG_FAILED_CREATE_XSLT_TRANSFORMER = "OWS-04047";

  public static void warningMsgFailedCreateXsltTransformer() {
    logger.log(WARNING, MSG_FAILED_CREATE_XSLT_TRANSFORMER);
  }

  public static final String MSG_XSLT_TRANSFORMATION_FAILED = "OWS-04048";

  public static void warningMsgXsltTransformationFailed() {
    logger.log(WARNING, MSG_XSLT_TRANSFORMATION_FAILED);
  }

  public static final String MSG_ERROR_CREATING_TEMPLATE = "OWS-04049";

  public static void fineErrorCreatingTemplate() {
    logger.log(FINE, MSG_ERROR_CREATING_TEMPLATE);
  }

  public static final String MSG_FAILED_LOADING_PIPELINE = "OWS-04050";

  public static void warningMsgFailedLoadingPipeline(final java.lang.Throwable t) {
    // The Throwable overload attaches t to the record, and at FINEST its trace is also printed to
    // standard error, so it can appear twice.
    logger.log(WARNING, MSG_FAILED_LOADING_PIPELINE, t);
    if (logger.isLoggable(FINEST)) {
      t.printStackTrace();
    }
  }

  public static final String MSG_NON_JSR109 = "OWS-04051";

  public static void fineMsgNonJsr109() {
    logger.log(FINE, MSG_NON_JSR109);
  }

  public static final String MSG_FAILED_DETERMINE_ID = "OWS-04052";

  public static void finestMsgFailedDetermineId() {
    // Logged only at FINEST, the most detailed level.
    logger.log(FINEST, MSG_FAILED_DETERMINE_ID);
  }

  public static final String ERROR_INVALID_WSDL_IMPORT_URL = "OWS-04110";

  public static void severeInvalidWSDLImportURL(final java.lang.Exception e) {
    // The exception is attached as the record's Throwable rather than used as a placeholder value.
    logger.log(SEVERE, ERROR_INVALID_WSDL_IMPORT_URL, e);
  }

  public static final String WARN_MISSING_PROXY_INFO = "OWS-04111";

  public static void warningMissingProxyInformation() {
    logger.log(Level.WARNING, WARN_MISSING_PROXY_INFO);
  }

  // WS Config

  public static final String READING_WSM_CONFIG = "OWS-04058";

  /**
   * The configuration messages from here on follow the same pattern: key constant, then a method
   * fixing the level.
   */
  public static void fineReadingConfigFile() {
    logger.log(FINE, READING_WSM_CONFIG);
  }

  public static final String READING_WSM_CONFIG_NO_VALIDATION = "OWS-04059";

  public static void fineReadingConfigFileWithoutValidation() {
    logger.log(FINE, READING_WSM_CONFIG_NO_VALIDATION);
  }

  public static final String WRITING_WSM_CONFIG = "OWS-04060";

  public static void fineWritingConfigFile() {
    logger.log(FINE, WRITING_WSM_CONFIG);
  }

  public static final String INTERNAL_JMX_ERROR = "OWS-04061";

  public static void severeInternalJMXError(
      final java.lang.Exception e) {
    // Exception-typed arguments in this group bind to the Throwable overload, so each failure is
    // logged with its stack trace and no placeholder values.
    logger.log(SEVERE, INTERNAL_JMX_ERROR, e);
  }

  public static final String XML_PARSER_CONFIGUARTION_ERROR = "OWS-04062";

  public static void severeParserConfigurationError(
      final java.lang.Throwable t) {
    logger.log(SEVERE, XML_PARSER_CONFIGUARTION_ERROR, t);
  }

  public static final String STARTING_WSM_CONFIG_MANAGER = "OWS-04063";

  public static void fineStartingConfigManager() {
    logger.log(FINE, STARTING_WSM_CONFIG_MANAGER);
  }

  public static final String STOPPING_WSM_CONFIG_MANAGER = "OWS-04064";

  public static void fineStoppingConfigManager() {
    logger.log(FINE, STOPPING_WSM_CONFIG_MANAGER);
  }

  public static final String ERROR_CREATING_DEFAULT_CONFIGUARTION = "OWS-04065";

  public static void severeErrorCreatingDefaultConfiguartion(
      final java.lang.Exception e) {
    logger.log(SEVERE, ERROR_CREATING_DEFAULT_CONFIGUARTION, e);
  }

  public static final String MISSING_PORT_INFO = "OWS-04066";

  public static void severeMissingPortInfoForService() {
    logger.log(SEVERE, MISSING_PORT_INFO);
  }

  public static final String ERROR_READING_CONFIG_FILE = "OWS-04067";

  public static void severeErrorReadingConfigFile(
      final java.lang.Exception e) {
    logger.log(SEVERE, ERROR_READING_CONFIG_FILE, e);
  }

  public static final String ERROR_SERIALIZING_DEFAULT_CONFIG = "OWS-04068";

  public static void severeErrorSerializationDefaultConfiguration(
      final java.lang.Exception e) {
    logger.log(SEVERE, ERROR_SERIALIZING_DEFAULT_CONFIG, e);
  }

  public static final String ERROR_SERIALIZING_GLOBAL_CONFIG = "OWS-04069";

  public static void severeErrorSerializingGlobalConfiguration(
      java.lang.String service, final java.lang.Exception e) {
    // Wrapping e in the parameter array makes it {1}, shown through its toString, with no attached
    // trace; the service name fills {0}.
    logger.log(SEVERE, ERROR_SERIALIZING_GLOBAL_CONFIG,
               new Object[] { service, e });
  }

  public static final String ERROR_SERIALIZING_CONFIG = "OWS-04070";
  
  public static void severeErrorSerializingConfiguration(final Exception e) {
    logger.log(SEVERE, ERROR_SERIALIZING_CONFIG, e);
  }

  public static final String UNRECOGNIZED_CONFIGURATION_QNAME = "OWS-04071";

  public static void warningUnrecognizedConfigurationQName(
      final javax.xml.namespace.QName qName) {
    // QName is passed as an Object parameter, so {0} shows QName.toString, the namespace in braces
    // before the local part, or only the local part when the namespace is empty.
    logger.log(WARNING, UNRECOGNIZED_CONFIGURATION_QNAME, qName);
  }

  public static final String ERROR_WRITING_CONFIG = "OWS-04072";
  
  public static void severeErrorWritingConfigFile(final Exception e) {
    logger.log(SEVERE, ERROR_WRITING_CONFIG, e);
  }

  
  public static final String PARSER_WARNING = "OWS-04073";
  
  public static void warningParserWarning(final Exception e) {
    // Only the localized message is logged as {0}; the exception itself, and with it the stack
    // trace, is dropped. The three parser methods differ only in their key.
    logger.log(WARNING, PARSER_WARNING, e.getLocalizedMessage());
  }
  
  
  public static final String PARSER_ERROR = "OWS-04074";

  public static void warningParserError(final Exception e) {
    logger.log(WARNING, PARSER_ERROR, e.getLocalizedMessage());
  }

  
  public static final String PARSER_FATAL_ERRORR = "OWS-04075";

  public static void warningParserFatalError(final Exception e) {
    // Logged at WARNING even for a fatal parser error; the level is fixed by this method, not by
    // the key.
    logger.log(WARNING, PARSER_FATAL_ERRORR, e.getLocalizedMessage());
  }
  

  public static final String PORT_COMPONENT_LINK_RESOLVED = "OWS-04076";

  public static void finePortComponentLinkResolved(final java.lang.String p0,
      final java.lang.String p1) {
    logger.log(FINE, PORT_COMPONENT_LINK_RESOLVED, new Object[] { p0, p1 });
  }

  public static final String ERROR_RESOLVING_PORT_COMPONENT_LINK = "OWS-04077";

  public static void fineErrorResolvingPortComponentLink(final java.lang.String p0,
      final java.lang.Exception p1) {
    // The exception fills {1} through its toString, so this FINE record carries no stack trace.
    logger.log(FINE, ERROR_RESOLVING_PORT_COMPONENT_LINK, new Object[] { p0, p1 });
  }


  public static final String ALL_EJB_MODULES = "OWS-04078";

  public static void fineAllEjbModules(final java.lang.Object p0) {
      logger.log(FINE, ALL_EJB_MODULES, p0);
  }

  public static final String EJB_ENDPOINT_PORT_FOUND = "OWS-04079";

  public static void fineEjbEndpointPortFound(final java.lang.Object p0) {
      logger.log(FINE, EJB_ENDPOINT_PORT_FOUND, p0);
  }

  public static final String LOOKING_FOR_EJB_MODULE = "OWS-04080";

  public static void fineLookingForEjbModule(final java.lang.Object p0,
                                             final java.lang.Object p1) {
    // Looks up the EJB module with p0 and p1 as {0} and {1}; the web module counterpart below is
    // built the same way with its own key.
    logger
        .log(FINE, LOOKING_FOR_EJB_MODULE, new Object[] { p0, p1 });
  }


  public static final String ALL_WEB_MODULES = "OWS-04081";

  public static void fineAllWebModules(final java.lang.Object p0) {
      logger.log(FINE, ALL_WEB_MODULES, p0);
  }

  public static final String WEB_ENDPOINT_PORT_FOUND = "OWS-04082";

  public static void fineWebEndpointPortFound(final java.lang.Object p0) {
      logger.log(FINE, WEB_ENDPOINT_PORT_FOUND, p0);
  }

  public static final String LOOKING_FOR_WEB_MODULE = "OWS-04083";

  public static void fineLookingForWebModule(final java.lang.Object p0,
                                             final java.lang.Object p1) {
    logger
        .log(FINE, LOOKING_FOR_WEB_MODULE, new Object[] { p0, p1 });
  }


  public static final String CONFIG_MESSAGE = "OWS-04085";

  public static void configMessage(final String s) {
    // Logged at CONFIG, which lies between INFO and FINE in java.util.logging.
    logger.log(CONFIG, CONFIG_MESSAGE, s);
  }

  public static final String SEVERE_MESSAGE = "OWS-04086";

  public static void severeMessage(final String s) {
    // s is a single String parameter filling {0} of this key's pattern.
    logger.log(SEVERE, SEVERE_MESSAGE, s);
  }

  public static final String MSG_RELIABILITY_HANDLER_DUPLICATE_MESSAGE = "OWS-04087";

  public static void fineMsgReliabilityHandlerDuplicateMessage() {
    logger.log(FINE, MSG_RELIABILITY_HANDLER_DUPLICATE_MESSAGE);
  }

  public static final String MSG_RELIABILITY_HANDLER_NEW_RELIABLE_MESSAGE = "OWS-04088";

  public static void fineMsgReliabilityHandlerNewReliableMessage(
      final java.lang.Object p0) {
    logger.log(FINE, MSG_RELIABILITY_HANDLER_NEW_RELIABLE_MESSAGE, p0);
  }

  public static final String MSG_RELIABILITY_HANDLER_INIT = "OWS-04089";

  public static void fineMsgReliabilityHandlerInit() {
    logger.log(FINE, MSG_RELIABILITY_HANDLER_INIT);
  }

  public static final String MSG_RELIABILITY_HANDLER_DESTROY = "OWS-04090";

  public static void fineMsgReliabilityHandlerDestroy() {
    logger.log(FINE, MSG_RELIABILITY_HANDLER_DESTROY);
  }

  public static final String ERROR_INVOKING_IMPL = "OWS-04091";

  public static void infoErrorInvokingImpl(final String s) {
    // Logged at INFO rather than SEVERE, so invocation failures show under default levels without
    // being marked severe.
    logger.log(INFO, ERROR_INVOKING_IMPL, s);
  }

  public static final String ERROR_CONFIGURE_PARSER = "OWS-04092";

  public static void warningErrorConfigureParser(final String s) {
    logger.log(WARNING, ERROR_CONFIGURE_PARSER, s);
  }

  public static final String ERROR_PARSE_SCHEMA = "OWS-04093";

  public static void warningErrorParseSchema(final String s) {
    logger.log(WARNING, ERROR_PARSE_SCHEMA, s);
  }

  public static final String UNKNOWN_TAG = "OWS-04094";

  public static void warningUnknownTag(final String s1, final String s2) {
    // s1 and s2 fill {0} and {1}.
    logger.log(WARNING, UNKNOWN_TAG, new Object[] { s1, s2 });
  }

  public static final String LOGGING_CLIENT_TRANSPORT = "OWS-04095";

  public static void fineLoggingClientTransport(final java.lang.String p0,
      final java.lang.Object p1) {
    logger.log(FINE, LOGGING_CLIENT_TRANSPORT, new Object[] { p0, p1 });
  }

  public static final String READING_CLIENT_WSM_CONFIG = "OWS-04096";

  public static void fineReadingClientConfigFile() {
    logger.log(FINE, READING_CLIENT_WSM_CONFIG);
  }

  public static final String ERROR_CREATING_CLIENT_DEFAULT_CONFIGUARTION = "OWS-04097";

  public static void severeErrorCreatingClientDefaultConfiguartion(final java.lang.Exception e) {
    logger.log(SEVERE, ERROR_CREATING_CLIENT_DEFAULT_CONFIGUARTION, e);
  }

  public static final String ERROR_MODELING_PORT = "OWS-04098";

  public static void fineErrorModelingPort(final java.lang.String p0,
      final java.lang.String p1) {
    logger.log(FINE, ERROR_MODELING_PORT, new Object[] { p0, p1 });
  }

  public static final String ERROR_MODELING_OPERATION = "OWS-04099";

  public static void fineErrorModelingOperation(final java.lang.String p0,
      final java.lang.String p1) {
    logger.log(FINE, ERROR_MODELING_OPERATION, new Object[] { p0, p1 });
  }

  public static final String PROVIDER_PORT_NOT_FOUND = "OWS-04100";
  
  public static void warningProviderPortNotFound(String servletName) {
	// Wrapping one value in an array is equivalent to passing it as the single parameter.
	logger.log(WARNING, PROVIDER_PORT_NOT_FOUND, new Object[]{ servletName });
  }

  public static final String DUPLICATE_PROVIDER_PORT = "OWS-04101";
  
  public static void warningDuplicateProviderPort(QName serviceName, String portName) {
    // The service QName fills {0} through its toString and the port name fills {1}.
    logger.log(WARNING, DUPLICATE_PROVIDER_PORT, new Object[]{ serviceName, portName });
  }
  
  public static final String WARNING_CONFIGURING_PROVIDER_ENDPOINT_ACROSS_CLUSTER = "OWS-04102";

  public static void warningUnableToConfigureEndpointInCluster(Exception cause) {
    // A null cause logs "unknown" as {0}; otherwise the exception is typed Object here, so it is
    // formatted through toString rather than attached with a trace.
    Object msg = (cause != null && cause.toString() != null) ? cause : "unknown";
    logger.log(WARNING, WARNING_CONFIGURING_PROVIDER_ENDPOINT_ACROSS_CLUSTER, msg);
  }

  public static final String UNKNOWN_DESCRIPTOR_ELEMENT = "OWS-04103";

  public static void warningUnknownElementInDescriptor(String element, String desc) {
    // element fills {0} and desc fills {1}.
    logger.log(Level.WARNING, UNKNOWN_DESCRIPTOR_ELEMENT, new Object[] { element, desc });
  }

  public static final String UNDEFINED_WSDESC_NAME = "OWS-04104";

  public static void warningUndefinedWebServiceDescriptionName(QName name) {
    // Same QName handling as warningUnrecognizedConfigurationQName.
    logger.log(WARNING, UNDEFINED_WSDESC_NAME, name);
  }

  public static final String FINAL_WSDL_PATH_INVALID = "OWS-04105";
  
  public static void severeFinalWSDLPathInvalid(String wsdlPath, MalformedURLException e) {
    // Only the exception's message is used as {1}; a null message shows as "null" after
    // formatting.
    logger.log(SEVERE, FINAL_WSDL_PATH_INVALID, new Object[] { wsdlPath, e.getMessage() });
  }
  
  public static final String INVALID_DESCRIPTOR_ELEMENT_VALUE = "OWS-04106";
  
  public static void severeInvalidDescriptorElementValue(String desc, String elem, String value) {
    // The array order differs from the parameter order: elem fills {0}, value {1} and desc {2}, so
    // the bundle pattern must follow the array, not the signature.
    logger.log(SEVERE, INVALID_DESCRIPTOR_ELEMENT_VALUE, new Object[] { elem, value, desc });
  }

  public static final String MISSING_PROPRIETARY_IMPLEMENTOR_TYPE = "OWS-04107";

  public static void warningMissingProprietaryImplementorType() {
    logger.log(WARNING, MISSING_PROPRIETARY_IMPLEMENTOR_TYPE);
  }
  
  public static final String ERROR_WRITING_ENDPOINT_RUNTIME_CONFIG ="OWS-04108";

  public static void severeErrorWritingEndpointRuntimeConfig(String endpoint, String error) {
    // Both values are strings, so the caller decides how the error is rendered as {1}.
    logger.log(SEVERE, ERROR_WRITING_ENDPOINT_RUNTIME_CONFIG, new Object[]{ endpoint, error});
  }

  public static final String WARN_PAP_CONFIG_NOT_LOADED = "OWS-04112";

  /**
   * Log a warning that the runtime configuration for an endpoint couldn't be
   * loaded.
   */
  public static void warningPAPConfigNotLoaded(String configLocation,
      final Throwable t) {
    // Only t's localized message reaches the record; the full trace goes to standard error at
    // FINEST.
    logger.log(WARNING, WARN_PAP_CONFIG_NOT_LOADED, new Object[] {
      configLocation, t.getLocalizedMessage() });
    if (logger.isLoggable(FINEST)) {
      t.printStackTrace();
    }
  }

  public static final String ERROR_POLICY_ADVERTISEMENT_FAILED="OWS-04113";

  /** Log errors advertising the WSDL and policy */
  public static void severePolicyAdvertisementFailed(String key, final Throwable t) {
    // Appends one level of cause text: a t with message "publish failed" caused by one with
    // "timeout" gives "publish failed : timeout"; a null message on t becomes the text "null"
    // through string concatenation.
    String errorMsg = t.getLocalizedMessage();
    Throwable cause = t.getCause();
    if (cause != null) {
      errorMsg += " : " + cause.getLocalizedMessage();
    }
    // key fills {0} and the combined text {1}; no Throwable is attached.
    logger.log(SEVERE, ERROR_POLICY_ADVERTISEMENT_FAILED, new Object[] { key, errorMsg });
    if (logger.isLoggable(FINEST)) {
      t.printStackTrace();
    }
  }


  public static final String WARNING_UNABLE_TO_REGISTER_LOCAL_SERVICE="OWS-04119";

  /** 
   * Log warnings that ServiceEndpoint registration cannot be performed
   */
  public static void warningUnableToRegisterLocalServiceEndpoint(String key, final Exception e) {
    // Builds the text the same way as severePolicyAdvertisementFailed, but logs at WARNING under
    // its own key.
    String errorMsg = e.getLocalizedMessage();
    Throwable cause = e.getCause();
    if (cause != null) {
      errorMsg += " : " + cause.getLocalizedMessage();
    }
    logger.log(WARNING, WARNING_UNABLE_TO_REGISTER_LOCAL_SERVICE, new Object[] { key, errorMsg });
    if (logger.isLoggable(FINEST)) {
      e.printStackTrace();
    }
  }

  public static final String ERROR_INVALID_USE_OF_WEBSITE_ELEMENT="OWS-04121";

  public static void errorInvalidUseOfWebsiteElement(Exception e) throws InstantiationException {
    // Logs the key with no parameters, then looks the same key up again to build the exception
    // text.
    logger.log(SEVERE, ERROR_INVALID_USE_OF_WEBSITE_ELEMENT);
    String msg = getString(ERROR_INVALID_USE_OF_WEBSITE_ELEMENT);
    // Always throws, so callers must treat a call as ending the current path; if the key is
    // missing from the bundle, getString falls back and the exception message is the key itself.
    throw new InstantiationException(msg);
  }

  public static final String UNSUPPORTED_OWS_SCHEMA="OWS-04123";

  public static void warningUnsupportedOwsSchema(String moduleName, String specVer) {
    logger.log(WARNING, UNSUPPORTED_OWS_SCHEMA, new Object[]{moduleName, specVer});
  }

  public static final String WEBSERVICE_MBEAN_REGISTER_ERROR="OWS-04124";

  public static void warningMBeanRegisterError(String appName, String modName, Throwable error) {
    logger.log(WARNING, WEBSERVICE_MBEAN_REGISTER_ERROR, new Object[]{appName, modName, error});
  }

  public static final String NO_WSDL_FOR_VALIDATE="OWS-04125";

  public static void noWsdlForValidate(Exception e, String wsdlLocation) {
    // Logs the key with no parameters; the exception's trace appears only on standard error at
    // FINEST.
    logger.log(SEVERE, NO_WSDL_FOR_VALIDATE);
    if(logger.isLoggable(FINEST)) 
      e.printStackTrace();
  }

  public static final String FAIL_SCHEMA_VALIDATE_INPUT="OWS-04126";

  public static void failSchemaValidateInput(Exception e) {
    // Same shape as noWsdlForValidate under its own key.
    logger.log(SEVERE, FAIL_SCHEMA_VALIDATE_INPUT);
    if(logger.isLoggable(FINEST)) 
      e.printStackTrace();
  }

  /**
   * These keys have no logging method here; callers resolve them through getString or log them on
   * getLogger themselves.
   */
  public static final String INVALID_QRY_STR="OWS-04127";

  public static final String INVALID_WAR_MISSING_WSDD="OWS-04128";

  public static final String FAILED_TO_UNREGISTER_MBEAN="OWS-04129";

  public static void warningFailedToUnregisterMBean(String serviceName, Throwable error) {
    // serviceName fills {0}; the error appears only as a stack trace on standard error at FINEST.
    logger.log(Level.WARNING, FAILED_TO_UNREGISTER_MBEAN, serviceName);
    if(logger.isLoggable(FINEST)) {
      error.printStackTrace();
    }
  }

  public static final String FAILED_TO_INITIALIZE_TIE_CLASS="OWS-04130";
  
  public static void failedToInitializeTieClass(String className, Throwable e) {
      // The text is formatted here by getString with className as {0} and the exception message as
      // {1}, then logged with the exception attached. Since the record has no parameters, the
      // handler does not run MessageFormat over the finished text again.
      logger.log(Level.SEVERE, getString(FAILED_TO_INITIALIZE_TIE_CLASS, className, e.getMessage()),e);     
  }

  public static final String SOAP_MUST_UNDERSTAND_ERROR ="OWS-04131";

  public static final String WARNING_FASTINFOSET_DISABLED ="OWS-04132";
  
  public static void warningFastInfosetDisabled() {
     // Resolves the text through getString before logging, so a missing key logs the key itself
     // after a lookup warning from logFailure.
     logger.log(Level.WARNING, getString(WARNING_FASTINFOSET_DISABLED));   
  }

  /**
   * Further keys without logging methods, for callers to resolve through getString or log on
   * getLogger.
   */
  public static final String MSG_REQUEST_TOO_LONG_VIOLATION = "OWS-04133";

  public static final String DUMP_DESC_WS_REQUEST = "OWS-04134";

  public static final String DUMP_DESC_WS_SERVLET = "OWS-04135";

  public static final String NO_WS_IN_RESTRICTED_JRF = "OWS-04136";

  public static final String DTD_NOT_SUPPORTED = "OWS-04137";
}
