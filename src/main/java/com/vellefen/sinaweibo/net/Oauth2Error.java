/*
 * Plain holder for an OAuth2 error: its name, numeric code, description and URL, each read and
 * written only through its getter and setter, with no checks.
 */
package com.vellefen.sinaweibo.net;

public class Oauth2Error {
    private String mError;
    
    /**
     * Stays 0 until setmErrorCode is called.
     */
    private int mErrorCode;
    
    private String mErrorDescription;
    
    private String mErrorUrl;

    public String getmError() {
        return mError;
    }

    public void setmError(String mError) {
        this.mError = mError;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public String getmErrorDescription() {
        return mErrorDescription;
    }

    public void setmErrorDescription(String mErrorDescription) {
        this.mErrorDescription = mErrorDescription;
    }

    public String getmErrorUrl() {
        return mErrorUrl;
    }

    public void setmErrorUrl(String mErrorUrl) {
        this.mErrorUrl = mErrorUrl;
    }
}
