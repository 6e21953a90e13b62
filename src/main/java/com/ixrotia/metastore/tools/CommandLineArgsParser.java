/*
 * Parses command-line arguments against a set of registered dash-prefixed parameter names and
 * prints a help listing for them. Parameters must be registered with addNamedParam before
 * parseArgs runs, because only registered names are recognised. Each parse replaces the previous
 * results, which getNamedParam and getSwitch then read. printHelp uses the same registration data
 * and lists required parameters before optional ones.
 */
package com.ixrotia.metastore.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CommandLineArgsParser {

    private String name;
    /**
     * Maps each registered name to a small map that holds its description under DESC_KEY and its
     * optional flag under OPT_KEY.
     */
    private Map paramsMetaData = new HashMap();
    private Map paramsToArgs = new HashMap();
    private Set requiredParams = new HashSet();

    static final String DESC_KEY = "DESC";
    static final String OPT_KEY = "OPT";
    static final int PRINT_HELP_LINE_LENGTH = 80;

    public CommandLineArgsParser(String name) {
        this.name = name;
    }

    public void parseArgs(String args[]) throws Exception {

        paramsToArgs.clear();

        for (int i = 0; i < args.length; i++) {
            if (isParamName(args[i])) {

                String paramName = args[i];
                String paramValue = new String();
                // Each following token up to the next registered name is joined with single spaces
                // to form the value; with -in and -v registered, [-in, a, b, -v] gives -in = "a b"
                // and -v = "". Tokens before the first registered name are ignored, unregistered
                // dash tokens become part of a value, and a repeated name keeps its last value.
                while ( (i + 1 < args.length) && (!isParamName(args[i + 1])) ) {
                    i ++;
                    if (paramValue.length() > 0) {
                        paramValue += " ";
                    }
                    paramValue += args[i];
                }
                paramsToArgs.put(paramName, paramValue);
            }
        }
        // check that required named parameters are provided
        if (requiredParams.size() > 0 && (! paramsToArgs.keySet().containsAll(requiredParams)) ) {
            // Only presence is checked, so a required parameter given with no value still passes.
            throw new Exception("Required parameter is missing");
        }
    }

    private boolean isParamName(String arg) {

        boolean result = false;

        if (arg.startsWith("-")) {
            result = paramsMetaData.keySet().contains(arg);
        }

        return result;
    }

    public void addNamedParam(String paramName, String paramDesc, boolean isOptional) {

        if (paramName.startsWith("-")) {
            Map paramMap = new HashMap();
            paramMap.put(DESC_KEY, paramDesc);
            paramMap.put(OPT_KEY, new Boolean(isOptional));

            paramsMetaData.put(paramName, paramMap);

            if (!isOptional) {
                // A name stays required once added, even if it is later registered again as
                // optional.
                requiredParams.add(paramName);
            }
        } else {
            throw new IllegalArgumentException("Parameter name must start with -");
        }
    }

    public String getNamedParam(String paramName) {
        return ((String) paramsToArgs.get(paramName));
    }

    public boolean getSwitch(String paramName) {
        return paramsToArgs.containsKey(paramName);
    }

    Map getParameterData() {
        // Returns the live metadata map, so changes made by the caller affect later parsing and
        // help output.
        return paramsMetaData;
    }

    public void printHelp() {

        List requiredParams = new ArrayList();
        List optionalParams = new ArrayList();

        // Order within each group follows HashMap iteration and is unspecified.
        Iterator i = paramsMetaData.keySet().iterator();
        while (i.hasNext()) {

            String name = (String) i.next();
            String desc = (String) ((Map) paramsMetaData.get(name)).get(DESC_KEY);
            Boolean opt = (Boolean) ((Map) paramsMetaData.get(name)).get(OPT_KEY);
            String[] temp = {name, desc};
            if (!opt.booleanValue()) {
                requiredParams.add(temp);
            } else {
                optionalParams.add(temp);
            }
        }

        // The loop's local name is out of scope here, so this prints the parser name given to the
        // constructor.
        System.out.println("\n"+name+"\n");

        // print required parameters first
        if (requiredParams.size() > 0) {
            System.out.println("[Required] parameters:\n");
            printParamList(requiredParams);
        }

        // print optional parameters
        if (optionalParams.size() > 0) {
            System.out.println("[Optional] parameters:\n");
            printParamList(optionalParams);
        }
    }

    private void printParamList(List params) {

        Iterator j = params.iterator();
        while (j.hasNext()) {
            String [] temp = (String[])j.next();
            printWrapped(temp[0]);
            printWrapped(temp[1]);

            System.out.println("\n");
        }
    }

    private void printWrapped(String line) {

        int maxLineLength = PRINT_HELP_LINE_LENGTH;

        // Splits at fixed 80-character points rather than at word boundaries and trims each piece;
        // a 170-character description prints as lines of 80, 80 and 10 characters.
        while (line.length() > maxLineLength) {
            System.out.println(line.substring(0, maxLineLength).trim());
            line = line.substring(maxLineLength, line.length());
        }

        System.out.println(line.trim());
    }
}
