/*
 * Server side of an SSH connection. After the inherited handshake negotiates algorithms, it
 * answers the client's fixed-group Diffie-Hellman, group-exchange or elliptic-curve key exchange,
 * signs the exchange hash with the host key and switches keys. It then runs the
 * user-authentication loop under sendLock before starting keepalives. A state field decides which
 * key-exchange messages are accepted, and state 4 routes service and global requests to handlers
 * here. Decisions about users, services, channels and port forwards go to the owning ServerHost
 * through fire* callbacks, which fill one-element arrays as out-parameters, each tagged with
 * connectionId.
 */
package ObroVo;

import java.math.BigInteger;
import java.net.Socket;

/**
 * Each instance is bound to one socket and connection id, and clone always throws.
 */
public class ServerConnection2 extends SshTransport implements Cloneable {

    /**
     * Set only when the constructor's parent is a ServerHost. Otherwise it stays null, which only
     * onDisconnected checks for.
     */
    private ServerHost host = null;

    /**
     * Prefix of every local channel id (connectionId.channelNumber) and the first argument of
     * every host callback.
     */
    protected String connectionId = null;

    /**
     * The maximum number of authentication attempts that will be permitted
     * before the connection is closed.<br>
     * Specifies the maximum number of authentication attempts permitted by the
     * server (a value of zero will allow infinite attempts). Set this value less
     * than or equal to zero for infinite attempts.
     */
    private int maxAuthAttempts = 3;


    private int authTimeout = 0;

    private String banner = "";

    /**
     * Comma-separated list of the authentication methods offered to the client.
     */
    private String authUser = "";

    /**
     * A host callback may set this text during runAuthMethod. It is then sent to the client as a
     * USERAUTH_BANNER and reset to empty.
     */
    private String instruction = "";

    /**
     * The list of {@code AuthPrompt} objects.
     */
    private java.util.Vector prompts = new java.util.Vector();

    /**
     * Initializes a new instance of the {@code ServerConnection} class using a
     * specific server socket.
     *
     * @param parent the parent object for the connection.
     * @param s      the {@code Socket} associated with the remote server.
     */
    ServerConnection2(Object parent, Socket s, String connectionId) {
        super(parent, s, connectionId);
        if (parent instanceof ServerHost)
            host = (ServerHost) parent;
        this.connectionId = connectionId;
        // Marks this transport as the server end of the connection.
        this.setClientMode(false);
    }

    /**
     * Returns the id of this connection.
     */
    public String getConnectionId() {
        return connectionId;
    }

    public void setAuthTimeout(int value) {
        authTimeout = value;
    }

    /**
     * Comma-separated list of the authentication methods offered to the client.
     */
    public String getAuthUser() {
        return authUser;
    }

    /**
     * Comma-separated list of the authentication methods offered to the client.
     */
    public void setAuthUser(String value) {
        authUser = value;
    }

    @Override
    public String getBanner() {
        return banner;
    }

    /**
     * Sets the banner text.
     */
    public void setBanner(String value) {
        banner = value;
    }

    /**
     * Text sent to the client as an authentication banner.
     */
    public String getInstruction() {
        return instruction;
    }

    /**
     * Sets the instruction text.
     */
    public void setInstruction(String value) {
        instruction = value;
    }

    /**
     * Sets the maximum number of authentication attempts that will be permitted
     * before the connection is closed.<br>
     * Specifies the maximum number of authentication attempts permitted by the
     * server (a value of zero will allow infinite attempts). Set this value less
     * than or equal to zero for infinite attempts.
     */
    public void setMaxAuthAttempts(int value) {
        maxAuthAttempts = value;
    }

    @Override
    public boolean isSynchronous() {
        return host.isSynchronous();
    }

    @Override
    public void setTimeout(int value) {
        // Negative values are rejected, while zero passes through to the base class.
        if (value < 0)
            throw new AsnException(202, "Timeout must be a positive value.");
        super.setTimeout(value);
    }

    @Override
    protected void performHandshake() {
        try {
            // Key exchange is flagged as running before the base handshake starts.
            setKexInProgress(true);
            super.performHandshake();

            // authenticate client
            synchronized (sendLock) {
                // Authentication runs while holding sendLock, so other senders that take the same
                // lock, such as sendChannelData, cannot interleave packets until it returns or
                // throws.
                authenticateClient();
            }

            // Keepalives start only after authentication has succeeded.
            startKeepAlive();
        } catch (Exception ex) {
            // Any failure, including reaching the authentication limit, is logged and ends in
            // shutdown. The exception never reaches the caller.
            log("SSH handshake failed: " + AsnException.describe(ex));
            try {
                // An AsnException raised while shutting down is swallowed.
                shutdown(false, false);
            } catch (AsnException ax) {
            }
        }
    }


    @Override
    public void setPublicValue(java.math.BigInteger value) {
        publicValue = value;
    }


    /**
     * Sets the DH peer's number.
     */
    public void setPeerValue(java.math.BigInteger n) {
        this.peerValue = n;
    }

    /**
     * Holds the server's ephemeral public key: raw bytes for curve25519, an encoded point for the
     * NIST curves, as chosen in handleKexInit.
     */
    public void setServerPublicKey(byte[] d) {
        serverPublicKey = d;
    }

    /**
     * Holds the client's ephemeral public key as read from its init message. It is turned into an
     * EcKeyPair when the secret is computed.
     */
    public void setClientPublicKey(byte[] d) {
        clientPublicKey = d;
    }

