package ObroVo;

class S3Downloader implements ClientEventListener
{
    private final S3Location location;
    private      OperationContext    context;
    private S3Client client;
    private ConnectionLogger              logger;
    /**
     * Set only after configure returns normally, so a failed configure is repeated on the next
     * call with a new client.
     */
    private boolean                    authenticated;

    public S3Downloader(OperationContext context, String location) 
    {
        this.context = context;
        this.location = S3Location.parse(location);
    }


    public byte[] download() throws ConnectorException2
    {
        try {
            if (!authenticated) {
                configure();
                authenticated = true;
            }

            // The object name is set on every call, from the key with the default file name
            // applied.
            client.setObjectName(location.getKeyPath());
            return client.downloadObject();
        }
        catch (Exception e) {
            if (logger != null) {
                // The logger exists only if configure got as far as the context lookup; earlier
                // failures are wrapped without logging.
                logger.logMessageWithThrowable(0, "AUTH", e);
            }
            // The message comes from StringUtils.getMessage and the original exception is kept as
            // the cause.
            throw new ConnectorException2("S3Downloader", StringUtils.getMessage(e), e);
        }
    }


    private void configure() throws ConnectorException2 {
        client = new S3Client(this);
        client.setBucket(location.bucket);
        client.setUseSSL(true);

        setCloudDefaults();
        // Read after the cloud defaults are set; only a value that parses as true skips setting
        // auth scheme 1, and missing or unparsable text counts as false.
        String useApi = client.config("UseManagedSecurityAPI");

        if (!StringUtils.parseBoolean(useApi, false)) {
            client.setAuthScheme(1);
        };

        // Without a context the method also returns before the instance-role query, so no role is
        // set on the client.
        if (context == null) {
            return;
        }

        // May be null; every later use checks it before logging.
        logger = (ConnectionLogger)context.getRawAttribute("logger");

        String value = context.getStringParam("firewall_server");
        if (value != null && value.length() > 0) client.setFirewallHost(value);

        value = context.getStringParam("firewall_type");
        // "NONE" leaves the firewall type unset; any other non-empty value is passed through.
        if (value != null && value.length() > 0 && !value.equals("NONE")) {
            client.setFirewallType(value);
        }

        value = context.getStringParam("firewall_user");
        if (value != null && value.length() > 0) client.setFirewallUser(value);

        value = context.getStringParam("firewall_password");
        if (value != null && value.length() > 0) client.setFirewallPassword(value);

        value = context.getStringParam("firewall_port");
        if (value != null && value.length() > 0) { 
            // A port value that fails to parse is logged and skipped, so configuration continues
            // without it; the same pattern covers proxy_auto, proxy_port and timeout.
            try {
                client.setFirewallPort(StringUtils.parseInt(value,0));
            }
            catch (ConnectorException2 e) {
                if (logger != null) {
                    logger.logMessageWithThrowable(0, "AUTH", e);
                }
            }
        }

        value = context.getStringParam("proxy_auto");
        if (value != null && value.length() > 0) {
            try {
                client.setProxyAuto(StringUtils.parseBoolean(value, false));
            }
            catch (ConnectorException2 e) {
                if (logger != null) {
                    logger.logMessageWithThrowable(0, "AUTH", e);
                }
            }
        }

        value = context.getStringParam("proxy_authscheme");
        if (value != null && value.length() > 0) client.setProxyAuthScheme(value);

        value = context.getStringParam("proxy_ssltype");
        if (value != null && value.length() > 0) {
            // "AUTO" is translated to "AUTOMATIC"; other values are passed unchanged.
            if (value.equals("AUTO")) {
                client.setProxySSL("AUTOMATIC");
            }
            else {
                client.setProxySSL(value);
            }
        }

        value = context.getStringParam("proxy_server");
        if (value != null && value.length() > 0) client.setProxyServer(value);

        value = context.getStringParam("proxy_user");
        if (value != null && value.length() > 0) client.setProxyUser(value);

        value = context.getStringParam("proxy_password");
        if (value != null && value.length() > 0) client.setProxyPassword(value);

        value = context.getStringParam("proxy_port");
        if (value != null && value.length() > 0) { 
            try {
                client.setProxyPort(StringUtils.parseInt(value,0));
            }
            catch (ConnectorException2 e) {
                if (logger != null) {
                    logger.logMessageWithThrowable(0, "AUTH", e);
                }
            }
        }

        value = context.getStringParam("timeout");
        if (value != null && value.length() > 0) {
            try {
                // The parameter is in seconds and the client takes milliseconds, so "30" becomes
                // 30000.
                client.setTimeout(StringUtils.parseInt(value,0) * 1000);
            }
            catch (ConnectorException2 e) {
                if (logger != null) {
                    logger.logMessageWithThrowable(0, "AUTH", e);
                }
            }
        }

        String token;

        // If the first role query fails, the client switches IMDSVersion to 1 and retries once; a
        // second failure propagates out of configure.
        try {
            token = client.queryInstanceRole();
        }
        catch (Exception original) {
            // retry with the older instance metadata service version
            client.config("IMDSVersion=1");
            token = client.queryInstanceRole();
        }

        client.setInstanceRole(token);
    }


