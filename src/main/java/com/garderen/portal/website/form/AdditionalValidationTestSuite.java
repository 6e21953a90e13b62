/*
 * Date check in the same calling shape as ValidationTestSuite. It reads the bean property as a
 * string and parses it with the field's date-pattern variable, or else date-pattern-strict, or
 * else the locale's default format. It returns the Date and reports failure through
 * ValidationTestSuite.putErrorInList. A blank value returns null without adding any error.
 */
package com.garderen.portal.website.form;

import com.garderen.portal.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.GenericTypeValidator;
import org.apache.commons.validator.GenericValidator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.commons.validator.ValidatorUtil;

public class AdditionalValidationTestSuite {

   // Attribute names used in validation rules
   private static final String VAR_NAME_DATE_PATTERN = "date-pattern";
   /**
    * Only one pattern is ever applied: when both variables are set, date-pattern wins and the
    * strict one is ignored.
    */
   private static final String VAR_NAME_DATE_PATTERN_STRICT = "date-pattern-strict";     

   public AdditionalValidationTestSuite()
   {
   }
   
   /**
    *  The date validation routine.
    * 
    * @param bean
    * @param field
    * @param action
    * @param currentErrors
    * @param potentialErrors
    * @param locale
    */
   public static Date validateDate(FormBean bean,
                                   Field field,
                                   ValidatorAction action,
                                   List currentErrors,
                                   Map potentialErrors,
                                   Locale locale
                                   )
   {
      Date result = null;
      String value = ValidatorUtil.getValueAsString(bean, field.getProperty());
         
      String datePattern = field.getVarValue(VAR_NAME_DATE_PATTERN);
      String datePatternStrict = field.getVarValue(VAR_NAME_DATE_PATTERN_STRICT);

      if (!GenericValidator.isBlankOrNull(value)) 
      { 
          if (!StringUtils.isEmpty(datePattern))
          {
             result = GenericTypeValidator.formatDate(value, datePattern, false);
          }
          
          else if (!StringUtils.isEmpty(datePatternStrict))
          {
              // Strict parsing also rejects input whose length differs from the pattern's, e.g.
              // '1/2/2020' against 'MM/dd/yyyy'.
              result = GenericTypeValidator.formatDate(value, datePatternStrict, true);
          }

          // If no patterns specified in validation rule
          else 
          {
              result = GenericTypeValidator.formatDate(value, locale);
          }

          // A null result here always means the text could not be parsed, because blank input
          // never reaches this point.
          if (result == null) 
          {
             ValidationTestSuite.putErrorInList(action, field, currentErrors, potentialErrors);
          }
      }
      return result;
   }
}
