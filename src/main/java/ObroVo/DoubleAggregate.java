/*
 * Double-valued aggregate whose finish step divides the accumulated total by count minus one.
 */
package ObroVo;

class DoubleAggregate extends AggregateValue {
    public DoubleAggregate(double value) {
        super(Double.valueOf(value));
    }

    @Override
    protected void reset() {
    }

    @Override
    public AggregateValue copy() {
        return new DoubleAggregate(((Double) getValue()).doubleValue());
    }

    public void finishAggregate(int count, boolean accumulate,
                                boolean computeResult) {
        if (accumulate) {
            accumulate();
        }
        if (computeResult) {
            long total = getAccumulated();
            // For a total of 10 and a count of 3 the result is 5.0; a count of 0 or 1 yields 0.0
            // rather than dividing. The long total is widened to double before the division.
            double result = count <= 1 ? 0.0D : (double) total / (count - 1);

            setValue(Double.valueOf(result));
        }
        // Marked finished whether or not a result was computed.
        markFinished();
    }
}
