package ObroVo;

import java.util.regex.Matcher;

/**
 * Wraps a matcher and keeps track of the match positions for replacing.
 */
class MatcherReplacer
{
  private Matcher matcher = null;
  private int start = 0;
  private int end = 0;
  private int lastEnd = 0;
  private boolean matched = false;
  private String input = "";

  public MatcherReplacer(String input, Matcher matcher)
  {
    this.input = input;
    this.matcher = matcher;
    reset();
  }
  
  public boolean isMatched()
  {
    return matched;
  }
  
  /**
   * Tries to find the next occurrence of the pattern.
   * 
   * @return  <code>true</code> if, and only if, the subsequence of the input
   *          sequence matching the pattern starting at the previous match is
   *          found, or a match at the beginning is found if there has not yet been a match.
   *          <code>false</code>, in all other cases
   */
  public boolean find()
  {
    boolean matched = false;
    
    if(matcher != null)
    {
      matched = matcher.find();
      
      if(matched)
      {
        lastEnd = end;
        start = matcher.start();
        end = matcher.end();
      }
    }
    
    return matched;
  }
  
  /**
   * @return if group with numbr is empty
   */
  public boolean isEmptyGroup(int number)
  {
    String group = group(number);
    return group == null || group.length() == 0;
  }

  public String group(int index)
  {
    return matcher.group(index);
  }
  
  public void reset()
  {
    if(matcher != null)
      matcher.reset();
    
    start = 0;
    end = 0;
    lastEnd = 0;
    matched = find();
  }
  
  public void appendReplacement(StringBuffer sb, String repreplacement)
  {
    matcher.appendReplacement(sb, repreplacement);    
  }  
  
  public String tail()
  {
    return input.substring(end);    
  }  
  
  public void replaceAllInto(StringBuffer sb, String replacement)
  {
    reset();
    
    if(matched)
    {
      do
      {
        appendReplacement(sb, replacement);
      }
      while (find());
    }
    
    sb.append(tail());    
    reset();    
  }
  
  public String replaceAll(String replacement)
  {
    StringBuffer output = new StringBuffer();
    replaceAllInto(output, replacement);
    return output.toString();
  }
  
}
