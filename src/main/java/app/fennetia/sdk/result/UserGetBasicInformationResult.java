/*
 * Basic profile reply: the status, the user code, and gender and age as ints that stay 0 when
 * their keys are absent.
 */
package app.fennetia.sdk.result;

public final class UserGetBasicInformationResult {
    private String status;
    private String user_code;
    private int gender;
    private int age;

    public final String getStatus() {
        return this.status;
    }

    public final String getUser_code() {
        return this.user_code;
    }

    public final int getGender() {
        return this.gender;
    }

    public final int getAge() {
        return this.age;
    }
}
