/*
 * Turns a parenthesised filter string, held as bytes, into a tagged encoding written through
 * BitWriter. getFilter parses once, lazily. parseFilter reads '(' followed by either an operator
 * character ('&', '|' or '!') or a single comparison. An operator is wrapped around each
 * sub-filter that nextSubFilter finds, and a comparison is handled by parseComparison. Each
 * sub-filter is a new FilterParser over the same byte array, starting at its own '(', so nesting
 * recurses through getFilter. Index overruns from malformed input become AsnException code 335.
 */
package ObroVo;

import java.io.ByteArrayOutputStream;

class FilterParser {
   /**
    * Cached encoding, null until the first parse; parsing advances pos, so the cache keeps a
    * second getFilter call from re-reading the input.
    */
   private BitWriter result = null;
   private byte[] data;
   /**
    * Index of the next byte to read; it starts at this filter's '(' and every parsing step
    * advances it.
    */
   private int pos;

   FilterParser(byte[] data, int pos) {
      this.data = data;
      this.pos = pos;
   }

   // Returns a parser for the next parenthesised sub-filter, or null when none follows.
   private FilterParser nextSubFilter() throws AsnException {
      // Skips spaces and the control bytes 9 to 13 between sub-filters.
      while ((char) this.data[this.pos] == 32 || (char) this.data[this.pos] >= 9 && (char) this.data[this.pos] <= 13) {
         ++this.pos;
      }

      int par = 0;
      int start = this.pos;
      // Any byte other than '(' (normally the enclosing operator's closing ')') yields null, which
      // ends the loop in parseFilter.
      if(this.data[this.pos] != 40) {
         return null;
      } else {
         // Scans to the matching ')' by counting parentheses; a backslash skips the byte after it,
         // so an escaped paren is not counted. For '(a=1)(b=2)' at pos 0 it returns a parser at 0
         // and leaves pos at 5.
         do {
            if(this.pos >= this.data.length) {
               throw new AsnException(335, "Error in filter.");
            }

            switch(this.data[this.pos++]) {
            case 40:
               ++par;
               break;
            case 41:
               --par;
               break;
            case 92:
               ++this.pos;
            }
         } while(par != 0);

         return new FilterParser(this.data, start);
      }
   }

   /**
    * Splits the text before ":=" into attribute and matching rule. 'cn:dn:rule' gives attribute
    * 'cn', rule 'rule' and a true dnAttributes flag, while 'cn:rule' gives the same split with the
    * flag false. Empty parts are left out, but the value and the flag are always written before
    * the whole is wrapped with tag 169.
    */
   private void addFilterParts(BitWriter filter, String description, String value) {
       int index = description.indexOf(":dn");
       String matchingRule = "";
       String attribute = "";
       boolean dnAttributes = index >= 0;
       if(dnAttributes) {
           attribute = description.substring(0, index);
           matchingRule = index + 4 <= description.length() ? description.substring(index + 4) : "";
       } else {
           index = description.indexOf(":");
           if(index > -1) {
               attribute = description.substring(0, index);
               matchingRule = description.substring(index + 1);
           } else {
               attribute = description;
           }
       }

       if(matchingRule.length() > 0) {
           filter.writeTagged(StringUtil.toBytes(matchingRule), 129);
       }

       if(attribute.length() > 0) {
           filter.writeTagged(StringUtil.toBytes(attribute), 130);
       }

       filter.writeTagged(StringUtil.toBytes(value), 131);
       filter.writeTaggedBoolean(dnAttributes, 132);
       filter.wrap(169);
   }

   /**
    * A backslash before a hex digit takes the next two characters as one hex byte, so '\41'
    * becomes the single byte 0x41; before any other byte it takes that byte literally, so '\)'
    * becomes ')'.
    */
   private String unescape(String value) {
      byte[] raw = StringUtil.toBytes(value);
      ByteArrayOutputStream buff = new ByteArrayOutputStream();
      for(int i = 0; i < raw.length; ++i) {
         byte ch = raw[i];
         if(ch == 92) {
            byte next = raw[i + 1];
            if((next < 48 || next > 57) && (next < 65 || next > 70) && (next < 97 || next > 102)) {
               ch = raw[++i];
            } else {
               ch = HexDecoder.decodeByte(raw, i + 1);
               i += 2;
            }
         }
         buff.write(ch);
      }
      byte[] out = buff.toByteArray();
      return StringUtil.fromBytes(out, 0, out.length);
   }

   private void skipToEquals() {
      while(this.data[this.pos] != 61) {
         ++this.pos;
      }

   }

