/*
 * Stand-in for the CRM organization service, used to run the driver here; it is no product of its own.
 * Fetch: evaluates a FetchXML query (or a QueryExpression, turned into FetchXML first) on the store's records:
 * attributes, nested and/or filters, link-entity joins, order (option sets by label), distinct, aggregates with groupby, paging.
 */
package crmstub;

import static crmstub.CrmStub.*;
import static crmstub.Store.*;

import crmstub.Store.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.*;
import java.time.temporal.IsoFields;
import java.util.*;
import java.util.regex.Pattern;
import org.w3c.dom.Element;

@SuppressWarnings({"rawtypes", "unchecked"})
final class Fetch {
  /** One joined row: link alias ("" for the root entity) to a record, or null where an outer link found none. */
  private static final class Row extends HashMap<String, Map<String, Object>> {
    private static final long serialVersionUID = 1L;

    Row(Map<String, Map<String, Object>> m) { super(m); }
  }

  private final Store st;
  private final String user;
  private final Map<String, Def> ents = new HashMap<>();

  Fetch(Store st, String user) { this.st = st; this.user = user; }

  /** Runs the query and returns the content of a RetrieveMultipleResult (an EntityCollection). */
  String run(Element fetch) {
    Element root = kid(fetch, "entity");
    if (root == null) throw new Fault(BAD, "The fetch element has no entity.");
    Def d = st.def(root.getAttribute("name"));
    ents.put("", d);
    List<Row> rows = new ArrayList<>();
    for (Map<String, Object> r : d.rows.values()) rows.add(new Row(Map.of("", r)));
    rows = join(rows, root, "");
    rows.removeIf(r -> !filters(root, r, ""));
    boolean agg = "true".equals(fetch.getAttribute("aggregate"));
    List<Object[]> out = agg ? aggregate(root, rows) : project(fetch, root, rows); // {id, columns, row version}

    String top = fetch.getAttribute("top"), page = fetch.getAttribute("page");
    if (!top.isEmpty() && !page.isEmpty()) throw new Fault(BAD, "The top attribute can't be specified with paging attribute page.");
    int size = num(top.isEmpty() ? fetch.getAttribute("count") : top, 5000), pg = num(page, 1), start = (pg - 1) * size;
    String[] cookie = fetch.getAttribute("paging-cookie").split(":");
    if (cookie.length == 2 && cookie[0].equals(String.valueOf(pg - 1)) && !cookie[1].equals(ZERO))
      for (int i = 0; i < out.size(); i++) if (cookie[1].equals(out.get(i)[0])) start = i + 1;
    int end = Math.min(out.size(), start + size);
    start = Math.min(start, end);
    StringBuilder s = new StringBuilder("<a:Entities>");
    for (Object[] o : out.subList(start, end)) st.entity(s, "a:Entity", d.name, (String) o[0], (List<Col>) o[1], o[2]);
    return s.append("</a:Entities>").append(el("a:EntityName", d.name)).append("<a:MinActiveRowVersion>-1</a:MinActiveRowVersion>")
        .append(el("a:MoreRecords", top.isEmpty() && end < out.size())).append(el("a:PagingCookie", end > start ? pg + ":" + out.get(end - 1)[0] : ""))
        .append(el("a:TotalRecordCount", "true".equals(fetch.getAttribute("returntotalrecordcount")) ? out.size() : -1))
        .append("<a:TotalRecordCountLimitExceeded>false</a:TotalRecordCountLimitExceeded>").toString();
  }

  private static int num(String s, int dflt) {
    try {
      return s.isEmpty() ? dflt : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      throw new Fault(BAD, "'" + s + "' is not a number.");
    }
  }

  private static String linkAlias(Element l) {
    String a = l.getAttribute("alias");
    return a.isEmpty() ? l.getAttribute("name") : a;
  }

  private List<Row> join(List<Row> rows, Element el, String alias) {
    for (Element l : kids(el, "link-entity")) {
      String la = linkAlias(l), type = l.getAttribute("link-type");
      boolean outer = type.equals("outer");
      if (!outer && !type.isEmpty() && !type.equals("inner")) throw new Fault(BAD, "The link-type " + type + " is not supported.");
      Def ld = st.def(l.getAttribute("name"));
      Attr from = st.attr(ld, l.getAttribute("from")), to = st.attr(ents.get(alias), l.getAttribute("to"));
      ents.put(la, ld);
      List<Row> next = new ArrayList<>();
      for (Row r : rows) {
        Comparable k = key(st.val(r.get(alias), to));
        boolean hit = false;
        if (k != null)
          for (Map<String, Object> c : ld.rows.values()) {
            if (compare(k, key(st.val(c, from))) != 0) continue;
            Row n = new Row(r);
            n.put(la, c);
            if (filters(l, n, la)) { next.add(n); hit = true; }
          }
        if (!hit && outer) {
          Row n = new Row(r);
          n.put(la, null);
          next.add(n);
        }
      }
      rows = join(next, l, la);
    }
    return rows;
  }

