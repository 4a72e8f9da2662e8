/*
 * Abstract base for the web services dumps: subclasses supply owner, name, categories and
 * executeDump, while this class holds the DumpTargetContext that the agent fills with runtime
 * objects and provides helpers for argument definitions, argument reading and resource bundle
 * text. The target context must be set before executeDump runs, since the subclasses read their
 * inputs from mCtx.
 */
package oracle.j2ee.ws.server.diagnostics.dump;

import java.util.ResourceBundle;

import oracle.dfw.common.ArgumentType;
import oracle.dfw.dump.ComponentDiagnosticDump;
import oracle.dfw.dump.DumpContext;
import oracle.j2ee.ws.server.ServerMessages;

public abstract class BaseDiagnosticDump extends ComponentDiagnosticDump{

	public static final String DUMP_OWNER = "webservices";
	public static final String RESOURCE_BUNDLE_FQN = ServerMessages.getResourceBundleName();
	public static final String DUMP_SUFFIX_TXT = ".txt";
	public static final String DUMP_SUFFIX_DMP = ".dmp";
	public static final String DUMP_SUFFIX_ZIP = ".zip";
	/**
	 * Lists only the text and dump suffixes; the zip suffix is defined but is not part of this
	 * array.
	 */
	public static final String[] DUMP_SUFFIXES= {DUMP_SUFFIX_TXT,DUMP_SUFFIX_DMP};

	/**
	 * Shared with the agent, which can add entries such as the processor after the dump has been
	 * registered.
	 */
	protected DumpTargetContext mCtx;
	protected String mDesc;

    public void setTargetContext(DumpTargetContext ctx) {
            mCtx = ctx;
    }

    public DumpTargetContext getTargetContext() {
            return mCtx;
    }

    protected void defineParamRequired(String name, ArgumentType type, String paramDescKey)
    {
            defineParam(name, type, true, paramDescKey);
    }

    protected void defineParamOptional(String name, ArgumentType type, String paramDescKey)
    {
            defineParam(name, type, false, paramDescKey);
    }

    /**
     * The first resolved text is cached in mDesc, so later calls return that cached value whatever
     * key they pass.
     */
    protected String getDesc(String descKey) {
            if (mDesc == null) {
                    mDesc = ResourceBundle.getBundle(RESOURCE_BUNDLE_FQN).getString(descKey);
                    if (mDesc == null) {
                            mDesc = descKey;
                    }
            }
            return mDesc;
    }

    protected String getParamString(DumpContext ctx, String paramName)
    {
            return getParamString(ctx, paramName, "");
    }

    protected String getParamString(DumpContext ctx, String paramName,
                                    String defaultVal)
    {
            // Any null from the arguments lookup is replaced by defaultVal, so callers never
            // receive null when the default is non-null.
            String result =
                            ctx.getArguments().getString(paramName, defaultVal);
            if (result == null) {
                    result = defaultVal;
            }
            return result;
    }

    protected boolean getParamBoolean(DumpContext ctx, String paramName)
    {
            // An absent boolean argument defaults to true.
            return getParamBoolean(ctx, paramName, true);
    }

    protected boolean getParamBoolean(DumpContext ctx, String paramName,
                                      boolean defaultVal)
    {
            return ctx.getArguments().getBool(paramName, defaultVal);
    }

    protected String getMessage(String msgID){
          return getMessage(msgID,null);
    }

    protected String getMessage(String msgID, Object[] params){
          // Messages are formatted through ServerMessages, using the same source as
          // RESOURCE_BUNDLE_FQN.
          return ServerMessages.getString(msgID, params);
    }

    private void defineParam(String name, ArgumentType type, boolean required, String paramDescKey)
    {
            // Argument descriptions are resolved from the same bundle as the dump descriptions.
            defineArgument(name, type, required, RESOURCE_BUNDLE_FQN, paramDescKey);
    }



}
