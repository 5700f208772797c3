/*
 * Dispatches GTP commands by reflection: a command name maps to a public method gtp_<name> taking
 * (String, GtpParameters, StringBuilder), with "-" written as "__". Each handler appends its reply
 * to the builder, and executeCmd returns that text. disableCommands hides names from both lookup
 * and list_commands. The quit handler only sets the terminating flag, which the caller reads after
 * each command.
 */
package net.alromex.gtp.engine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import lombok.extern.java.Log;

/**
 * Supports basic structure for implementing GTP command processing of requests from engine.
 */
@Log
public abstract class GtpEngineProcessor {
    private boolean terminating = false;
    /**
     * Holds names in GTP form, with "-", checked before conversion to method names.
     */
    protected Set<String> disableCommands = new HashSet();

    protected abstract String getName();
    protected abstract String getVersion();

    // Return plain command names in response to list_commands. Method names use __ in place
    // of - in command names.
    private List<String> commandList() {
        ArrayList<String> res = new ArrayList();

        Class<?> cls = this.getClass();
        // getMethods includes inherited public methods; any method starting with gtp_ is listed
        // whatever its parameters, e.g. gtp_kgs__time_settings as "kgs-time_settings".
        Method[] methods = cls.getMethods();
        for (Method method : methods) {
            String name = method.getName();
            if (name.startsWith("gtp_")) {
                name = name.substring(4).replace("__", "-");
                if (disableCommands.contains(name)) {
                    continue;
                }
                res.add(name);
            }
        }

        return res;
    }

    private Method getMethod(String cmd) {
        // The disabled check uses the GTP name; e.g. "kgs-rules" then becomes gtp_kgs__rules, and
        // only a public method with the exact three-parameter signature is found.
        if (disableCommands.contains(cmd)) {
            return null;
        }
        cmd = cmd.replace("-", "__");
        String methodName = "gtp_" + cmd;
        try {
            return this.getClass().getMethod(methodName, String.class, GtpParameters.class, StringBuilder.class);
        } catch (NoSuchMethodException | SecurityException ex) {
            return null;
        }
    }

    /**
     * Execute command and return text to return to caller.
     */
    protected String executeCmd(String cmd, GtpParameters args) throws EngineError {
        StringBuilder sb = new StringBuilder();
        try {
            Method m = getMethod(cmd);
            if (m == null) {
                throw new EngineError("Unknown command " + cmd);
            }
            m.invoke(this, cmd, args, sb);
        } catch (SecurityException ex) {
            throw new EngineError("Security error");
        } catch (IllegalAccessException ex) {
            throw new EngineError("Illegal access");
        } catch (IllegalArgumentException ex) {
            throw new EngineError("Illegal argument");
        } catch (InvocationTargetException ex) {

            // A parameter error thrown by a handler is passed on as it is; any other cause is
            // logged and wrapped with its class name.
            Throwable t = ex.getCause();
            if (t instanceof GtpParameterError) {
                throw (GtpParameterError)t;
            }
            if (t == null) {
                t = ex;
            }

            log.log(Level.SEVERE, "GTP command error", t);
            throw new EngineError("GTP command error: " + t.getClass().getName(), t);
        }

        return sb.toString();
    }

    /**
     * Check if engine should terminate command processing.
     */
    public boolean isTerminating() {
        return terminating;
    }

    // GTP commands

    public void gtp_protocol_version(String cmd, GtpParameters args, StringBuilder out) {
        out.append("2");
    }

    public void gtp_name(String cmd, GtpParameters args, StringBuilder out) {
        out.append(getName());
    }

    public void gtp_version(String cmd, GtpParameters args, StringBuilder out) {
        out.append(getVersion());
    }

    public void gtp_quit(String cmd, GtpParameters args, StringBuilder out) {
        // Only sets the flag; the empty success reply is still written.
        terminating = true;
    }

    public void gtp_known_command(String cmd, GtpParameters args, StringBuilder out) {
        String cmdName = args.nextString();
        Method method = getMethod(cmdName);
        // Appends "true" or "false".
        out.append(method != null);
    }

    public void gtp_list_commands(String cmd, GtpParameters args, StringBuilder out) {
        List<String> cmdList = commandList();
        StringBuilder res = new StringBuilder();
        for (String cmdName : cmdList) {
            // Names are separated by newlines, with none after the last.
            if (res.length() > 0) {
                res.append("\n");
            }
            res.append(cmdName);
        }
        out.append(res);
    }


}
