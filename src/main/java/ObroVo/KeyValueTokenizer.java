package ObroVo;

/**
 * Reads a list of Name=Value entries, such as a connection string, one entry at a time. Entries
 * end at the delimiter (';' unless set); names and values are trimmed, and either may be quoted
 * with ' or " (a doubled quote stands for the quote itself), so that a quoted value may hold the
 * delimiter and '='. An unterminated quote is an error, unless the tokenizer is lenient: then the
 * quote runs to the end of the text.
 */
class KeyValueTokenizer
{
  private final String text;
  private int pos;
  private char delimiter = ';';
  private boolean lenient;

  public KeyValueTokenizer(String text)
  {
    this.text = text == null ? "" : text;
  }

  public void setDelimiter(char delimiter)
  {
    this.delimiter = delimiter;
  }

  public void setLenient(boolean lenient)
  {
    this.lenient = lenient;
  }

  public KeyValuePair next() throws ConnectorException2
  {
    while (this.pos < this.text.length())
    {
      int start = this.pos;
      String name = readPart(true);
      String rawName = this.text.substring(start, this.pos).trim();
      String value = null;
      if (this.pos < this.text.length() && this.text.charAt(this.pos) == '=')
      {
        this.pos++;
        value = readPart(false);
      }
      if (this.pos < this.text.length())
        this.pos++;
      if (name.length() > 0 || value != null)
        return new KeyValuePair(name, rawName, value);
    }
    return null;
  }

  // Reads up to the delimiter (or, for a name, up to '='), unquoting quoted text.
  private String readPart(boolean isName) throws ConnectorException2
  {
    StringBuilder sb = new StringBuilder();
    boolean quoted = false;
    while (this.pos < this.text.length())
    {
      char c = this.text.charAt(this.pos);
      if (c == this.delimiter || (isName && c == '='))
        break;
      if ((c == '\'' || c == '"') && sb.toString().trim().length() == 0 && !quoted)
      {
        sb.setLength(0);
        readQuoted(c, sb);
        quoted = true;
        continue;
      }
      sb.append(c);
      this.pos++;
    }
    return quoted ? sb.toString().replaceAll("\\s+$", "") : sb.toString().trim();
  }

  private void readQuoted(char quote, StringBuilder sb) throws ConnectorException2
  {
    int start = this.pos++;
    while (this.pos < this.text.length())
    {
      char c = this.text.charAt(this.pos++);
      if (c != quote)
      {
        sb.append(c);
        continue;
      }
      if (this.pos < this.text.length() && this.text.charAt(this.pos) == quote)
      {
        sb.append(quote);
        this.pos++;
        continue;
      }
      return;
    }
    if (!this.lenient)
      throw Messages.create("KeyValueTokenizer", "Unterminated quote at position {0} of the connection string.", start);
  }
}
