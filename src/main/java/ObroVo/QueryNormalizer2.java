/*
 * Normalizes join query expressions and rebuilds column and predicate trees against a select list.
 * normalize runs a QueryNormalizer with an error list, then folds whatever that list holds into
 * one ConnectorException2, which stays in a field until the next normalize call;
 * getNormalizationError must therefore be read after normalize, on the same instance. The static
 * helpers need no instance: renameUniqueAliases resets the aliases of unresolved function columns,
 * rewriteExpression and rewritePredicate call each other recursively to resolve column references,
 * and isFatalError picks the title of the combined error.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

public final class QueryNormalizer2 {

	public static boolean enabled = false;

	/**
	 * Result of the latest normalize call, null when its error list stayed empty; every normalize
	 * call on this instance overwrites it.
	 */
	private ConnectorException2 normalizationError;

	/**
	 * Normalize query expression.
	 *
	 * @param options the options
	 * @param queryExpression the query expression
	 * @param source the source
	 * @return the query expression
	 */
	public JoinQueryExpression normalize(NormalizerOptions options, JoinQueryExpression queryExpression, SchemaSource source) {

		List<Exception> errors = new ArrayList<Exception>();

		// The normalizer is handed the errors list; normalize inspects the list only after the
		// run.
		QueryNormalizer normalizer = new QueryNormalizer(options, source, errors);

		normalizer.normalize(queryExpression);

		// The expression passed in is returned as it is; no copy is made here.
		JoinQueryExpression q = queryExpression;

		// Cleared first so an error from an earlier call does not outlive a run with no errors.
		normalizationError = null;
		if (errors.size() > 0) {

			normalizationError = buildNormalizationError(errors);
		}

		return q;
	}

	public Exception getNormalizationError() {
		return normalizationError;
	}

	/**
	 * Gives each unresolved function column whose name occurs once among the function columns a
	 * fresh FunctionExpression, aliased by its own alias when its namespace is UDF and by its
	 * function name otherwise. Example: with unresolved COUNT(a), COUNT(b) and MAX(c), COUNT
	 * occurs twice and both are left alone, while MAX occurs once and is replaced, aliased MAX
	 * unless it is a UDF. Other column kinds and resolved functions are untouched.
	 */
	public static void renameUniqueAliases(ExpressionList<ColumnExpression> columns) throws Exception {

		// Snapshot of the function columns, which the counts below are taken from; a replacement
		// keeps the name, so it does not change later counts.
		List<FunctionExpression> fnCols = new ArrayList<FunctionExpression>();

		for (int r = 0; r < columns.size(); r++) {
			ColumnExpression c = columns.get(r);
			if (c instanceof FunctionExpression) {
				fnCols.add((FunctionExpression) c);
			}
		}

		for (int c = 0; c < columns.size(); c++) {
			ColumnExpression o = columns.get(c);

			if (o instanceof FunctionExpression) {
				FunctionExpression fce = (FunctionExpression) o;

				if (fce.isResolved() == false) {

					// The function counts itself too, so count is at least 1.
					int count = 0;
					for (int i = 0; i < fnCols.size(); i++) {
						FunctionExpression curr = fnCols.get(i);
						if (StringUtils.equalsSafe(curr.getName(), fce.getName())) {
							count++;
						}
					}

					if (1 == count) {
						boolean sameAlias = ((null != fce.getNamespace() && StringUtils.equalsSafe("UDF", fce.getNamespace())));

						String newAlias = sameAlias ? fce.getAlias() : fce.getName();

						// The replacement keeps the function's name, arguments and options; only
						// the alias may differ.
						fce = new FunctionExpression(fce.getName(), newAlias, fce.getArguments(), fce.getOptions());
						columns.set(c, fce);
					}
				}
			}
		}

	}

	/**
	 * Returns the expression rebuilt so that column references are resolved against columns. The
	 * input itself comes back when its kind needs no rewrite, or when an unresolved reference
	 * finds no match.
	 */
	public static ColumnExpression rewriteExpression(ColumnExpression expression,
													 ExpressionList<ColumnExpression> columns) throws Exception {
		ColumnExpression result = expression;

		if (expression instanceof FunctionExpression) {
			FunctionExpression fe = (FunctionExpression) expression;
			ExpressionList<ValueExpression> args = new ExpressionList<ValueExpression>();

			// Set when any argument comes back as a different object; an unchanged function is
			// returned as the same instance. Resolved ColumnReference, ExpressionWrapper,
			// LogicalFilter and ComparisonCondition arguments are always rebuilt, so a function
			// holding one of them is always rebuilt too.
			boolean updated = false;

			for (ValueExpression va : fe.getArguments()) {

				if (va instanceof ColumnExpression) {
					ColumnExpression ce = (ColumnExpression) va;

					ce = rewriteExpression(ce, columns);
					args.add(ce);
					updated = updated || ce != va;
				} else if (va instanceof AbstractTask) {
					AbstractTask ce = (AbstractTask) va;

					ce = rewritePredicate(ce, columns);
					args.add(ce);
					updated = updated || ce != va;
				} else {
					args.add(va);
				}
			}

			if (updated) {
				result = new FunctionExpression(fe.getName(), fe.getAlias(), args, fe.getOptions());
			} else {
				result = fe;
			}

		} else if (expression instanceof ExpressionWrapper) {
			ExpressionWrapper aie = (ExpressionWrapper) expression;
			// The wrapper's source must be a BinaryExpression, or this cast throws
			// ClassCastException; only column operands are rewritten, and the wrapper is always
			// rebuilt with its alias.
			BinaryExpression bae = (BinaryExpression) aie.getSource();

			ValueExpression v1 = bae.getLeft();
			ValueExpression v2 = bae.getRight();

			if (v1 instanceof ColumnExpression)
				v1 = rewriteExpression((ColumnExpression) v1, columns);
			if (v2 instanceof ColumnExpression)
				v2 = rewriteExpression((ColumnExpression) v2, columns);

			result = new ExpressionWrapper(aie.getAlias(),
					new BinaryExpression(bae.getOperator(), v1, v2));
		} else if (expression instanceof AllColumnsExpression) {
			// left unchanged
		} else if (expression instanceof ColumnReference) {
			ColumnReference cr = (ColumnReference) expression;

			if (cr.isResolved() == false) {

				ColumnMatcher matcher = new ColumnMatcher();

				ColumnExpression choosedColumn = null;

				// The first column in list order that the matcher accepts wins; later matches are
				// ignored.
				for (ColumnExpression ci : columns) {
					if (matcher.matches(cr, ci)) {
						choosedColumn = ci;
						break;
					}
				}

				// Example: unresolved t.x matching select-list column u.x gives t.x, because the
				// reference keeps its own table; unqualified x gives u.x. With no match
				// choosedColumn stays null, no branch runs, and the original reference is
				// returned.
				if (choosedColumn instanceof ColumnReference) {

					if (cr.getTable() != null) {
						result = new ColumnReference(cr.getTable(), choosedColumn.getName());
					} else {
						result = new ColumnReference(choosedColumn.getTable(), choosedColumn.getName());
					}

				} else if (choosedColumn instanceof FunctionExpression && choosedColumn.isResolved()) {

					// A resolved function match is copied with its name, alias, arguments and
					// options plus a false flag, rather than returned itself.
					result = new FunctionExpression(choosedColumn.getName(),
							choosedColumn.getAlias(), ((FunctionExpression) choosedColumn).getArguments(),
							false, ((FunctionExpression) choosedColumn).getOptions());
				} else if (choosedColumn != null) {
					result = choosedColumn;
				}
			} else {
				// Even a resolved reference is replaced by a new one built from its table and
				// name.
				result = new ColumnReference(cr.getTable(), cr.getName());
			}

		} else if (expression instanceof LiteralExpression) {
			// Does not need rewrite
		} else if (expression instanceof NamedEntry) {
			// left unchanged
		}

		return result;
	}

	/**
	 * Rebuilds a predicate tree, sending the column operands of comparisons to rewriteExpression
	 * and nested predicates back here; ConstantPredicate, RowSourceNode and kinds not listed come
	 * back as the same object.
	 */
	private static AbstractTask rewritePredicate(AbstractTask predicate,
												 ExpressionList<ColumnExpression> columns) throws Exception {
		AbstractTask result = predicate;

		if (predicate instanceof LogicalFilter) {
			LogicalFilter lp = (LogicalFilter) predicate;

			ValueExpression left = lp.getLeft();
			ValueExpression right = lp.getRight();

			// Only predicate operands are rewritten and other operands are carried over, but the
			// LogicalFilter itself is always rebuilt.
			if (left instanceof AbstractTask)
				left = rewritePredicate((AbstractTask) left, columns);
			if (right instanceof AbstractTask)
				right = rewritePredicate((AbstractTask) right, columns);

			result = new LogicalFilter(left, lp.getOperator(), right);
		} else if (predicate instanceof ConstantPredicate) {
			// left unchanged
		} else if (predicate instanceof NegatedComparison) {
			// NOT XXX
			ValueExpression op = ((NegatedComparison) predicate).getCondition();

			// A NOT whose condition is not a predicate keeps the original NegatedComparison
			// object.
			if (op instanceof AbstractTask) {
				op = rewritePredicate((AbstractTask) op, columns);
				result = new NegatedComparison(op);
			}
		} else if (predicate instanceof RowSourceNode) {
			// left unchanged
		} else if (predicate instanceof ComparisonCondition) {
			ComparisonCondition p = (ComparisonCondition) predicate;
			ValueExpression left = p.getLeft();
			ValueExpression right = p.getRight();

			if (left instanceof ColumnExpression) {
				left = rewriteExpression((ColumnExpression) left, columns);
			}

			if (right instanceof ColumnExpression) {
				right = rewriteExpression((ColumnExpression) right, columns);
			}

			// Always rebuilt, keeping the operator and the negated flag.
			result = new ComparisonCondition(left, p.getOperator(), p.isNegated(), right);
		}

		return result;
	}

	/**
	 * Joins each error's message with StringUtils.SEPARATOR, none before the first, and gives the
	 * combined exception the fatal title when any error, or its direct cause, is fatal. Example:
	 * one ConnectorException2 with code Normalization No Support Exception and a plain exception
	 * as its cause gets the common title.
	 */
	private static ConnectorException2 buildNormalizationError(List<Exception> errors) {
        StringBuilder sbMsg = new StringBuilder();
        
        boolean error = false;
        for(Exception e : errors) {
            
        	if (sbMsg.length() > 0) 
        		sbMsg.append(StringUtils.SEPARATOR);
            sbMsg.append(StringUtils.getMessage(e));

            if(isFatalError(e)) {
                error = true;
            }else{
            	// A null cause is not fatal, since isFatalError(null) fails every instanceof test
            	// and returns false.
            	error = error || isFatalError(e.getCause());
            }
        }

        if(error) {
        	return MessageFormatter3.createException("Fatal error on normalization", sbMsg.toString(), null);
        }
        
        return MessageFormatter3.createException("Common error on normalization", sbMsg.toString(), null);

    }
	
	/**
	 * Only a ConnectorException2 can be fatal, and it is fatal for any code other than
	 * Normalization No Support Exception, the two ambiguity codes included; every other throwable,
	 * and null, gives false.
	 */
	public static boolean isFatalError(Throwable e) {

		if (e instanceof ConnectorException2 && StringUtils.equalsSafe("Column Ambiguous Exception", ((ConnectorException2)e).getCode()))
			return true;

		if (e instanceof ConnectorException2 && StringUtils.equalsSafe("Table Ambiguous Exception", ((ConnectorException2)e).getCode()))
			return true;
		
		if (e instanceof ConnectorException2 && !StringUtils.equalsSafe("Normalization No Support Exception", ((ConnectorException2)e).getCode()))
			return true;
		
		return false;
	}

}
