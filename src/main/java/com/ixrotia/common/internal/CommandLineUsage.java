/*
 * Declares command-line options (switches, named key-value parameters and positional unnamed
 * parameters), parses an argument array against them, and renders a usage text. Callers register
 * options with the add methods, then call parseArgs, then read results through the getters. Each
 * registration also widens the column widths that toString uses to align descriptions. Parsed
 * values are stored on the registered CommandLineParam objects, except unnamed values, which are
 * appended to an array in arrival order and matched to labels by registration position. parseArgs
 * throws a RuntimeException naming the first missing required parameter it finds.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class CommandLineUsage {

	private static final LogWrapper LOG = new LogWrapper(CommandLineUsage.class, "com.ixrotia.common.internal");

	/**
	 * Maps each switch name to its CommandLineParam; the TreeMap keeps names sorted, so the usage
	 * text lists switches alphabetically.
	 */
	Map _switches = new TreeMap();

	Map _namedParams = new TreeMap();

	/**
	 * Keyed by the bare label, while the stored CommandLineParam label carries angle brackets.
	 */
	Map _unnamedParams = new TreeMap();

	/**
	 * Holds unnamed labels in registration order; a label's index here is the index of its value
	 * in _unnamedParamValues.
	 */
	List _unnamedParamLabels = new ArrayList();

	/**
	 * Holds every argument that matched no switch or named param, in command-line order.
	 */
	String[] _unnamedParamValues = new String[0];

	/**
	 * Separates a named parameter's name from its value inside one argument; a space instead means
	 * the value is the following argument.
	 */
	char _paramDelimiter = ':';

	String _usageClass;

	/**
	 * Widest entry printed in the options section, while _maxWhereLength below is the widest in
	 * the Where section; toString pads entries to these widths plus 2.
	 */
	int _maxOptionLength = 0;

	int _maxWhereLength = 0;

	/**
	 * One registered option and its parsed value; a switch has no label and counts as present once
	 * its value is non-null.
	 */
	class CommandLineParam {
		String paramLabel;

		boolean optional = true;

		String value = null;

		String description = "";

		CommandLineParam(String description) {
			this.description = description;
		}

		CommandLineParam(String paramLabel, String description, boolean optional) {
			// The brackets are part of the stored label, and parseArgs strips them again when it
			// checks required unnamed params.
			this.paramLabel = "<" + paramLabel + ">";
			this.optional = optional;
			this.description = description;
		}

		public String getLabel() {
			return paramLabel;
		}

		public boolean isOptional() {
			return optional;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public String getDescription() {
			return description;
		}
	}

	public CommandLineUsage(String usageClass) {
		_usageClass = usageClass;
	}

	public CommandLineUsage(String usageClass, char paramDelimiter) {
		_paramDelimiter = paramDelimiter;
		_usageClass = usageClass;
	}

	public void addSwitch(String uniqueName, String description) {
		CommandLineParam clp = new CommandLineParam(description);
		_switches.put(uniqueName, clp);
		_maxOptionLength = Math.max(_maxOptionLength, uniqueName.length());
	}

	public void addNamedParam(String uniqueName, String paramLabel, String description, boolean optional) {
		CommandLineParam clp = new CommandLineParam(paramLabel, description, optional);
		_namedParams.put(uniqueName, clp);
		if (optional) {
			// This is the printed width of name, delimiter and bracketed label: for name "f" and
			// label "filename", 1 + 8 + 3 = 12, the length of "f:<filename>". Required params
			// widen the Where section instead.
			_maxOptionLength = Math.max(_maxOptionLength, uniqueName.length() + paramLabel.length() + 3);
		} else {
			_maxWhereLength = Math.max(_maxWhereLength, uniqueName.length() + paramLabel.length() + 3);
		}
	}

	public void addUnnamedParam(String paramLabel, String description, boolean optional) {
		CommandLineParam clp = new CommandLineParam(paramLabel, description, optional);
		_unnamedParams.put(paramLabel, clp);
		_unnamedParamLabels.add(paramLabel);
		if (optional) {
			// The extra 2 is for the angle brackets.
			_maxOptionLength = Math.max(_maxOptionLength, paramLabel.length() + 2);
		} else {
			_maxWhereLength = Math.max(_maxWhereLength, paramLabel.length() + 2);
		}
	}

	/**
	 * Returns true only if the switch is registered and parseArgs has seen it; an unregistered
	 * name gives false, not an error.
	 */
	public boolean getSwitch(String uniqueName) {
		CommandLineParam clp = (CommandLineParam) _switches.get(uniqueName);
		if (clp == null) {
			return false;
		}

		if (clp.getValue() == null) {
			return false;
		} else {
			return true;
		}
	}

	public String getNamedParam(String uniqueName) {
		return getNamedParam(uniqueName, null);
	}

	/**
	 * Returns defaultValue both for an unregistered name and for a registered one that was absent
	 * from the command line.
	 */
	public String getNamedParam(String uniqueName, String defaultValue) {
		CommandLineParam clp = (CommandLineParam) _namedParams.get(uniqueName);
		if (clp == null || clp.getValue() == null) {
			return defaultValue;
		}
		return clp.getValue();
	}

	public String[] getUnnamedParams() {
		return _unnamedParamValues;
	}

	public String getUnnamedParam(String paramLabel) {
		return getUnnamedParam(paramLabel, null);
	}

	public String getUnnamedParam(String paramLabel, String defaultValue) {
		int indexOf = _unnamedParamLabels.indexOf(paramLabel);
		// The label's position picks the value, so with labels a and b and only one positional
		// argument, b yields defaultValue, as does an unregistered label.
		if (indexOf <= -1 || indexOf >= _unnamedParamValues.length) {
			return defaultValue;
		}
		return _unnamedParamValues[indexOf];
	}

	public void parseArgs(String[] args) throws Exception {

		for (int i = 0; i < args.length; i++) {
			// Each argument is trimmed first, so " -r " still matches the switch -r.
			String currentArgument = args[i].trim();

			// if the string matches a switch, note it
			CommandLineParam clp = (CommandLineParam) _switches.get(currentArgument);
			if (clp != null) {
				clp.setValue("true");
			} else {
				// string doesn't match a switch...
				if (_paramDelimiter == ' ') {
					// the parameter name is this string, its value is the next one
					clp = (CommandLineParam) _namedParams.get(currentArgument);
					if (clp != null) {
						// A named param given as the last argument has no following value.
						if (i + 1 >= args.length) {
							throw new RuntimeException("Missing Parameter: " + clp.getLabel());
						}
						clp.setValue(args[i + 1].trim());
						// Skips the value just consumed so the loop does not parse it again as an
						// argument.
						i++;
					} else {
						moveToUnnamedArray(currentArgument);
					}
				} else {
					// Splits at the first delimiter only, so "f:a:b" gives key "f" and value
					// "a:b"; an unknown key sends the whole string to the unnamed values.
					int delimiterIndex = currentArgument.indexOf(_paramDelimiter);
					if (delimiterIndex > -1) {
						String key = currentArgument.substring(0, delimiterIndex);

						// separate the current string into a parameter name and
						// value
						clp = (CommandLineParam) _namedParams.get(key);

						if (clp != null) {
							clp.setValue(currentArgument.substring(delimiterIndex + 1, currentArgument.length()));
						} else {
							moveToUnnamedArray(currentArgument);
						}
					} else {
						moveToUnnamedArray(currentArgument);
					}
				}
			}

		}

		// Required checks run after all arguments are read, so command-line order does not matter;
		// names are visited in sorted order, so the exception names the alphabetically first
		// missing one.
		Iterator elements = _namedParams.values().iterator();
		while (elements.hasNext()) {
			CommandLineParam clp = (CommandLineParam) elements.next();

			// look for all the required named params that are
			// missing
			if (clp.getValue() == null && clp.isOptional() == false) {
				throw new RuntimeException("Missing Parameter: " + clp.getLabel());
			}
		}

		Iterator unnamedIterator = _unnamedParams.values().iterator();
		while (unnamedIterator.hasNext()) {
			CommandLineParam param = (CommandLineParam) unnamedIterator.next();
			if (param.isOptional()) {
				continue;
			}

			// strip the surrounding angle brackets from the label
			String label = param.getLabel().substring(1, param.getLabel().length() - 1);

			// A required unnamed param counts as present when enough positional arguments arrived
			// to reach its label's index.
			String currentValue = getUnnamedParam(label);
			if (currentValue == null) {
				throw new RuntimeException("Missing Parameter: " + param.getLabel());
			}
		}
	}

	/**
	 * Grows the array by one and appends, preserving arrival order.
	 */
	private synchronized void moveToUnnamedArray(String arg) {
		String[] temp = new String[_unnamedParamValues.length + 1];
		System.arraycopy(_unnamedParamValues, 0, temp, 0, _unnamedParamValues.length);
		temp[temp.length - 1] = arg;
		_unnamedParamValues = temp;

	}

	/**
	 * Demonstration: with arguments "-r f:a.txt x.txt" it prints true for -r, "a.txt" for f, and
	 * "x.txt" as both Unnamed(0) and file1. Without a positional argument, parseArgs throws for
	 * <file1>, and the stack trace prints before the usage text.
	 */
	public static void main(String[] args) {
		CommandLineUsage clu = new CommandLineUsage("CommandLineUsage");
		clu
				.addSwitch(
						"-r",
						"this is a test of a switch... called -r in this case.  I wonder what it does?  asdfasdfa asd asd as asd f as  ads fasdf asdfa.");
		clu.addNamedParam("f", "filename", "the filename to execute this particular command on", true);
		clu.addUnnamedParam("file1", "is the first file to add to the list of files....", false);
		try {
			clu.parseArgs(args);
			System.out.println("-r: " + clu.getSwitch("-r"));
			System.out.println("f: " + clu.getNamedParam("f"));
			String[] unnamed = clu.getUnnamedParams();
			for (int i = 0; i < unnamed.length; i++) {
				System.out.println("Unnamed(" + i + "): " + unnamed[i]);
			}

			System.out.println("file1: " + clu.getUnnamedParam("file1"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(clu.toString());
	}

	/**
	 * Breaks text at spaces into lines of about wrapAt - indent characters, starting each new line
	 * with indent spaces. The first line gets no indent because the caller has already padded to
	 * that column.
	 */
	public String wrapString(String unWrappedString, int indent, int wrapAt) {
		// Short text is returned as is, without the trailing space the loop adds after each word.
		if (unWrappedString.length() < (wrapAt - indent)) {
			return unWrappedString;
		}
		StringBuffer buf = new StringBuffer();
		int currentLineLength = 0;
		StringTokenizer tokenizer = new StringTokenizer(unWrappedString, " ");
		while (tokenizer.hasMoreElements()) {
			String nextWord = (String) tokenizer.nextElement();
			// The count covers word lengths but not the appended spaces. toString passes indent 18
			// and wrapAt 78 when the width is 12, so a line holds 60 characters of words.
			if (currentLineLength + nextWord.length() > wrapAt - indent) {
				buf.append('\n');
				for (int i = 0; i < indent; i++) {
					buf.append(' ');
				}
				currentLineLength = 0;
			}
			buf.append(nextWord);
			currentLineLength += nextWord.length();
			buf.append(' ');
		}

		return buf.toString();
	}

	/**
	 * Builds three parts: a synopsis line listing required named params and every unnamed label
	 * (<x> for required, [x] for optional), a Where section for required params, and a Where
	 * [options] include section for switches and optional params.
	 */
	public String toString() {
		/** start by constructing the first line of the usage **/
		// catch all the named and unnamed params to display:
		// 1 display only required parameters in this section
		StringBuffer paramsBuf = new StringBuffer();
		Iterator names = _namedParams.keySet().iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			CommandLineParam clp = (CommandLineParam) _namedParams.get(name);
			if (!clp.isOptional()) {
				paramsBuf.append(' ');
				paramsBuf.append(name);
				paramsBuf.append(_paramDelimiter);
				paramsBuf.append(clp.getLabel());
			}
		}
		Iterator names2 = _unnamedParamLabels.iterator();
		while (names2.hasNext()) {
			String name = (String) names2.next();
			CommandLineParam clp = (CommandLineParam) _unnamedParams.get(name);
			if (!clp.isOptional()) {
				paramsBuf.append(" <");
				paramsBuf.append(name);
				paramsBuf.append('>');
			} else {
				paramsBuf.append(" [");
				paramsBuf.append(name);
				paramsBuf.append(']');
			}
		}

		StringBuffer usage = new StringBuffer();
		usage.append("Usage: ");
		usage.append(_usageClass);
		// The options marker and section appear when any switch is registered or any optional
		// param has widened _maxOptionLength.
		if (_switches.size() + _maxOptionLength > 0) {
			usage.append(" ");
			usage.append("[options]");
		}
		usage.append(paramsBuf.toString());
		usage.append('\n');
		usage.append('\n');

		// put out required parameters:
		if (_maxWhereLength > 0) {
			usage.append("Where:\n");
			Iterator keys = _namedParams.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				CommandLineParam clp = (CommandLineParam) _namedParams.get(key);
				if (!clp.isOptional()) {
					usage.append("    ");
					usage.append(key);
					usage.append(_paramDelimiter);
					usage.append(clp.getLabel());
					// Padding runs from the printed width to _maxWhereLength + 2, so after the
					// 4-space indent every description starts at column _maxWhereLength + 6, the
					// indent given to wrapString. With width 12, "f:<filename>" gets 2 spaces.
					for (int i = key.length() + clp.getLabel().length() + 1; i < (_maxWhereLength + 2); i++) {
						usage.append(' ');
					}
					usage.append(wrapString(clp.getDescription(), _maxWhereLength + 6, 78));
					usage.append('\n');
				}
			}
			Iterator labels = _unnamedParamLabels.iterator();
			while (labels.hasNext()) {
				String label = (String) labels.next();
				CommandLineParam clp = (CommandLineParam) _unnamedParams.get(label);
				if (!clp.isOptional()) {
					usage.append("    ");
					usage.append(clp.getLabel());
					for (int i = clp.getLabel().length(); i < (_maxWhereLength + 2); i++) {
						usage.append(' ');
					}
					usage.append(wrapString(clp.getDescription(), _maxWhereLength + 6, 78));
					usage.append('\n');
				}
			}
			usage.append('\n');
		}

		// put out optional parameters/switches
		if (_switches.size() + _maxOptionLength > 0) {
			usage.append("Where [options] include:\n");
			Iterator keys = _switches.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				CommandLineParam clp = (CommandLineParam) _switches.get(key);
				usage.append("    ");
				usage.append(key);
				for (int i = key.length(); i < (_maxOptionLength + 2); i++) {
					usage.append(' ');
				}
				usage.append(wrapString(clp.getDescription(), _maxOptionLength + 6, 78));
				usage.append('\n');
			}
			Iterator keys2 = _namedParams.keySet().iterator();
			while (keys2.hasNext()) {
				String key = (String) keys2.next();
				CommandLineParam clp = (CommandLineParam) _namedParams.get(key);
				if (clp.isOptional()) {
					usage.append("    ");
					usage.append(key);
					usage.append(_paramDelimiter);
					usage.append(clp.getLabel());
					for (int i = key.length() + clp.getLabel().length() + 1; i < (_maxOptionLength + 2); i++) {
						usage.append(' ');
					}
					usage.append(wrapString(clp.getDescription(), _maxOptionLength + 6, 78));
					usage.append('\n');
				}
			}
			Iterator labels = _unnamedParamLabels.iterator();
			while (labels.hasNext()) {
				String label = (String) labels.next();
				CommandLineParam clp = (CommandLineParam) _unnamedParams.get(label);
				if (clp.isOptional()) {
					usage.append("    ");
					// Optional unnamed labels print here without brackets, although their width
					// counted 2 for them.
					usage.append(label);
					for (int i = label.length(); i < (_maxOptionLength + 2); i++) {
						usage.append(' ');
					}
					usage.append(wrapString(clp.getDescription(), _maxOptionLength + 6, 78));
					usage.append('\n');
				}
			}
			usage.append('\n');
		}

		return usage.toString();
	}
}
