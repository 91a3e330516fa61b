/*
 * Holds the server's app start response; when parsed with Gson, each @SerializedName maps a
 * capitalized JSON key to the field below it. App.initApiVal copies the URL fields, the intro
 * message and the token URL into App's static fields. All fields are public, and most also have
 * getters and setters.
 */
package jp.co.melsavex.cocorostamp;

import com.google.gson.annotations.SerializedName;

public class ApriStartResponse {

    /**
     * Gson matches JSON key names by exact case, so the server must send "ContactUrl" and not
     * "contactUrl".
     */
    @SerializedName("ContactUrl")
    public String contactUrl;

    @SerializedName("InfoUrl")
    public String infoUrl;

    /**
     * The Etc URL fields have no accessors; App.initApiVal reads them directly.
     */
    @SerializedName("EtcPageUrl")
    public String etcPageUrl;
    @SerializedName("EtcTopPageUrl")
    public String etcTopPageUrl;
    @SerializedName("EtcBottomPageUrl")
    public String etcBottomPageUrl;

    @SerializedName("EtcTopLeftPageUrl")
    public String etcTopLeftPageUrl;
    @SerializedName("EtcTopRightPageUrl")
    public String etcTopRightPageUrl;
    @SerializedName("EtcBottomLeftPageUrl")
    public String etcBottomLeftPageUrl;
    @SerializedName("EtcBottomRightPageUrl")
    public String etcBottomRightPageUrl;

    @SerializedName("IntroMessage")
    public String introMessage;

    @SerializedName("KiyakuUrl")
    public String kiyakuUrl;

    @SerializedName("FaqUrl")
    public String faqUrl;

    @SerializedName("PolicyUrl")
    public String policyUrl;

    @SerializedName("TokenSaveUrl")
    public String tokenSaveUrl;

    /**
     * Tutorial is parsed here but is not among the values App.initApiVal copies.
     */
    @SerializedName("Tutorial")
    public String tutorial;


    /**
     * These two carry no annotation, so Gson matches them by their field names as written,
     * "apriVersion" and "gender".
     */
    public String apriVersion;
    public String gender;

    public String getApriVersion() {
        return apriVersion;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public String getGender() {
        return gender;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public String getIntroMessage() {
        return introMessage;
    }

    public String getKiyakuUrl() {
        return kiyakuUrl;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getTokenSaveUrl() {
        return tokenSaveUrl;
    }

    public String getTutorial() {
        return tutorial;
    }


    public void setApriVersion(String apriVersion) {
        this.apriVersion = apriVersion;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public void setIntroMessage(String introMessage) {
        this.introMessage = introMessage;
    }

    public void setKiyakuUrl(String kiyakuUrl) {
        this.kiyakuUrl = kiyakuUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public void setTokenSaveUrl(String tokenSaveUrl) {
        this.tokenSaveUrl = tokenSaveUrl;
    }

    public void setTutorial(String tutorial) {
        this.tutorial = tutorial;
    }
}
