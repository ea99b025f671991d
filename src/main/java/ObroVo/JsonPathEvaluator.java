/*
 * Evaluates a JSON extract function in three steps. First it converts a JSONPath-style expression
 * into a slash path and caches it per expression in a static table. Then an event-driven navigator
 * parses the JSON and its callbacks build a JsonNode tree in this object's fields. Finally
 * evaluatePath walks the tree segment by segment, selectIndex applies bracket indices and
 * nodeToString renders the match. The tree fields are reset on every call, so one instance must
 * not run two evaluations at the same time.
 */
package ObroVo;

import java.util.Hashtable;

public class JsonPathEvaluator extends FunctionBase implements JsonEventHandler, AttributeResolver {

  JsonNavigator parser;
  JsonNode rootNode;
  private static Hashtable<String, String> pathCache = new Hashtable();
  String currentText = null;
  int currentType;
  JsonNode currentNode;

  public JsonPathEvaluator() {
    this.currentType = JsonNode.UNQUOTED;
    this.currentNode = null;
  }

  @Override
  public String evaluate(String[] args) throws ConnectorException2 {
    // Only the first two arguments are read; a null JSON argument yields null.
    if (args.length < 2) {
      throw Messages.create("JSON_EXTRACT", "You must set at least two parameters.", new Object[0]);
    } else if (args[0] == null) {
      return null;
    } else {
      String json = args[0];
      String jsonPath = args[1];
      if (json == null) {
        return json;
      } else {
        String path;
        if (!pathCache.containsKey(jsonPath)) {
          String lock = "";
          synchronized (lock) {
            if (!pathCache.containsKey(jsonPath)) {
              // Convert the JSONPath expression into a slash-separated path.
              path = jsonPath;
              // Strips a leading "$", the "x" of "x.", or "/json", and then one leading slash. For
              // example, "$.a" becomes ".a"; the loop below drops that first dot, because
              // converted already ends in "/".
              if (jsonPath.startsWith("$")) {
                path = jsonPath.substring(1);
              } else if (jsonPath.startsWith("x.")) {
                path = jsonPath.substring(1);
              } else if (jsonPath.startsWith("/json")) {
                path = jsonPath.substring(5);
              }

              if (path.startsWith("/")) {
                path = path.substring(1);
              }

              StringBuilder converted = new StringBuilder("/");
              boolean inBrackets = false;
              StringBuilder bracketText = new StringBuilder();
              char previous = '/';

              // Dots outside brackets become single slashes, and quotes inside brackets are
              // dropped. At "]", a quoted name becomes its own segment; a numeric, last(), @ or *
              // index stays in brackets on the current segment; any other text is appended bare.
              // Trace: "$.store.book[0]['title']" becomes "/store/book[0]/title".
              for (int idx = 0; idx < path.length(); ++idx) {
                if (path.charAt(idx) == '.') {
                  if (inBrackets) {
                    bracketText.append(".");
                  } else if (converted.charAt(converted.length() - 1) != '/') {
                    converted.append("/");
                  }
                } else if (path.charAt(idx) == '[') {
                  inBrackets = true;
                  bracketText.setLength(0);
                } else if (!inBrackets || path.charAt(idx) != '\'') {
                  if (path.charAt(idx) == ']') {
                    inBrackets = false;
                    String bracketContent = bracketText.toString();
                    if (previous == '\'') {
                      if (converted.charAt(converted.length() - 1) != '/') {
                        converted.append("/");
                      }
                      converted.append(bracketContent);
                    } else if (!StringUtils.isNumeric(bracketContent) && !bracketContent.startsWith("last()") && !bracketContent.startsWith("@") && !bracketContent.equals("*")) {
                      converted.append(bracketContent);
                    } else {
                      converted.append("[").append(bracketText).append("]");
                    }
                  } else if (inBrackets) {
                    bracketText.append(path.charAt(idx));
                  } else {
                    converted.append(path.charAt(idx));
                  }
                }

                previous = path.charAt(idx);
              }

              if (converted.toString().equals("/")) {
                converted.setLength(0);
                converted.append("/*");
              }

              pathCache.put(jsonPath, converted.toString());
            }
          }
        }

        // The callbacks start a new root only while currentNode is null, so the previous call's
        // tree must be cleared first.
        this.rootNode = null;
        this.currentNode = null;
        this.parser = new JsonNavigator(this);
        // Events must fire on brackets because onStartElement relies on the "[" and "{" tokens to
        // mark arrays and objects.
        this.parser.setBuildTree(false);
        this.parser.config("CacheContent=False");
        this.parser.config("FireEventsOnBrackets=True");
        this.parser.parse(json);
        if (this.rootNode == null) {
          return null;
        } else {
          // Lowercased to match the element names, which onStartElement stores in lowercase.
          String[] segments = StringUtils.split(pathCache.get(jsonPath).toLowerCase(), true, "/", true);
          path = null;

          String result;
          try {
            result = this.evaluatePath(this.rootNode, segments, 0);
          } catch (ConnectorException2 e) {
            return null;
          }

          if (result == null) {
            return null;
          } else {
            return result;
          }
        }
      }
    }
  }

