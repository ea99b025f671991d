/*
 * Builds an existence check from a script element: its name comes from the exists keyword set, its
 * attr, action and item attributes fill the inherited fields, and the operator is fixed to
 * notnull.
 */
package ObroVo;

import java.util.Enumeration;

class AttributeCondition extends ConditionOperation {
    private String name = null;
    /**
     * nameFor picks the condition's name from these keywords, and that name also labels every
     * error raised here.
     */
    static final KeywordSet existsKeywords = new KeywordSet("exist", "rsb:exist", "api:exist", "arc:exist", "exists", "notnull");

    public AttributeCondition(ScriptElement condition) throws ScriptException {
        this.element = condition;
        this.name = existsKeywords.nameFor(condition);
        this.compareValue = null;
        for (Enumeration enumeration = this.element.attributes.elements(); enumeration.hasMoreElements(); ) {
            ScriptAttribute nd = (ScriptAttribute) enumeration.nextElement();
            String nm = nd.getName();
            String vl = nd.getValue();
            if (nm.equalsIgnoreCase("attr")) {
                this.attribute = new AttributeReference(vl, this.element);
                continue;
            }
            if (nm.equalsIgnoreCase("action")) {
                this.action = vl;

                continue;
            }
            if (nm.equalsIgnoreCase("item")) {
                this.item = new AttributeReference(vl, this.element);

                continue;
            }
            // Any attribute other than attr, action or item, compared case-insensitively, rejects
            // the whole element.
            throw new ScriptException(this.name, "Unknown attribute " + nm + ".", this.element);
        }
        this.operator = "notnull";
        // An element that gives item without attr also passes this check.
        if (this.attribute == null && this.item == null)
            throw new ScriptException(this.name, "Attribute 'attr' must be specified for " + this.name + ".", this.element);
    }

    @Override
    public String getName() {
        return this.name;
    }
}
