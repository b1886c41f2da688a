package com.zalvono.dscam.models;

import com.zalvono.dscam.activities.ProfileListActivity;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ProfileModel implements Serializable {
    /**
     * A fixed id keeps previously serialized profiles readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -1964666258871780937L;

    private String name;
    private String address;
    private long port;
    private String account;
    private String passwd;
    private boolean isHttps;
    /**
     * Not used by toString or toUrl.
     */
    private ProfileListActivity.ProfileType type;

    public ProfileListActivity.ProfileType getType() {
        return type;
    }

    /**
     * Each setter returns this so calls chain, e.g. new ProfileModel().setName(n).setPort(5001).
     */
    public ProfileModel setType(ProfileListActivity.ProfileType type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public ProfileModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public ProfileModel setAddress(String address) {
        this.address = address;
        return this;
    }

    public long getPort() {
        return port;
    }

    public ProfileModel setPort(long port) {
        this.port = port;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public ProfileModel setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getPasswd() {
        return passwd;
    }

    public ProfileModel setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public ProfileModel setHttps(boolean isHttps) {
        this.isHttps = isHttps;
        return this;
    }

    public URL toUrl() throws MalformedURLException {
        return new URL(toString());
    }

    @Override
    public String toString() {
        final String protocol;
        final long defaultPort;
        // The stored port is used when set; profiles without one (port 0) take 5001 for https and
        // 5000 for http.
        if (isHttps) {
            protocol = "https";
            defaultPort = 5001;
        } else {
            protocol = "http";
            defaultPort = 5000;
        }
        // Locale.ROOT keeps the port digits ASCII under any device locale; a null account or
        // password prints as "null".
        return String.format(Locale.ROOT, "%s://%s:%s@%s:%d", protocol, account, passwd, address,
                port != 0 ? port : defaultPort);
    }
}
