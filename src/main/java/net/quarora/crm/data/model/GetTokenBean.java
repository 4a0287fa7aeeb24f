package net.quarora.crm.data.model;

/**
 * The token reply of the embedded web pages: the page address and the token sent with it.
 */
public class GetTokenBean {

    /**
     * The class has no setters, so both stay null unless the reply reader fills them.
     */
    private String url;
    private String token;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