   /**
    * Parses one comparison starting at the attribute name. The byte before '=' picks the tag: ':'
    * means extensible match, '<' 166, '>' 165, '~' 168, otherwise 0 until the value is read. The
    * value loop refines 0: a leading '*' makes 135 (present) and a leading plain byte makes 163. A
    * later '*' or byte turns either into 164 (substrings), whose pieces are tagged 128 initial,
    * 129 any and 130 final.
    */
   private BitWriter parseComparison() throws AsnException {
      int start = this.pos;
      int tag = 0;
      BitWriter filter = new BitWriter();
      BitWriter substrings = null;

      try {
         this.skipToEquals();
         switch(this.data[this.pos - 1]) {
         case 58:
            String description = StringUtil.fromBytes(this.data, start, this.pos - 1 - start);
            // The assertion runs from after '=' to the first ')' beyond its first byte; this path
            // never advances pos.
            String assertion = StringUtil.fromBytes(this.data, this.pos + 1, this.data.length - (this.pos + 1));
            if (assertion.indexOf(")") > 0) {
               assertion = assertion.substring(0, assertion.indexOf(")"));
            }
            assertion = this.unescape(assertion);

            this.addFilterParts(filter, description, assertion);
            BitWriter wrapper = new BitWriter();
            wrapper.append(filter);
            return wrapper;
         case 60:
            tag = 166;
            break;
         case 62:
            tag = 165;
            break;
         case 126:
            tag = 168;
         }

         // For '<', '>' and '~' the operator byte is kept out of the attribute name: in 'age>=5'
         // the atom is 'age', not 'age>'.
         int atom_len = tag == 0?this.pos:this.pos - 1;
         byte[] atom = new byte[atom_len - start];
         System.arraycopy(this.data, start, atom, 0, atom_len - start);
         filter.writeOctetString(atom);
         // Steps over '=' to the first value byte.
         ++this.pos;
         ByteArrayOutputStream atom_buff = new ByteArrayOutputStream();

         // Trace for 'cn=ab*c)': 'a' sets 163, '*' switches to 164 and writes 'ab' as the initial
         // piece, 'c' is buffered, and ')' writes 'c' as the final piece, closes the substrings
         // sequence and wraps with 164.
         while(true) {
            byte ch = this.data[this.pos++];
            if(ch == 42) {
               switch(tag) {
               case 0:
                  tag = 135;
                  break;
               case 135:
                  tag = 164;
                  substrings = new BitWriter();
                  break;
               case 163:
                  tag = 164;
                  substrings = new BitWriter();
                  substrings.writeTagged(atom_buff.toByteArray(), 128);
                  break;
               case 164: {
                  byte[] chunk = atom_buff.toByteArray();
                  if(chunk.length > 0) {
                     substrings.writeTagged(chunk, 129);
                  }
                  break;
               }
               // A '*' inside a '<', '>' or '~' value is rejected.
               default:
                  throw new AsnException(335, "Error in filter.");
               }

               atom_buff = new ByteArrayOutputStream();
            } else {
               if(ch == 41) {
                  switch(tag) {
                  // 'cn=*' encodes only the attribute name under tag 135, with no further
                  // wrapping.
                  case 135: {
                     BitWriter present = new BitWriter();
                     present.writeTagged(atom, tag);
                     return present;
                  }
                  case 163:
                  case 165:
                  case 166:
                  case 168:
                     filter.writeOctetString(atom_buff.toByteArray());
                     break;
                  case 164: {
                     byte[] finalPart = atom_buff.toByteArray();
                     if(finalPart.length > 0) {
                        substrings.writeTagged(finalPart, 130);
                     }

                     substrings.toSequence();
                     filter.append(substrings);
                  }
                  }

                  filter.wrap(tag);
                  return filter;
               }

               // On the first value byte, tag 0 becomes 163; after a leading '*' (135), any byte
               // starts substrings with no initial piece.
               switch(tag) {
               case 0:
                  tag = 163;
                  break;
               case 135:
                  substrings = new BitWriter();
                  tag = 164;
                  break;
               }

               // Same escape rule as unescape, applied straight to data.
               if(ch == 92) {
                  if((this.data[this.pos] < 48 || this.data[this.pos] > 57) && (this.data[this.pos] < 65 || this.data[this.pos] > 70) && (this.data[this.pos] < 97 || this.data[this.pos] > 102)) {
                     ch = this.data[this.pos++];
                  } else {
                     ch = HexDecoder.decodeByte(this.data, this.pos);
                     this.pos += 2;
                  }
               }

               atom_buff.write(ch);
            }
         }
      } catch (ArrayIndexOutOfBoundsException e) {
         String message = "Error in filter: " + AsnException.describe(e);
         throw new AsnException(335, message);
      }
   }

   private void parseFilter() throws AsnException {
      try {
         if(this.data[this.pos++] != 40) {
            throw new AsnException(335, "Error in filter.");
         }

         this.result = new BitWriter();
         int op;
         // The byte after '(' picks the composite tag: '&' 160, '|' 161, '!' 162; anything else is
         // parsed as a single comparison.
         switch(this.data[this.pos]) {
         case 33:
            op = 162;
            break;
         case 38:
            op = 160;
            break;
         case 124:
            op = 161;
            break;
         default:
            this.result.append(this.parseComparison());
            return;
         }

         // Steps past the operator byte; each following sub-filter is parsed by its own parser and
         // appended, then the whole is wrapped with op.
         ++this.pos;
         FilterParser sub;
         while((sub = this.nextSubFilter()) != null) {
            this.result.append(sub.getFilter());
         }

         this.result.wrap(op);
      } catch (ArrayIndexOutOfBoundsException e) {
         String message = "Error in filter: " + AsnException.describe(e);
         throw new AsnException(335, message);
      }
   }

   BitWriter getFilter() throws AsnException {
      if(this.result == null) {
         this.parseFilter();
      }

      return this.result;
   }
}
