/*
 * Holds a cash-out history response: a status string and a list of entries, each with a numeric id
 * and status, contact and address strings, a time string and a reply. The list starts empty, entry
 * strings start empty, and the non-null setters throw when given null, so values set through
 * setters are never null. The top-level status has no default and may be null.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CashOutHistoryResult {
    private ArrayList<CashOutHistoryBean> cash_out_history;
    private String status;

    public CashOutHistoryResult() {
        this.cash_out_history = new ArrayList<>();
    }

    public final ArrayList<CashOutHistoryBean> getCash_out_history() {
        return this.cash_out_history;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setCash_out_history(ArrayList<CashOutHistoryBean> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.cash_out_history = arrayList;
    }

    public final void setStatus(String str) {
        this.status = str;
    }

    /**
     * One history entry. Its status is an int, unlike the String status of the enclosing result.
     */
    public static final class CashOutHistoryBean {
        /**
         * The int fields are 0 until set.
         */
        private int cash_out_num;
        private String cash_out_time = "";
        private String full_name = "";
        private int id;
        private String mail = "";
        private String phone = "";
        private String reply = "";
        private int status;
        private String street_address = "";
        private String zip = "";

        public final int getCash_out_num() {
            return this.cash_out_num;
        }

        public final String getCash_out_time() {
            return this.cash_out_time;
        }

        public final String getFull_name() {
            return this.full_name;
        }

        public final int getId() {
            return this.id;
        }

        public final String getMail() {
            return this.mail;
        }

        public final String getPhone() {
            return this.phone;
        }

        public final String getReply() {
            return this.reply;
        }

        public final int getStatus() {
            return this.status;
        }

        public final String getStreet_address() {
            return this.street_address;
        }

        public final String getZip() {
            return this.zip;
        }

        public final void setCash_out_num(int i) {
            this.cash_out_num = i;
        }

        /**
         * Like the other String setters here, it throws when given null, keeping the empty-string
         * default's guarantee.
         */
        public final void setCash_out_time(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.cash_out_time = str;
        }

        public final void setFull_name(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.full_name = str;
        }

        public final void setId(int i) {
            this.id = i;
        }

        public final void setMail(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.mail = str;
        }

        public final void setPhone(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.phone = str;
        }

        public final void setReply(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.reply = str;
        }

        public final void setStatus(int i) {
            this.status = i;
        }

        public final void setStreet_address(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.street_address = str;
        }

        public final void setZip(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.zip = str;
        }
    }
}
