/*
 * Rewrites a parsed join query in place by running a chain of normalization rules over it. The
 * constructor stores the options, the schema source and the caller's error list. normalize first
 * turns the enabled options into rule objects through addRulesFor and addRule, then applies each
 * rule to the statement in the order it was added, so each rule gets the statement as the earlier
 * ones left it. When the static debug flag on QueryNormalizer2 is set, the statement is printed
 * before any rule runs and again after each one.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

final class QueryNormalizer {
	/**
	 * Rules in the order they will run; addRule only appends, so the order of the checks in
	 * addRulesFor is the run order.
	 */
	private ArrayList<NormalizationRule> rules = new ArrayList<NormalizationRule>();
	private final NormalizerOptions options;
	/**
	 * The caller's list, kept by reference and handed to every rule that addRule builds, so the
	 * caller sees whatever the rules add to it.
	 */
	private final List<Exception> errors;
	/**
	 * Passed to every rule except the one built for DummyTable.
	 */
	private final SchemaSource metadata;

	/**
	 * Stores the three references only; no rules exist until normalize runs.
	 */
	public QueryNormalizer(NormalizerOptions opt, SchemaSource metaData, List<Exception> errorMessages) {
		options = opt;
		errors = errorMessages;
		metadata = metaData;
	}

	/**
	 * Works on the statement object itself and returns nothing, so callers read the result from
	 * stmt afterwards.
	 */
	public void normalize(JoinQueryExpression stmt) {
		// Rule objects are built at the start of the call, from the options given to the
		// constructor.
		addRulesFor(options);
		
		if (QueryNormalizer2.enabled) {
			System.out.println("***** Entering normalization *****");
			System.out.println(stmt.toString());
		}

		// Each rule changes stmt in place, and the next one receives it as changed, so reordering
		// the checks in addRulesFor changes what each rule sees.
		for (NormalizationRule rule : rules) {
			rule.normalize(stmt);
			
			if (QueryNormalizer2.enabled) {
				System.out.println("*****After <" + rule.getName() + "> *****");
				System.out.println(stmt.toString());
			}
		}
	}

	private void addRulesFor(NormalizerOptions options) 
	{
		// The four implicit join styles are exclusive: only the first enabled one in this order is
		// added. For example, with both comma and cross join enabled, only ImplicitCommaJoin runs.
		if (options.useImplicitCommaJoin()) {
			addRule(RuleKind.ImplicitCommaJoin);
		} else if (options.useImplicitNaturalJoin()) {
			addRule(RuleKind.ImplicitNaturalJoin);
		} else if (options.useImplicitCrossJoin()) {
			addRule(RuleKind.ImplicitCrossJoin);
		} else if (options.useImplicitInnerJoin()) {
			addRule(RuleKind.ImplicitInnerJoin);
		}

		// From here on each check is independent, so any number of these rules can be added, and
		// they run in exactly this sequence.
		if (options.useConcatFlatten())
			addRule(RuleKind.ConcatFlatten);

		if (options.useOperationExpression())
			addRule(RuleKind.OperationExpression);

		if (options.useAnonymousAlias())
			addRule(RuleKind.AnonymousAlias);

		if (options.useExpandAsterisk())
			addRule(RuleKind.ExpandAsterisk);

		if (options.useAppendNestedQueryTableName())
			addRule(RuleKind.AppendNestedQueryTableName);

		if (options.useRightJoin())
			addRule(RuleKind.RightJoin);

		if (options.useNestedJoin())
			addRule(RuleKind.NestedJoin);

		if (options.useEquiInnerJoin())
			addRule(RuleKind.EquiInnerJoin);
		if (options.useRemoveDistinctIfColumnUnique())
			addRule(RuleKind.RemoveDistinctIfColumnUnique);
		if (options.useStrExprOrderBy())
			addRule(RuleKind.StrExprOrderBy);

		// Added before the semi and anti join rules below, so when both are enabled the subquery
		// criteria rule runs first.
		if (options.useCriteriaWithSubQuery())
			addRule(RuleKind.CriteriaWithSubQuery);

		if (options.useSemiAntiJoinExists())
			addRule(RuleKind.SemiAntiJoinEXISTS);

		if (options.useSemiAntiJoinIn())
			addRule(RuleKind.SemiAntiJoinIN);

		if (options.useFormulaAlias())
			addRule(RuleKind.FormulaAlias);

		if (options.useTableExprWithQuery())
			addRule(RuleKind.TableExprWithQuery);

		if (options.useRemoveDistinctIfColumnUnique())
			addRule(RuleKind.RemoveDistinctIfColumnUnique);

		if (options.useConstantColumn())
			addRule(RuleKind.ConstantColumn);

		if (options.useDistinct())
			addRule(RuleKind.Distinct);

		// The plain alias replacements are added before the ByAlias ones, so with all four enabled
		// they run in this order: group by, order by, then the two ByAlias rules.
		if (options.useReplaceAliasInGroupBy())
			addRule(RuleKind.ReplaceAliasInGroupBy);
		if (options.useReplaceAliasInOrderBy())
			addRule(RuleKind.ReplaceAliasInOrderBy);
		if (options.useReplaceByAliasInGroupBy())
			addRule(RuleKind.ReplaceByAliasInGroupBy);
		if (options.useReplaceByAliasInOrderBy())
			addRule(RuleKind.ReplaceByAliasInOrderBy);

		if (options.useCountDistinct())
			addRule(RuleKind.Count_Distinct);

		if (options.useCriteriaInJoin())
			addRule(RuleKind.CriteriaInJoin);

		if (options.usePredictTrue())
			addRule(RuleKind.PredictTrue);

		if (options.useCriteriaWithNot())
			addRule(RuleKind.CriteriaWithNot);

		if (options.useCriteria())
			addRule(RuleKind.Criteria);

		if (options.useMinimizeCriteria())
			addRule(RuleKind.MinimizeCriteria);

		if (options.useWrapSubExpr())
			addRule(RuleKind.WrapSubExpr);

		// When both are on, FixUniqueAlias is added ahead of UniqueAlias and so runs before it.
		if (options.useFixUniqueAlias())
			addRule(RuleKind.FixUniqueAlias);
		if (options.useUniqueAlias())
			addRule(RuleKind.UniqueAlias);

		if (options.useFunctionSubstitute())
			addRule(RuleKind.FunctionSubstitute);
		if (options.useCoreFunctionSubstitute())
			addRule(RuleKind.CoreFunctionSubstitute);

		// These name resolution rules come after the alias and function substitution rules above,
		// so they see the statement as those rules left it.
		if (options.useResolveTableAlias())
			addRule(RuleKind.ResolveTableAlias);
		if (options.useDummyTable())
			addRule(RuleKind.DummyTable);
		if (options.useResolveObjectNames())
			addRule(RuleKind.ResolveObjectNames);
		if (options.useAnnotateTableName())
			addRule(RuleKind.AnnotateTableName);

		if (options.useEmptyGroupBy())
			addRule(RuleKind.EmptyGroupBy);

		if (options.useFullOuterJoin()) {
			addRule(RuleKind.FullOuterJoin);
		}
		if (options.useReplaceAliasInProjection()) {
			addRule(RuleKind.ReplaceAliasInProjection);
		}
		// When enabled, this is the last rule added, so it runs after every other enabled rule.
		if (options.useReplaceOrLogicalOperatorWithInClause()) {
			addRule(RuleKind.ReplaceOrLogicalOperatorWithInClause);
		}
	}

	/**
	 * Maps one kind to its rule object and appends it to rules; a kind with no case here adds
	 * nothing and raises no error.
	 */
	private void addRule(RuleKind ruleKind) {
		switch (ruleKind) {
		// All four implicit join kinds share one visitor class and are told apart by the kind
		// passed in.
		case ImplicitCommaJoin:
		case ImplicitNaturalJoin:
		case ImplicitCrossJoin:
		case ImplicitInnerJoin:
			rules.add(new ImplicitJoinVisitor(ruleKind, this.metadata, this.errors));
			break;
		// The only case besides the joins and alias rules that passes the kind on to its rule.
		case TableExprWithQuery:
			rules.add(new TableExprQueryRule(ruleKind, this.metadata, this.errors));
			break;
		case CriteriaWithSubQuery:
			rules.add(new SubQueryCriteriaRule(this.metadata, this.errors));
			break;
		case CriteriaWithNot:
			rules.add(new NotCriteriaRule(this.metadata, this.errors));
			break;
		case Criteria:
			rules.add(new CriteriaRule(this.metadata, this.errors));
			break;
		case ResolveTableAlias:
			rules.add(new TableAliasResolveRule(this.metadata, this.errors));
			break;
		case FixUniqueAlias:
			rules.add(new UniqueAliasFixRule(this.metadata, this.errors));
			break;
		case UniqueAlias:
			rules.add(new RecordFilter(this.metadata, this.errors));
			break;
		case CriteriaInJoin:
			rules.add(new JoinCriteriaRule(this.metadata, this.errors));
			break;
		case OperationExpression:
			rules.add(new OperationExpressionRule(this.metadata, this.errors));
			break;
		case AppendNestedQueryTableName:
			rules.add(new NestedQueryTableNameRule(this.metadata, this.errors));
			break;
		case RightJoin:
			rules.add(new RightJoinRule(this.metadata, this.errors));
			break;
		case MinimizeCriteria:
			rules.add(new MinimizeProcessor(this.metadata, this.errors));
			break;
		case ConstantColumn:
			rules.add(new ConstantColumnRule(this.metadata, this.errors));
			break;
		case EmptyGroupBy:
			rules.add(new EmptyGroupByRule(this.metadata, this.errors));
			break;
		case FormulaAlias:
			rules.add(new FormulaAliasRule(this.metadata, this.errors));
			break;
		case NestedJoin:
			rules.add(new NestedJoinRule(this.metadata, this.errors));
			break;
		case Distinct:
			rules.add(new DistinctRule(this.metadata, this.errors));
			break;
		case Count_Distinct:
			rules.add(new CountDistinctRule(this.metadata, this.errors));
			break;
		case PredictTrue:
			rules.add(new PredictTrueRule(this.metadata, this.errors));
			break;
		case EquiInnerJoin:
			rules.add(new EquiInnerJoinRule(this.metadata, this.errors));
			break;
		case FullOuterJoin:
			rules.add(new FullOuterJoinRule(this.metadata, this.errors));
			break;
		case SemiAntiJoinIN:
			rules.add(new SemiAntiJoinInRule(this.metadata, this.errors));
			break;
		case SemiAntiJoinEXISTS:
			rules.add(new SemiAntiJoinExistsRule(this.metadata, this.errors));
			break;
		// Both substitution kinds use the same rule class; only the kind and the function table
		// passed in differ.
		case FunctionSubstitute:
			rules.add(new FunctionSubstituteRule(RuleKind.FunctionSubstitute, this.metadata, this.errors,
					FunctionSubstituteTable.FUNCTIONS));
			break;
		case CoreFunctionSubstitute:
			rules.add(new FunctionSubstituteRule(RuleKind.CoreFunctionSubstitute, this.metadata, this.errors,
					FunctionSubstituteTable.CORE_FUNCTIONS));
			break;
		case RemoveDistinctIfColumnUnique:
			rules.add(new RemoveDistinctRule(this.metadata, this.errors));
			break;
		case StrExprOrderBy:
			rules.add(new StrExprOrderByRule(this.metadata, this.errors));
			break;
		case WrapSubExpr:
			rules.add(new SubExprVisitor(this.metadata, this.errors));
			break;
		case ConcatFlatten:
			rules.add(new ConcatFlattenRule(this.metadata, this.errors));
			break;
		case ExpandAsterisk:
			rules.add(new ExpandAsteriskRule(this.metadata, this.errors));
			break;
		case AnonymousAlias:
			rules.add(new RecordProcessor(this.metadata, this.errors));
			break;
		// The group by and order by variants share one class and are told apart by the kind passed
		// as the last argument.
		case ReplaceAliasInGroupBy:
		case ReplaceAliasInOrderBy:
			rules.add(new ReplaceAliasRule(this.metadata, this.errors, ruleKind));
			break;
		case ReplaceByAliasInGroupBy:
		case ReplaceByAliasInOrderBy:
			rules.add(new ReplaceByAliasRule(this.metadata, this.errors, ruleKind));
			break;
		// The only rule built without the schema source; it receives just the error list.
		case DummyTable:
			rules.add(new DummyTableRule(this.errors));
			break;
		case ResolveObjectNames:
			rules.add(new ResolveObjectNamesRule(this.metadata, this.errors));
			break;
		case AnnotateTableName:
			rules.add(new AnnotateTableNameRule(this.metadata, this.errors));
			break;
		case ReplaceAliasInProjection:
			rules.add(new ReplaceAliasInProjectionRule(this.metadata, this.errors));
			break;
		case ReplaceOrLogicalOperatorWithInClause:
			rules.add(new OrToInClauseRule(this.metadata, this.errors));
			break;
		}
	}
}
