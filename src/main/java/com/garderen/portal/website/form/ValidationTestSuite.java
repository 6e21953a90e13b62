/*
 * Validation routines in the shape Commons Validator invokes: each reads one FormBean property as
 * a string and checks it against variables declared on the Field. On failure each calls
 * putErrorInList, which copies a pre-built Formattable[] message from the potential-errors map
 * into the error list. Boolean routines return pass or fail, and typed routines return the
 * converted value, or null when the input is blank or unconvertible. Blank input adds no error
 * except in validateRequired and validateRequiredIf, and the two length checks skip only a null
 * value. validationTestSuiteClass caches the class object that the logger is built from.
 */
package com.garderen.portal.website.form;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Map;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericTypeValidator;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.ValidatorUtil;

public class ValidationTestSuite {

    /**
     * Default join for validateRequiredIf when field-join is blank; any other join value, ignoring
     * case, is treated as OR.
     */
    private static final String FIELD_OPERATOR_AND = "AND";

    /**
     * Test names expected in field-test[i], matched case-sensitively with equals, so 'null' is not
     * recognised and leaves that dependent's result false.
     */
    private static final String FIELD_TEST_NULL = "NULL";
    private static final String FIELD_TEST_NOTNULL = "NOTNULL";
    private static final String FIELD_TEST_EQUAL = "EQUAL";
    private static final String FIELD_TEST_NOT_EQUAL = "NOTEQUAL";

    private static final String VAR_NAME_FIELD = "field";
    /**
     * These variable names get an [i] suffix per dependent field, e.g. field-test[0] and
     * field-value[0], while the dependent property itself is read from the literal field[i].
     */
    private static final String VAR_NAME_FIELD_INDEXED = "field-indexed";
    private static final String VAR_NAME_FIELD_JOIN = "field-join";
    private static final String VAR_NAME_FIELD_TEST = "field-test";
    private static final String VAR_NAME_FIELD_VALUE = "field-value";
    private static final String VAR_NAME_MASK = "mask";
    /**
     * max and min are shared by the numeric range checks and the length checks, read without any
     * suffix.
     */
    private static final String VAR_NAME_MAXIMUM = "max";
    private static final String VAR_NAME_MINIMUM = "min";

    /**
     * Shared failure reporter for every routine here. It builds the key property::actionName,
     * looks it up in errorMap, and appends the found message array to errorList.
     */
    public static void putErrorInList(ValidatorAction action, Field field, java.util.List errorList, Map errorMap) {

        // A new logger is made on each call; the class it is tied to is loaded once and then
        // reused from validationTestSuiteClass.
        LogWrapper _log = new LogWrapper(validationTestSuiteClass == null ? (validationTestSuiteClass = loadClass("com.garderen.portal.website.form.ValidationTestSuite")) : validationTestSuiteClass, "com.garderen.portal.website.form");

        StringBuffer key = new StringBuffer(16);
        // Key format matters because errorMap must be filled with the same form, e.g. property
        // 'email' under action 'required' gives 'email::required'; 16 is only the buffer's
        // starting capacity.
        key.append(field.getProperty()).append("::").append(action.getName());

        Object tmpVal = errorMap.get(key.toString());
        // Only a Formattable[] value counts, and the whole array is added as one element, so
        // errorList ends up holding arrays rather than individual messages.
        if (tmpVal instanceof Formattable[]) {
            errorList.add(tmpVal);
        } else {
            // A missing key or a value of another type adds nothing to errorList and is only
            // logged, so the caller's false or null result is then the only sign of failure.
            String _msg = "There was an error during validation, however, no message could be found in the potentialErrors map.\n" + "Either the key for the message was not generated correctly, no message was supplied, or the message was not an array of Formattbles.";
            _log.error(_msg);
        }
    }

