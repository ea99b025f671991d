package ObroVo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The set of normalization rules that QueryNormalizer applies to a statement. An option list names
 * rules (for example "ImplicitInnerJoin"); a name with a leading '-' switches that rule off again.
 * Lists are applied on top of DEFAULT, so "-ImplicitNaturalJoin,ImplicitInnerJoin" replaces the
 * default implicit join rule.
 */
public final class NormalizerOptions {
	/** The rules used when a connection configures none. */
	public static final String[] DEFAULT = { "ImplicitNaturalJoin" };

	/** Standard SQL: comma joins stay cross joins and are not read as natural joins. */
	public static final String[] STANDARD = { "-ImplicitNaturalJoin", "ImplicitCommaJoin" };

	private final Set<String> enabled = new LinkedHashSet<String>();
	private boolean modified;

	private NormalizerOptions() {
	}

	/**
	 * Builds the options from the DEFAULT rules changed by the given list, in order.
	 */
	public static NormalizerOptions create(String[] options) {
		NormalizerOptions result = new NormalizerOptions();
		result.apply(DEFAULT);
		result.apply(options);
		return result;
	}

	/**
	 * Splits a comma separated option list such as "-ImplicitNaturalJoin,RightJoin" into its names.
	 */
	public static String[] parse(String options) {
		ArrayList<String> names = new ArrayList<String>();
		if (options != null) {
			for (String part : options.split(",")) {
				String name = part.trim();
				if (name.length() > 0)
					names.add(name);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	private void apply(String[] options) {
		if (options == null)
			return;
		for (String option : options) {
			if (option == null)
				continue;
			String name = option.trim();
			if (name.startsWith("-"))
				enabled.remove(name.substring(1).trim().toLowerCase());
			else if (name.startsWith("+"))
				enabled.add(name.substring(1).trim().toLowerCase());
			else if (name.length() > 0)
				enabled.add(name.toLowerCase());
		}
	}

	private boolean uses(String rule) {
		return enabled.contains(rule.toLowerCase());
	}

	/** Whether normalization with these options changed the statement. */
	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean useImplicitCommaJoin() { return uses("ImplicitCommaJoin"); }
	public boolean useImplicitNaturalJoin() { return uses("ImplicitNaturalJoin"); }
	public boolean useImplicitCrossJoin() { return uses("ImplicitCrossJoin"); }
	public boolean useImplicitInnerJoin() { return uses("ImplicitInnerJoin"); }
	public boolean useConcatFlatten() { return uses("ConcatFlatten"); }
	public boolean useOperationExpression() { return uses("OperationExpression"); }
	public boolean useAnonymousAlias() { return uses("AnonymousAlias"); }
	public boolean useExpandAsterisk() { return uses("ExpandAsterisk"); }
	public boolean useAppendNestedQueryTableName() { return uses("AppendNestedQueryTableName"); }
	public boolean useRightJoin() { return uses("RightJoin"); }
	public boolean useNestedJoin() { return uses("NestedJoin"); }
	public boolean useEquiInnerJoin() { return uses("EquiInnerJoin"); }
	public boolean useRemoveDistinctIfColumnUnique() { return uses("RemoveDistinctIfColumnUnique"); }
	public boolean useStrExprOrderBy() { return uses("StrExprOrderBy"); }
	public boolean useCriteriaWithSubQuery() { return uses("CriteriaWithSubQuery"); }
	public boolean useSemiAntiJoinExists() { return uses("SemiAntiJoinExists"); }
	public boolean useSemiAntiJoinIn() { return uses("SemiAntiJoinIn"); }
	public boolean useFormulaAlias() { return uses("FormulaAlias"); }
	public boolean useTableExprWithQuery() { return uses("TableExprWithQuery"); }
	public boolean useConstantColumn() { return uses("ConstantColumn"); }
	public boolean useDistinct() { return uses("Distinct"); }
	public boolean useReplaceAliasInGroupBy() { return uses("ReplaceAliasInGroupBy"); }
	public boolean useReplaceAliasInOrderBy() { return uses("ReplaceAliasInOrderBy"); }
	public boolean useReplaceByAliasInGroupBy() { return uses("ReplaceByAliasInGroupBy"); }
	public boolean useReplaceByAliasInOrderBy() { return uses("ReplaceByAliasInOrderBy"); }
	public boolean useCountDistinct() { return uses("CountDistinct"); }
	public boolean useCriteriaInJoin() { return uses("CriteriaInJoin"); }
	public boolean usePredictTrue() { return uses("PredictTrue"); }
	public boolean useCriteriaWithNot() { return uses("CriteriaWithNot"); }
	public boolean useCriteria() { return uses("Criteria"); }
	public boolean useMinimizeCriteria() { return uses("MinimizeCriteria"); }
	public boolean useWrapSubExpr() { return uses("WrapSubExpr"); }
	public boolean useFixUniqueAlias() { return uses("FixUniqueAlias"); }
	public boolean useUniqueAlias() { return uses("UniqueAlias"); }
	public boolean useFunctionSubstitute() { return uses("FunctionSubstitute"); }
	public boolean useCoreFunctionSubstitute() { return uses("CoreFunctionSubstitute"); }
	public boolean useResolveTableAlias() { return uses("ResolveTableAlias"); }
	public boolean useDummyTable() { return uses("DummyTable"); }
	public boolean useResolveObjectNames() { return uses("ResolveObjectNames"); }
	public boolean useAnnotateTableName() { return uses("AnnotateTableName"); }
	public boolean useEmptyGroupBy() { return uses("EmptyGroupBy"); }
	public boolean useFullOuterJoin() { return uses("FullOuterJoin"); }
	public boolean useReplaceAliasInProjection() { return uses("ReplaceAliasInProjection"); }
	public boolean useReplaceOrLogicalOperatorWithInClause() { return uses("ReplaceOrLogicalOperatorWithInClause"); }
}