  private boolean filters(Element el, Row r, String alias) {
    for (Element f : kids(el, "filter")) if (!test(f, r, alias)) return false;
    return true;
  }

  private boolean test(Element f, Row r, String alias) {
    boolean or = "or".equals(f.getAttribute("type")), any = false;
    for (Element c : kids(f, null)) {
      boolean b = ln(c).equals("filter") ? test(c, r, alias) : !ln(c).equals("condition") || cond(c, r, alias);
      if (or && b) return true;
      if (!or && !b) return false;
      any = true;
    }
    return !or || !any;
  }

  private boolean cond(Element c, Row row, String alias) {
    String al = c.getAttribute("entityname").isEmpty() ? alias : c.getAttribute("entityname"), op = c.getAttribute("operator");
    Def d = ents.get(al);
    if (d == null) throw new Fault(BAD, "There is no link-entity with the alias " + al + ".");
    Attr a = st.attr(d, c.getAttribute("attribute"));
    Object v = st.val(row.get(al), a);
    List<String> vs = new ArrayList<>();
    if (c.hasAttribute("value")) vs.add(c.getAttribute("value"));
    for (Element x : kids(c, "value")) vs.add(x.getTextContent());
    switch (op) {
      case "null": return v == null;
      case "not-null": return v != null;
      case "eq-userid": return v instanceof Ref x && x.id().equals(user);
      case "ne-userid": return v instanceof Ref x && !x.id().equals(user);
      default:
    }
    if (vs.isEmpty()) throw new Fault(BAD, "The condition on " + a.name + " with operator " + op + " has no value.");
    if (v == null) return false;
    boolean not = op.startsWith("not-") || op.equals("ne") || op.equals("neq");
    String base = op.startsWith("not-") ? op.substring(4) : not ? "eq" : op;
    if (v instanceof List l) {
      if (!base.equals("contain-values")) throw new Fault(BAD, "The operator " + op + " is not valid for " + a.name + ".");
      return vs.stream().anyMatch(x -> l.contains(Long.valueOf(x.trim()))) != not;
    }
    Comparable k = key(v);
    String s = String.valueOf(k);
    boolean r = switch (base) {
      case "eq" -> compare(k, parse(a, vs.get(0))) == 0;
      case "gt" -> compare(k, parse(a, vs.get(0))) > 0;
      case "ge" -> compare(k, parse(a, vs.get(0))) >= 0;
      case "lt" -> compare(k, parse(a, vs.get(0))) < 0;
      case "le" -> compare(k, parse(a, vs.get(0))) <= 0;
      case "like" -> like(s, vs.get(0));
      case "begins-with", "begin-with" -> like(s, vs.get(0) + "%");
      case "ends-with", "end-with" -> like(s, "%" + vs.get(0));
      case "in" -> vs.stream().anyMatch(x -> compare(k, parse(a, x)) == 0);
      case "between" -> vs.size() == 2 && compare(k, parse(a, vs.get(0))) >= 0 && compare(k, parse(a, vs.get(1))) <= 0;
      default -> throw new Fault(BAD, "The condition operator " + op + " is not supported.");
    };
    return r != not;
  }

