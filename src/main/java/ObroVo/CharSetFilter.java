/*
 * Restricts strings to a character set described by a small pattern: bracket groups such as
 * [a-z0-9] list allowed characters or ranges, [^...] lists excluded ones, and {n} or {min,max}
 * gives lengths. The constructor parses the pattern into include and exclude range lists and
 * length bounds; filter then copies allowed characters, optionally substitutes an underscore for
 * the rest, and stops at the maximum length.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

class CharSetFilter {
  class CharRange {
    public char start = Character.MIN_VALUE;
    
    public char end = Character.MIN_VALUE;
    
    /**
     * An end still at Character.MIN_VALUE means the range holds a single character.
     */
    public boolean matches(char ch) {
      if (this.end == Character.MIN_VALUE)
        return (ch == this.start); 
      return (ch >= this.start && ch <= this.end);
    }
  }
  
  private List<CharRange> includedRanges = null;
  
  private List<CharRange> excludedRanges = null;
  
  private int minLength = -1;
  
  private int maxLength = -1;
  
  public CharSetFilter(String filterDef) throws Exception {
    int i = 0;
    while (i < filterDef.length()) {
      char ch = filterDef.charAt(i);
      if ('[' == ch) {
        i++;
        // A '[' as the last character of the pattern makes this charAt throw
        // StringIndexOutOfBoundsException.
        char next = filterDef.charAt(i);
        boolean exclude = false;
        if (next == '^') {
          exclude = true;
          i++;
        } 
        boolean matchRange = false;
        CharRange currentRange = null;
        while (i < filterDef.length()) {
          char nxt = filterDef.charAt(i);
          if (nxt == ']')
            break; 
          // A '-' marks that the next character closes the range started by the previous one, so
          // "a-z" becomes one range a..z.
          if (nxt == '-') {
            matchRange = true;
          } else {
            if (matchRange) {
              if (currentRange != null) {
                currentRange.end = nxt;
                currentRange = null;
              } 
            } else {
              currentRange = addRange(exclude);
              currentRange.start = nxt;
            } 
            matchRange = false;
          } 
          i++;
        } 
      } else if ('{' == ch) {
        int closeIndex = filterDef.indexOf('}', i + 1);
        if (closeIndex > i) {
          String s = filterDef.substring(i + 1, closeIndex);
          String[] arr = StringUtils.split(s, false, ',');
          if (arr.length == 1) {
            if (!StringUtils.isEmpty(arr[0])) {
              this.minLength = StringUtils.parseInt(arr[0], -1);
              this.maxLength = this.minLength;
            } 
          } else if (arr.length == 2) {
            if (!StringUtils.isEmpty(arr[0]))
              this.minLength = StringUtils.parseInt(arr[0], -1); 
            if (!StringUtils.isEmpty(arr[1]))
              this.maxLength = StringUtils.parseInt(arr[1], -1); 
          } 
        } 
      } 
      // After a bracket group this steps past the ']'; characters outside groups, including those
      // inside {...}, are skipped one at a time.
      i++;
    } 
  }
  
  public String filter(String input) {
    StringBuilder sb = new StringBuilder();
    int replace = 0;
    // Disallowed characters become '_' only when '_' itself passes the filter; otherwise they are
    // dropped. Example: "[a-z0-9]{8}" on "Hello World!" gives "elloorld".
    if (isAllowed('_'))
      replace = 95; 
    int len = input.length();
    for (int i = 0; i < len; i++) {
      char ch = input.charAt(i);
      if (isAllowed(ch)) {
        sb.append(ch);
      } else if (replace != 0) {
        sb.append((char)replace);
      } 
      // a negative maximum length means no limit was given
      if (this.maxLength >= 0 && sb.length() >= this.maxLength)
        break; 
    } 
    return sb.toString();
  }
  
  private boolean isAllowed(char ch) {
    // Exclusions are checked first and win; with no include list, anything not excluded is
    // allowed.
    boolean allowed = (this.includedRanges == null);
    if (this.excludedRanges != null)
      for (CharRange range : this.excludedRanges) {
        if (range.matches(ch))
          return false; 
      }  
    if (this.includedRanges != null)
      for (CharRange range : this.includedRanges) {
        if (range.matches(ch))
          return true; 
      }  
    return allowed;
  }
  
  private CharRange addRange(boolean exclude) {
    CharRange range = new CharRange();
    if (exclude) {
      if (this.excludedRanges == null)
        this.excludedRanges = new ArrayList<>(); 
      this.excludedRanges.add(range);
    } else {
      if (this.includedRanges == null)
        this.includedRanges = new ArrayList<>(); 
      this.includedRanges.add(range);
    } 
    return range;
  }
}