  /**
   * Returns the rendered match of the last segment, or null if nothing matches. A bracket suffix,
   * found by indexOf on '[' (91) and ']' (93), is split off as the index. Under an array, every
   * object child is searched at the same level and their results are joined with commas. Trace:
   * for array a holding objects whose b values are 1 and 2, segments [a, b] give "1,2".
   */
  private String evaluatePath(JsonNode node, String[] segments, int level) throws ConnectorException2 {
    if (segments != null && segments.length != 0 && level <= segments.length) {
      String result = null;
      String name = segments[level];
      String index = "";
      if (name.indexOf(91) >= 0) {
        try {
          index = name.substring(name.indexOf(91) + 1, name.indexOf(93)).toLowerCase().trim();
          if (index.startsWith("last()")) {
            index = StringUtils.replace(index, " ", "");
            if (index.length() > 6 && index.charAt(6) != '-') {
              throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
            }
          }

          name = name.substring(0, name.indexOf(91));
        } catch (Exception e) {
          throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
        }
      }

      // At the top level, a "*" segment on an array root, or a bare index such as "[2]", applies
      // the index to the root itself before descending.
      if (level == 0 && (name.equals("*") && node.getType() == JsonNode.ARRAY || name.length() == 0 && index.length() > 0)) {
        JsonNode selected = this.selectIndex(node, index);
        if (segments.length == 1) {
          return this.nodeToString(selected);
        }

        String childResult = this.evaluatePath(selected, segments, level + 1);
        if (childResult != null) {
          if (result != null) {
            result = result + childResult;
          } else {
            result = childResult;
          }
        }
      } else {
        int found = 0;

        // found stops the loop after the first named match, but the array-of-object branch never
        // sets it, so every object element is searched.
        for (int i = 0; found == 0 && i < node.getChildren().size(); ++i) {
          if (node.getType() == JsonNode.ARRAY && node.getChildren().get(i).getType() == JsonNode.OBJECT) {
            String childResult = this.evaluatePath(node.getChildren().get(i), segments, level);
            if (childResult != null) {
              if (result != null && result.length() > 0) {
                result = result + ",";
              }

              if (result != null) {
                result = result + childResult;
              } else {
                result = childResult;
              }
            }
          } else if (name.equals(node.getChildren().get(i).getName()) || name.equals("*")) {
            found = 1;
            node = this.selectIndex(node.getChildren().get(i), index);
            if (level == segments.length - 1) {
              return this.nodeToString(node);
            }

            String childResult = this.evaluatePath(node, segments, level + 1);
            if (childResult != null) {
              if (result != null) {
                result = result + childResult;
              } else {
                result = childResult;
              }
            }
          }
        }
      }

      return result;
    } else {
      return null;
    }
  }

  /**
   * An empty or "*" index returns the node unchanged. Indices are zero-based; "last()-n" counts
   * back from the last child, so with five children "last()-1" gives position 3. Any position
   * outside the children raises an error.
   */
  private JsonNode selectIndex(JsonNode node, String index) throws ConnectorException2 {
    if (!StringUtils.isNullOrEmpty(index) && !index.equals("*")) {
      int defaultIndex = -1;
      int position;
      if (index.startsWith("last()")) {
        position = node.getChildren().size() - 1;
        if (index.length() > 6) {
          try {
            position -= StringUtils.parseInt(index.substring(7));
          } catch (Exception e) {
            throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
          }
        }
      } else {
        try {
          position = StringUtils.parseInt(index);
        } catch (Exception e) {
          throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
        }
      }

      if (position < 0 || position >= node.getChildren().size()) {
        throw new ConnectorException2("JSON_EXTRACT", "Invalid index value specified.");
      } else {
        return node.getChild(position);
      }
    } else {
      return node;
    }
  }

