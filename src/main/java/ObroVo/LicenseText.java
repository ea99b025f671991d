package ObroVo;

/**
 * The notice a service shows when its licence lookup found no valid licence: the lookup's own
 * result, or a plain statement when there is none.
 */
final class LicenseText {
  private LicenseText() {
  }

  public static String format(String lookupResult) {
    if (lookupResult == null || lookupResult.trim().length() == 0) {
      return "No license was found for this service.";
    }
    return Messages.format("The license of this service could not be used: {0}", lookupResult.trim());
  }
}
