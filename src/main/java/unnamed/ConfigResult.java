/*
 * Parses a configuration reply once, in the constructor, through XmlParser callbacks, and keeps
 * what it found for the getters. startElement and endElement form a small state machine. In READ
 * it looks for the configuration root, a client update request and the share detail. An update
 * request switches to UPDATE_DETAILS until its actionRequest closes; the share detail switches to
 * SHARE_DETAIL until its detail closes, and there content entries fill the link and host fields.
 * All data comes from attributes, so characters does nothing.
 */
package unnamed;

public final class ConfigResult implements XmlHandler {
    /**
     * Parser states. Only READ recognises configurationResponse, actionRequest and detail, so
     * those elements are ignored while another state is active.
     */
    private static final int READ = 0;
    private static final int SHARE_DETAIL = 1;
    private static final int UPDATE_DETAILS = 2;
    private String shareDetail;
    private String updateUri;
    private String updateVersion;
    private String apiUrl;
    private String accountHost;
    private String termsUrl;
    private String privacyUrl;
    private boolean valid = false;
    private boolean updateRequested = false;
    private boolean forced = false;
    private boolean configurationSeen = false;
    private int state;

    public ConfigResult(byte[] data) {
        this.state = READ;

        XmlParser parser = new XmlParser();
        try {
            // Any Throwable during parsing is swallowed, so the fields keep whatever was read
            // before the failure.
            parser.parse(data, this);
        } catch (Throwable t) {
        }

        // The reply is valid only if configurationResponse was seen. An update request also needs
        // both uri and version.
        this.valid = this.configurationSeen;
        if (this.valid && this.updateRequested
                && (this.updateUri == null || this.updateVersion == null)) {
            this.valid = false;
        }
    }

    public boolean isUpdateRequested() {
        return this.updateRequested;
    }

    public boolean hasShareDetail() {
        return this.shareDetail != null;
    }


    public boolean isForced() {
        return this.forced;
    }

    public String getUpdateUri() {
        return this.updateUri;
    }

    public String getShareDetail() {
        return this.shareDetail;
    }

    public String getTermsUrl() {
        return this.termsUrl;
    }

    public String getPrivacyUrl() {
        return this.privacyUrl;
    }

    public String getApiUrl() {
        return this.apiUrl;
    }

    public String getAccountHost() {
        return this.accountHost;
    }

    public void startElement(String name, String[] attrs, String [] values) {
        switch (this.state) {
            case UPDATE_DETAILS:
                if (name.equals("updateDetails")) {
                    this.updateUri = findAttribute("uri", attrs, values);
                    this.updateVersion = findAttribute("version", attrs,
                            values);
                }
                break;
            case SHARE_DETAIL:
                if (name.equals("content")) {
                    String key = findAttribute("key", attrs, values);
                    String value = findAttribute("value", attrs, values);
                    // Keys terms, privacy, api and account fill their fields. Any other key, or a
                    // missing key or value, is skipped.
                    if (key != null && value != null) {
                        if (key.equals("terms")) {
                            this.termsUrl = value;
                        } else if (key.equals("privacy")) {
                            this.privacyUrl = value;
                        } else if (key.equals("api")) {
                            this.apiUrl = value;
                        } else if (key.equals("account")) {
                            this.accountHost = value;
                        }
                    }
                }
                break;
            case READ: default:
                if (name.equals("configurationResponse")) {
                    this.configurationSeen = true;
                }

                if (name.equals("actionRequest")) {
                    String type = findAttribute("type", attrs, values);
                    String target = findAttribute("target", attrs, values);
                    String force = findAttribute("force", attrs, values);

                    // An update needs type "update", target "client" and some force attribute.
                    // Only the exact text "true" makes it forced: type update, target client,
                    // force false gives updateRequested true and forced false, and "TRUE" also
                    // leaves it unforced.
                    if (type != null && target != null && force != null
                            && type.equals("update") && target.equals("client")) {
                        this.state = UPDATE_DETAILS;
                        this.updateRequested = true;
                        if (force.equals("true")) {
                            this.forced = true;
                        }
                    }
                    break;
                }

                if (name.equals("detail")) {
                    String id = findAttribute("id", attrs, values);
                    String value = findAttribute("value", attrs, values);

                    // Only the detail with id share_on_ovi_java is kept, and its value becomes
                    // shareDetail.
                    if (id != null && value != null
                            && id.equals("share_on_ovi_java")) {
                        this.state = SHARE_DETAIL;
                        this.shareDetail = value;
                    }
                    break;
                }
                break;
        }
    }

    public void characters(char[] chars, int offset, int len) {
    }


    public void endElement(String name) {
        // Each nested state ends only on its own closing tag, detail or actionRequest; other end
        // tags change nothing.
        if (this.state == SHARE_DETAIL && name.equals("detail")) {
            this.state = READ;
        } else {
            if (this.state == UPDATE_DETAILS && name.equals("actionRequest")) {
                this.state = READ;
            }
        }
    }

    /**
     * Looks up an attribute in parallel name and value arrays. The first match wins, and the
     * result is null if the name is absent.
     */
    private static String findAttribute(String name, String[] names,
            String[] values) {
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return values[i];
            }
        }

        return null;
    }
}