  /**
   * Values render as their text and objects as JSON from writeJson. An array of values renders as
   * a comma list, so [1,2,3] gives "1,2,3"; other arrays render as JSON, and an empty array gives
   * "". Any other node type gives null.
   */
  private String nodeToString(JsonNode node) throws ConnectorException2 {
    String text = null;
    if (node.getType() == JsonNode.VALUE) {
      if (text == null) {
        text = "";
      }

      return text + node.getValue();
    } else if (node.getType() == JsonNode.OBJECT) {
      if (text == null) {
        text = "";
      }

      StringBuilder builder = new StringBuilder();
      node.writeJson("", builder, false);
      return text + builder.toString();
    } else if (node.getType() == JsonNode.ARRAY) {
      if (text == null) {
        text = "";
      }

      if (node.getChildren().size() > 0) {
        if (node.getChild(0).getType() == JsonNode.VALUE) {
          // Arrays of plain values are returned as a comma-separated list.
          for (Object child : node.getChildren()) {
            JsonNode item = (JsonNode) child;
            if (text.length() > 0) {
              text = text + ",";
            }
            text = text + item.getValue();
          }
        } else {
          StringBuilder builder = new StringBuilder();
          node.writeJson("", builder, false);
          text = text + builder.toString();
        }
      }

      return text;
    } else {
      return null;
    }
  }

  @Override
  public void onCharacters(String text) {
    // A token wrapped in double quotes is stored without them and marked QUOTED. The unescaped
    // text is held until the next end event uses it.
    if (text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"') {
      this.currentType = JsonNode.QUOTED;
      text = text.substring(1, text.length() - 1);
    } else {
      this.currentType = JsonNode.UNQUOTED;
    }

    this.currentText = StringUtils.unescape(text);
  }

  @Override
  public void onEndElement(String token) {
    try {
      // An empty end token adds the pending text as an unnamed VALUE child. A named end stores the
      // text on its property node and moves up. "}" moves up only from an object that is an array
      // element.
      if (StringUtils.isNullOrEmpty(token)) {
        this.currentNode.addChild(new JsonNode(JsonNode.VALUE, "", this.currentText, this.currentType));
      } else if (token.equals("}")) {
        if (this.currentNode.getParent() != null && this.currentNode.getParent().getType() == JsonNode.ARRAY) {
          this.currentNode = this.currentNode.getParent();
        }
      } else if (!token.equals("}") && !token.equals("]")) {
        this.currentNode.setQuoteType(this.currentType);
        this.currentNode.setValue(this.currentText);
        this.currentNode = this.currentNode.getParent();
      }
    } catch (ConnectorException2 e) {
      // Nodes that cannot be built are skipped.
    }

  }

  @Override
  public void onStartElement(String token) {
    try {
      JsonNode node;
      // The first start event creates the root object named "json", whatever its token.
      if (this.currentNode == null) {
        node = new JsonNode(JsonNode.OBJECT, "json", "");
        this.currentNode = node;
        this.rootNode = node;
      } else if (token.equals("[")) {
        this.currentNode.setType(JsonNode.ARRAY);
      } else if (token.equals("{")) {
        if (this.currentNode.getType() == JsonNode.ARRAY) {
          node = new JsonNode(JsonNode.OBJECT);
          node.setParent(this.currentNode);
          this.currentNode.addChild(node);
          this.currentNode = node;
        } else {
          this.currentNode.setType(JsonNode.OBJECT);
        }
      } else {
        node = new JsonNode(JsonNode.VALUE, token.toLowerCase());
        node.setParent(this.currentNode);
        this.currentNode.addChild(node);
        this.currentNode = node;
      }
    } catch (ConnectorException2 e) {
      // Nodes that cannot be built are skipped.
    }

  }

  @Override
  public void onError(int code, String message) {
  }

  @Override
  public void onComment(String text) {
  }

  @Override
  public void onWhitespace(String text) {
  }

  @Override
  public void onStartDocument() {
  }

  @Override
  public void onEndDocument() {
  }
}