    /**
     * Used when useProviderDh is set. For ECDH it agrees a secret between the server's ephemeral
     * pair and the client's point. Otherwise DiffieHellman.computeSecret combines the private
     * exponent with the client's value over prime and generator.
     */
    private void computeSharedSecret() {
        if (KexSupport.isEcdh(kexAlgorithm)) {
            byte[] cc;
            cc = null;
            // The client's key is rebuilt on the curve of the server's own pair so the agreement
            // can run.
            EcKeyPair key = new EcKeyPair(ecKeyPair.curveType, clientPublicKey);
            try {
                cc = CryptoFactory.agreeSecret(ecKeyPair, key);
            } catch (Exception ex) {
                reportError(1038, AsnException.describe(ex));
                throw new AsnException(1038, AsnException.describe(ex));
            }
            // Signum 1 reads the bytes as unsigned, so a first byte of 0x80 or more cannot make
            // the secret negative.
            sharedSecret = new java.math.BigInteger(1, cc);
            return;
        }

        try {
            sharedSecret = new java.math.BigInteger(1, DiffieHellman.computeSecret(privateExponent, peerValue, prime, generator));
        } catch (Exception e) {
            throw new AsnException(1038, "Diffie Hellman failed. " + e.getMessage());
        }
    }

    /**
     * Sets the shared secret.
     */
    @Override
    public void generateSharedSecret() {
        byte[] cc;
        // With useProviderDh set, the whole computation goes to computeSharedSecret. The ECDH
        // branch below matches the one there.
        if (useProviderDh) {
            computeSharedSecret();
            return;
        }

        if (KexSupport.isEcdh(kexAlgorithm)) {

            cc = null;
            EcKeyPair key = new EcKeyPair(ecKeyPair.curveType, clientPublicKey);
            try {
                cc = CryptoFactory.agreeSecret(ecKeyPair, key);
            } catch (Exception ex) {
                reportError(1038, AsnException.describe(ex));
                throw new AsnException(1038, AsnException.describe(ex));
            }
            sharedSecret = new java.math.BigInteger(1, cc);
            return;

        }

        // Classic DH: K = f^x mod p, where f is the client's value. For example, f = 8, x = 3 and
        // p = 23 give 512 mod 23 = 6.
        sharedSecret = peerValue.modPow(privateExponent, prime);
    }

    @Override
    public void setServiceName(String value) {
        serviceName = value;
    }

    /**
     * Sets the textual identifier.
     */
    @Override
    public void setIdentifier(String value) {
        identifier = value;
    }

    public String getIdentifier() {
        return identifier;
    }


    @Override
    public void setVersionStrings(byte[] value) {
        versionStrings = value;
    }

    @Override
    public void setServerHostKey(byte[] value) {
        serverHostKey = value;
    }

    /**
     * The keyboard-interactive text always comes from the host, not from this connection.
     */
    public String getAuthName() {
        return host.getKeyboardInteractiveName();
    }

    /**
     * The connection's own prompts win when non-empty, otherwise the host's are used. So
     * parsePrompts with empty input restores the host list.
     */
    public java.util.Vector getPrompts() {
        if (prompts != null && prompts.size() > 0)
            return prompts;
        return host.getKeyboardInteractivePrompts();
    }

    /**
     * Serializes prompts in the form parsePrompts reads. Each prompt's text has backslash, comma
     * and semicolon escaped with a backslash and is followed by ",echo=true" or ",echo=false".
     * Entries are joined by ";". For example, a prompt "Pass,word" without echo becomes
     * "Pass\,word,echo=false".
     */
    public String encodePrompts() {
        if (prompts == null && prompts.size() == 0)
            return "";

        TextBuffer sb = new TextBuffer();
        for (int i = 0; i < prompts.size(); i++) {
            if (i > 0)
                sb.append(';');

            AuthPrompt ap = (AuthPrompt) prompts.get(i);
            String s = ap.getPrompt();
            for (int j = 0; j < s.length(); j++) {
                char c = s.charAt(j);
                if (c == '\\' || c == ',' || c == ';')
                    sb.append('\\');
                sb.append(c);
            }
            sb.appendString(",echo=" + (ap.isEcho() ? "true" : "false"));
        }

        return sb.getText();
    }

    /**
     * Rebuilds the prompt list from that form with three states. State 0 collects prompt text and
     * honours escapes, state 1 reads a key up to '=' that must be "echo", and state 2 reads a
     * value up to ';' that must be "true" or "false". A bad key or value returns at once, keeping
     * the prompts already added.
     */
    public void parsePrompts(String s) {
        // The list is cleared first, so null, empty or blank input leaves no prompts, and
        // getPrompts then falls back to the host.
        prompts.clear();
        if (StringUtil.isNullOrEmpty(s))
            return;

        s = s.trim();
        if (s.length() == 0)
            return;

        int parseState = 0;

        TextBuffer promptText = new TextBuffer();
        TextBuffer booleanText = new TextBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (parseState) {
                case 0:
                    // A backslash takes the next character literally. A backslash as the very last
                    // character is kept as is.
                    if (c == '\\' && i < s.length() - 1)
                        promptText.append(s.charAt(++i));
                    else if (c == ',')
                        parseState = 1;
                    else
                        promptText.append(c);
                    break;

                case 1:
                    if (c != '=')
                        booleanText.append(c);
                    else {
                        // The key ignores surrounding spaces and case, so " ECHO " is accepted.
                        booleanText.trim();
                        booleanText.toLowerCase();
                        if (!booleanText.equals("echo"))
                            return;
                        booleanText.clear();
                        parseState = 2;
                    }
                    break;

                case 2:
                    if (c != ';')
                        booleanText.append(c);
                    else {
                        booleanText.trim();
                        booleanText.toLowerCase();
                        if (!booleanText.equals("true") && !booleanText.equals("false"))
                            return;
                        // Trace of "Pass\,word,echo=false;PIN,echo=true": on the first ';' this
                        // adds "Pass,word" without echo and resets to state 0.
                        AuthPrompt ap = new AuthPrompt(promptText.getText(), booleanText.equals("true"));
                        prompts.add(ap);
                        promptText.clear();
                        booleanText.clear();
                        parseState = 0;
                    }
                    break;
            }
        }

