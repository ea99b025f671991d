package ObroVo;

public interface ProviderMarker extends BaseProvider {
}
