/*
 * Offers one shared instance, ANALYTIC, tagged with the enum's only kind; the private constructor
 * blocks creating others.
 */
package ObroVo;

public class AnalyticDimensionRef {
  public static AnalyticDimensionRef ANALYTIC = new AnalyticDimensionRef(DimensionKind.AnalyticDimension);
  
  private DimensionKind kind;
  
  private AnalyticDimensionRef(DimensionKind kind) {
    this.kind = kind;
  }
  
  public enum DimensionKind
  {
    AnalyticDimension;
  }
  
}
