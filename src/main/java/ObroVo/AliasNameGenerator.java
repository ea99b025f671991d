package ObroVo;

import java.util.List;

/**
 * Names the select list items without a name of their own, literals, wrapped expressions and
 * sub-queries, Column0, Column1, ... (see UnnamedColumnNamer); nested queries as well.
 */
final class AliasNameGenerator extends StatementVisitor {

	public AliasNameGenerator(StatementVisitor next, List<Exception> errors) {
		super(next, errors);
	}

	@Override
	public void visit(JoinQueryExpression statement, SchemaSource schema) throws Exception {
		if (statement instanceof QueryExpressionNode)
			new UnnamedColumnNamer().rewrite(new QueryExpression(statement));
	}
}
