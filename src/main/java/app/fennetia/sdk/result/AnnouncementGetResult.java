/*
 * Holds the announcement reply: a status, an optional announcement, and two update flags that read
 * false when the reply omits them. AnnouncementBean carries only strings: an image, the text and
 * colours of the accept button, and colours but no text for the cancel button. Every string is
 * null when absent, so callers check each one before use.
 */
package app.fennetia.sdk.result;

public final class AnnouncementGetResult {
    private String status;
    /**
     * Null when there is nothing to announce.
     */
    private AnnouncementBean announcement;
    private boolean forced_update;
    private boolean optional_update;

    public final String getStatus() {
        return this.status;
    }

    public final AnnouncementBean getAnnouncement() {
        return this.announcement;
    }

    public final boolean isForced_update() {
        return this.forced_update;
    }

    public final boolean isOptional_update() {
        return this.optional_update;
    }

    public static final class AnnouncementBean {
        private String image;
        private String accept_text;
        /**
         * Colours stay as the raw strings from the reply; nothing here parses or checks them.
         */
        private String accept_text_color;
        private String accept_background_color;
        private String cancel_text_color;
        private String cancel_background_color;

        public final String getImage() {
            return this.image;
        }

        public final String getAccept_text() {
            return this.accept_text;
        }

        public final String getAccept_text_color() {
            return this.accept_text_color;
        }

        public final String getAccept_background_color() {
            return this.accept_background_color;
        }

        public final String getCancel_text_color() {
            return this.cancel_text_color;
        }

        public final String getCancel_background_color() {
            return this.cancel_background_color;
        }
    }
}
