package ObroVo;

// Marker interface
public interface TrackedRequest extends ResultListener2 {
}
