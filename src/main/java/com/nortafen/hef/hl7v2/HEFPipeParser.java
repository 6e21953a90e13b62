package com.nortafen.hef.hl7v2;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Type;
import ca.uhn.hl7v2.parser.EncodingCharacters;
import ca.uhn.hl7v2.parser.Escape;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

/**
 * Pipe parser that can fill one HL7 field into an existing Type, using the encoding characters set
 * on this instance.
 */
public class HEFPipeParser extends PipeParser {

  // these are initialized when the encoding characters change
  protected EncodingCharacters mEncodingCharacters;
  protected String mComponentSeparator;
  protected String mSubcomponentSeparator;

  public HEFPipeParser() {
    // initialize default encoding characters
    setEncodingCharacters(null);
  }

  public HEFPipeParser(EncodingCharacters ec) {
    // initialize ec
    setEncodingCharacters(ec);
  }

  /**
   * A null argument uses '|' as the field separator and passes null for the other encoding
   * characters. The cached separator strings are rebuilt on every call, so parseField always
   * splits with the current set.
   */
  public void setEncodingCharacters(EncodingCharacters ec) {
    if (ec == null) {
      mEncodingCharacters = new EncodingCharacters('|', null);
    } else {
      mEncodingCharacters = ec;
    }

    // Kept as Strings because split takes a String separator.
    mComponentSeparator    = String.valueOf(mEncodingCharacters.getComponentSeparator());
    mSubcomponentSeparator = String.valueOf(mEncodingCharacters.getSubcomponentSeparator());
  }

  /**
   ***************************************************************************
   * Parses an HL7 Field directly into a given Type. The field is split into
   * components and subcomponents, each value is unescaped and set on the
   * primitive at the matching Terser position; null values are left as null.
   *
   * @param destinationType the type into which the value is to be set
   * @param field The field to parse
   */
  public void parseField(Type destinationType, String field) throws HL7Exception {
    // first split by the component separator
    String[] components = split(field, mComponentSeparator);
    
    for (int i = 0; i < components.length; ++i) {
      // split the component by sub component separator
      String[] subComponents = split(components[i], mSubcomponentSeparator);
      for (int j = 0; j < subComponents.length; ++j) {
        String val = subComponents[j];
        // Null pieces skip unescaping and are set on the primitive as null.
        if (val != null) {
          val = Escape.unescape(val, mEncodingCharacters);
        }

        // set the value on the primitive at this position
        Terser.getPrimitive(destinationType, i+1, j+1).setValue(val);
      } // for j
    } // for i
  }
}