    private void setCloudDefaults() {
        client.setServiceProvider("AMAZON_S3");
        client.config("UseEC2RoleCreds=true");
    }


//
// client event callbacks
//


    @Override
    public void onCredentialsNeeded(String userName, String password, String realm, String interactive) {
    }

    @Override
    public void onAuthTypeChanged(int authType) {
    }

    @Override
    public void onStatusText(int id, String text) {
        // Status text is logged at level 0, while log and info text use level 5.
        if (logger != null)
          logger.logMessage(0, "AUTH", text);
    }

    @Override
    public void onHeader(String key, String value) {
    }

    @Override
    public void onNotice(String message, String details) {
    }
    
    @Override
    public void onLogText(String message) {
        if (logger != null)
          logger.logMessage(5, "AUTH", message);
    }

    @Override
    public void onConnectionClosed(int connectionId) {
    }

    @Override
    public void onRedirect(byte[] data, String redirectUrl, String method, String header, boolean[] reserved) {
    }

    @Override
    public void onConnectionInfo(String host, String service, String connectionString, long connectionId,
                  String error, String sessionId, String sslCN, String sepg,
                  String skipErrorFlag, boolean isComplete, boolean isLen) {
    }

    @Override
    public void onRequestInfo(int len, String userData, String operation, long cert,
                  String content, String remoteIP, String localIP) {
    }

    @Override
    public void onInfoText(int code, String message, String details) {
        if (logger != null)
          logger.logMessage(5, "AUTH", message);
    }
    
    @Override
    public void onResetRequest(int resetFlag, int secondsToReset, boolean[] reason) {
    }

    @Override
    public void onServerKey(String address, String pubKey) {
    }


    @Override
    public void onProgress(int resultID, long startTime, long endTime, int byteCount) {
    }

    @Override
    public void onDataBlock(int id, long position, int length, byte[] data) {
    }



    static class S3Location
    {
        /**
         * The only accepted prefix; both parse and isS3Url compare it without regard to case.
         */
        public final static String[] PREFIXES = {"s3://"};

        public final String bucket;  // S3 bucket name, used to specify the S3 root
        private final String key;     // S3 key for the object being downloaded
        private final String source;  // original location string

        private S3Location(String source, String bucket, String key) {
            this.source = source;
            this.bucket = bucket;
            this.key = key;
        }

        public static S3Location parse(String location) {
            String locationLC = StringUtils.toLowerCase(location);

            int offset = -1;
            for (int i = 0; i < PREFIXES.length; i++) {
                int searchOffset = -1;
                int index = locationLC.indexOf(StringUtils.toLowerCase(PREFIXES[i]));
                if (index != -1) {
                    searchOffset = index + PREFIXES[i].length();
                    offset = searchOffset;
                    break;
                }
            }

            if (offset == -1) return null;

            //  Strip the prefix from the URI.
            //  The prefix is:
            //     s3://
            //
            // Match with a case-insensitive search, but strip the right amount of text using the original.
            //

            String str = location.substring(offset);

            int slashOffset = str.indexOf('/');
            if (slashOffset == -1) {
                // With no slash the whole remainder is the bucket and the key is empty.
                return new S3Location(location, str, "");
            }

            // Splits at the first slash: bucket "Bucket", key "dir/f.txt".
            return new S3Location(location, str.substring(0,slashOffset), str.substring(slashOffset+1));
        }

        public static boolean isS3Url(String url) {
            if (url == null)
              return false;

            return startsWithAny(url, PREFIXES);
        }

        public String getKeyPath() {
            String path = "";                    
            String file;                                                     

            if (this.key == null || this.key.length() == 0) {
                // An empty key falls back to this fixed file name.
                file = "OAuthSettings.txt";
            }
            else {                      
                // The key is split at its last slash and rejoined, so "a/b/c.txt" comes back as
                // "a/b/c.txt" and a key without a slash is returned as is.
                int slash = this.key.lastIndexOf('/');
                if (slash == -1)
                {                     
                    file = this.key;                                    
                }
                else
                {                                   
                    path = this.key.substring(0, slash); 
                    file = this.key.substring(slash+1);       
                }                                                                                   
            }                       

            if (path.length() > 0)
              return path + "/" + file;                                   

            return file;                                   
        }

        private static boolean startsWithAny(String s, String prefixes[]) 
        {
            for (int i = 0; i < prefixes.length; i++) {
                String sLC = StringUtils.toLowerCase(s);
                String prefixLC = StringUtils.toLowerCase(prefixes[i]);
                if (sLC.startsWith(prefixLC) && sLC.length() > prefixLC.length()) {
                    return true;
                }
            }

            return false;
        } 
    }
}
