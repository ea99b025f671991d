package ObroVo;

public final class LiteralExpression extends ColumnExpression implements SecurityMarker {

        //
        // Structure Members
        //

        final private ParameterInfo literal;

        //
        // Contructors
        //

        /**
         * Constructs a new instance for the specified literal, without a name.
         */
        public LiteralExpression(ParameterInfo literal) {
                super(null, null);

                this.literal = literal;
        }

        /**
         * Constructs a new instance for the specified literal, using the specified name.
         */
        public LiteralExpression(String name, ParameterInfo literal) {
                super(name, name);
                this.literal = literal;
        }

        //
        // Properties
        //

        /**
         * Gets the literal value.
         */
        @Override
        public ValueExpression getValueExpression() {

                return literal;
        }

        //
        // Methods
        //

        @Override
		public Object clone() {
                LiteralExpression result = new LiteralExpression(getName(), literal);
                result.copyFrom(this);
                return result;
        }

        /** returns true if the object represents an aggregate, or an expression that contains one internally*/
        @Override
		public boolean isAggregate() {
                return false;
        }

        /** True is the value is available */
        @Override
		public boolean hasValue() {
                return literal != null;
        }

        /** Returns a parameter binding representing the value literal */
        @Override
        public BoundParameter getParameter() {
                if (literal != null)
                        return literal.getParameter();
                return BoundParameter.empty();
        }

        /** returns true if the expression has a name */
        @Override
		public boolean isConstant() {
                if (getName() != null)
                        return true;
                return false;
        }
}