        // The last entry has no closing ';', so it is added here if its value is complete. In the
        // trace above this adds "PIN" with echo. An entry cut off before a valid value is dropped.
        if ((booleanText.equals("true") || booleanText.equals("false")) && parseState == 2) {
            prompts.add(new AuthPrompt(promptText.getText(), booleanText.equals("true")));
        }
    }

    @Override
    protected String selectAlgorithm(String[] src, String[] dst) {
        // The two lists are handed to matchAlgorithm in the reverse of the parameter order.
        // matchAlgorithm's own rule decides whose preference wins.
        return matchAlgorithm(dst, src);
    }

    @Override
    protected void handleKexInit(HeaderBlock msg) {
        // The base class fixes kexAlgorithm first, and everything below depends on it.
        super.handleKexInit(msg);
        if (KexSupport.isEcdh(kexAlgorithm)) {
            try {
                SlotHolder p = CryptoFactory.createAlgorithm("ecdh");

                // Each ECDH name picks a curve and a matching hash: SHA-256, SHA-384 or SHA-512
                // for the NIST names, SHA-256 for curve25519. A name isEcdh accepts but none of
                // these branches match leaves the curve unset and digest unchanged.
                if (kexAlgorithm.equals("ecdh-sha2-nistp256")) {
                    CryptoFactory.setCurve(p, 0);
                    digest = CryptoFactory.createDigest("SHA256");
                } else if (kexAlgorithm.equals("ecdh-sha2-nistp384")) {
                    CryptoFactory.setCurve(p, 1);
                    digest = CryptoFactory.createDigest("SHA384");
                } else if (kexAlgorithm.equals("ecdh-sha2-nistp521")) {
                    CryptoFactory.setCurve(p, 2);
                    digest = CryptoFactory.createDigest("SHA512");
                } else if (kexAlgorithm.equals("curve25519-sha256") || kexAlgorithm.equals("curve25519-sha256@libssh.org")) {
                    CryptoFactory.setCurve(p, 5);
                    digest = CryptoFactory.createDigest("SHA256");
                }

                // A new ephemeral key pair is generated on every KEXINIT.
                ecKeyPair = CryptoFactory.generateKeyPair(p, true);

                byte[] temp = kexInitPayload;

                if (kexAlgorithm.equals("curve25519-sha256") || kexAlgorithm.equals("curve25519-sha256@libssh.org")) {
                    this.setServerPublicKey(ecKeyPair.rawPublicKey);
                } else {
                    this.setServerPublicKey(ecKeyPair.encodePublicKey(false));
                }
            } catch (Exception ex) {
                // The in-progress flag is cleared before rethrowing, so a failed setup does not
                // leave the connection marked as mid-exchange.
                setKexInProgress(false);
                throw new AsnException(1038, AsnException.describe(ex));
            }
        } else {
            // Fixed-group DH sets up its group now. Group exchange waits for the client's request,
            // which supplies the size.
            if (!KexSupport.isGroupExchange(kexAlgorithm))
                initDiffieHellman();
        }
    }

    /**
     * Picks the first configured group at least as large as the preferred size, prepares the
     * digest and private exponent for that prime, and replies with p and g. The min and max sizes
     * are logged and stored but play no part in the choice here.
     */
    protected void handleGroupExchangeRequest(HeaderBlock msg, boolean oldRequest) {
        oldGroupRequest = oldRequest;
        // an old-style request carries only the preferred group size
        minGroupSize = oldRequest ? 1024 : msg.readInt();
        preferredGroupSize = msg.readInt();
        // With no bounds in an old-style message, min and max default to 1024 and 8192.
        maxGroupSize = oldRequest ? 8192 : msg.readInt();

        // determine group order that will be proposed
        int i = -1;

        log("Received Diffie-Hellman group exchange request (" + minGroupSize + "<" + preferredGroupSize + "<" + maxGroupSize + ").");

        // For example, with sizes 1024, 2048 and 4096, a preferred size of 3000 picks 4096 at
        // index 2, while 9000 matches nothing.
        for (int j = 0; j < KexSupport.groupSizes.length; j++) {
            if (KexSupport.groupSizes[j] >= preferredGroupSize) {
                i = j;
                break;
            }
        }

        // When no group is large enough, the largest is used, or the first when the preference is
        // below 1024.
        if (i < 0) {
            if (preferredGroupSize < 1024)
                i = 0;
            else
                i = KexSupport.groupSizes.length - 1;
        }
        // Primes are hex strings kept parallel to groupSizes. The generator is always 2.
        prime = new java.math.BigInteger(KexSupport.groupPrimes[i], 16);
        generator = new java.math.BigInteger("2", 10);
        int pSize = prime.bitLength();
        // The exponent is sized by the prime's actual bit length, not the size the client
        // requested.
        initGroupExchange(prime.bitLength());
        log("Sending Diffie-Hellman group exchange init message. Server selected safe prime with order of " + pSize + " bits.");

        // Type 31 here is KEX_DH_GEX_GROUP. The same number is KEXDH_REPLY in a fixed-group
        // exchange.
        HeaderBlock dhRep = createPacket((byte) 31);//SSH_MSG_KEX_DH_GEX_GROUP
        // toByteArray gives two's-complement bytes, adding a leading zero when the top bit is set,
        // which matches SSH mpint form.
        dhRep.writeBytes(prime.toByteArray());
        dhRep.writeBytes(generator.toByteArray());
        writePacket(dhRep, true);
    }

    /**
     * Chooses SHA-256 for GEX_SHA256 and SHA-1 otherwise. The private exponent is kexSize/8 random
     * bytes read as unsigned, so a 2048-bit prime gives 256 bytes. Crypto failures become
     * AsnException 1006.
     */
    protected void initGroupExchange(int kexSize) {
        try {
            if (kexAlgorithm.equals(KexSupport.GEX_SHA256))
                digest = CryptoFactory.createDigest("SHA256");
            else
                digest = CryptoFactory.createDigest("SHA1");

            setPrivateExponent(new BigInteger(1, CryptoFactory.randomBytes(kexSize / 8)));
        } catch (CryptoException ce) {
            String msg = "Cannot set diffie-hellman group: " + AsnException.describe(ce);
            throw new AsnException(1006, msg);
        }
    }

    /**
     * Handles diffie-hellman key exchange initialization.
     */
    protected void handleDhKexInit(HeaderBlock msg) {
        // The host key blob is stored before the exchange hash is computed, because the hash
        // covers it.
        byte[] E = getHostKeyBlob(hostKey);
        setHostKeyBlob(E);

        // ECDH clients send their public key as an octet string. DH clients send e, which is read
        // as an unsigned number.
        if (KexSupport.isEcdh(kexAlgorithm)) {
            setClientPublicKey(msg.readBytes());
        } else {
            setPeerValue(new BigInteger(1, msg.readBytes()));
        }
        // This needs both the client's value and the host key blob set above, so this order must
        // hold.
        computeExchangeHash();

        try {
            // Reply type is 33 (KEX_DH_GEX_REPLY) for group exchange, and 31 for fixed-group DH
            // and ECDH.
            int msgType = KexSupport.isGroupExchange(kexAlgorithm) ? 33 : 31;

            HeaderBlock dhInit = createPacket((byte) msgType);
            dhInit.writeBytes(E);
            if (KexSupport.isEcdh(kexAlgorithm)) {
                dhInit.writeBytes(serverPublicKey);
            } else {
                dhInit.writeBytes(getPublicValue().toByteArray());
            }

            // sign
            appendSignature(dhInit, getExchangeHash(), hostKey);
            log("Sending Diffie-Hellman key exchange reply.");
            writePacket(dhInit, true);

            log("Diffie-Hellman key exchange complete.");

            finishKeyExchange();

            // With deferNewKeys set, NEWKEYS waits for a later sendNewKeys call.
            if(!deferNewKeys) { sendNewKeys(); }

        } catch (Exception e) {
            // Any failure while building or sending the reply surfaces as AsnException 1000
            // carrying the cause text.
            throw new AsnException(1000, "Diffie-Hellman key exchange failed: " + AsnException.describe(e));
        }
    }

    /**
     * Handles the SSH_MSG_NEWKEYS message to receive the client's keys.
     *
     * @throws AsnException
     */
    @Override
    protected void handleNewKeys() throws AsnException {
        log("Received new key packet from client. Setting client keys.");
        // Only the incoming direction switches here, to the client-to-server parameters.
        super.setIncomingKeys(clientCipher, clientCipherKey, clientIv, clientMac, clientMacKey, clientCompression);
    }

    /**
     * Sends the SSH_MSG_NEWKEYS message and switches to the server keys.
     */
    @Override
    protected void sendNewKeys() {
        log("Sending new key packet to client. Setting server keys.");
        // NEWKEYS itself goes out under the old keys. Outgoing keys change only after it is
        // written.
        HeaderBlock msg = createPacket((byte) 21);
        writePacket(msg, true);
        setOutgoingKeys(serverCipher, serverCipherKey, serverIv, serverMac, serverMacKey, serverCompression);
        // EXT_INFO (type 7) follows under the new keys, only when enabled here and offered by the
        // client. It carries one extension, server-sig-algs.
        if (extInfoEnabled && clientExtInfo) {
            if (getLogLevel() >= 2)
                logDetail(2, "Sending enabled public key signature algorithms.");
            HeaderBlock extinfo = createPacket((byte) 7);
            extinfo.writeInt(1);
            extinfo.writeString("server-sig-algs");
            extinfo.writeString(getServerSigAlgs());
            writePacket(extinfo, true);
        }
    }

    /**
     * Opens a new channel.
     *
     * @param type The name of the type of channel being opened.
     * @return The new channel.
     */
    @Override
    public SshChannel openChannel(String type) {
        // Probes ids upward from nextChannelId, wrapping at getMaxChannels, until one is free.
        // Coming back to the start means every id is taken. Example: with nextChannelId 5, max 8
        // and ids 5 to 7 in use, id 0 is chosen.
        int originChannelId = nextChannelId;
        while (HashtableUtil.get(channels, "" + originChannelId) != null) {
            originChannelId = (originChannelId + 1) % getMaxChannels();
            if (originChannelId == nextChannelId)
                throw new AsnException(1020, "No channels available.");
        }
        // nextChannelId is left on the id just taken, so the next search starts at a busy slot and
        // steps past it.
        nextChannelId = originChannelId;
        String schannelId = "" + nextChannelId;
        // Local ids have the form connectionId.number, the same form onChannelRemoved reports to
        // the host.
        String localChannelId = connectionId + "." + schannelId;

        log("Attempting to open \"" + type + "\" channel [" + localChannelId + "].");

        SshChannel sc = createChannel(this, type, localChannelId);
        sc.setLocalParameters(nextChannelId, getInitialWindowSize(), getMaxPacketSize());
        HashtableUtil.put(channels, schannelId, sc);
        return sc;
    }

    @Override
    protected void handleChannelOpen(HeaderBlock msg) {
        // Same free-id search as openChannel, but a full table sets limitReached and leads to a
        // refusal instead of an exception.
        int originChannelId = nextChannelId;
        boolean limitReached = false;
        while (HashtableUtil.get(channels, "" + originChannelId) != null) {
            originChannelId = (originChannelId + 1) % getMaxChannels();
            if (originChannelId == nextChannelId) {
                limitReached = true;
                break;
            }
        }
        nextChannelId = originChannelId;
        String schannelId = "" + nextChannelId;
        String localChannelId = connectionId + "." + schannelId;
        String channelType = msg.readString();

        int remoteChannelId = msg.readInt();
        long remoteWindowSize = msg.readInt();
        int remoteMaxPacketSize = msg.readInt();
        // Everything after the fixed fields goes to the host as type-specific extra data.
        byte[] extra = msg.copyBytes(msg.getPosition(), msg.length() - msg.getPosition());
        boolean[] accept = new boolean[1];
        accept[0] = false;
        // The host sets accept[0], and it is not asked at all when no id is free.
        if (!limitReached)
            onChannelOpenRequest(localChannelId, channelType, extra, accept);
        HeaderBlock openResp;
        if (!accept[0]) {
            // CHANNEL_OPEN_FAILURE uses reason 4 (resource shortage) when the table is full and 2
            // (connect failed) when the host refused. The final string is an empty language tag.
            openResp = createPacket((byte) 92);
            openResp.writeInt(remoteChannelId);
            if (limitReached) {
                openResp.writeInt(4);
                openResp.writeString("No channels available.");
            } else {
                openResp.writeInt(2);
                openResp.writeString("Connection denied by software.");
            }
            openResp.writeString("");
        } else {
            SshChannel sc = createChannel(this, channelType, localChannelId);
            // Incoming channels get a fixed 1 MiB local window, whereas openChannel uses
            // getInitialWindowSize.
            int windowSize = 1024 * 1024;
            sc.setLocalParameters(nextChannelId, windowSize, getMaxPacketSize());
            sc.setRemoteParameters(remoteChannelId, remoteWindowSize, remoteMaxPacketSize);

            HashtableUtil.put(channels, schannelId, sc);

            // CHANNEL_OPEN_CONFIRMATION names the client's id as recipient and this side's id as
            // sender.
            openResp = createPacket((byte) 91);
            openResp.writeInt(sc.getRemoteChannelId());
            openResp.writeInt(sc.getLocalChannelId());
            openResp.writeInt(sc.getLocalWindowSize());
            openResp.writeInt(sc.getLocalMaxPacketSize());
            // The host is notified before the confirmation is actually sent.
            onChannelOpened(sc);
        }

        sendPacket(openResp);
    }

    /**
     * The host decides through success[0]. An accepted service is echoed in SERVICE_ACCEPT, and a
     * refused one ends the connection with reason 7.
     */
    private void handleServiceRequest(HeaderBlock msg) {
        String serviceName = msg.readString();
        boolean[] success = new boolean[1];
        host.fireServiceRequest(connectionId, serviceName, success);

        if (success[0] == true) {
            HeaderBlock serviceResp = createPacket((byte) 6);
            serviceResp.writeString(serviceName);
            sendPacket(serviceResp);
        } else
            disconnect(7, "Service \"" + serviceName + "\" is not available.");
    }

    /**
     * Loops over USERAUTH_REQUEST messages until one succeeds or the failure limit ends the
     * connection. methods[0] starts as getAuthUser, and host callbacks may replace it; failure
     * replies list that value. runAuthMethod fills success and resetMethods, and resetMethods is
     * reported to the client as partial success.
     */
    private void authenticateClient() {
        int methodFailures = 0;
        int promptIndex, promptCount;

        while (true) {
            HeaderBlock authReq = receivePacket((byte) 50);//SSH_MSG_USERAUTH_REQUEST
            String username = null;
            // Usernames are read as UTF-8 text only when the host enables it.
            if (host.isUtf8Enabled())
                username = authReq.readText("UTF8");
            else
                username = authReq.readString();

            String service = authReq.readString();
            String methodName = authReq.readString().toLowerCase();
            String[] methods = new String[1];
            methods[0] = getAuthUser();

            boolean[] success = new boolean[1];
            boolean[] resetMethods = new boolean[1];

            // A "none" request is offered to the host first. If it is refused, a failure is sent
            // and the next request is read in its place and handled below.
            if (methodName.equalsIgnoreCase("none")) {
                runAuthMethod(username, service, methodName, "", success, resetMethods, methods, "");
                if (!success[0]) {
                    sendAuthFailure(methods, false);
                    authReq = receivePacket((byte) 50);// SSH_MSG_USERAUTH_REQUEST
                    if (host.isUtf8Enabled())
                        username = authReq.readText("UTF8");
                    else
                        username = authReq.readString();
                    service = authReq.readString();
                    methodName = authReq.readString();
                }
            }

            if (!methodName.equalsIgnoreCase("none")) {
                // make sure the method is in the list
                String[] vMethods = StringUtil.split(methods[0], ",");
                if (!StringUtil.contains(vMethods, methodName)) {
                    sendAuthFailure(methods, false);
                } else if (methodName.equalsIgnoreCase("password")) {
                    // The change-password flag is read only to move the reader on to the password
                    // field.
                    boolean changePassword = authReq.readBoolean();
                    String password = null;

                    if (host.isUtf8Enabled())
                        password = authReq.readText("UTF8");
                    else
                        password = authReq.readString();

                    runAuthMethod(username, service, methodName, password, success, resetMethods, methods, "");
                } else if (methodName.equalsIgnoreCase("publickey")) {
                    boolean ok = true;
                    boolean isSigned = authReq.readBoolean();
                    String sigAlg = authReq.readString();
                    String[] allowedPublicKeySignatureAlgorithms = getAllowedSignatureAlgorithms();
                    // An empty allowed list accepts any signature algorithm. A disallowed
                    // algorithm skips the host call, so success stays false.
                    if (allowedPublicKeySignatureAlgorithms.length > 0) {
                        if (!StringUtil.contains(allowedPublicKeySignatureAlgorithms, sigAlg)) {
                            String allowed = StringUtil.join(",", allowedPublicKeySignatureAlgorithms);
                            log("Cannot perform public key authentication: Client used a public key signature algorithm that is not enabled (client: " +
                                    sigAlg + " server: " + allowed + ")");
                            ok = false;
                        }
                    }

                    byte[] publicKeyBlob = authReq.readBytes();
                    String publicKey = null;
                    // The key reaches the host as PEM text, labelled as a certificate or an SSH2
                    // public key depending on the algorithm.
                    if (isCertificateAlgorithm(sigAlg))
                        publicKey = (StringUtil.normalizeText(StringUtil.encodePem(publicKeyBlob, "CERTIFICATE", 4)));
                    else
                        publicKey = (StringUtil.normalizeText(StringUtil.encodePem(publicKeyBlob, "SSH2 PUBLIC KEY", 4)));

                    if (ok)
                        runAuthMethod(username, service, methodName, publicKey, success, resetMethods, methods, sigAlg);

                    if (success[0] || resetMethods[0]) {
                        // read signature
                        if (isSigned == false) {
                            HeaderBlock keyOk = createPacket((byte) 60);//SSH_MSG_USERAUTH_PK_OK

                            keyOk.writeString(sigAlg);
                            keyOk.writeBytes(publicKeyBlob);

                            authReq = sendAndReceive(keyOk, (byte) 50);

                            if (host.isUtf8Enabled())
                                username = authReq.readText("UTF8");
                            else
                                username = authReq.readString();

                            service = authReq.readString();
                            methodName = authReq.readString().toLowerCase();
                            isSigned = authReq.readBoolean();
                            sigAlg = authReq.readString();
                            byte[] signature = authReq.readBytes();
                        }
                        if (isSigned == true) {
                            Certificate cert = null;
                            if (isCertificateAlgorithm(sigAlg)) {
                                cert = new Certificate(publicKeyBlob);
                            } else {
                                cert = new Certificate(Certificate.SSH_PUBLIC_KEY_BLOB, publicKeyBlob, "", "*");
                            }


                            // verify user
                            HeaderBlock sigData = new HeaderBlock();
                            // The signed data is the session id followed by the request bytes read
                            // so far.
                            sigData.writeBytes(getSessionId());
                            sigData.append(authReq.copyBytes(0, authReq.getPosition()));
                            byte[] sigBlob = sigData.toByteArray();

                            byte[] sig = authReq.readBytes();
                            // Verification overwrites whichever flag the host set, so a bad
                            // signature turns success or partial success into failure.
                            if (success[0])
                                success[0] = verifySignature(cert, sigAlg, sig, sigBlob);
                            else if (resetMethods[0])
                                resetMethods[0] = verifySignature(cert, sigAlg, sig, sigBlob);

                        } else {
                            // A request that never became signed cannot succeed.
                            if (success[0])
                                success[0] = false;
                            else if (resetMethods[0])
                                resetMethods[0] = false;
                        }

                        // With signature status enabled, the host gets a "sigstatus" call with "1"
                        // if a flag survived verification and "0" otherwise. It may change the
                        // outcome again.
                        if (ok && isSignatureStatusEnabled()) {
                            runAuthMethod(username, service, "sigstatus", (!success[0] && !resetMethods[0]) ? "0" : "1",
                                    success, resetMethods, methods, sigAlg);
                        }
                    }
                } else if (methodName.equalsIgnoreCase("keyboard-interactive")) {
                    // Each round sends, in one INFO_REQUEST, every prompt not yet sent, then
                    // checks the answers one by one.
                    promptIndex = promptCount = 0;

                    do {
                        // send prompts
                        HeaderBlock promptReq = createPacket((byte) 60);//SSH_MSG_USERAUTH_INFO_REQUEST
                        // The name field is empty, the instruction is getAuthName(), and the
                        // language tag is empty.
                        promptReq.writeEncodedString("", "UTF8");
                        promptReq.writeEncodedString(getAuthName(), "UTF8");
                        promptReq.writeString(""); // language tag

                        java.util.Vector prompts = getPrompts();
                        promptReq.writeInt(prompts.size() - promptIndex);

                        for (; promptIndex < prompts.size(); promptIndex++) {
                            AuthPrompt ap = (AuthPrompt) prompts.get(promptIndex);
                            promptReq.writeEncodedString(ap.getPrompt(), "UTF8");
                            promptReq.writeBoolean(ap.isEcho());
                        }

                        // wait for the response
                        HeaderBlock promptRep = sendAndReceive(promptReq, (byte) 61);//SSH_MSG_USERAUTH_INFO_RESPONSE
                        int responseCount = promptRep.readInt();
                        for (int i = 0; i < responseCount; i++) {
                            String response = promptRep.readText("UTF8");

                            // validate response
                            runAuthMethod(username, service, "keyboard-interactive-" + (promptCount + 1), response, success,
                                    resetMethods, methods, "");

                            if (!success[0])
                                break;

                            promptCount++;
                        }

                        if (!success[0])
                            break;

                        // Once every prompt is answered, a plain "keyboard-interactive" call with
                        // empty data lets the host decide. getPrompts() is read again for the loop
                        // test, so prompts added during the round cause another round containing
                        // only those.
                        if (promptIndex >= getPrompts().size()) {
                            runAuthMethod(username, service, "keyboard-interactive", "", success, resetMethods, methods, "");
                        }
                    } while (promptIndex < getPrompts().size());
                }
            }

            this.authenticated = success[0];
            // if the user is authenticated
            if (success[0]) {
                // notify the client
                HeaderBlock authSuccess = createPacket((byte) 52);//SSH_MSG_USERAUTH_SUCCESS
                sendPacket(authSuccess);

                // must delay compression until after user is authenticated
                if (clientCompression.equals("zlib@openssh.com")) {
                    enableDelayedCompression();
                }

                break;
            }
            // send the allowed methods
            sendAuthFailure(methods, resetMethods[0]);

            // if there is a maximum number of attempts and we have hit it
            if (maxAuthAttempts > 0 && ++methodFailures >= maxAuthAttempts) {
                // Failures count only when a limit is set. With the default of 3, the third failed
                // request disconnects with reason 11 and throws, and performHandshake logs the
                // throw.
                disconnect(11, "The maximum number of authentication attempts has been reached.");
                throw new AsnException(1300, "Could not authenticate client.");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReady() {
        // A suspended connection is never ready, whatever the base class reports.
        return super.isReady() && !suspended;
    }

    /**
     * Sends the methods that may continue, plus the partial-success flag.
     */
    private void sendAuthFailure(String[] methods, boolean partialSuccessful) {
        HeaderBlock authFail = createPacket((byte) 51);//SSH_MSG_USERAUTH_FAILURE

        authFail.writeString(methods[0]);
        authFail.writeBoolean(partialSuccessful);
        sendPacket(authFail);
    }

    private void runAuthMethod(String username, String service, String methodName, String data, boolean[] success,
                               boolean[] resetMethods, String[] methods, String sigAlg) {
        // Cleared first, so only text set during this host call becomes a banner.
        instruction = "";

        delegateAuth(username, service, methodName, data, success, resetMethods, methods, sigAlg);

        if (instruction.length() > 0) {
            if (!instruction.endsWith("\n"))
                instruction += "\n";

            HeaderBlock msg = createPacket((byte) 53);//SSH_MSG_USERAUTH_BANNER

            msg.writeBytes(StringUtil.toBytes(instruction));
            msg.writeString("us-en");
            instruction = "";
            sendPacket(msg);
        }
    }

    @Override
    protected boolean handleMessage(HeaderBlock msg) {
        // handle protocol
        if (state != 4)
            return handleKexPacket(msg);

        // Reached only in state 4. Message types other than these two, such as channel traffic, go
        // to the base class.
        switch (getMessageType(msg)) {
            case 5://SSH_MSG_SERVICE_REQUEST
                handleServiceRequest(msg);
                break;

            case 80://SSH_MSG_GLOBAL_REQUEST
                handleGlobalRequest(msg);
                break;

            default:
                return super.handleMessage(msg);
        }

        return true;
    }

    private boolean handleKexPacket(HeaderBlock msg) {
        // In state 1, when the client announced that a guessed packet follows, the first message
        // whose type is not 2 is dropped and the flag cleared. A type-2 message passes through.
        if (state == 1) {
            if (firstKexPacketFollows) {
                if (getMessageType(msg) != 2) {
                    firstKexPacketFollows = false;
                    log("Drop the first key exchanging packet.");
                    return true;
                }
            }
        }

        // Type 30 is KEX_DH_GEX_REQUEST_OLD under group exchange and KEXDH_INIT otherwise. Group
        // exchange moves from state 1 to 2 on a request (30 or 34) and from 2 to 3 on GEX_INIT
        // (32). Fixed DH and ECDH go from 1 to 3 on type 30. Out-of-order messages throw 13003.
        if (KexSupport.isGroupExchange(kexAlgorithm)) {
            switch (getMessageType(msg)) {
                case 30:// SSH_MSG_KEX_DH_GEX_REQUEST_OLD
                    if (state != 1) {
                        String msgText = "Received unexpected message SSH_MSG_KEX_DH_GEX_REQUEST_OLD from client.";
                        throw new AsnException(13003, msgText);
                    }
                    handleGroupExchangeRequest(msg, true);
                    state = 2;
                    break;
                case 32:// SSH_MSG_KEX_DH_GEX_INIT
                    if (state != 2) {
                        String msgText = "Received unexpected message SSH_MSG_KEX_DH_GEX_INIT from client.";
                        throw new AsnException(13003, msgText);
                    }
                    handleDhKexInit(msg);
                    state = 3;
                    break;
                case 34:// SSH_MSG_KEX_DH_GEX_REQUEST
                    if (state != 1) {
                        String msgText = "Received unexpected message SSH_MSG_KEX_DH_GEX_REQUEST from client.";
                        throw new AsnException(13003, msgText);
                    }
                    handleGroupExchangeRequest(msg, false);
                    state = 2;
                    break;
                default:
                    return super.handleMessage(msg);
            }
        } else {
            switch (getMessageType(msg)) {
                case 30:// SSH_MSG_KEXDH_INIT
                    if (state != 1) {
                        String msgText = "Received unexpected message SSH_MSG_KEXDH_INIT from client.";
                        throw new AsnException(13003, msgText);
                    }

                    log("Received Diffie-Hellman key exchange initialization request from client.");
                    handleDhKexInit(msg);
                    state = 3;
                    break;
                default:
                    return super.handleMessage(msg);
            }
        }

        return true;
    }

    /**
     * Only tcpip-forward and cancel-tcpip-forward are handled. Any other request, or a forward the
     * host refuses, gets REQUEST_FAILURE when a reply is wanted.
     */
    protected void handleGlobalRequest(HeaderBlock msg) {
        String requestName = msg.readString();
        boolean wantReply = msg.readBoolean();
        int port;

        if (requestName.equals("tcpip-forward")) {
            String hostName = msg.readString();
            port = msg.readInt();

            boolean[] reqSuccess = new boolean[1];
            reqSuccess[0] = false;
            int[] newPort = new int[1];
            newPort[0] = port;

            // The host may change the port through newPort[0], and the success reply carries that
            // value.
            checkTcpipForward(hostName, 1, newPort, reqSuccess);

            if (reqSuccess[0]) {
                if (wantReply) {
                    msg = createPacket((byte) 81);//SSH_MSG_REQUEST_SUCCESS
                    msg.writeInt(newPort[0]);
                    sendPacket(msg);
                }
                return;
            }
        } else if (requestName.equals("cancel-tcpip-forward")) {
            String hostName = msg.readString();
            port = msg.readInt();
            // Cancelling always reports success. The host is not asked whether anything was
            // actually cancelled.
            cancelTcpipForward(hostName, port);

            if (wantReply) {
                msg = createPacket((byte) 81);//SSH_MSG_REQUEST_SUCCESS
                sendPacket(msg);
            }

            return;
        }

        if (wantReply) {
            msg = createPacket((byte) 82);//SSH_MSG_REQUEST_FAILURE
            sendPacket(msg);
        }
    }

    @Override
    protected void sendChannelData(SshChannel channel, byte[] data, int offset, int length) {
        int totalRead = 0;
        int dataRead = 0;


        // Sends in window-sized pieces until done or the window runs out. Once a channel is
        // buffering, new data joins the buffer too, so it cannot overtake queued data. Example: if
        // reserveWindow grants 32768 each time, 100000 bytes go out as 32768, 32768, 32768 and
        // 1696.
        while (totalRead < length) {
            if (channel.getRemoteWindowSize() == 0 || channel.isBuffering()) {
                synchronized (channel) {
                    channel.bufferData(data, offset + totalRead, length - totalRead);
                }
                break;
            } else {
                synchronized (sendLock) {
                    // reserveWindow sizes each piece from what is left and the packet limit.
                    // Reserving and writing happen under one lock.
                    dataRead = channel.reserveWindow(length - totalRead, getMaxPacketSize());

                    // send the data
                    writeChannelData(channel, data, offset + totalRead, dataRead);

                    totalRead += dataRead;
                }
            }
        }
    }

    /**
     * Passes the error on to the server host.
     *
     * @param number The code of the error.
     * @param alert  The text description of the error.
     */
    @Override
    public void onError(int number, String alert) {
        host.fireError(connectionId, number, alert);
    }

    /**
     * Marks the connection as no longer authenticated and notifies the server host.
     *
     * @param number The code of the error.
     * @param alert  The text description of the error.
     */
    @Override
    public void onDisconnected(int number, String alert) {
        authenticated = false;
        // This callback is the only one that allows for a missing host.
        if (host != null)
            host.fireDisconnected(connectionId, number, alert);
    }


    /**
     * The host fills success, partialSuccessful and allowedMethods in place, and runAuthMethod
     * reads them after the call.
     */
    protected void delegateAuth(String username, String service, String methodName, String data, boolean[] success,
                                boolean[] partialSuccessful, String[] allowedMethods, String sigAlg) {
        host.fireUserAuthRequest(connectionId, username, service, methodName, data, success,
                partialSuccessful, allowedMethods, sigAlg);
    }

    @Override
    protected void onChannelOpened(SshChannel channel) {
        host.fireChannelOpened(connectionId, channel);
    }

    @Override
    protected void onChannelClosed(SshChannel channel) {
        host.fireChannelClosed(connectionId, channel);
    }


    @Override
    protected void onChannelData(SshChannel channel, HeaderBlock msg) {
        host.fireChannelData(connectionId, channel.getChannelId(), msg.readBytes());
    }

    @Override
    protected void onChannelRequest(SshChannel channel, String key, HeaderBlock msg, boolean[] success) {
        host.fireChannelRequest(connectionId, channel.getChannelId(), key, msg.toByteArray(), success);
    }

    @Override
    protected void onChannelRequested(SshChannel channel, String key, HeaderBlock msg) {
        host.fireChannelRequested(connectionId, channel.getChannelId(), key, msg.toByteArray());
    }

    @Override
    protected void onConnectionEvent(String message) {
        host.fireConnectionEvent(connectionId, message);
    }

    @Override
    public void onLog(int start, String prompt, String terminalType) {
        host.fireLog(connectionId, start, prompt, terminalType);
    }

    @Override
    protected void onChannelEof(SshChannel channel) {
        host.fireChannelEof(connectionId, channel.getChannelId());
    }

    /**
     * Passes the channel open request on to the server host.
     */
    @Override
    protected void onChannelOpenRequest(String remoteChannelId, String type, byte[] extraData, boolean[] accepted) {
        host.fireChannelOpenRequest(connectionId, remoteChannelId, type, extraData, accepted);
    }

    /**
     * Passes the full id of the removed channel on to the server host.
     */
    @Override
    protected void onChannelRemoved(SshChannel sc) {
        // Rebuilds the connectionId.number form used when channels are opened.
        host.fireChannelRemoved(connectionId, connectionId + "." + sc.getLocalChannelId());
    }

    public void checkTcpipForward(String forwardToAddress, int forwardToPort, int[] listenOnPort, boolean[] accepted) {
        // The host receives the port before the address, the reverse of this method's parameter
        // order.
        host.fireTcpipForwardRequest(connectionId, forwardToPort, forwardToAddress, listenOnPort, accepted);
    }

    public void cancelTcpipForward(String address, int port) {
        host.fireCancelTcpipForward(connectionId, address, port);
    }

    /**
     * Clone is not supported by {@code SSHConnection}.
     *
     * @return An exception thrown to indicate the clone method is not supported.
     */
    @Override
    public Object clone() {
        throw new AsnException(702, "Clone is not supported by SSHConnection.");
    }

}
