/*
 * Holds a login name and password; each setter returns the same object, so calls chain, as in new
 * LoginParams().setName(n).setPassword(p).
 */
package cn.callalin.android.account.api.data;

public class LoginParams {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public LoginParams setName(String name) {
        this.name = name;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public LoginParams setPassword(String password) {
        this.password = password;
        return this;
    }

}
