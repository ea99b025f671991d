package ObroVo;

/**
 * The normalization rules that QueryNormalizer can apply, as named by NormalizerOptions. A rule's
 * name (see NormalizationRule.getName) is the name of its kind.
 */
public enum RuleKind
{
	ImplicitCommaJoin,
	ImplicitNaturalJoin,
	ImplicitCrossJoin,
	ImplicitInnerJoin,
	ConcatFlatten,
	OperationExpression,
	AnonymousAlias,
	ExpandAsterisk,
	AppendNestedQueryTableName,
	RightJoin,
	NestedJoin,
	EquiInnerJoin,
	RemoveDistinctIfColumnUnique,
	StrExprOrderBy,
	CriteriaWithSubQuery,
	SemiAntiJoinEXISTS,
	SemiAntiJoinIN,
	FormulaAlias,
	TableExprWithQuery,
	ConstantColumn,
	Distinct,
	ReplaceAliasInGroupBy,
	ReplaceAliasInOrderBy,
	ReplaceByAliasInGroupBy,
	ReplaceByAliasInOrderBy,
	Count_Distinct,
	CriteriaInJoin,
	PredictTrue,
	CriteriaWithNot,
	Criteria,
	MinimizeCriteria,
	WrapSubExpr,
	FixUniqueAlias,
	UniqueAlias,
	FunctionSubstitute,
	CoreFunctionSubstitute,
	ResolveTableAlias,
	DummyTable,
	ResolveObjectNames,
	AnnotateTableName,
	EmptyGroupBy,
	FullOuterJoin,
	ReplaceAliasInProjection,
	ReplaceOrLogicalOperatorWithInClause;
}
