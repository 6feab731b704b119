/*
 * Maps country codes to game-server base URLs, with a fallback country code and an announcement
 * URL. Gson fills the fallback from the JSON key default through @SerializedName, since default is
 * a Java keyword and cannot name a field.
 */
package app.fennetia.sdk.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class GetServerListResult {
    /**
     * Starts empty, so a reply without a list yields no entries instead of null.
     */
    private List<ListBean> list = new ArrayList<>();
    /**
     * The country code to use when the device's country is not in the list.
     */
    @SerializedName("default")
    private String defaultX;
    private String announcement_url;

    public final List<ListBean> getList() {
        return this.list;
    }

    public final String getDefaultX() {
        return this.defaultX;
    }

    public final String getAnnouncement_url() {
        return this.announcement_url;
    }

    public static final class ListBean {
        private String country_code;
        /**
         * The game server's base URL for this country, ending in "/".
         */
        private String base_url;

        public final String getCountry_code() {
            return this.country_code;
        }

        public final String getBase_url() {
            return this.base_url;
        }
    }
}
