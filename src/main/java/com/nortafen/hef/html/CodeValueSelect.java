/*
 * Builds an HTML select from code/value pairs, creating one option from each pair's value and code
 * and marking the options whose code equals the given code. setSelected later moves the selection
 * by comparing each option's value attribute with a code.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.shared.CodeValuePairI;

import java.util.Enumeration;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

public class CodeValueSelect extends Select {

  public CodeValueSelect(String name, CodeValuePairI[] optionValues, String selectedCode) {
    super(name);
    setOptions(optionValues, selectedCode);
  }

  protected void setOptions(CodeValuePairI[] optionValues, String selectedCode) {

    // A null array adds no options, while an empty array adds an empty set.
    if (optionValues == null) {
      return;
    }
		
    Option[] options = new Option[optionValues.length];
    for (int i = 0; i < optionValues.length; i++) {
      Option option = new Option(optionValues[i].getValue(), optionValues[i].getCode(), optionValues[i].getValue());
      options[i] = option;

      // Each pair's code must not be null; a null selectedCode marks nothing, and duplicate codes
      // are all marked.
      if (optionValues[i].getCode().equals(selectedCode)) {
        option.setSelected(true);
      }
    }

    addElement(options);
  }

  public void setSelected(String code) {
    Enumeration enumeration = elements();
    while (enumeration.hasMoreElements()) {
      Object element = enumeration.nextElement();
      if (element instanceof Option) {
        Option option = (Option)element;
				
        // Every option that does not match is cleared, so a single call replaces the earlier
        // selection.
        if (option.getAttribute("value").equals(code)) {
          option.setSelected(true);
        } else {
          option.setSelected(false);
        }
      }
    }
  }
}
