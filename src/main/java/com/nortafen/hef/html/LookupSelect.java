/*
 * Drop-down list built from LookupI items, each option taking the item's code and description; the
 * option whose code matches a given code is marked selected.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.shared.LookupI;

import java.util.Enumeration;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

public class LookupSelect extends Select {

    public LookupSelect(String name, LookupI[] optionValues, String selectedCode) {
        super(name);
        setOptions(optionValues, selectedCode);
    }

    /**
     * A null array adds nothing. Codes are compared with equals, so a null selectedCode selects
     * nothing, while an item with a null code throws NullPointerException.
     */
    protected void setOptions(LookupI[] optionValues, String selectedCode) {
        if(optionValues == null)
            return;
        Option[] options = new Option[optionValues.length];
        int i;
        for(i = 0; i < optionValues.length; i++) {
            Option option = new Option(optionValues[i].getCode(), optionValues[i].getCode(), optionValues[i].getDescription());
            if(optionValues[i].getCode().equals(selectedCode))
                option.setSelected(true);
            options[i] = option;
        }

        addElement(options);
    }

    /**
     * Visits the select's elements, selecting each Option whose value attribute equals code and
     * clearing all others, so options that share a code all end up selected.
     */
    public void setSelected(String code) {
        Enumeration enumeration = elements();
        Object element;
        while(enumeration.hasMoreElements()) {
            element = enumeration.nextElement();
            if((element instanceof Option)) {
                Option option = (Option)element;
                if((option.getAttribute("value")).equals(code))
                    option.setSelected(true);
                else
                    option.setSelected(false);
            }
        }
    }
}