  private static boolean like(String s, String pattern) {
    StringBuilder re = new StringBuilder();
    for (char ch : pattern.toLowerCase().toCharArray())
      re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s.toLowerCase()).matches();
  }

  private Comparator<Row> orders(Element el, String alias, Comparator<Row> c) {
    for (Element o : kids(el, "order")) {
      if (o.getAttribute("attribute").isEmpty()) continue;
      Attr a = st.attr(ents.get(alias), o.getAttribute("attribute"));
      Comparator<Row> k = (x, y) -> compare(sortKey(st.val(x.get(alias), a), label(a, st.val(x.get(alias), a))),
          sortKey(st.val(y.get(alias), a), label(a, st.val(y.get(alias), a))));
      c = c.thenComparing("true".equals(o.getAttribute("descending")) ? k.reversed() : k);
    }
    for (Element l : kids(el, "link-entity")) c = orders(l, linkAlias(l), c);
    return c;
  }

  /** Option set values sort by their labels. */
  private static Comparable sortKey(Object v, String label) {
    return label != null ? label.toLowerCase() : key(v);
  }

  private void specs(Element el, String alias, Map<String, String[]> specs) {
    Def d = ents.get(alias);
    List<Element> at = kids(el, "attribute");
    if (kid(el, "all-attributes") != null || alias.isEmpty() && at.isEmpty())
      for (Attr a : d.attrs.values()) if (a.of == null) specs.put(alias.isEmpty() ? a.name : alias + "." + a.name, new String[] {alias, a.name});
    for (Element e : at) {
      String n = st.attr(d, e.getAttribute("name")).name, al = e.getAttribute("alias");
      specs.put(!al.isEmpty() ? al : alias.isEmpty() ? n : alias + "." + n, new String[] {alias, n});
    }
    for (Element l : kids(el, "link-entity")) specs(l, linkAlias(l), specs);
  }

  private List<Object[]> project(Element fetch, Element root, List<Row> rows) {
    Def d = ents.get("");
    Map<String, String[]> specs = new LinkedHashMap<>();
    boolean distinct = "true".equals(fetch.getAttribute("distinct"));
    if (!distinct) specs.put(d.pk, new String[] {"", d.pk});
    specs(root, "", specs);
    rows.sort(orders(root, "", (x, y) -> 0).thenComparing((x, y) -> compare(key(x.get("").get(d.pk)), key(y.get("").get(d.pk)))));
    List<Object[]> out = new ArrayList<>();
    Set<String> seen = new HashSet<>();
    for (Row r : rows) {
      List<Col> cols = new ArrayList<>();
      for (Map.Entry<String, String[]> s : specs.entrySet()) {
        String al = s.getValue()[0];
        Def e = ents.get(al);
        Attr a = e.attrs.get(s.getValue()[1]);
        Object v = st.val(r.get(al), a);
        if (v != null) cols.add(new Col(s.getKey(), v, kind(a.type), e.name, a.name, !al.isEmpty() || !s.getKey().equals(a.name), label(a, v)));
      }
      if (!distinct || seen.add(cols.toString())) out.add(new Object[] {distinct ? ZERO : r.get("").get(d.pk), cols, r.get("").get("versionnumber")});
    }
    return out;
  }

  private void aggSpecs(Element el, String alias, List<Object[]> specs) {
    for (Element e : kids(el, "attribute")) specs.add(new Object[] {alias, st.attr(ents.get(alias), e.getAttribute("name")), e});
    for (Element l : kids(el, "link-entity")) aggSpecs(l, linkAlias(l), specs);
  }

  private Object group(Object[] spec, Row r) {
    Object v = st.val(r.get((String) spec[0]), (Attr) spec[1]);
    String dg = ((Element) spec[2]).getAttribute("dategrouping");
    if (dg.isEmpty() || v == null) return v;
    ZonedDateTime z = ((Instant) v).atZone(ZoneOffset.UTC);
    return (long) switch (dg) {
      case "year", "fiscal-year" -> z.getYear();
      case "quarter", "fiscal-period" -> (z.getMonthValue() + 2) / 3;
      case "month" -> z.getMonthValue();
      case "week" -> z.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
      case "day" -> z.getDayOfMonth();
      default -> throw new Fault(BAD, "The dategrouping " + dg + " is not supported.");
    };
  }

  private List<Object[]> aggregate(Element root, List<Row> rows) {
    List<Object[]> specs = new ArrayList<>();
    aggSpecs(root, "", specs);
    Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
    if (specs.stream().noneMatch(s -> "true".equals(((Element) s[2]).getAttribute("groupby")))) groups.put(List.of(), rows);
    else
      for (Row r : rows) {
        List<Object> k = new ArrayList<>();
        for (Object[] s : specs) if ("true".equals(((Element) s[2]).getAttribute("groupby"))) k.add(key(group(s, r)));
        groups.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
      }
    List<Object[]> out = new ArrayList<>();
    for (List<Row> g : groups.values()) {
      List<Col> cols = new ArrayList<>();
      for (Object[] s : specs) {
        Element e = (Element) s[2];
        Attr a = (Attr) s[1];
        String al = e.getAttribute("alias"), fn = e.getAttribute("aggregate"), kind = kind(a.type);
        if (al.isEmpty()) throw new Fault(BAD, "An aggregate query needs an alias on every attribute.");
        Object v;
        if ("true".equals(e.getAttribute("groupby"))) {
          v = g.isEmpty() ? null : group(s, g.get(0));
          if (!e.getAttribute("dategrouping").isEmpty()) kind = "int";
        } else {
          List<Object> vs = new ArrayList<>();
          Set<Comparable> seen = new HashSet<>();
          for (Row r : g) {
            Object x = st.val(r.get((String) s[0]), a);
            if (x != null && (!"true".equals(e.getAttribute("distinct")) || seen.add(key(x)))) vs.add(x);
          }
          BigDecimal sum = BigDecimal.ZERO;
          if (fn.equals("sum") || fn.equals("avg"))
            for (Object x : vs) {
              if (!(key(x) instanceof BigDecimal b)) throw new Fault(BAD, "The aggregate " + fn + " needs a numeric attribute, not " + a.name + ".");
              sum = sum.add(b);
            }
          switch (fn) {
            case "count" -> { v = (long) g.size(); kind = "int"; }
            case "countcolumn" -> { v = (long) vs.size(); kind = "int"; }
            case "sum" -> v = vs.isEmpty() ? null : kind.equals("int") || kind.equals("long") ? (Object) sum.longValue() : sum;
            case "avg" -> {
              v = vs.isEmpty() ? null : sum.divide(BigDecimal.valueOf(vs.size()), 10, RoundingMode.HALF_UP).stripTrailingZeros();
              if (!kind.equals("Money")) kind = "decimal";
            }
            case "min", "max" -> v = vs.stream().max((x, y) -> compare(key(x), key(y)) * (fn.equals("min") ? -1 : 1)).orElse(null);
            default -> throw new Fault(BAD, "The aggregate '" + fn + "' is not supported.");
          }
        }
        if (v != null) cols.add(new Col(al, v, kind, ents.get((String) s[0]).name, a.name, true, kind.equals(kind(a.type)) ? label(a, v) : null));
      }
      out.add(new Object[] {ZERO, cols, null});
    }
    for (Element o : kids(root, "order")) {
      String al = o.getAttribute("alias");
      if (al.isEmpty()) continue;
      Comparator<Object[]> c = Comparator.comparing(x -> ((List<Col>) x[1]).stream().filter(col -> col.key().equals(al)).map(col -> sortKey(col.v(), col.label())).findFirst().orElse(null),
          Store::compare);
      out.sort("true".equals(o.getAttribute("descending")) ? c.reversed() : c);
    }
    return out;
  }

  // A QueryExpression, as FetchXML.
  private static final String[] OPERATORS = {"Equal", "eq", "NotEqual", "ne", "GreaterThan", "gt", "GreaterEqual", "ge", "LessThan", "lt",
      "LessEqual", "le", "Like", "like", "NotLike", "not-like", "In", "in", "NotIn", "not-in", "Between", "between", "NotBetween",
      "not-between", "Null", "null", "NotNull", "not-null", "BeginsWith", "begins-with", "DoesNotBeginWith", "not-begin-with",
      "EndsWith", "ends-with", "DoesNotEndWith", "not-end-with", "EqualUserId", "eq-userid", "NotEqualUserId", "ne-userid"};

  static Element fromQuery(Element q) {
    Element f = xml("<fetch/>"), e = add(f, "entity", "name", txt(kid(q, "EntityName")));
    Element pi = kid(q, "PageInfo"), cs = kid(q, "ColumnSet"), cr = kid(q, "Criteria");
    set(f, "top", txt(kid(q, "TopCount")));
    if (pi != null) {
      set(f, "count", txt(kid(pi, "Count")));
      set(f, "page", txt(kid(pi, "PageNumber")));
      set(f, "paging-cookie", txt(kid(pi, "PagingCookie")));
      set(f, "returntotalrecordcount", txt(kid(pi, "ReturnTotalRecordCount")));
    }
    if (cs == null || "true".equals(txt(kid(cs, "AllColumns")))) add(e, "all-attributes", "", null);
    else for (Element c : kids(kid(cs, "Columns"), null)) add(e, "attribute", "name", txt(c));
    if (cr != null) filter(e, cr);
    for (Element o : kids(kid(q, "Orders"), "OrderExpression"))
      set(add(e, "order", "attribute", txt(kid(o, "AttributeName"))), "descending", String.valueOf("Descending".equals(txt(kid(o, "OrderType")))));
    return f;
  }

  private static void filter(Element parent, Element fe) {
    Element f = add(parent, "filter", "type", "Or".equals(txt(kid(fe, "FilterOperator"))) ? "or" : "and");
    for (Element c : kids(kid(fe, "Conditions"), "ConditionExpression")) {
      String op = txt(kid(c, "Operator"));
      int i = Arrays.asList(OPERATORS).indexOf(op);
      Element x = add(f, "condition", "attribute", txt(kid(c, "AttributeName")));
      set(x, "operator", i >= 0 && i % 2 == 0 ? OPERATORS[i + 1] : op);
      for (Element v : kids(kid(c, "Values"), null)) add(x, "value", "", null).setTextContent(txt(v));
    }
    for (Element s : kids(kid(fe, "Filters"), "FilterExpression")) filter(f, s);
  }

  private static Element add(Element parent, String tag, String attr, String value) {
    Element e = parent.getOwnerDocument().createElement(tag);
    parent.appendChild(e);
    set(e, attr, value);
    return e;
  }

  private static Element set(Element e, String attr, String value) {
    if (value != null && !value.isEmpty()) e.setAttribute(attr, value);
    return e;
  }
}
