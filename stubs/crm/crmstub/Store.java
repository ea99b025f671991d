/*
 * Stand-in for the CRM organization service, used to run the driver here; it is no product of its own.
 * Store: the in-memory entities (their metadata comes from the definitions below), records, option sets and
 * relationships, and the XML of values, records and metadata in the shape that the driver's parsers read.
 */
package crmstub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;

@SuppressWarnings({"rawtypes", "unchecked"})
final class Store {
  static final String NOT_FOUND = "-2147220969", DUP = "-2147220937", BAD = "-2147220989",
      ZERO = "00000000-0000-0000-0000-000000000000";

  static final class Fault extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final String code;
    Fault(String code, String message) { super(message); this.code = code; }
  }

  record Ref(String id, String entity) {}

  /** One output attribute of a record: key, value, wire kind, source entity and attribute, option label. */
  record Col(String key, Object v, String kind, String ent, String attr, boolean aliased, String label) {}

  static final class Opts {
    final String name, type;
    final boolean global;
    String label;
    final LinkedHashMap<Long, String> labels = new LinkedHashMap<>();
    final Map<Long, Long> state = new HashMap<>();

    Opts(String name, String label, String type, boolean global, String spec) {
      this.name = name; this.label = label; this.type = type; this.global = global;
      for (String o : spec.isEmpty() ? new String[0] : spec.split(";")) {
        String[] p = o.split("=");
        labels.put(Long.parseLong(p[0]), p[1]);
      }
    }
  }

  static final class Attr {
    final String name, type;
    String label, of, targets = "";
    int max = 100;
    Opts opts;
    boolean ro;

    Attr(String name, String type) {
      this.name = name; this.type = type;
      label = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
  }

  static final class Def {
    final String name, pk, primary, label;
    final boolean tracked, owned, stateful;
    final String[] key;
    final LinkedHashMap<String, Attr> attrs = new LinkedHashMap<>();
    final LinkedHashMap<String, Map<String, Object>> rows = new LinkedHashMap<>();

    Def(String[] h) {
      name = h[0]; pk = h[1]; primary = h[2]; label = h[3];
      tracked = h[4].contains("t"); owned = h[4].contains("o"); stateful = h[4].contains("s");
      key = h.length > 5 ? h[5].split(";") : null;
    }
  }

  // Global option sets: name:label:options. Entities: name,primary id,primary name,label,flags(t tracked, o owned,
  // s state),alternate key | attribute:type[:max length, targets or options (@ names a global set)][:r read-only].
  private static final String[] OPTION_SETS = {"priority:Priority:1=Low;2=Normal;3=High"};
  private static final String[] ENTITIES = {
      "businessunit,businessunitid,name,Business Unit,|name:String:160",
      "systemuser,systemuserid,fullname,User,|firstname:String:64,lastname:String:64,fullname:String:200:r,"
          + "domainname:String:1024,internalemailaddress:String:100,businessunitid:Lookup:businessunit,isdisabled:Boolean",
      "organization,organizationid,name,Organization,|name:String:160,pricingdecimalprecision:Integer,languagecode:Integer",
      "team,teamid,name,Team,|name:String:160,teamtype:Picklist:0=Owner;1=Access,businessunitid:Lookup:businessunit",
      "teammembership,teammembershipid,,Team Membership,|systemuserid:Uniqueidentifier,teamid:Uniqueidentifier",
      "account,accountid,name,Account,tos,accountnumber|name:String:160,accountnumber:String:20,revenue:Money,"
          + "numberofemployees:Integer,industrycode:Picklist:1=Accounting;2=Consulting;3=Manufacturing;4=Retail,"
          + "creditonhold:Boolean,description:Memo,primarycontactid:Lookup:contact,parentaccountid:Lookup:account",
      "contact,contactid,fullname,Contact,tos|firstname:String:50,lastname:String:50,fullname:String:160:r,"
          + "emailaddress1:String:100,jobtitle:String:100,birthdate:DateTime,gendercode:Picklist:1=Male;2=Female,"
          + "hobbies:MultiSelectPicklist:1=Reading;2=Sports;3=Travel,annualincome:Money,parentcustomerid:Customer:account;contact",
      "campaign,campaignid,name,Campaign,os|name:String:128,codename:String:32,budgetedcost:Money,"
          + "prioritycode:Picklist:@priority,actualstart:DateTime",
      "campaignitem,campaignitemid,,Campaign Item,|campaignid:Lookup:campaign,entityid:Uniqueidentifier,entitytype:String:64",
      "list,listid,listname,Marketing List,os|listname:String:128,createdfromcode:Picklist:1=Account;2=Contact,"
          + "membercount:Integer:r,lockstatus:Boolean",
      "listmember,listmemberid,,List Member,|listid:Lookup:list,entityid:Lookup:account;contact",
      "workflow,workflowid,name,Process,o|name:String:100,primaryentity:EntityName",
      "savedquery,savedqueryid,name,View,s|name:String:200,returnedtypecode:EntityName,fetchxml:Memo,layoutxml:Memo,"
          + "columnsetxml:Memo,description:Memo,querytype:Integer",
      "asyncoperation,asyncoperationid,name,System Job,o|name:String:256,operationtype:Picklist:10=Workflow,"
          + "regardingobjectid:Lookup:account;contact,workflowactivationid:Lookup:workflow"};
  // Many-to-many relationships: name, intersect entity, entity 1, its attribute there, entity 2, its attribute there.
  private static final String[][] MANY_TO_MANY = {
      {"teammembership_association", "teammembership", "systemuser", "systemuserid", "team", "teamid"}};

  final Map<String, Def> defs = new LinkedHashMap<>();
  final Map<String, Opts> globals = new LinkedHashMap<>();
  final List<Object[]> removed = new ArrayList<>(); // entity, id, version of each deleted record
  long version = 1;
  String orgId, adminId, appId;

  Store() {
    for (String g : OPTION_SETS) {
      String[] p = g.split(":");
      globals.put(p[0], new Opts(p[0], p[1], "Picklist", true, p[2]));
    }
    for (String e : ENTITIES) {
      String[] hb = e.split("\\|");
      Def d = new Def(hb[0].split(",", -1));
      add(d, d.pk + ":Uniqueidentifier");
      for (String a : hb[1].split(",")) add(d, a);
      if (d.owned) add(d, "ownerid:Owner:systemuser;team");
      if (d.stateful) {
        add(d, "statecode:State:0=Active;1=Inactive");
        add(d, "statuscode:Status:1=Active;2=Inactive").opts.state.putAll(Map.of(1L, 0L, 2L, 1L));
      }
      for (String a : new String[] {"createdon:DateTime:r", "modifiedon:DateTime:r", "versionnumber:BigInt:r"}) add(d, a);
      defs.put(d.name, d);
    }
    seed();
  }

  private void seed() {
    Ref bu = new Ref(seed("businessunit", "name", "Head Office"), "businessunit");
    adminId = seed("systemuser", "firstname", "Stub", "lastname", "Admin", "domainname", "admin@crm.stub", "businessunitid", bu);
    appId = seed("systemuser", "firstname", "Stub", "lastname", "Application", "domainname", "app@crm.stub", "businessunitid", bu);
    orgId = seed("organization", "name", "stub", "pricingdecimalprecision", 2L, "languagecode", 1033L);
    seed("teammembership", "systemuserid", adminId, "teamid", seed("team", "name", "Sales", "teamtype", 0L, "businessunitid", bu));
    String[][] companies = {{"Alder Mills", "AM-001", "1500000", "120", "3", "Ana", "Lopez", "2"},
        {"Birch Foods", "BF-002", "250000", "40", "4", "Ben", "Smith", "1"}, {"Cedar Labs", "CL-003", "800000", "75", "2", "Chen", "Li", "1"}};
    for (String[] c : companies) {
      String acc = seed("account", "name", c[0], "accountnumber", c[1], "revenue", new BigDecimal(c[2]),
          "numberofemployees", Long.valueOf(c[3]), "industrycode", Long.valueOf(c[4]));
      String con = seed("contact", "firstname", c[5], "lastname", c[6], "emailaddress1", c[5].toLowerCase() + "@example.com",
          "gendercode", Long.valueOf(c[7]), "hobbies", List.of(Long.valueOf(c[7]), 3L), "parentcustomerid", new Ref(acc, "account"));
      update("account", acc, map("primarycontactid", new Ref(con, "contact")));
    }
    seed("campaign", "name", "Spring Launch", "codename", "CMP-001", "budgetedcost", new BigDecimal("5000"), "prioritycode", 2L);
    seed("list", "listname", "Newsletter", "createdfromcode", 2L);
    seed("workflow", "name", "Notify owner", "primaryentity", "account");
    seed("savedquery", "name", "Large Accounts", "returnedtypecode", "account", "querytype", 0L, "description", "Accounts of more than 50 employees",
        "fetchxml", "<fetch mapping=\"logical\"><entity name=\"account\"><attribute name=\"name\"/><attribute name=\"numberofemployees\"/>"
            + "<filter><condition attribute=\"numberofemployees\" operator=\"gt\" value=\"50\"/></filter><order attribute=\"name\"/></entity></fetch>",
        "layoutxml", "<grid name=\"resultset\" object=\"1\" jump=\"name\" select=\"1\" icon=\"1\" preview=\"1\"><row name=\"result\" id=\"accountid\">"
            + "<cell name=\"name\" width=\"300\"/><cell name=\"numberofemployees\" width=\"100\"/></row></grid>");
    seed("savedquery", "name", "Female Contacts", "returnedtypecode", "contact", "querytype", 0L, "description", "Contacts whose gender is Female",
        "fetchxml", "<fetch mapping=\"logical\"><entity name=\"contact\"><attribute name=\"fullname\"/>"
            + "<filter><condition attribute=\"gendercode\" operator=\"eq\" value=\"2\"/></filter></entity></fetch>",
        "layoutxml", "<grid name=\"resultset\" object=\"2\" jump=\"fullname\" select=\"1\" icon=\"1\" preview=\"1\"><row name=\"result\" id=\"contactid\">"
            + "<cell name=\"fullname\" width=\"300\"/></row></grid>");
  }

  private String seed(String ent, Object... kv) {
    String id = UUID.nameUUIDFromBytes((ent + Arrays.asList(kv)).getBytes(StandardCharsets.UTF_8)).toString();
    return create(ent, id, map(kv), adminId);
  }

  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  Attr add(Def d, String spec) {
    String[] p = spec.split(":");
    Attr a = new Attr(p[0], p[1]);
    String arg = p.length > 2 && !p[2].equals("r") ? p[2] : "";
    a.ro = spec.endsWith(":r");
    d.attrs.put(a.name, a);
    switch (kind(a.type)) {
      case "string" -> a.max = !arg.isEmpty() ? Integer.parseInt(arg) : a.type.equals("Memo") ? 2000 : a.max;
      case "EntityReference" -> {
        a.targets = arg;
        Attr n = new Attr(a.name + "name", "String");
        n.of = a.name; n.ro = true; n.max = 160;
        d.attrs.put(n.name, n);
      }
      case "OptionSetValue", "OptionSetValueCollection" -> a.opts = arg.startsWith("@") ? globals.get(arg.substring(1))
          : new Opts(d.name + "_" + a.name, a.label, a.type.startsWith("Multi") ? "Picklist" : a.type, false, arg);
      default -> { }
    }
    return a;
  }

  /** The wire type of an attribute type, as in i:type of a value. */
  static String kind(String type) {
    return switch (type) {
      case "String", "Memo", "EntityName" -> "string";
      case "Integer" -> "int";
      case "BigInt" -> "long";
      case "Decimal" -> "decimal";
      case "Double" -> "double";
      case "Boolean" -> "boolean";
      case "DateTime" -> "dateTime";
      case "Uniqueidentifier" -> "guid";
      case "Money" -> "Money";
      case "Picklist", "State", "Status" -> "OptionSetValue";
      case "MultiSelectPicklist" -> "OptionSetValueCollection";
      case "Lookup", "Customer", "Owner" -> "EntityReference";
      default -> throw new Fault(BAD, "The attribute type " + type + " is not supported.");
    };
  }

  Def def(String name) {
    Def d = name == null ? null : defs.get(name.toLowerCase());
    if (d == null) throw new Fault(BAD, "Could not find an entity with name " + name + ".");
    return d;
  }

  Attr attr(Def d, String name) {
    Attr a = name == null ? null : d.attrs.get(name.toLowerCase());
    if (a == null) throw new Fault(BAD, "'" + d.name + "' entity doesn't contain attribute with Name = '" + name + "'.");
    return a;
  }

  Map<String, Object> row(Def d, String id) {
    Map<String, Object> r = d.rows.get(id);
    if (r == null) throw new Fault(NOT_FOUND, d.name + " With Id = " + id + " Does Not Exist");
    return r;
  }

  /** The value of an attribute of a record; a lookup's name attribute gives the referenced record's name. */
  Object val(Map<String, Object> r, Attr a) {
    if (r == null) return null;
    return a.of == null ? r.get(a.name) : r.get(a.of) instanceof Ref x ? name(x) : null;
  }

  String name(Ref x) {
    Def d = defs.get(x.entity());
    Map<String, Object> r = d == null ? null : d.rows.get(x.id());
    return r == null || d.primary.isEmpty() ? null : (String) r.get(d.primary);
  }

  String create(String ent, String id, Map<String, Object> vals, String caller) {
    Def d = def(ent);
    Object pk = vals.remove(d.pk);
    id = pk != null ? (String) pk : id != null ? id : UUID.randomUUID().toString();
    if (d.rows.containsKey(id)) throw new Fault(DUP, "Cannot insert duplicate key: " + d.name + " with Id = " + id + " exists.");
    Map<String, Object> r = new HashMap<>();
    r.put(d.pk, id);
    r.put("createdon", Instant.now().truncatedTo(ChronoUnit.SECONDS));
    if (d.stateful) { r.put("statecode", 0L); r.put("statuscode", 1L); }
    if (d.owned && caller != null) r.put("ownerid", new Ref(caller, "systemuser"));
    if (d.name.equals("list")) r.put("membercount", 0L);
    apply(d, id, r, vals);
    d.rows.put(id, r);
    if (d.name.equals("listmember")) recount(r.get("listid"));
    return id;
  }

  void update(String ent, String id, Map<String, Object> vals) {
    Def d = def(ent);
    Map<String, Object> r = row(d, id), c = new HashMap<>(r);
    Object pk = vals.remove(d.pk);
    if (pk != null && !pk.equals(id)) throw new Fault(BAD, "The primary key of " + d.name + " cannot be changed.");
    apply(d, id, c, vals);
    r.clear();
    r.putAll(c);
  }

  private void apply(Def d, String id, Map<String, Object> r, Map<String, Object> vals) {
    for (Map.Entry<String, Object> e : vals.entrySet()) {
      Attr a = attr(d, e.getKey());
      Object v = e.getValue();
      if (v instanceof Ref x) {
        if (!Arrays.asList(a.targets.split(";")).contains(x.entity()))
          throw new Fault(BAD, a.name + " of " + d.name + " cannot refer to a " + x.entity() + ".");
        row(def(x.entity()), x.id());
      }
      if (v instanceof String s && s.length() > a.max && kind(a.type).equals("string"))
        throw new Fault(BAD, "A value for " + a.name + " is longer than its maximum length " + a.max + ".");
      if (a.opts != null && v != null)
        for (Object o : v instanceof List l ? l : List.of(v))
          if (!a.opts.labels.containsKey(o)) throw new Fault(BAD, a.name + " value " + o + " is outside the valid range.");
      if (v == null) r.remove(a.name); else r.put(a.name, v);
    }
    if (d.attrs.containsKey("firstname")) r.put("fullname", (str(r.getOrDefault("firstname", "")) + " " + str(r.getOrDefault("lastname", ""))).trim());
    if (d.key != null && Arrays.stream(d.key).allMatch(k -> r.get(k) != null))
      for (Map.Entry<String, Map<String, Object>> e : d.rows.entrySet())
        if (!e.getKey().equals(id) && Arrays.stream(d.key).allMatch(k -> compare(key(r.get(k)), key(e.getValue().get(k))) == 0))
          throw new Fault(DUP, "A " + d.name + " with the same " + String.join(", ", d.key) + " already exists.");
    r.put("modifiedon", Instant.now().truncatedTo(ChronoUnit.SECONDS));
    r.put("versionnumber", ++version);
  }

  /** Deletes a record: intersect records that refer to it go with it, lookups to it are cleared. */
  void delete(String ent, String id) {
    Def d = def(ent);
    Map<String, Object> old = row(d, id);
    d.rows.remove(id);
    removed.add(new Object[] {d.name, id, ++version});
    for (Def o : defs.values())
      for (String rid : new ArrayList<>(o.rows.keySet())) {
        Map<String, Object> r = o.rows.get(rid);
        if (r == null || r.values().stream().noneMatch(v -> id.equals(v) || v instanceof Ref x && x.id().equals(id))) continue;
        if (o.primary.isEmpty()) delete(o.name, rid);
        else r.values().removeIf(v -> v instanceof Ref x && x.id().equals(id));
      }
    if (d.name.equals("listmember")) recount(old.get("listid"));
  }

  private void recount(Object list) {
    Map<String, Object> r = list instanceof Ref l ? defs.get("list").rows.get(l.id()) : null;
    if (r != null)
      r.put("membercount", defs.get("listmember").rows.values().stream().filter(m -> list.equals(m.get("listid"))).count());
  }

  String find(String ent, String a, String av, String b, String bv) {
    for (Map.Entry<String, Map<String, Object>> e : def(ent).rows.entrySet())
      if (av.equals(key(e.getValue().get(a))) && bv.equals(key(e.getValue().get(b)))) return e.getKey();
    return null;
  }

  String byKey(Def d, Map<String, Object> keys) {
    if (d.key == null || !keys.keySet().equals(Set.of(d.key)))
      throw new Fault(BAD, "The attributes " + keys.keySet() + " are not a key of " + d.name + ".");
    for (Map.Entry<String, Map<String, Object>> e : d.rows.entrySet())
      if (keys.entrySet().stream().allMatch(k -> compare(key(k.getValue()), key(e.getValue().get(k.getKey()))) == 0)) return e.getKey();
    return null;
  }

  String user(String domainName) {
    for (Map.Entry<String, Map<String, Object>> e : def("systemuser").rows.entrySet())
      if (domainName != null && domainName.equalsIgnoreCase((String) e.getValue().get("domainname"))) return e.getKey();
    return null;
  }

  void setState(Ref t, long state, long status) {
    Def d = def(t.entity());
    Opts st = attr(d, "statuscode").opts;
    if (status == -1) status = st.state.entrySet().stream().filter(e -> e.getValue() == state).map(Map.Entry::getKey).findFirst().orElse(-1L);
    if (!Long.valueOf(state).equals(st.state.get(status)))
      throw new Fault(BAD, status + " is not a valid status code for state code " + state + " of " + d.name + ".");
    update(d.name, t.id(), map("statecode", state, "statuscode", status));
  }

  /** Associate (add) or Disassociate records through a many-to-many or a one-to-many relationship. */
  void associate(Ref t, String rel, List<Ref> related, boolean add) {
    for (String[] n : MANY_TO_MANY)
      if (n[0].equals(rel)) {
        for (Ref r : related) {
          Ref[] p = t.entity().equals(n[2]) ? new Ref[] {t, r} : new Ref[] {r, t};
          if (!p[0].entity().equals(n[2]) || !p[1].entity().equals(n[4]))
            throw new Fault(BAD, "The relationship " + rel + " joins " + n[2] + " and " + n[4] + ".");
          row(def(n[2]), p[0].id());
          row(def(n[4]), p[1].id());
          String id = find(n[1], n[3], p[0].id(), n[5], p[1].id());
          if (add && id != null) throw new Fault(DUP, "Cannot insert duplicate key: the records are already associated.");
          if (add) create(n[1], null, map(n[3], p[0].id(), n[5], p[1].id()), null);
          else if (id != null) delete(n[1], id);
        }
        return;
      }
    for (Def d : defs.values())
      for (Attr a : d.attrs.values())
        for (String tg : a.targets.split(";"))
          if (rel.equals(tg + "_" + d.name + "_" + a.name)) {
            for (Ref r : related) {
              Ref one = t.entity().equals(tg) ? t : r, many = one == t ? r : t;
              if (!one.entity().equals(tg) || !many.entity().equals(d.name))
                throw new Fault(BAD, "The relationship " + rel + " joins " + tg + " and " + d.name + ".");
              if (add || one.equals(row(d, many.id()).get(a.name))) update(d.name, many.id(), map(a.name, add ? one : null));
            }
            return;
          }
    throw new Fault(NOT_FOUND, "The relationship " + rel + " does not exist.");
  }

  String campaignItem(String campaign, String entity, String type, boolean add) {
    row(def("campaign"), campaign);
    String found = find("campaignitem", "campaignid", campaign, "entityid", entity);
    if (!add) {
      if (found == null) throw new Fault(NOT_FOUND, "The record " + entity + " is not an item of campaign " + campaign + ".");
      delete("campaignitem", found);
      return null;
    }
    row(def(type), entity);
    return found != null ? found : create("campaignitem", null,
        map("campaignid", new Ref(campaign, "campaign"), "entityid", entity, "entitytype", def(type).name), null);
  }

  String member(String list, String entity, boolean add) {
    Def ld = def("list");
    Map<String, Object> l = row(ld, list);
    if (Boolean.TRUE.equals(l.get("lockstatus"))) throw new Fault(BAD, "The marketing list " + list + " is locked.");
    String found = find("listmember", "listid", list, "entityid", entity);
    if (!add) {
      if (found == null) throw new Fault(NOT_FOUND, "The record " + entity + " is not a member of list " + list + ".");
      delete("listmember", found);
      return null;
    }
    String type = attr(ld, "createdfromcode").opts.labels.get(l.get("createdfromcode")).toLowerCase();
    return found != null ? found : create("listmember", null, map("listid", new Ref(list, "list"), "entityid", new Ref(entity, type)), null);
  }

  /** ExecuteWorkflow: records a system job for the workflow on the record and returns its id. */
  String workflow(String workflow, String entity, String caller) {
    Map<String, Object> w = row(def("workflow"), workflow);
    return create("asyncoperation", null, map("name", w.get("name"), "operationtype", 10L,
        "regardingobjectid", new Ref(entity, (String) w.get("primaryentity")), "workflowactivationid", new Ref(workflow, "workflow")), caller);
  }

  // Values: comparison keys, condition values, wire XML.

  static Comparable key(Object v) {
    if (v instanceof Ref x) return x.id();
    if (v instanceof String s) return s.toLowerCase();
    if (v instanceof Long l) return BigDecimal.valueOf(l);
    if (v instanceof List) return v.toString();
    return (Comparable) v;
  }

  static int compare(Comparable x, Comparable y) {
    if (x == null || y == null) return x == y ? 0 : x == null ? -1 : 1;
    return x.getClass() == y.getClass() ? x.compareTo(y) : x.toString().compareTo(y.toString());
  }

  /** A condition value as a comparison key of the attribute's type. */
  static Comparable parse(Attr a, String s) {
    try {
      return switch (kind(a.type)) {
        case "string" -> s.toLowerCase();
        case "boolean" -> s.trim().equals("1") || s.trim().equalsIgnoreCase("true");
        case "dateTime" -> instant(s);
        case "guid", "EntityReference" -> norm(s);
        default -> new BigDecimal(s.trim());
      };
    } catch (RuntimeException e) {
      throw new Fault(BAD, "The value '" + s + "' is not valid for attribute " + a.name + ".");
    }
  }

  static String norm(String guid) {
    try {
      return UUID.fromString(guid.trim().replace("{", "").replace("}", "")).toString();
    } catch (IllegalArgumentException e) {
      throw new Fault(BAD, "Guid should contain 32 digits with 4 dashes: " + guid);
    }
  }

  static Instant instant(String s) {
    s = s.trim().replace(' ', 'T');
    if (s.length() == 10) return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
    try {
      return OffsetDateTime.parse(s).toInstant();
    } catch (DateTimeException e) {
      return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC);
    }
  }

  static String label(Attr a, Object v) {
    if (a.opts == null || v == null) return null;
    if (!(v instanceof List<?> l)) return a.opts.labels.get(v);
    StringJoiner j = new StringJoiner("; ");
    for (Object o : l) j.add(String.valueOf(a.opts.labels.get(o)));
    return j.toString();
  }

  static String str(Object v) { return v instanceof BigDecimal b ? b.toPlainString() : String.valueOf(v); }

  static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static String el(String tag, Object v) { return "<" + tag + ">" + esc(str(v)) + "</" + tag + ">"; }

  /** A typed value element, e.g. <b:value i:type="c:string">. */
  String typed(String tag, String kind, Object v) {
    String open = "<" + tag + " i:type=\"", end = "</" + tag + ">";
    switch (kind) {
      case "Money", "OptionSetValue":
        return open + "a:" + kind + "\"><a:Value>" + str(v) + "</a:Value>" + end;
      case "EntityReference": {
        Ref x = (Ref) v;
        String n = name(x);
        return open + "a:EntityReference\"><a:Id>" + x.id() + "</a:Id><a:LogicalName>" + x.entity() + "</a:LogicalName>"
            + (n == null ? "<a:Name i:nil=\"true\"/>" : el("a:Name", n)) + end;
      }
      case "OptionSetValueCollection": {
        StringBuilder s = new StringBuilder(open + "a:OptionSetValueCollection\">");
        for (Object o : (List) v) s.append("<a:OptionSetValue><a:Value>").append(o).append("</a:Value></a:OptionSetValue>");
        return s + end;
      }
      case "guid":
        return open + "g:guid\">" + v + end;
      default:
        return open + "c:" + kind + "\">" + esc(str(v)) + end;
    }
  }

  List<Col> cols(Def d, Map<String, Object> r, Collection<String> names) {
    List<Col> out = new ArrayList<>();
    for (Attr a : d.attrs.values()) {
      Object v = val(r, a);
      if ((names == null ? a.of == null : names.contains(a.name)) && v != null)
        out.add(new Col(a.name, v, kind(a.type), d.name, a.name, false, label(a, v)));
    }
    return out;
  }

  /** A record as an Entity element (the tag may be a:Entity, RetrieveResult, ...). */
  void entity(StringBuilder s, String tag, String ent, String id, List<Col> cols, Object version) {
    StringBuilder f = new StringBuilder();
    s.append('<').append(tag).append("><a:Attributes>");
    for (Col c : cols) {
      s.append("<a:KeyValuePairOfstringanyType>").append(el("b:key", c.key()));
      if (c.aliased())
        s.append("<b:value i:type=\"a:AliasedValue\">").append(el("a:AttributeLogicalName", c.attr())).append(el("a:EntityLogicalName", c.ent()))
            .append(typed("a:Value", c.kind(), c.v())).append("</b:value>");
      else s.append(typed("b:value", c.kind(), c.v()));
      s.append("</a:KeyValuePairOfstringanyType>");
      if (c.label() != null)
        f.append("<a:KeyValuePairOfstringstring>").append(el("b:key", c.key())).append(el("b:value", c.label())).append("</a:KeyValuePairOfstringstring>");
    }
    s.append("</a:Attributes><a:EntityState i:nil=\"true\"/><a:FormattedValues>").append(f).append("</a:FormattedValues>")
        .append(el("a:Id", id)).append("<a:KeyAttributes/>").append(el("a:LogicalName", ent)).append("<a:RelatedEntities/>");
    if (version != null) s.append(el("a:RowVersion", version));
    s.append("</").append(tag).append('>');
  }

  // Metadata.

  static String lbl(String s) {
    String x = el("a:Label", s) + "<a:LanguageCode>1033</a:LanguageCode>";
    return "<a:LocalizedLabels><a:LocalizedLabel>" + x + "</a:LocalizedLabel></a:LocalizedLabels><a:UserLocalizedLabel>" + x + "</a:UserLocalizedLabel>";
  }

  /** The content of an EntityMetadata element; full adds attributes, keys and many-to-one relationships. */
  String meta(Def d, boolean full) {
    StringBuilder s = new StringBuilder();
    if (full) {
      s.append("<m:Attributes>");
      for (Attr a : d.attrs.values()) attrMeta(s, d, a);
      s.append("</m:Attributes>");
    }
    s.append(el("m:ChangeTrackingEnabled", d.tracked)).append("<m:DisplayName>").append(lbl(d.label)).append("</m:DisplayName>");
    if (full && d.key != null) {
      s.append("<m:Keys><m:EntityKeyMetadata><m:DisplayName>").append(lbl(d.label + " key")).append("</m:DisplayName>")
          .append(el("m:EntityKeyIndexStatus", "Active")).append(el("m:EntityLogicalName", d.name)).append("<m:KeyAttributes>");
      for (String k : d.key) s.append(el("r:string", k));
      s.append("</m:KeyAttributes>").append(el("m:LogicalName", d.name + "key")).append(el("m:SchemaName", d.name + "key"))
          .append("</m:EntityKeyMetadata></m:Keys>");
    }
    s.append(el("m:LogicalName", d.name));
    if (full) {
      s.append("<m:ManyToOneRelationships>");
      for (Attr a : d.attrs.values())
        for (String t : a.targets.split(";"))
          if (!t.isEmpty())
            s.append("<m:OneToManyRelationshipMetadata>").append(el("m:ReferencedAttribute", def(t).pk)).append(el("m:ReferencedEntity", t))
                .append(el("m:ReferencingAttribute", a.name)).append(el("m:ReferencingEntity", d.name))
                .append(el("m:SchemaName", t + "_" + d.name + "_" + a.name)).append("</m:OneToManyRelationshipMetadata>");
      s.append("</m:ManyToOneRelationships>");
    }
    return s.append(el("m:PrimaryIdAttribute", d.pk)).append(el("m:PrimaryNameAttribute", d.primary))
        .append(el("m:SchemaName", Character.toUpperCase(d.name.charAt(0)) + d.name.substring(1))).toString();
  }

  private void attrMeta(StringBuilder s, Def d, Attr a) {
    String k = kind(a.type), mt = k.equals("EntityReference") ? "Lookup" : a.type.equals("Uniqueidentifier") ? "UniqueIdentifier" : a.type;
    s.append("<m:AttributeMetadata i:type=\"m:").append(mt).append("AttributeMetadata\">")
        .append(a.of == null ? "<m:AttributeOf i:nil=\"true\"/>" : el("m:AttributeOf", a.of))
        .append(el("m:AttributeType", a.type.startsWith("Multi") ? "Virtual" : a.type))
        .append("<m:DisplayName>").append(lbl(a.label)).append("</m:DisplayName>").append(el("m:EntityLogicalName", d.name))
        .append("<m:IsCustomizable><a:Value>true</a:Value></m:IsCustomizable>")
        .append(el("m:IsPrimaryId", a.name.equals(d.pk))).append(el("m:IsPrimaryName", a.name.equals(d.primary)))
        .append(el("m:IsValidForCreate", !a.ro)).append(el("m:IsValidForRead", true))
        .append(el("m:IsValidForUpdate", !a.ro && !a.name.equals(d.pk))).append(el("m:LogicalName", a.name)).append(el("m:SchemaName", a.name));
    switch (k) {
      case "string" -> s.append(el("m:MaxLength", a.max));
      case "Money", "decimal", "double" -> s.append(el("m:Precision", 2)).append(el("m:PrecisionSource", 0));
      case "dateTime" -> s.append("<m:DateTimeBehavior><a:Value>UserLocal</a:Value></m:DateTimeBehavior>");
      case "EntityReference" -> {
        s.append("<m:Targets>");
        for (String t : a.targets.split(";")) s.append(el("r:string", t));
        s.append("</m:Targets>");
      }
      default -> { }
    }
    if (a.opts != null) s.append(options(a.opts, "m:OptionSet"));
    s.append("</m:AttributeMetadata>");
  }

  String options(Opts o, String tag) {
    StringBuilder s = new StringBuilder("<" + tag + "><m:DisplayName>" + lbl(o.label) + "</m:DisplayName>" + el("m:IsGlobal", o.global)
        + el("m:Name", o.name) + el("m:OptionSetType", o.type) + "<m:Options>");
    for (Map.Entry<Long, String> e : o.labels.entrySet()) {
      Long st = o.state.get(e.getKey());
      s.append(st == null ? "<m:OptionMetadata>" : "<m:OptionMetadata i:type=\"m:StatusOptionMetadata\">").append("<m:Label>")
          .append(lbl(e.getValue())).append("</m:Label>").append(el("m:Value", e.getKey())).append(st == null ? "" : el("m:State", st))
          .append("</m:OptionMetadata>");
    }
    return s.append("</m:Options></").append(tag.split(" ")[0]).append('>').toString();
  }
}