    /**
     * Checks that the field is not blank; leading/trailing whitespace
     * is ignored.
     */
    public static boolean validateRequired(FormBean bean,
                                           Field field,
                                           ValidatorAction va,
                                           java.util.List errors,
                                           Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        // Blank means null or only whitespace after trimming, so '   ' fails this check.
        if (GenericValidator.isBlankOrNull(value)) {
            ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks that the field is not empty when the tests on its dependent
     * fields, joined by AND or OR, require it.
     */
    public static boolean validateRequiredIf(FormBean bean,
                                             Field field,
                                             ValidatorAction va,
                                             java.util.List errors,
                                             Map errorMap) {
        boolean required = false;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        String fieldJoin = field.getVarValue(VAR_NAME_FIELD_JOIN);

        if (GenericValidator.isBlankOrNull(fieldJoin)) {
            // With field-join unset the dependents are combined with AND.
            fieldJoin = FIELD_OPERATOR_AND;
        }

        if (fieldJoin.equalsIgnoreCase(FIELD_OPERATOR_AND)) {
            // AND starts from true and OR from false, so each dependent's result can be folded in;
            // with no dependents declared, AND leaves the field required and OR leaves it
            // optional.
            required = true;
        }

        // Loop for each field variable declared in the field
        for (int i = 0; ; i++) {
            // Dependents must be numbered from 0 without gaps: the loop stops at the first blank
            // field[i], so declaring field[0] and field[2] only ever reads field[0].
            if (GenericValidator.isBlankOrNull(field.getVarValue("field[" + i + "]"))) {
                break;
            }
            String dependProp = field.getVarValue("field[" + i + "]");
            String dependIndexed = field.getVarValue(VAR_NAME_FIELD_INDEXED + "[" + i + "]");

            // if indexed is true, prefix the dependent property with the
            // indexed part of the current field's key
            if (field.isIndexed() && "true".equalsIgnoreCase(dependIndexed)) {
                String key = field.getKey();
                if ((key.indexOf("[") > -1) && (key.indexOf("]") > -1)) {
                    // Takes everything up to and including the first dot of this field's key, e.g.
                    // key 'items[2].price' gives 'items[2].' and dependent 'qty' becomes
                    // 'items[2].qty'; a key with no dot adds an empty prefix.
                    String ind = key.substring(0, key.indexOf(".") + 1);
                    dependProp = ind + dependProp;
                }
            }

            // The dependent is read from the same bean, and its string is handed as is to the
            // tests below.
            String dependVal = ValidatorUtil.getValueAsString(bean, dependProp);

            boolean this_required = false;
            String dependTest = field.getVarValue(VAR_NAME_FIELD_TEST + "[" + i + "]");
            // NULL and NOTNULL judge emptiness with StringUtils.isEmpty, not with the blank test
            // used in validateRequired.
            if (dependTest.equals(FIELD_TEST_NULL)) {
                this_required = StringUtils.isEmpty(dependVal);
            } else if (dependTest.equals(FIELD_TEST_NOTNULL)) {
                this_required = !StringUtils.isEmpty(dependVal);
            } else if (dependTest.equals(FIELD_TEST_EQUAL)) {
                String dependTestValue = field.getVarValue(VAR_NAME_FIELD_VALUE + "[" + i + "]");
                // EQUAL compares field-value[i] to the dependent ignoring case, so field-value
                // 'yes' matches a dependent 'Yes'.
                this_required = dependTestValue.equalsIgnoreCase(dependVal);
            } else if (dependTest.equals(FIELD_TEST_NOT_EQUAL)) {
                String dependTestValue = field.getVarValue(VAR_NAME_FIELD_VALUE + "[" + i + "]");
                // NOTEQUAL is the exact negation of EQUAL for the same field-value[i].
                this_required = !dependTestValue.equalsIgnoreCase(dependVal);
            }

            if (fieldJoin.equalsIgnoreCase(FIELD_OPERATOR_AND)) {
                // With AND, a single false dependent makes the field optional; e.g. NOTNULL on 'a'
                // and 'b' requires this field only when both are filled.
                required = required && this_required;
            } else {
                // With OR, one true dependent is enough to make the field required.
                required = required || this_required;
            }
        }

        if (required) {
            // Required fields are also checked with StringUtils.isEmpty, which is a different
            // check from validateRequired's isBlankOrNull.
            if (StringUtils.isEmpty(value)) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks that the field matches the regular expression given by the mask.
     */
    public static boolean validateMask(FormBean bean,
                                       Field field,
                                       ValidatorAction va,
                                       java.util.List errors,
                                       Map errorMap) {
        String mask = field.getVarValue(VAR_NAME_MASK);
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        // A blank value or a blank mask skips the check and passes.
        if (!GenericValidator.isBlankOrNull(value) && !GenericValidator.isBlankOrNull(mask)) {
            // The mask is applied as a regular expression to the whole value string.
            if (!GenericValidator.matchRegexp(value, mask)) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks if the field can safely be converted to a byte primitive.
     */
    public static Byte validateByte(FormBean bean,
                                    Field field,
                                    ValidatorAction va,
                                    java.util.List errors,
                                    Map errorMap) {
        Byte result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // formatByte gives null for text that is not a whole number within byte range, e.g.
            // '200'.
            result = GenericTypeValidator.formatByte(value);

            if (result == null) {
                // The error is added only for non-blank text that failed conversion; blank text
                // returns null silently.
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field can safely be converted to a short primitive.
     */
    public static Short validateShort(FormBean bean,
                                      Field field,
                                      ValidatorAction va,
                                      java.util.List errors,
                                      Map errorMap) {
        Short result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Same pattern as validateByte, with short range, so '40000' gives null and an error.
            result = GenericTypeValidator.formatShort(value);

            if (result == null) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field can safely be converted to an int primitive.
     */
    public static Integer validateInteger(FormBean bean,
                                          Field field,
                                          ValidatorAction va,
                                          java.util.List errors,
                                          Map errorMap) {
        Integer result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Same pattern with int range; a decimal such as '3.5' does not convert.
            result = GenericTypeValidator.formatInt(value);

            if (result == null) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field can safely be converted to a long primitive.
     */
    public static Long validateLong(FormBean bean,
                                    Field field,
                                    ValidatorAction va,
                                    java.util.List errors,
                                    Map errorMap) {
        Long result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Same pattern with long range, returning the boxed value for the caller to use.
            result = GenericTypeValidator.formatLong(value);

            if (result == null) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field can safely be converted to a float primitive.
     */
    public static Float validateFloat(FormBean bean,
                                      Field field,
                                      ValidatorAction va,
                                      java.util.List errors,
                                      Map errorMap) {
        Float result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Same pattern for float; the returned Float is the parsed value, not the original
            // text.
            result = GenericTypeValidator.formatFloat(value);

            if (result == null) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field can safely be converted to a double primitive.
     */
    public static Double validateDouble(FormBean bean,
                                        Field field,
                                        ValidatorAction va,
                                        java.util.List errors,
                                        Map errorMap) {
        Double result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Same pattern for double; a null return means blank or unconvertible, and only the
            // error list tells the two apart.
            result = GenericTypeValidator.formatDouble(value);

            if (result == null) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field, as an int, is in the range provided by the min and max variables.
     */
    public static boolean validateIntRange(FormBean bean,
                                           Field field,
                                           ValidatorAction va,
                                           java.util.List errors,
                                           Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
        String sMin = field.getVarValue(VAR_NAME_MINIMUM);
        String sMax = field.getVarValue(VAR_NAME_MAXIMUM);
        if (!GenericValidator.isBlankOrNull(value)) {
            try {
                // min and max are parsed inside the try, so a missing or non-numeric min or max
                // reports an error exactly as a non-integer value does.
                int iValue = Integer.parseInt(value);
                int iMin = Integer.parseInt(sMin);
                int iMax = Integer.parseInt(sMax);

                // Bounds are inclusive: min 1, max 10 accepts '10' and rejects '11'.
                if (GenericValidator.isInRange(iValue, iMin, iMax)) {
                    return true;
                } else {
                    ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                    return false;
                }
            } catch (Exception e) {
                // Any parse failure lands here, e.g. '7.5' for an int range, and is reported with
                // the same message key as an out-of-range value.
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks if the field, as a double, is in the range provided by the min and max variables.
     */
    public static boolean validateDoubleRange(FormBean bean,
                                              Field field,
                                              ValidatorAction va,
                                              java.util.List errors,
                                              Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
        String sMin = field.getVarValue(VAR_NAME_MINIMUM);
        String sMax = field.getVarValue(VAR_NAME_MAXIMUM);
        if (!GenericValidator.isBlankOrNull(value)) {
            try {
                // Double.parseDouble accepts exponent notation, so '1e3' is checked as 1000.0.
                double dValue = Double.parseDouble(value);
                double dMin = Double.parseDouble(sMin);
                double dMax = Double.parseDouble(sMax);

                // Inclusive bounds again: min 0, max 1 accepts '1.0' and rejects '1.01'.
                if (GenericValidator.isInRange(dValue, dMin, dMax)) {
                    return true;
                } else {
                    ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                    return false;
                }
            } catch (Exception e) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            }
        }
        // Reached only for blank input, which passes.
        return true;
    }

    /**
     * Checks if the field, as a float, is in the range provided by the min and max variables.
     */
    public static boolean validateFloatRange(FormBean bean,
                                             Field field,
                                             ValidatorAction va,
                                             java.util.List errors,
                                             Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
        String sMin = field.getVarValue(VAR_NAME_MINIMUM);
        String sMax = field.getVarValue(VAR_NAME_MAXIMUM);
        if (!GenericValidator.isBlankOrNull(value)) {
            try {
                // Same rules as validateDoubleRange, but values are compared at float precision.
                float fValue = Float.parseFloat(value);
                float fMin = Float.parseFloat(sMin);
                float fMax = Float.parseFloat(sMax);

                if (GenericValidator.isInRange(fValue, fMin, fMax)) {
                    return true;
                } else {
                    ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                    return false;
                }
            } catch (Exception e) {
                // Failures from parsing value, min or max all report the same error here.
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks if the field is a valid credit card number.
     */
    public static Long validateCreditCard(FormBean bean,
                                          Field field,
                                          ValidatorAction va,
                                          java.util.List errors,
                                          Map errorMap) {
        Long result = null;
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Returns null when the library rejects the number, which leaves result null and adds
            // the error below.
            result = GenericTypeValidator.formatCreditCard(value);

            if (result == null) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
            }
        }
        return result;
    }

    /**
     * Checks if the field is a valid email address.
     */
    public static boolean validateEmail(FormBean bean,
                                        Field field,
                                        ValidatorAction va,
                                        java.util.List errors,
                                        Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());

        if (!GenericValidator.isBlankOrNull(value)) {
            // Non-blank text is checked by the library's email syntax test; blank passes so that
            // this can be combined with validateRequired.
            if (!GenericValidator.isEmail(value)) {
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks if a field has a maximum length.
     */
    public static boolean validateMaxLength(FormBean bean,
                                            Field field,
                                            ValidatorAction va,
                                            java.util.List errors,
                                            Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
        // The length limit uses the same max variable as the range checks.
        String sMaxLength = field.getVarValue(VAR_NAME_MAXIMUM);

        // Only null skips the check; an empty or all-space string is measured, e.g. '   ' against
        // max 2 fails.
        if (value != null) {
            try {
                int max = Integer.parseInt(sMaxLength);

                if (GenericValidator.maxLength(value, max)) {
                    return true;
                } else {
                    ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                    return false;
                }
            } catch (Exception e) {
                // A missing or non-numeric max is caught here and reported as a failed check.
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks if a field has a minimum length.
     */
    public static boolean validateMinLength(FormBean bean,
                                            Field field,
                                            ValidatorAction va,
                                            java.util.List errors,
                                            Map errorMap) {
        String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
        // The length limit uses the same min variable as the range checks.
        String sMinLength = field.getVarValue(VAR_NAME_MINIMUM);

        // Only null skips the check, so '' against min 1 fails because its length is 0.
        if (value != null) {
            try {
                int min = Integer.parseInt(sMinLength);

                if (GenericValidator.minLength(value, min)) {
                    return true;
                } else {
                    ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                    return false;
                }
            } catch (Exception e) {
                // A missing or non-numeric min is caught and reported like a value that is too
                // short.
                ValidationTestSuite.putErrorInList(va, field, errors, errorMap);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Holds the Class used to build the logger in putErrorInList; it is filled on the first call
     * and reused afterwards.
     */
    static Class validationTestSuiteClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the caller needs no
     * checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
