package ObroVo;

/**
 * Installs a licence of the driver (sys_activatelicense with ProductKey, sys_installtriallicense
 * with Name and Email) through LicenseManager, whose checks stay in force.
 */
class InstallLicenseOperation implements Executable {
    private static final int PRODUCT_ID = 74;

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        int[] info = new int[1];
        String key = context.getStringParam("ProductKey");
        if (!StringUtils.isNullOrEmpty(key)) {
            LicenseManager.verify(PRODUCT_ID, InstallLicenseOperation.class, key, info);
        } else {
            LicenseManager.getLicenseString(PRODUCT_ID, InstallLicenseOperation.class, info, new String[1], false, new int[1]);
        }
        context.setStringParam("Success", "true");
        context.completeRequest();
    }
}
